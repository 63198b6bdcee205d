/*
 * Turns a stream of 16-bit audio samples into bits, one sample per processSample call. Each call
 * writes the sample into 64-slot rings and derives a filtered value and a two-level signal
 * (Short.MAX_VALUE or Short.MIN_VALUE), using the method the DecodeMode selects. It then looks for
 * level changes ten slots behind the newest sample and times the gap between opposite changes as a
 * pulse length. Pulse lengths drive a state machine held in the BitStreamDecoder that goes from
 * IDLE to PREAMBLE to DATA: preamble pulses set the slicing thresholds and a width average, and
 * data pulses are grouped and passed on as bits through appendBit. The constructor runs
 * resetDecoder before any sample arrives, and getData and isReady only read the BitStreamDecoder's
 * results.
 */
package com.bbpos.bbdevice001;

final class AudioSignalDecoder {
    protected static final byte[] SYNC_BYTES = new byte[]{-126, -99, -116, 90};

    // 枚舉：音頻信號解碼模式
    enum DecodeMode {
        NORMAL,             // 一般模式
        MOTOROLA,           // 摩托羅拉模式
        NexusOneWithOldSwiper, // Nexus One 搭配舊款刷卡器模式
        DiffNew2K,          // 2K 差分新模式
        DiffNew4K           // 4K 差分新模式
    }

    // 枚舉：邊緣狀態
    private enum EdgeState {
        NO_EDGE, // 無邊緣
        RAISING, // 上升邊緣
        FALLING  // 下降邊緣
    }

    // 枚舉：觸發類型
    enum TriggerType {
        SILENCE, // 靜音觸發
        LENGTH   // 長度觸發
    }

    /**
     * Slot that receives the current sample in every 64-slot buffer; processSample advances it by
     * one at the end of each call and wraps 63 to 0.
     */
    private int writeIndex = 0; // 寫入索引
    /**
     * Slot examined for level changes; it trails writeIndex by 10, and prevSampleIndex trails it
     * by one.
     */
    private int edgeIndex; // 邊緣索引
    private double[] sampleBuffer; // 原始音頻樣本緩衝區
    /**
     * Two-level signal: a written slot holds Short.MAX_VALUE or Short.MIN_VALUE, while unwritten
     * slots stay 0 after resetDecoder. Edges come only from comparing adjacent slots of this
     * buffer.
     */
    private int[] levelBuffer; // 電平緩衝區
    /**
     * Samples processed since reset; it is the clock for pulse lengths, for peak spacing in the
     * peak-toggle mode and for hold spacing in the difference modes.
     */
    private long sampleCount; // 樣本計數
    /**
     * Samples since the last opposite-direction change; going past decoder.maxEdgeGap drops the
     * decoder to IDLE.
     */
    private int samplesSinceEdge; // 無邊緣計數
    private EdgeState edgeState; // 當前邊緣狀態
    /**
     * Samples between the two most recent opposite changes; 99999 after reset.
     */
    private int pulseLength; // 脈衝長度
    private long lastEdgeTime; // 上一次邊緣時間
    /**
     * Direction of the last counted change; it is only written when a change is counted, so after
     * the first change it is not NO_EDGE again until resetDecoder.
     */
    private EdgeState prevEdgeState; // 前一個邊緣狀態
    /**
     * Pulse length before pulseLength; the IDLE and PREAMBLE checks use the pair and its sum. It
     * is set to 99999 after reset and at the first change, when no earlier pulse exists.
     */
    private int prevPulseLength; // 前一個脈衝長度

    /**
     * Per-slot filtered value, or the raw value on passthrough paths; the recursive filters read
     * it back as past outputs, and updateExtremes reads it for threshold extremes.
     */
    private double[] sampleHistory; // 樣本歷史

    private AudioSignalDecoder.DecodeMode mode; // 解碼模式
    private BitStreamDecoder decoder; // 解碼器實例

    int sampleRate; // 樣本率
    /**
     * Option bits as read by this class: 1 passes raw samples in normal mode, 2 forces filtering,
     * 4 quarters instead of halves the averaged thresholds, 8 keeps thresholds at ±300, 16
     * disables the one-sample level fix, and 32 selects the first filter coefficient set.
     */
    private int options;

    /**
     * 24-slot ring of the largest filtered value in the bit period before each falling change;
     * computeWindowAverage turns the mean into highThreshold.
     */
    private double[] fallingPeaks; // 下降波峰
    /**
     * 24-slot ring of the smallest filtered value before each rising change; its mean gives
     * lowThreshold.
     */
    private double[] risingMins; // 上升波谷

    /**
     * 48-slot ring of preamble pulse lengths, with out-of-range lengths stored as 9999.
     */
    private int[] smoothBuffer; // 平滑緩衝區
    /**
     * 20-slot ring of data pulse lengths, filled at dataWriteIndex and consumed from
     * widthHeadIndex.
     */
    private int[] pulseWidths; // 脈衝寬度
    /**
     * Pulses in PREAMBLE whose sum with the previous pulse made one bit; DATA needs at least 48.
     */
    private int preambleCount; // 前導碼計數
    private byte currentBit; // 當前位元
    /**
     * Reference for the next decision: step 0 of advanceBitState emits it again, step 1 emits its
     * inverse and stores that. It is 2 after reset and 1 on entering DATA.
     */
    private byte nextBit; // 下一個位元
    /**
     * Slicing thresholds: ±300 after any resetWindow, otherwise derived from the stored extremes.
     */
    private int highThreshold; // 高門檻
    private int lowThreshold; // 低門檻

    private int fallingIndex; // 下降索引
    private int risingIndex; // 上升索引
    private int smoothHead; // 平滑頭
    private int smoothSum; // 平滑總和
    private double smoothAverage; // 平滑平均值
    /**
     * Calls left during which normal mode keeps filtering while the decoder is IDLE; it is set to
     * 150 on entering PREAMBLE.
     */
    private int warmupCounter; // 預熱計數
    private int dataWriteIndex; // 數據寫入索引
    private int widthHeadIndex; // 寬度頭索引

    /**
     * Raw samples after full-scale spike cleanup, used only by the mode that cleans raw spikes
     * before filtering.
     */
    private double[] nexusSamples; // Nexus 樣本緩衝區


    // --- 延遲緩衝區索引（每个采样递增）---
    private int sampleLag11, sampleLag10, sampleLag9, sampleLag8; // 延遲樣本索引
    private int sampleLag7, sampleLag6, sampleLag5, sampleLag4; // 延遲樣本索引
    private int sampleLag3, sampleLag2, sampleLag1; // 延遲樣本索引

    /**
     * Slot just before edgeIndex, compared with it to find a level change.
     */
    private int prevSampleIndex; // 上一個樣本索引

    /**
     * Samples since the last stored signed peak in the difference modes; above 30 the sign memory
     * is dropped.
     */
    long intervalSamples; // 间隔样本计数
    /**
     * Difference-mode rings: the change of the filtered value over a few samples, its magnitude, a
     * 0/1 peak flag, and the signed difference at flagged peaks.
     */
    private int[] diffSignal; // 差分信號緩衝區
    private int[] absDiff; // 絕對差值緩衝區
    private int[] flaggedPeaks; // 標記的峰值緩衝區
    private int[] weightedDiff; // 加權差分緩衝區
    /**
     * Signed peaks waiting to become levels; written at lag 5 and read at lag 30.
     */
    private int[] holdBuffer; // 保持緩衝區
    /**
     * Calls left before the difference modes may flag another peak.
     */
    private int cooldownCounter; // 冷卻計數
    /**
     * Value, slot and sample count of the last stored signed peak, used to erase an earlier
     * same-sign peak.
     */
    private int lastHoldValue; // 上一個保持值
    private int lastHoldIndex; // 上一個保持索引
    private long lastHoldTime; // 上一個保持時間
    // --- Motorola 专用变量 ---
    private int holdCounter; // 保持計數
    /**
     * Sample count of the last peak that toggled the level in the peak-toggle mode.
     */
    private long lastMotorolaEdgeTime; // 上一次 Motorola 邊緣時間
    // --- 脉冲宽度滑动窗口索引 ---
    int pulseIdxOne, pulseIdxTwo, pulseIdxThree, pulseIdxFour; // 脈衝寬度索引
    /**
     * Unconsumed widths stored before the newest one; decoding waits until it reaches 5.
     */
    int pulseSpan; // 脈衝跨度

    /**
     * The order of setup matters: the BitStreamDecoder and the fixed-size rings must exist before
     * resetDecoder runs, because it calls decoder.reset, clears fallingPeaks, risingMins and
     * smoothBuffer, and allocates the 64-slot buffers.
     */
    public AudioSignalDecoder(TriggerType triggerType, int sampleRate, int codingVersion, DecodeMode mode, DecodeRule[] ruleQueue, int configFlags) {
        this.mode = mode;
        this.decoder = new BitStreamDecoder(triggerType, sampleRate, codingVersion, ruleQueue);
        this.sampleRate = sampleRate;
        this.options = configFlags;
        this.fallingPeaks = new double[24]; // 下降波峰
        this.risingMins = new double[24]; // 上升波谷
        this.smoothBuffer = new int[48]; // 平滑緩衝區
        this.pulseWidths = new int[20]; // 脈衝寬度
        this.resetDecoder();
    }

    /**
     * Maps 0 to 1 and 1 to 0; any other value, such as the unset value 2, gives 2.
     */
    private byte invertBit(byte bit) {
        if (bit == 0) {
            return 1;
        } else {
            return bit == 1 ? (byte) 0 : (byte) 2;
        }
    }

    /**
     * Steps a ring index forward and wraps size-1 to 0; cur is expected to lie in 0..size-1.
     */
    private int nextIndex(int cur, int size) {
        return cur + 1 >= size ? 0 : cur + 1;
    }

    /**
     * Java's % keeps the sign of the dividend, so the first result may be negative; adding size
     * and taking % again gives 0..size-1. For example, cur 0, minus 10 and size 64 give -10 and
     * then 54.
     */
    private int wrapIndex(int cur, int minus, int size) {
        int tmp = (cur - minus) % size;
        return (tmp + size) % size;
    }


    // 提交一筆 pulse width（超出範圍時記為 9999），並更新滑動平均
    private void filterPulseWidth(int v) {
        // Keeps v between min(0.35 period, period-2) and max(0.65 period, period+2), with bounds
        // truncated to int. With a bit period of 20 the bounds are 7, 13, 18 and 22, so lengths
        // from 7 to 22 are kept.
        int lower = (int) (this.decoder.getBitPeriod() * 0.7 / 2.0); // 最小門檻
        int upper = (int) (this.decoder.getBitPeriod() * 1.3 / 2.0); // 最大門檻
        int period = (int) this.decoder.getBitPeriod();
        int minLimit = period - 2; // 最小限制
        int maxLimit = period + 2; // 最大限制

        // 若值超出範圍，記為 9999
        if (v < (lower > minLimit ? minLimit : lower) || v > (upper < maxLimit ? maxLimit : upper)) {
            v = 9999;
        }

        // 更新滑動平均
        this.smoothSum -= this.smoothBuffer[this.smoothHead];
        this.smoothBuffer[this.smoothHead] = v;
        this.smoothSum += v;
        this.smoothAverage = this.smoothSum / 48.0;

        this.smoothHead = this.nextIndex(this.smoothHead, 48);
    }

    // 更新上升/下降極值緩存
    private void updateExtremes(EdgeState currentEdge) {
        // Extremes feed only averaged thresholds, so this returns early for the spike-cleaning
        // mode and the LENGTH trigger, which keep ±300. The direction is taken from the field
        // edgeState.
        if (this.mode == AudioSignalDecoder.DecodeMode.NexusOneWithOldSwiper || this.decoder.getTriggerType() == AudioSignalDecoder.TriggerType.LENGTH) {
            return;
        }
        // Before a rising change, scans back one bit period of filtered values from edgeIndex,
        // stepping from 0 to 63, and keeps the minimum; the search starts at Short.MAX_VALUE so
        // any real sample replaces it.
        if (this.edgeState == EdgeState.RAISING) {
            int idx = this.edgeIndex;

            double minValue = Short.MAX_VALUE;
            for (int i = 0; i < (int) this.decoder.getBitPeriod(); i++) {
                if (this.sampleHistory[idx] < minValue) {
                    minValue = this.sampleHistory[idx];
                }
                --idx;
                if (idx < 0) {
                    idx = 63;
                }
            }

            this.risingMins[this.risingIndex] = minValue;
            this.risingIndex = this.nextIndex(this.risingIndex, 24);
        } else if (this.edgeState == EdgeState.FALLING) {
            // Before a falling change, scans the same window for the maximum, starting from
            // Short.MIN_VALUE.
            int idx = this.edgeIndex;

            double maxValue = Short.MIN_VALUE;
            for (int i = 0; i < (int) this.decoder.getBitPeriod(); i++) {
                if (this.sampleHistory[idx] > maxValue) {
                    maxValue = this.sampleHistory[idx];
                }
                --idx;
                if (idx < 0) {
                    idx = 63;
                }
            }

            // The ring index wraps at 24; computeWindowAverage reads all 24 slots, including any
            // not yet refilled.
            this.fallingPeaks[this.fallingIndex] = maxValue;
            this.fallingIndex = this.nextIndex(this.fallingIndex, 24);
        }
    }

    // 重置上升/下降索引與上下門檻
    private void resetWindow(boolean fullReset) {
        // A partial reset keeps the old extremes but restarts writing at slot 0, so new values
        // overwrite them one by one.
        this.highThreshold = 300;
        this.lowThreshold = -300;
        this.fallingIndex = 0;
        this.risingIndex = 0;
        if (fullReset) {
            for (int i = 0; i < 24; i++) {
                this.fallingPeaks[i] = 0.0;
                this.risingMins[i] = 0.0;
            }
        }
    }

    /**
     * The width ranges share their boundaries inclusively, so a value exactly on a boundary passes
     * both neighbouring tests; the order of the callers' checks decides the result.
     */
    private boolean isOneAndHalfBitWidth(double value) {
        return value >= this.decoder.getFullOneAndHalfBoundary() && value <= this.decoder.getOneAndHalfDoubleBoundary();
    }

    // 判斷值是否落在位元週期的指定比例範圍內
    private boolean isInScaledRange(double value, double lowerRatio, double upperRatio) {
        // With a bit period of 20, ratios 0.2 to 0.8 give 4 to 16 samples, and 0.7 to 1.3 give 14
        // to 26.
        double center = this.decoder.getBitPeriod();
        return value >= center * lowerRatio && value <= center * upperRatio;
    }

    /**
     * Turns consumed pulse widths into one bit: step 0 handles two short widths and step 1 handles
     * one long width. Any other step value does nothing.
     */
    private void advanceBitState(int step) {
        switch (step) {
            case 0:
                // Emits nextBit again and consumes two pulseWidths slots.
                byte curBit = this.nextBit;
                this.currentBit = curBit;
                this.decoder.appendBit(curBit);
                this.widthHeadIndex = this.nextIndex(this.widthHeadIndex, 20);
                this.widthHeadIndex = this.nextIndex(this.widthHeadIndex, 20);
                break;
            case 1:
                // Emits the inverse of nextBit, keeps it as the new reference and consumes one
                // slot.
                curBit = this.invertBit(this.nextBit);
                this.currentBit = curBit;
                this.decoder.appendBit(curBit);
                this.nextBit = this.currentBit;
                this.widthHeadIndex = this.nextIndex(this.widthHeadIndex, 20);
        }

    }

    private boolean isFullBitWidth(double value) {
        return value >= this.decoder.getHalfFullBoundary() && value <= this.decoder.getFullOneAndHalfBoundary();
    }

    private boolean isHalfBitWidth(double value) {
        return value >= this.decoder.getMinHalfBit() && value <= this.decoder.getHalfFullBoundary();
    }

    /**
     * Checks smoothAverage against the decoder's limits; each rejected preamble pulse counts as
     * 9999 in it.
     */
    private boolean isAverageInRange(double value) {
        return value >= this.decoder.getMinAverage() && value <= this.decoder.getMaxAverage();
    }

    private void computeWindowAverage() {
        // Thresholds become half the mean stored maximum and half the mean stored minimum in
        // integer arithmetic. For example, 24 peaks of 8000 and 24 minima of -8000 give 4000 and
        // -4000.
        if (this.mode != AudioSignalDecoder.DecodeMode.NexusOneWithOldSwiper && this.decoder.getTriggerType() != AudioSignalDecoder.TriggerType.LENGTH && (this.options & 8) != 8) {
            this.highThreshold = 0;
            this.lowThreshold = 0;

            for (int i = 0; i < 24; ++i) {
                this.highThreshold += (int) this.fallingPeaks[i];
                this.lowThreshold += (int) this.risingMins[i];
            }

            // Option bit 4 halves them again, so the same example gives 2000 and -2000. When the
            // check at fallingIndex 21 runs after a full reset, three falling slots are still
            // zero, which pulls the result down to 21/24.
            if ((this.options & 4) == 4) {
                this.highThreshold = this.highThreshold / 24 / 4;
                this.lowThreshold = this.lowThreshold / 24 / 4;
            } else {
                this.highThreshold = this.highThreshold / 24 / 2;
                this.lowThreshold = this.lowThreshold / 24 / 2;
            }
        } else {
            // Fixed thresholds for the spike-cleaning mode, the LENGTH trigger or option bit 8.
            this.highThreshold = 300;
            this.lowThreshold = -300;
        }
    }

    private boolean isDoubleBitWidth(double value) {
        return value >= this.decoder.getOneAndHalfDoubleBoundary() && value <= this.decoder.getMaxDoubleBit();
    }

    // 重置平滑緩衝（統一封裝）
    private void clearSmoothing() {
        for (int i = 0; i < 48; ++i) {
            this.smoothBuffer[i] = 0;
        }

        this.smoothHead = 0;
        this.smoothSum = 0;
        this.smoothAverage = 0.0;
    }

    /**
     * Returns every counter, index and buffer to its start state; the 64-slot buffers are
     * reallocated, so filter memory and levels restart from zero. pulseWidths, dataWriteIndex and
     * widthHeadIndex are left until clearPulseBuffer runs on entering DATA.
     */
    void resetDecoder() {
        this.decoder.reset();
        this.writeIndex = 0;
        // Places edgeIndex 10 behind writeIndex, so with writeIndex 0 it becomes 54. Both then
        // advance together each sample, so edges are judged on levels that the delayed glitch fixes
        // below have already rewritten.
        this.edgeIndex = this.wrapIndex(this.writeIndex, 10, 64);
        this.sampleCount = 0L;
        this.samplesSinceEdge = 0;
        this.edgeState = EdgeState.NO_EDGE;
        this.pulseLength = 99999;
        this.lastEdgeTime = 0L;
        this.prevEdgeState = EdgeState.NO_EDGE;
        this.prevPulseLength = 99999;
        this.preambleCount = 0;
        // 2 is the unset bit value, and invertBit keeps it at 2.
        this.currentBit = 2;
        this.nextBit = 2;
        this.sampleBuffer = new double[64];
        this.levelBuffer = new int[64];
        this.sampleHistory = new double[64];
        this.nexusSamples = new double[64];
        this.diffSignal = new int[64];
        this.absDiff = new int[64];
        this.flaggedPeaks = new int[64];
        this.weightedDiff = new int[64];
        this.holdBuffer = new int[64];
        // The peak-toggle mode starts with its hold, so its first peak check happens on the eighth
        // sample.
        this.holdCounter = 7;
        this.lastMotorolaEdgeTime = 0L;
        this.resetWindow(true);
        this.clearSmoothing();

        // 以 wrapIndex 初始化延遲索引
        this.sampleLag1 = this.wrapIndex(this.writeIndex, 1, 64);
        this.sampleLag2 = this.wrapIndex(this.writeIndex, 2, 64);
        this.sampleLag3 = this.wrapIndex(this.writeIndex, 3, 64);
        this.sampleLag4 = this.wrapIndex(this.writeIndex, 4, 64);
        this.sampleLag5 = this.wrapIndex(this.writeIndex, 5, 64);
        this.sampleLag6 = this.wrapIndex(this.writeIndex, 6, 64);
        this.sampleLag7 = this.wrapIndex(this.writeIndex, 7, 64);
        this.sampleLag8 = this.wrapIndex(this.writeIndex, 8, 64);
        this.sampleLag9 = this.wrapIndex(this.writeIndex, 9, 64);
        this.sampleLag10 = this.wrapIndex(this.writeIndex, 10, 64);
        this.sampleLag11 = this.wrapIndex(this.writeIndex, 11, 64);
        this.prevSampleIndex = this.wrapIndex(this.edgeIndex, 1, 64);
        this.warmupCounter = 0;
        // The difference modes make their first peak check on the ninth sample, once this count
        // has run down.
        this.cooldownCounter = 8;

        this.lastHoldValue = 0;
        this.lastHoldIndex = 0;
        this.lastHoldTime = 0L;
        this.intervalSamples = 0L;
        // Recomputed on each data pulse anyway; this only gives the fields defined values.
        pulseIdxOne = widthHeadIndex;
        pulseIdxTwo = nextIndex(pulseIdxOne, 20);
        pulseIdxThree = nextIndex(pulseIdxTwo, 20);
        pulseIdxFour = nextIndex(pulseIdxThree, 20);
        pulseSpan = 0;
    }

    // 主處理：每個 sample 呼叫一次，返回解碼器的完成旗標
    boolean processSample(short input) {
        // Stored before the mode dispatch: every path reads this sample at writeIndex and older
        // ones through the sampleLag slots.
        this.sampleBuffer[this.writeIndex] = input;

        // Normal mode: filter, slice with hysteresis at the thresholds, then remove short level
        // spikes at low sample rates.
        if (this.mode == AudioSignalDecoder.DecodeMode.NORMAL) {
            if ((this.options & 2) == 2) {
                // 選項位元 2：一律套用濾波
                if ((this.options & 32) == 32) {
                    // Recursive filter of order 8: the output is a weighted sum of the current and
                    // 8 previous raw samples minus a weighted sum of the 8 previous outputs in
                    // sampleHistory. Option bit 32 picks this coefficient set; otherwise a
                    // sampleRate below 6000 picks the second set, and any other rate the third.
                    // The branch below makes the same choice.
                    this.sampleHistory[this.writeIndex] =
                            1.2254131636585E-5D * this.sampleBuffer[this.writeIndex] +
                                    9.803305309268E-5D * this.sampleBuffer[this.sampleLag1] +
                                    3.4311568582438E-4 * this.sampleBuffer[this.sampleLag2] +
                                    6.8623137164876E-4 * this.sampleBuffer[this.sampleLag3] +
                                    8.5778921456095E-4 * this.sampleBuffer[this.sampleLag4] +
                                    6.8623137164876E-4 * this.sampleBuffer[this.sampleLag5] +
                                    3.4311568582438E-4 * this.sampleBuffer[this.sampleLag6] +
                                    9.803305309268E-5D * this.sampleBuffer[this.sampleLag7] +
                                    1.2254131636585E-5D * this.sampleBuffer[this.sampleLag8] -
                                    (-5.082691067292929D * this.sampleHistory[this.sampleLag1] +
                                            11.671939441545106D * this.sampleHistory[this.sampleLag2] -
                                            15.716031988819847D * this.sampleHistory[this.sampleLag3] +
                                            13.515543856388458D * this.sampleHistory[this.sampleLag4] -
                                            7.579335682826081D * this.sampleHistory[this.sampleLag5] +
                                            2.700585579498258D * this.sampleHistory[this.sampleLag6] -
                                            0.557983022920296D * this.sampleHistory[this.sampleLag7] +
                                            0.051109942126294D * this.sampleHistory[this.sampleLag8]);
                } else if (this.sampleRate < 6000) {
                    this.sampleHistory[this.writeIndex] =
                            0.00122130219055D * this.sampleBuffer[this.writeIndex] +
                                    0.009770417524403D * this.sampleBuffer[this.sampleLag1] +
                                    0.034196461335411D * this.sampleBuffer[this.sampleLag2] +
                                    0.068392922670821D * this.sampleBuffer[this.sampleLag3] +
                                    0.085491153338527D * this.sampleBuffer[this.sampleLag4] +
                                    0.068392922670821D * this.sampleBuffer[this.sampleLag5] +
                                    0.034196461335411D * this.sampleBuffer[this.sampleLag6] +
                                    0.009770417524403D * this.sampleBuffer[this.sampleLag7] +
                                    0.00122130219055D * this.sampleBuffer[this.sampleLag8] -
                                    (-2.18280371723522D * this.sampleHistory[this.sampleLag1] +
                                            2.990304913083172D * this.sampleHistory[this.sampleLag2] -
                                            2.530910169286827D * this.sampleHistory[this.sampleLag3] +
                                            1.500195796490402D * this.sampleHistory[this.sampleLag4] -
                                            0.60090342497911D * this.sampleHistory[this.sampleLag5] +
                                            0.160374894400523D * this.sampleHistory[this.sampleLag6] -
                                            0.02545031672786D * this.sampleHistory[this.sampleLag7] +
                                            0.001845385035817D * this.sampleHistory[this.sampleLag8]);
                } else {
                    this.sampleHistory[this.writeIndex] =
                            0.015790482894183D * this.sampleBuffer[this.writeIndex] +
                                    0.126323863153463D * this.sampleBuffer[this.sampleLag1] +
                                    0.442133521037121D * this.sampleBuffer[this.sampleLag2] +
                                    0.884267042074242D * this.sampleBuffer[this.sampleLag3] +
                                    1.105333802592802D * this.sampleBuffer[this.sampleLag4] +
                                    0.884267042074242D * this.sampleBuffer[this.sampleLag5] +
                                    0.442133521037121D * this.sampleBuffer[this.sampleLag6] +
                                    0.126323863153463D * this.sampleBuffer[this.sampleLag7] +
                                    0.015790482894183D * this.sampleBuffer[this.sampleLag8] -
                                    (0.703089537654633D * this.sampleHistory[this.sampleLag1] +
                                            1.260523059873258D * this.sampleHistory[this.sampleLag2] +
                                            0.553059169732008D * this.sampleHistory[this.sampleLag3] +
                                            0.392799319753115D * this.sampleHistory[this.sampleLag4] +
                                            0.09882634346948D * this.sampleHistory[this.sampleLag5] +
                                            0.030423827492119D * this.sampleHistory[this.sampleLag6] +
                                            0.003366207326548D * this.sampleHistory[this.sampleLag7] +
                                            0.000276155609659D * this.sampleHistory[this.sampleLag8]);
                }
            } else {
                // 閒置且未預熱，或選項位元 1 設定時：直接傳遞原始訊號
                if ((this.decoder.getState() == BitStreamDecoder.State.IDLE && this.warmupCounter == 0) ||
                        ((this.options & 1) == 1)) {
                    // Passthrough leaves raw values in sampleHistory, and these act as the
                    // filter's past outputs once filtering resumes.
                    this.sampleHistory[this.writeIndex] = this.sampleBuffer[this.writeIndex];
                } else {
                    if ((this.options & 32) == 32) {
                        this.sampleHistory[this.writeIndex] =
                                1.2254131636585E-5D * this.sampleBuffer[this.writeIndex] +
                                        9.803305309268E-5D * this.sampleBuffer[this.sampleLag1] +
                                        3.4311568582438E-4 * this.sampleBuffer[this.sampleLag2] +
                                        6.8623137164876E-4 * this.sampleBuffer[this.sampleLag3] +
                                        8.5778921456095E-4 * this.sampleBuffer[this.sampleLag4] +
                                        6.8623137164876E-4 * this.sampleBuffer[this.sampleLag5] +
                                        3.4311568582438E-4 * this.sampleBuffer[this.sampleLag6] +
                                        9.803305309268E-5D * this.sampleBuffer[this.sampleLag7] +
                                        1.2254131636585E-5D * this.sampleBuffer[this.sampleLag8] -
                                        (-5.082691067292929D * this.sampleHistory[this.sampleLag1] +
                                                11.671939441545106D * this.sampleHistory[this.sampleLag2] -
                                                15.716031988819847D * this.sampleHistory[this.sampleLag3] +
                                                13.515543856388458D * this.sampleHistory[this.sampleLag4] -
                                                7.579335682826081D * this.sampleHistory[this.sampleLag5] +
                                                2.700585579498258D * this.sampleHistory[this.sampleLag6] -
                                                0.557983022920296D * this.sampleHistory[this.sampleLag7] +
                                                0.051109942126294D * this.sampleHistory[this.sampleLag8]);
                    } else if (this.sampleRate < 6000) {
                        this.sampleHistory[this.writeIndex] =
                                0.00122130219055D * this.sampleBuffer[this.writeIndex] +
                                        0.009770417524403D * this.sampleBuffer[this.sampleLag1] +
                                        0.034196461335411D * this.sampleBuffer[this.sampleLag2] +
                                        0.068392922670821D * this.sampleBuffer[this.sampleLag3] +
                                        0.085491153338527D * this.sampleBuffer[this.sampleLag4] +
                                        0.068392922670821D * this.sampleBuffer[this.sampleLag5] +
                                        0.034196461335411D * this.sampleBuffer[this.sampleLag6] +
                                        0.009770417524403D * this.sampleBuffer[this.sampleLag7] +
                                        0.00122130219055D * this.sampleBuffer[this.sampleLag8] -
                                        (-2.18280371723522D * this.sampleHistory[this.sampleLag1] +
                                                2.990304913083172D * this.sampleHistory[this.sampleLag2] -
                                                2.530910169286827D * this.sampleHistory[this.sampleLag3] +
                                                1.500195796490402D * this.sampleHistory[this.sampleLag4] -
                                                0.60090342497911D * this.sampleHistory[this.sampleLag5] +
                                                0.160374894400523D * this.sampleHistory[this.sampleLag6] -
                                                0.02545031672786D * this.sampleHistory[this.sampleLag7] +
                                                0.001845385035817D * this.sampleHistory[this.sampleLag8]);
                    } else {
                        this.sampleHistory[this.writeIndex] =
                                0.015790482894183D * this.sampleBuffer[this.writeIndex] +
                                        0.126323863153463D * this.sampleBuffer[this.sampleLag1] +
                                        0.442133521037121D * this.sampleBuffer[this.sampleLag2] +
                                        0.884267042074242D * this.sampleBuffer[this.sampleLag3] +
                                        1.105333802592802D * this.sampleBuffer[this.sampleLag4] +
                                        0.884267042074242D * this.sampleBuffer[this.sampleLag5] +
                                        0.442133521037121D * this.sampleBuffer[this.sampleLag6] +
                                        0.126323863153463D * this.sampleBuffer[this.sampleLag7] +
                                        0.015790482894183D * this.sampleBuffer[this.sampleLag8] -
                                        (0.703089537654633D * this.sampleHistory[this.sampleLag1] +
                                                1.260523059873258D * this.sampleHistory[this.sampleLag2] +
                                                0.553059169732008D * this.sampleHistory[this.sampleLag3] +
                                                0.392799319753115D * this.sampleHistory[this.sampleLag4] +
                                                0.09882634346948D * this.sampleHistory[this.sampleLag5] +
                                                0.030423827492119D * this.sampleHistory[this.sampleLag6] +
                                                0.003366207326548D * this.sampleHistory[this.sampleLag7] +
                                                0.000276155609659D * this.sampleHistory[this.sampleLag8]);
                    }

                    // Since warmupCounter is set to 150 on entering PREAMBLE, filtering continues
                    // for another 150 samples after the decoder falls back to IDLE.
                    if (this.warmupCounter > 0) {
                        --this.warmupCounter;
                    }
                }
            }

            // Hysteresis slicing: a value at or above highThreshold gives high and one at or below
            // lowThreshold gives low, while anything in between copies the previous slot. With
            // ±300, a value of 450 goes high, and a later 120 stays high until a value of -300 or
            // less arrives.
            if (this.sampleHistory[this.writeIndex] >= this.highThreshold) {
                this.levelBuffer[this.writeIndex] = Short.MAX_VALUE;
            } else if (this.sampleHistory[this.writeIndex] <= this.lowThreshold) {
                this.levelBuffer[this.writeIndex] = Short.MIN_VALUE;
            } else {
                this.levelBuffer[this.writeIndex] = this.levelBuffer[this.sampleLag1];
            }

            // Below 6000, and unless option bit 16 is set, a one-sample level opposite to both
            // neighbours (low-high-low or high-low-high) is overwritten at lag 1 with the
            // neighbours' level.
            if (this.sampleRate < 6000 && (this.options & 16) != 16) {
                if (this.levelBuffer[this.sampleLag2] <= Short.MIN_VALUE &&
                        this.levelBuffer[this.sampleLag1] >= Short.MAX_VALUE &&
                        this.levelBuffer[this.writeIndex] <= Short.MIN_VALUE) {
                    this.levelBuffer[this.sampleLag1] = Short.MIN_VALUE;
                } else if (this.levelBuffer[this.sampleLag2] >= Short.MAX_VALUE &&
                        this.levelBuffer[this.sampleLag1] <= Short.MIN_VALUE &&
                        this.levelBuffer[this.writeIndex] >= Short.MAX_VALUE) {
                    this.levelBuffer[this.sampleLag1] = Short.MAX_VALUE;
                }
            }

            // Below 5000, a two-sample opposite run between matching levels is overwritten at lags
            // 1 and 2. Both fixes finish before the slot reaches edgeIndex, 10 slots back.
            if (this.sampleRate < 5000) {
                if (this.levelBuffer[this.sampleLag3] <= Short.MIN_VALUE &&
                        this.levelBuffer[this.sampleLag2] >= Short.MAX_VALUE &&
                        this.levelBuffer[this.sampleLag1] >= Short.MAX_VALUE &&
                        this.levelBuffer[this.writeIndex] <= Short.MIN_VALUE) {
                    this.levelBuffer[this.sampleLag1] = Short.MIN_VALUE;
                    this.levelBuffer[this.sampleLag2] = Short.MIN_VALUE;
                } else if (this.levelBuffer[this.sampleLag3] >= Short.MAX_VALUE &&
                        this.levelBuffer[this.sampleLag2] <= Short.MIN_VALUE &&
                        this.levelBuffer[this.sampleLag1] <= Short.MIN_VALUE &&
                        this.levelBuffer[this.writeIndex] >= Short.MAX_VALUE) {
                    this.levelBuffer[this.sampleLag1] = Short.MAX_VALUE;
                    this.levelBuffer[this.sampleLag2] = Short.MAX_VALUE;
                }
            }
        } else if (this.mode == DecodeMode.MOTOROLA) {
            // Peak-toggle mode: raw samples are used unchanged, and each accepted positive peak
            // flips the level. The new level is written at lag 5, because a peak there needs five
            // newer samples for comparison.
            this.sampleHistory[this.writeIndex] = this.sampleBuffer[this.writeIndex];

            if (this.holdCounter == 0) {
                // 检查局部极大值
                if (this.sampleHistory[this.sampleLag5] >= this.sampleHistory[this.sampleLag10] && this.sampleHistory[this.sampleLag5] >= this.sampleHistory[this.sampleLag9] && this.sampleHistory[this.sampleLag5] >= this.sampleHistory[this.sampleLag8] && this.sampleHistory[this.sampleLag5] >= this.sampleHistory[this.sampleLag7] && this.sampleHistory[this.sampleLag5] >= this.sampleHistory[this.sampleLag6] && this.sampleHistory[this.sampleLag5] >= this.sampleHistory[this.writeIndex] && this.sampleHistory[this.sampleLag5] >= this.sampleHistory[this.sampleLag1] && this.sampleHistory[this.sampleLag5] >= this.sampleHistory[this.sampleLag2] && this.sampleHistory[this.sampleLag5] >= this.sampleHistory[this.sampleLag3] && this.sampleHistory[this.sampleLag5] >= this.sampleHistory[this.sampleLag4] && this.sampleHistory[this.sampleLag5] >= 7000.0D && (this.sampleHistory[this.sampleLag5] > 0.0D || this.sampleHistory[this.wrapIndex(this.writeIndex, 4, 64)] > 0.0D)) {
                    long delta = this.sampleCount - this.lastMotorolaEdgeTime;
                    // A peak 15 to 17 samples after the last accepted one changes nothing: the
                    // level is copied, and holdCounter and lastMotorolaEdgeTime are left as they
                    // are. Any other spacing toggles the level.
                    if (delta > 14L && delta < 18L) {
                        // 距上次觸發 15~17 個樣本：沿用先前電平
                        this.levelBuffer[this.sampleLag5] = this.levelBuffer[this.wrapIndex(this.writeIndex, 6, 64)];
                    } else {
                        // 正常邊緣觸發
                        if (this.levelBuffer[this.wrapIndex(this.writeIndex, 6, 64)] >= 0) {
                            this.levelBuffer[this.sampleLag5] = Short.MIN_VALUE;
                        } else {
                            this.levelBuffer[this.sampleLag5] = Short.MAX_VALUE;
                        }

                        // After a toggle the next 7 calls only copy levels, so two toggles are at
                        // least 8 samples apart.
                        this.holdCounter = 7;
                        this.lastMotorolaEdgeTime = this.sampleCount;
                    }
                } else {
                    this.levelBuffer[this.sampleLag5] = this.levelBuffer[this.wrapIndex(this.writeIndex, 6, 64)];
                }
            } else {
                this.levelBuffer[this.sampleLag5] = this.levelBuffer[this.wrapIndex(this.writeIndex, 6, 64)];
                if (this.holdCounter > 0) {
                    --this.holdCounter;
                }
            }
        } else if (this.mode == AudioSignalDecoder.DecodeMode.NexusOneWithOldSwiper) {
            // Spike-cleaning mode: full-scale single and double spikes in the raw samples are
            // removed first, then the filter and slicer run three slots late, so they only read
            // samples whose cleanup is finished.
            this.nexusSamples[this.writeIndex] = this.sampleBuffer[this.writeIndex];

            // A single full-scale sample between two opposite full-scale samples takes their
            // value; the next test does the same for a run of two.
            if (this.nexusSamples[this.sampleLag2] <= Short.MIN_VALUE && this.nexusSamples[this.sampleLag1] >= Short.MAX_VALUE && this.nexusSamples[this.writeIndex] <= Short.MIN_VALUE) {
                this.nexusSamples[this.sampleLag1] = Short.MIN_VALUE;
            } else if (this.nexusSamples[this.sampleLag2] >= Short.MAX_VALUE && this.nexusSamples[this.sampleLag1] <= Short.MIN_VALUE && this.nexusSamples[this.writeIndex] >= Short.MAX_VALUE) {
                this.nexusSamples[this.sampleLag1] = Short.MAX_VALUE;
            }

            if (this.nexusSamples[this.sampleLag3] <= Short.MIN_VALUE && this.nexusSamples[this.sampleLag2] >= Short.MAX_VALUE && this.nexusSamples[this.sampleLag1] >= Short.MAX_VALUE && this.nexusSamples[this.writeIndex] <= Short.MIN_VALUE) {
                this.nexusSamples[this.sampleLag1] = Short.MIN_VALUE;
                this.nexusSamples[this.sampleLag2] = Short.MIN_VALUE;
            } else if (this.nexusSamples[this.sampleLag3] >= Short.MAX_VALUE && this.nexusSamples[this.sampleLag2] <= Short.MIN_VALUE && this.nexusSamples[this.sampleLag1] <= Short.MIN_VALUE && this.nexusSamples[this.writeIndex] >= Short.MAX_VALUE) {
                this.nexusSamples[this.sampleLag1] = Short.MAX_VALUE;
                this.nexusSamples[this.sampleLag2] = Short.MAX_VALUE;
            }

            // Uses the same coefficients as the normal mode's below-6000 set, applied to lags 3 to
            // 11. The spike fixes above rewrite lags 1 and 2, which reach lag 3 one or two calls
            // later.
            this.sampleHistory[this.sampleLag3] =
                    0.00122130219055D * this.nexusSamples[this.sampleLag3] +
                            0.009770417524403D * this.nexusSamples[this.sampleLag4] +
                            0.034196461335411D * this.nexusSamples[this.sampleLag5] +
                            0.068392922670821D * this.nexusSamples[this.sampleLag6] +
                            0.085491153338527D * this.nexusSamples[this.sampleLag7] +
                            0.068392922670821D * this.nexusSamples[this.sampleLag8] +
                            0.034196461335411D * this.nexusSamples[this.sampleLag9] +
                            0.009770417524403D * this.nexusSamples[this.sampleLag10] +
                            0.00122130219055D * this.nexusSamples[this.sampleLag11] -
                            (-2.18280371723522D * this.sampleHistory[this.sampleLag4] +
                                    2.990304913083172D * this.sampleHistory[this.sampleLag5] -
                                    2.530910169286827D * this.sampleHistory[this.sampleLag6] +
                                    1.500195796490402D * this.sampleHistory[this.sampleLag7] -
                                    0.60090342497911D * this.sampleHistory[this.sampleLag8] +
                                    0.160374894400523D * this.sampleHistory[this.sampleLag9] -
                                    0.02545031672786D * this.sampleHistory[this.sampleLag10] +
                                    0.001845385035817D * this.sampleHistory[this.sampleLag11]);


            // Thresholds stay at ±300 in this mode, since both resetWindow and
            // computeWindowAverage set them and updateExtremes returns early.
            if (this.sampleHistory[this.sampleLag3] >= this.highThreshold) {
                this.levelBuffer[this.sampleLag3] = Short.MAX_VALUE;
            } else if (this.sampleHistory[this.sampleLag3] <= this.lowThreshold) {
                this.levelBuffer[this.sampleLag3] = Short.MIN_VALUE;
            } else {
                this.levelBuffer[this.sampleLag3] = this.levelBuffer[this.sampleLag4];
            }

            // Level spike cleanup as in normal mode, shifted to lags 3 to 6 and applied at every
            // sample rate.
            if (this.levelBuffer[this.sampleLag5] <= Short.MIN_VALUE &&
                    this.levelBuffer[this.sampleLag4] >= Short.MAX_VALUE &&
                    this.levelBuffer[this.sampleLag3] <= Short.MIN_VALUE) {
                this.levelBuffer[this.sampleLag4] = Short.MIN_VALUE;
            } else if (this.levelBuffer[this.sampleLag5] >= Short.MAX_VALUE &&
                    this.levelBuffer[this.sampleLag4] <= Short.MIN_VALUE &&
                    this.levelBuffer[this.sampleLag3] >= Short.MAX_VALUE) {
                this.levelBuffer[this.sampleLag4] = Short.MAX_VALUE;
            }

            if (this.levelBuffer[this.sampleLag6] <= Short.MIN_VALUE &&
                    this.levelBuffer[this.sampleLag5] >= Short.MAX_VALUE &&
                    this.levelBuffer[this.sampleLag4] >= Short.MAX_VALUE &&
                    this.levelBuffer[this.sampleLag3] <= Short.MIN_VALUE) {
                this.levelBuffer[this.sampleLag4] = Short.MIN_VALUE;
                this.levelBuffer[this.sampleLag5] = Short.MIN_VALUE;
            } else if (this.levelBuffer[this.sampleLag6] >= Short.MAX_VALUE &&
                    this.levelBuffer[this.sampleLag5] <= Short.MIN_VALUE &&
                    this.levelBuffer[this.sampleLag4] <= Short.MIN_VALUE &&
                    this.levelBuffer[this.sampleLag3] >= Short.MAX_VALUE) {
                this.levelBuffer[this.sampleLag4] = Short.MAX_VALUE;
                this.levelBuffer[this.sampleLag5] = Short.MAX_VALUE;
            }
        } else if (this.mode == AudioSignalDecoder.DecodeMode.DiffNew2K) {
            // Difference mode: filter, take the change of the filtered value over 2 samples, flag
            // local peaks of its magnitude, and turn signed peaks into level changes 30 slots
            // late.
            this.sampleHistory[this.writeIndex] = 5.6153572214E-5 * this.sampleBuffer[this.writeIndex] + 0.00044922857771 * this.sampleBuffer[this.sampleLag1] + 0.001572300021984 * this.sampleBuffer[this.sampleLag2] + 0.003144600043967 * this.sampleBuffer[this.sampleLag3] + 0.003930750054959 * this.sampleBuffer[this.sampleLag4] + 0.003144600043967 * this.sampleBuffer[this.sampleLag5] + 0.001572300021984 * this.sampleBuffer[this.sampleLag6] + 0.00044922857771 * this.sampleBuffer[this.sampleLag7] + 5.6153572214E-5 * this.sampleBuffer[this.sampleLag8] - ((double) -4.355808286466951 * this.sampleHistory[this.sampleLag1] + 8.818291617321238 * this.sampleHistory[this.sampleLag2] - 10.652441899879769 * this.sampleHistory[this.sampleLag3] + 8.326165573036315 * this.sampleHistory[this.sampleLag4] - 4.286901445233071 * this.sampleHistory[this.sampleLag5] + 1.414001912920507 * this.sampleHistory[this.sampleLag6] - 0.272318832763285 * this.sampleHistory[this.sampleLag7] + 0.023386675551722 * this.sampleHistory[this.sampleLag8]);
            // The cast truncates toward zero.
            this.diffSignal[this.writeIndex] = (int) (this.sampleHistory[this.writeIndex] - this.sampleHistory[this.sampleLag2]);
            this.absDiff[this.writeIndex] = Math.abs(this.diffSignal[this.writeIndex]);
            // The lag-5 flag is recomputed on every call. Lag 5 is compared with the newest
            // sample, lags 1 and 2, and lags 8 to 10, but not with lags 3, 4, 6 or 7.
            this.flaggedPeaks[this.sampleLag5] = 0;
            if (this.cooldownCounter == 0) {
                if (this.absDiff[this.sampleLag5] >= 100 &&
                        this.absDiff[this.sampleLag5] - this.absDiff[this.sampleLag8] >= 0 &&
                        this.absDiff[this.sampleLag5] - this.absDiff[this.sampleLag9] >= 0 &&
                        this.absDiff[this.sampleLag5] - this.absDiff[this.sampleLag10] >= 0 &&
                        this.absDiff[this.sampleLag5] - this.absDiff[this.sampleLag2] >= 0 &&
                        this.absDiff[this.sampleLag5] - this.absDiff[this.sampleLag1] >= 0 &&
                        this.absDiff[this.sampleLag5] - this.absDiff[this.writeIndex] >= 0) {
                    this.flaggedPeaks[this.sampleLag5] = 1;
                    // The counter is decremented below in the same call, so the next flag can come
                    // 8 samples later at the earliest.
                    this.cooldownCounter = 8;
                }
            }

            if (this.cooldownCounter > 0) {
                --this.cooldownCounter;
            }

            // Signed difference at flagged peaks, zero elsewhere.
            this.weightedDiff[this.sampleLag5] = this.flaggedPeaks[this.sampleLag5] * this.diffSignal[this.sampleLag5];
            // Slots are written at lag 5, read at lag 30 and cleared at lag 31, so each held peak
            // is read once, 25 calls after it was stored, and the slot is zero before the ring
            // comes round again.
            this.holdBuffer[this.wrapIndex(this.writeIndex, 31, 64)] = 0;
            this.intervalSamples = this.sampleCount - this.lastHoldTime;
            if (this.weightedDiff[this.sampleLag5] > 0) {
                this.holdBuffer[this.sampleLag5] = this.weightedDiff[this.sampleLag5];
                // Of two same-sign peaks at most 30 samples apart, the earlier one is erased,
                // which only has effect if it has not yet been read at lag 30.
                if (this.lastHoldValue > 0 && this.intervalSamples <= 30L) {
                    this.holdBuffer[this.lastHoldIndex] = 0;
                }

                this.lastHoldValue = this.holdBuffer[this.sampleLag5];
                this.lastHoldIndex = this.sampleLag5;
                this.lastHoldTime = this.sampleCount;
            } else if (this.weightedDiff[this.sampleLag5] < 0) {
                this.holdBuffer[this.sampleLag5] = this.weightedDiff[this.sampleLag5];
                if (this.lastHoldValue < 0 && this.intervalSamples <= 30L) {
                    this.holdBuffer[this.lastHoldIndex] = 0;
                }

                this.lastHoldValue = this.holdBuffer[this.sampleLag5];
                this.lastHoldIndex = this.sampleLag5;
                this.lastHoldTime = this.sampleCount;
            }

            // After more than 30 samples without a peak, the sign memory is dropped, so the next
            // peak erases nothing.
            if (this.intervalSamples > 30L) {
                this.lastHoldValue = 0;
            }

            // A positive held peak gives high, a negative one low, and none keeps the previous
            // level.
            if (this.holdBuffer[this.wrapIndex(this.writeIndex, 30, 64)] > 0) {
                this.levelBuffer[this.writeIndex] = Short.MAX_VALUE;
            } else if (this.holdBuffer[this.wrapIndex(this.writeIndex, 30, 64)] < 0) {
                this.levelBuffer[this.writeIndex] = Short.MIN_VALUE;
            } else {
                this.levelBuffer[this.writeIndex] = this.levelBuffer[this.sampleLag1];
            }
        } else if (this.mode == DecodeMode.DiffNew4K) {
            // Same scheme as the 2K branch with its own coefficients, a 3-sample difference, a
            // comparison of lag 5 with lags 2, 3, 7 and 8 only, and a cooldown that allows the
            // next flag 4 samples later.
            this.sampleHistory[this.writeIndex] = 1.89134728832E-4 * this.sampleBuffer[this.writeIndex] + 0.00151307783066 * this.sampleBuffer[this.sampleLag1] + 0.005295772407309 * this.sampleBuffer[this.sampleLag2] + 0.010591544814617 * this.sampleBuffer[this.sampleLag3] + 0.013239431018271 * this.sampleBuffer[this.sampleLag4] + 0.010591544814617 * this.sampleBuffer[this.sampleLag5] + 0.005295772407309 * this.sampleBuffer[this.sampleLag6] + 0.00151307783066 * this.sampleBuffer[this.sampleLag7] + 1.89134728832e-04 * this.sampleBuffer[this.sampleLag8] - ((double) -3.630227895916819 * this.sampleHistory[this.sampleLag1] + 6.428098786417692 * this.sampleHistory[this.sampleLag2] - 6.942983628806667 * this.sampleHistory[this.sampleLag3] + 4.932067023910494 * this.sampleHistory[this.sampleLag4] - 2.335152309910459 * this.sampleHistory[this.sampleLag5] + 0.715004275771348 * this.sampleHistory[this.sampleLag6] - 0.128800362342363 * this.sampleHistory[this.sampleLag7] + 0.01041260145788 * this.sampleHistory[this.sampleLag8]);
            this.diffSignal[this.writeIndex] = (int) (this.sampleHistory[this.writeIndex] - this.sampleHistory[this.sampleLag3]);
            this.absDiff[this.writeIndex] = Math.abs(this.diffSignal[this.writeIndex]);
            this.flaggedPeaks[this.sampleLag5] = 0;
            if (this.cooldownCounter == 0) {
                if (this.absDiff[this.sampleLag5] >= 100 &&
                        this.absDiff[this.sampleLag5] - this.absDiff[this.sampleLag7] >= 0 &&
                        this.absDiff[this.sampleLag5] - this.absDiff[this.sampleLag8] >= 0 &&
                        this.absDiff[this.sampleLag5] - this.absDiff[this.sampleLag3] >= 0 &&
                        this.absDiff[this.sampleLag5] - this.absDiff[this.sampleLag2] >= 0) {
                    this.flaggedPeaks[this.sampleLag5] = 1;
                    this.cooldownCounter = 4;
                }
            }

            if (this.cooldownCounter > 0) {
                --this.cooldownCounter;
            }

            this.weightedDiff[this.sampleLag5] = this.flaggedPeaks[this.sampleLag5] * this.diffSignal[this.sampleLag5];
            this.holdBuffer[this.wrapIndex(this.writeIndex, 31, 64)] = 0;
            this.intervalSamples = this.sampleCount - this.lastHoldTime;
            if (this.weightedDiff[this.sampleLag5] > 0) {
                this.holdBuffer[this.sampleLag5] = this.weightedDiff[this.sampleLag5];
                if (this.lastHoldValue > 0 && this.intervalSamples <= 30L) {
                    this.holdBuffer[this.lastHoldIndex] = 0;
                }

                this.lastHoldValue = this.holdBuffer[this.sampleLag5];
                this.lastHoldIndex = this.sampleLag5;
                this.lastHoldTime = this.sampleCount;
            } else if (this.weightedDiff[this.sampleLag5] < 0) {
                this.holdBuffer[this.sampleLag5] = this.weightedDiff[this.sampleLag5];
                if (this.lastHoldValue < 0 && this.intervalSamples <= 30L) {
                    this.holdBuffer[this.lastHoldIndex] = 0;
                }

                this.lastHoldValue = this.holdBuffer[this.sampleLag5];
                this.lastHoldIndex = this.sampleLag5;
                this.lastHoldTime = this.sampleCount;
            }

            if (this.intervalSamples > 30L) {
                this.lastHoldValue = 0;
            }

            if (this.holdBuffer[this.wrapIndex(this.writeIndex, 30, 64)] > 0) {
                this.levelBuffer[this.writeIndex] = Short.MAX_VALUE;
            } else if (this.holdBuffer[this.wrapIndex(this.writeIndex, 30, 64)] < 0) {
                this.levelBuffer[this.writeIndex] = Short.MIN_VALUE;
            } else {
                this.levelBuffer[this.writeIndex] = this.levelBuffer[this.sampleLag1];
            }
        }

        // Edge test on the delayed slot. Levels are only 0, Short.MIN_VALUE or Short.MAX_VALUE, so
        // a change is either a flip between the extremes or the first move away from 0.
        if (this.levelBuffer[this.edgeIndex] > this.levelBuffer[this.prevSampleIndex]) {
            this.edgeState = EdgeState.RAISING;
        } else if (this.levelBuffer[this.edgeIndex] < this.levelBuffer[this.prevSampleIndex]) {
            this.edgeState = EdgeState.FALLING;
        } else {
            this.edgeState = EdgeState.NO_EDGE;
        }

        // A pulse ends only at a change opposite to the last counted one; NO_EDGE samples leave
        // the timing alone.
        if (this.edgeState == EdgeState.RAISING && this.prevEdgeState == EdgeState.FALLING ||
                this.edgeState == EdgeState.FALLING && this.prevEdgeState == EdgeState.RAISING) {
            this.pulseLength = (int) (this.sampleCount - this.lastEdgeTime);
            this.samplesSinceEdge = 0;
            if (this.decoder.getState() == BitStreamDecoder.State.IDLE) {
                // From IDLE, two consecutive half-bit pulses whose sum is a full bit start
                // PREAMBLE. Entry clears the extremes and the width average, restarts the pair
                // count and forces 150 samples of filtering in normal mode.
                if (this.isFullBitWidth(this.pulseLength + this.prevPulseLength) &&
                        this.isHalfBitWidth(this.pulseLength) &&
                        this.isHalfBitWidth(this.prevPulseLength)) {
                    this.decoder.setState(BitStreamDecoder.State.PREAMBLE);
                    this.preambleCount = 0;
                    this.resetWindow(true);
                    this.clearSmoothing();
                    this.warmupCounter = 150;
                } else {
                    // Otherwise thresholds fall back to ±300 while the stored extremes stay.
                    this.resetWindow(false);
                }
            } else if (this.decoder.getState() == BitStreamDecoder.State.PREAMBLE) {
                // PREAMBLE ends when a full-bit pulse follows a half-bit one (a 1.5-bit sum), at
                // least 48 pairs have made a full bit, and the 48-slot width average lies within
                // the limits.
                if (this.isOneAndHalfBitWidth(this.pulseLength + this.prevPulseLength) &&
                        this.isFullBitWidth(this.pulseLength) &&
                        this.isHalfBitWidth(this.prevPulseLength) &&
                        this.preambleCount >= 48 &&
                        this.isAverageInRange(this.smoothAverage)) {
                    this.nextBit = 1;
                    this.decoder.setState(BitStreamDecoder.State.DATA);
                    // Thresholds are recomputed from the preamble extremes, then the pulse ring is
                    // cleared. The pulse that ends the preamble is not stored, so the first DATA
                    // width is the next pulse.
                    this.computeWindowAverage();
                    this.clearPulseBuffer();
                } else if (this.isFullBitWidth(this.pulseLength + this.prevPulseLength)) {
                    // Each pair summing to one bit counts toward the preamble and adds its
                    // extremes and this pulse's width; thresholds are recomputed whenever the
                    // falling ring index is 21.
                    this.preambleCount++;
                    this.updateExtremes(this.edgeState);
                    if (this.fallingIndex == 21) {
                        this.computeWindowAverage();
                    }
                    this.filterPulseWidth(this.pulseLength);
                } else {
                    // Any other pair sends the decoder back to IDLE.
                    this.decoder.setState(BitStreamDecoder.State.IDLE);
                    this.resetWindow(false);
                }
            } else if (this.decoder.getState() == BitStreamDecoder.State.DATA) {
                this.pulseWidths[this.dataWriteIndex] = this.pulseLength;
                // The newest width is stored first, then pulseSpan counts the unconsumed widths
                // before it, (dataWriteIndex - widthHeadIndex) mod 20. After clearPulseBuffer, the
                // sixth data pulse lands in slot 5 with the head at 0, giving 5, so decoding
                // starts there and the four widths read are all stored pulses.
                pulseIdxFour = nextIndex(pulseIdxThree = nextIndex(pulseIdxTwo = nextIndex(pulseIdxOne = widthHeadIndex, 20), 20), 20);
                pulseSpan = (dataWriteIndex < widthHeadIndex ? dataWriteIndex + 20 : dataWriteIndex) - widthHeadIndex;

                // Patterns are tried from the longest to the shortest; each advanceBitState call
                // consumes one or two widths, so one branch consumes one to four.
                if (pulseSpan >= 5) {
                    // Four widths summing to two bits: two short pairs, so nextBit is repeated
                    // twice.
                    if (isDoubleBitWidth(pulseWidths[pulseIdxOne] + pulseWidths[pulseIdxTwo] + pulseWidths[pulseIdxThree] + pulseWidths[pulseIdxFour])) {
                        advanceBitState(0);
                        advanceBitState(0);
                    } else if (isDoubleBitWidth(pulseWidths[pulseIdxOne] + pulseWidths[pulseIdxTwo] + pulseWidths[pulseIdxThree]) &&
                            isInScaledRange(pulseWidths[pulseIdxOne], 0.2, 0.8) &&
                            isInScaledRange(pulseWidths[pulseIdxTwo], 0.2, 0.8) &&
                            isInScaledRange(pulseWidths[pulseIdxThree], 0.7, 1.3)) {
                        advanceBitState(0);
                        advanceBitState(1);
                    } else if (isDoubleBitWidth(pulseWidths[pulseIdxOne] + pulseWidths[pulseIdxTwo] + pulseWidths[pulseIdxThree]) &&
                            isInScaledRange(pulseWidths[pulseIdxOne], 0.7, 1.3) &&
                            isInScaledRange(pulseWidths[pulseIdxTwo], 0.2, 0.8) &&
                            isInScaledRange(pulseWidths[pulseIdxThree], 0.2, 0.8)) {
                        advanceBitState(1);
                        advanceBitState(0);
                    } else if (isDoubleBitWidth(pulseWidths[pulseIdxOne] + pulseWidths[pulseIdxTwo]) &&
                            isInScaledRange(pulseWidths[pulseIdxOne], 0.7, 1.3) &&
                            isInScaledRange(pulseWidths[pulseIdxTwo], 0.7, 1.3)) {
                        advanceBitState(1);
                        advanceBitState(1);
                    } else if (isFullBitWidth(pulseWidths[pulseIdxOne] + pulseWidths[pulseIdxTwo])) {
                        advanceBitState(0);
                    } else if (isFullBitWidth(pulseWidths[pulseIdxOne]) || isInScaledRange(pulseWidths[pulseIdxOne], 0.75, 2.0)) {
                        advanceBitState(1);
                    } else if (isFullBitWidth(pulseWidths[pulseIdxTwo] + pulseWidths[pulseIdxThree])) {
                        advanceBitState(1);
                        advanceBitState(0);
                    } else if (isInScaledRange(pulseWidths[pulseIdxTwo], 0.75, 2.0)) {
                        advanceBitState(1);
                        advanceBitState(1);
                    } else {
                        decoder.setState(BitStreamDecoder.State.IDLE);
                        resetWindow(false);
                    }
                }

                // The write slot advances whatever the outcome, and the extremes are recorded for
                // the threshold update as in PREAMBLE.
                this.dataWriteIndex = this.nextIndex(this.dataWriteIndex, 20);
                this.updateExtremes(this.edgeState);
                if (this.fallingIndex == 21) {
                    this.computeWindowAverage();
                }
            }

            // This change becomes the start of the next pulse.
            this.lastEdgeTime = this.sampleCount;
            this.prevEdgeState = this.edgeState;
            this.prevPulseLength = this.pulseLength;
        } else if (this.edgeState != EdgeState.NO_EDGE && this.prevEdgeState == EdgeState.NO_EDGE) {
            // First change after reset, while prevEdgeState is still NO_EDGE: this only starts the
            // timing and marks the previous pulse as 99999.
            this.lastEdgeTime = this.sampleCount;
            this.prevEdgeState = this.edgeState;
            this.prevPulseLength = 99999;
            this.decoder.setState(BitStreamDecoder.State.IDLE);
            this.resetWindow(false);
        }

        // Counted from the last opposite change (set to 0 there, so it reads 1 after this
        // increment); a gap longer than decoder.maxEdgeGap returns to IDLE.
        ++this.samplesSinceEdge;
        if (this.samplesSinceEdge > this.decoder.maxEdgeGap) {
            this.samplesSinceEdge = 0;
            this.decoder.setState(BitStreamDecoder.State.IDLE);
            this.resetWindow(false);
        }

        // The lag chain shifts before writeIndex advances, so sampleLag1 becomes this call's slot.
        this.sampleLag11 = this.sampleLag10;
        this.sampleLag10 = this.sampleLag9;
        this.sampleLag9 = this.sampleLag8;
        this.sampleLag8 = this.sampleLag7;
        this.sampleLag7 = this.sampleLag6;
        this.sampleLag6 = this.sampleLag5;
        this.sampleLag5 = this.sampleLag4;
        this.sampleLag4 = this.sampleLag3;
        this.sampleLag3 = this.sampleLag2;
        this.sampleLag2 = this.sampleLag1;
        this.sampleLag1 = this.writeIndex;
        if (this.writeIndex < 63) {
            ++this.writeIndex;
        } else {
            this.writeIndex = 0;
        }

        // prevSampleIndex takes the old edgeIndex, which keeps it one slot behind.
        this.prevSampleIndex = this.edgeIndex;
        ++this.edgeIndex;
        if (this.edgeIndex >= 64) {
            this.edgeIndex = 0;
        }

        ++this.sampleCount;
        // Completion flag held by the BitStreamDecoder.
        return this.decoder.finished;
    }

    // 清除脈衝寬度緩衝（進入資料狀態時使用）
    void clearPulseBuffer() {
        // Called on entering DATA: zeroes the widths and restarts both ring positions at 0, so
        // pulseSpan counts from the first data pulse.
        for (int i = 0; i < 20; ++i) {
            this.pulseWidths[i] = 0;
        }

        this.dataWriteIndex = 0;
        this.widthHeadIndex = 0;
    }

    byte[] getData() {
        // Delegates to the BitStreamDecoder, which holds the appended bits.
        return this.decoder.getData();
    }

    boolean isReady() {
        return this.decoder.ready;
    }
}
