/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the core of its audio decoder
 * (DecoderCore), which SignalDecoder feeds. It keeps what it is given, its state and the bits
 * handed to it; the bit length is the samples a bit takes at the given rates. The maker's other timing thresholds,
 * its timeout and its framing of bits into card data are not known and are not made up here: they stay unset (zero)
 * and no frame is ever finished.
 */
package com.bbpos.events;

import java.io.ByteArrayOutputStream;

class DecoderCore {
    enum DecodeState {
        IDLE,
        PREAMBLE,
        DATA
    }

    private final SignalDecoder.StopCondition stopCondition;
    private final int frequency;
    private final double bitLength;
    private DecodeState state = DecodeState.IDLE;
    private final ByteArrayOutputStream bits = new ByteArrayOutputStream();
    private boolean finished;

    private int timeout;
    private double halfBitMin;
    private double halfBitMax;
    private double bitMax;
    private double bitAndHalfMax;
    private double doubleBitMax;
    private double averageMin;
    private double averageMax;

    DecoderCore(SignalDecoder.StopCondition stopCondition, int sampleRate, int bitRate, ChannelFilter[] channelFilters) {
        this.stopCondition = stopCondition;
        this.frequency = sampleRate;
        this.bitLength = bitRate > 0 ? (double) sampleRate / bitRate : 0;
    }

    SignalDecoder.StopCondition getStopCondition() {
        return stopCondition;
    }

    int getFrequency() {
        return frequency;
    }

    double getBitLength() {
        return bitLength;
    }

    DecodeState getState() {
        return state;
    }

    void setState(DecodeState state) {
        this.state = state;
    }

    void addBit(byte bit) {
        bits.write(bit);
    }

    /**
     * The bits handed over so far, one byte each.
     */
    byte[] getData() {
        return bits.toByteArray();
    }

    boolean isFinished() {
        return finished;
    }

    void reset() {
        state = DecodeState.IDLE;
        bits.reset();
        finished = false;
    }

    int getTimeout() {
        return timeout;
    }

    double getHalfBitMin() {
        return halfBitMin;
    }

    double getHalfBitMax() {
        return halfBitMax;
    }

    double getBitMax() {
        return bitMax;
    }

    double getBitAndHalfMax() {
        return bitAndHalfMax;
    }

    double getDoubleBitMax() {
        return doubleBitMax;
    }

    double getAverageMin() {
        return averageMin;
    }

    double getAverageMax() {
        return averageMax;
    }
}
