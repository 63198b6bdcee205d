/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the bit-stream stage of its audio decoder
 * (BitStreamDecoder), which AudioSignalDecoder feeds. It keeps what it is given, its state and
 * the bits handed to it. The maker's timing thresholds and its framing of bits into card data are not known and are
 * not made up here: the thresholds stay unset (zero) and no frame is ever finished.
 */
package com.bbpos.bbdevice001;

import java.io.ByteArrayOutputStream;

class BitStreamDecoder {
    enum State {
        IDLE,
        PREAMBLE,
        DATA
    }

    /** Samples without an edge after which a frame is given up. */
    int maxEdgeGap;
    /** Set when a whole frame is decoded. */
    boolean finished;
    /** Set when decoded data can be read. */
    boolean ready;

    private final AudioSignalDecoder.TriggerType triggerType;
    private State state = State.IDLE;
    private final ByteArrayOutputStream bits = new ByteArrayOutputStream();

    private double bitPeriod;
    private double minHalfBit;
    private double halfFullBoundary;
    private double fullOneAndHalfBoundary;
    private double oneAndHalfDoubleBoundary;
    private double maxDoubleBit;
    private double minAverage;
    private double maxAverage;

    BitStreamDecoder(AudioSignalDecoder.TriggerType triggerType, int sampleRate, int codingVersion, DecodeRule[] ruleQueue) {
        this.triggerType = triggerType;
    }

    AudioSignalDecoder.TriggerType getTriggerType() {
        return triggerType;
    }

    State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
    }

    void appendBit(byte bit) {
        bits.write(bit);
    }

    /**
     * The bits handed over so far, one byte each.
     */
    byte[] getData() {
        return bits.toByteArray();
    }

    void reset() {
        state = State.IDLE;
        bits.reset();
        finished = false;
        ready = false;
    }

    double getBitPeriod() {
        return bitPeriod;
    }

    double getMinHalfBit() {
        return minHalfBit;
    }

    double getHalfFullBoundary() {
        return halfFullBoundary;
    }

    double getFullOneAndHalfBoundary() {
        return fullOneAndHalfBoundary;
    }

    double getOneAndHalfDoubleBoundary() {
        return oneAndHalfDoubleBoundary;
    }

    double getMaxDoubleBit() {
        return maxDoubleBit;
    }

    double getMinAverage() {
        return minAverage;
    }

    double getMaxAverage() {
        return maxAverage;
    }
}
