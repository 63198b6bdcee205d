/*
 * Turns a stream of 16-bit samples, fed one at a time through processSample, into bits handed to a
 * DecoderCore, which holds the decode state, the bit-timing limits and the collected data. Each
 * sample first passes through a mode-specific front end: a recursive filter with a threshold
 * slicer, a local-peak detector, or a differential peak detector. That front end writes a
 * two-valued level into 64-slot ring buffers. Level changes read ten slots behind the newest
 * sample become edges, and the time between alternating edges becomes a pulse length that drives
 * the IDLE, PREAMBLE and DATA states. In DATA, pulses are buffered in a 20-slot ring and matched
 * against timing bands to emit bits, and reset() restores the start state for a new stream.
 */
package com.bbpos.events;

/**
 * All decoding state lives in instance fields, so processSample must receive the samples of one
 * stream in order, and reset() is the only way back to the start state.
 */
final class SignalDecoder {

	protected final static byte[] SYNC_PATTERN = {(byte) 0x82, (byte) 0x9D, (byte) 0x8c, (byte) 0x5a};
	
	/**
	 * Picks the front end that processSample uses to produce levels. NORMAL filters and slices,
	 * MOTOROLA toggles on raw peaks, NexusOneWithOldSwiper deglitches then filters three samples
	 * behind, and the two DiffNew modes detect peaks in a filtered difference.
	 */
	enum Mode {
		NORMAL,
		MOTOROLA,
		NexusOneWithOldSwiper,
		
		
		DiffNew2K,
		DiffNew4K,
	}
		
	private enum Edge {
		NO_EDGE,
		RAISING,
		FALLING
	}
	
	/**
	 * Passed to the core; here LENGTH also turns off extremum recording and keeps the slicer
	 * thresholds fixed at plus and minus 300.
	 */
	enum StopCondition {
		SILENCE,
		LENGTH
	}
	
	/**
	 * Owns the decode state, the bit-length and band limits, the timeout and the bits collected so
	 * far.
	 */
	private DecoderCore core;
	
	private int sampleIndex = 0;
	/**
	 * Unread pulses between readIndex and writeIndex, counted before the pulse just stored is
	 * included.
	 */
	int pulseCount;
	/**
	 * syncStage 2 with a positive syncCountdown opens a second route into DATA; each DATA entry
	 * spends one count, or clears syncStage once the count is zero.
	 */
	private int syncStage;
	private int syncCountdown;
	/**
	 * Samples since the last alternating edge; passing core.getTimeout() forces IDLE.
	 */
	private int idleCount;
	/**
	 * Preamble pulses counted since entering PREAMBLE; at least 48 are needed before DATA on the
	 * averaged-interval route.
	 */
	private int preambleCount;
	int pulseIndex1;
	int pulseIndex2;
	int pulseIndex3;
	/**
	 * writeIndex and readIndex index pulseLengths as a 20-slot ring; clearPulseBuffer rewinds both
	 * to 0.
	 */
	private int writeIndex;
	private int readIndex;
	/**
	 * Slot where edges are read. It stays ten slots behind sampleIndex, so it is always older than
	 * any slot a front end rewrites in the same call; the deepest rewrite is five slots back.
	 */
	private int sampleCursor;
	private int prevSampleCursor;
	int pulseIndex0;
	private int intervalIndex;
	private int intervalSum;
	/**
	 * Samples since the last accepted differential peak, taken before that peak's own time is
	 * recorded.
	 */
	long lastGap;
	/**
	 * Time, slot and signed value of the latest differential peak; they are used to drop an
	 * earlier same-polarity peak.
	 */
	private long pendingEdgeTime;
	private int pendingEdgeIndex;
	private int pendingEdge;
	/**
	 * While nonzero, no new differential peak can be flagged.
	 */
	private int cooldown;
	/**
	 * Set to 150 on entering PREAMBLE. In NORMAL mode without option 2, it keeps the filter on for
	 * that many filtered samples even after a return to IDLE.
	 */
	private int settleCount;
	private int fallIndex;
	private int riseIndex;
	/**
	 * Hysteresis slicer limits: levels switch only above upperThreshold or below lowerThreshold.
	 */
	private int lowerThreshold;
	private int upperThreshold;
	/**
	 * 99999 marks that no pulse has been measured.
	 */
	private int pulseLength;
	private int prevPulseLength;
	/**
	 * Samples left before the MOTOROLA peak detector may fire again.
	 */
	private int holdCounter;
	private int[] deltas;
	
	private int[] levels;
	private int[] absDeltas;
	private int[] edgeHold;
	private int[] signedEdges;
	private int[] edgeFlags;
	/**
	 * Bit flags: 1 passes raw samples, 2 forces filtering, 4 quarters the thresholds instead of
	 * halving them, 8 fixes them at plus and minus 300, 16 skips one-sample deglitching, and 32
	 * picks the other coefficient set.
	 */
	private int options;
	/**
	 * Each prevNIndex is the ring slot N samples before sampleIndex; all of them shift by one slot
	 * at the end of every processSample call.
	 */
	private int prev4Index;
	private int prev3Index;
	private int prev2Index;
	private int prev8Index;
	private int prev7Index;
	private int prev6Index;
	private int prev5Index;
	private int prev11Index;
	private int prev10Index;
	private int prev9Index;
	private int prev1Index;
	/**
	 * sampleTime of the last MOTOROLA peak that toggled the level.
	 */
	private long lastEventTime;
	/**
	 * Samples processed since reset; all times in this class are counted in samples.
	 */
	private long sampleTime;
	private long lastEdgeTime;
	/**
	 * intervalSum divided by 48, compared with the core's average band before DATA.
	 */
	private double averageInterval;
	/**
	 * Bits are 0 or 1; 2 means no bit has been decided yet.
	 */
	private byte lastBit;
	private byte currentBit;
	private Edge edge;
	private Edge lastEdge;
	private double[] samples;
	private double[] filtered;
	private double[] altFiltered;
	private double[] riseLevels;
	private double[] fallLevels;
	private int[] pulseLengths;
	private int[] intervalHistory;
	private Mode mode;
	
	/**
	 * Options and mode stay fixed for the instance; reset() then sets every per-stream field,
	 * including fresh level and interval arrays.
	 */
	public SignalDecoder(StopCondition stopCondition, int sampleRate, int bitRate, Mode mode,
			ChannelFilter[] channelFilters, int opts) {
		this.mode = mode;
		core = new DecoderCore(stopCondition, sampleRate, bitRate, channelFilters);

		options = opts;
		riseLevels = new double[24];
		fallLevels = new double[24];
		intervalHistory = new int[48];
		pulseLengths = new int[20];
		reset();
	}
	
	/**
	 * Swaps 0 and 1; any other value, such as the undecided 2, comes back as 2.
	 */
	private byte invertBit(byte bit) {
		if (bit == 0) {
			return 1;
		} else if (bit == 1) {
			return 0;
		} else {
			return 2;
		}
	}
	

	/**
	 * Expects input below modulo: with modulo 20, 19 becomes 0 and 5 becomes 6.
	 */
	private int nextIndex(int input, int modulo) {
		int index = input + 1;
		return index >= modulo ? 0 : index;
	}

	/**
	 * The double remainder keeps negative results in range: base 0, offset 10, modulo 64 gives
	 * (-10 + 64) % 64 = 54.
	 */
	private int wrapIndex(int base, int offset, int modulo) {
		return ((base - offset) % modulo + modulo) % modulo;
	}
	

	/**
	 * Keeps a running sum over the last 48 intervals. Out-of-range values are stored as 9999,
	 * which lifts the average far above any accepted interval.
	 */
	private void recordInterval(int interval) {
		int lowBound = (int) (core.getBitLength() * 0.7 / 2);
		int highBound = (int) (core.getBitLength() * 1.3 / 2);
		int mid = (int) core.getBitLength();
		// The accepted range is the wider of 0.35 to 0.65 bit lengths and bitLength minus 2 to
		// plus 2. For bitLength 20, the limits are min(7, 18) = 7 and max(13, 22) = 22, so 7 to 22
		// is kept.
		if (interval < (lowBound > mid - 2 ? mid - 2 : lowBound) || interval > (highBound < mid + 2 ? mid + 2 : highBound)) {
			interval = 9999;
		}
		// Subtracting the value about to be overwritten keeps the sum equal to the 48 stored
		// entries without rescanning them.
		int adjusted = intervalSum - intervalHistory[intervalIndex];
		adjusted += interval;
		intervalSum = adjusted;
		intervalHistory[intervalIndex] = interval;
		// The divisor is 48 even before the history fills, so 24 intervals of 10 average 240 / 48
		// = 5.
		averageInterval = adjusted / 48.0;
		intervalIndex = nextIndex(intervalIndex, 48);
	}
	

	/**
	 * Stores the opposite extreme of the half-cycle that just ended. It branches on the edge
	 * field, not on its argument. The 24-slot rings it fills feed computeThresholds.
	 */
	private void recordExtremum(Edge edgeType) {
		if (mode == Mode.NexusOneWithOldSwiper || core.getStopCondition() == StopCondition.LENGTH) {
			return;
		}
		// On a rising edge the previous level was low, so the minimum of the last bitLength
		// filtered samples before the cursor goes to fallLevels. A falling edge stores the maximum
		// in riseLevels.
		if (edge == Edge.RAISING) {
			int index = sampleCursor;
			double min = Short.MAX_VALUE;
			for (int i = 0; i < (int) core.getBitLength(); i++) {
				if (filtered[index] < min) {
					min = filtered[index];
				}
				index -= 1;
				if (index < 0) {
					// Walks backward through the 64-slot ring, wrapping from slot 0 to 63.
					index = 63;
				}
			}
			fallLevels[fallIndex] = min;
			fallIndex = nextIndex(fallIndex, 24);
		} else if (edge == Edge.FALLING) {
			int index = sampleCursor;
			double max = Short.MIN_VALUE;
			for (int i = 0; i < (int) core.getBitLength(); i++) {
				if (filtered[index] > max) {
					max = filtered[index];
				}
				index -= 1;
				if (index < 0) {
					index = 63;
				}
			}
			riseLevels[riseIndex] = max;
			riseIndex = nextIndex(riseIndex, 24);
		}
	}

	/**
	 * Without clearHistory, old extremes stay in the rings and are overwritten from slot 0 onward.
	 */
	private void resetThresholds(boolean clearHistory) {
		upperThreshold = 300;
		lowerThreshold = -300;
		riseIndex = 0;
		fallIndex = 0;
		if (clearHistory) {
			riseLevels = new double[24];
			fallLevels = new double[24];
		}
	}
	

	/**
	 * Inclusive range. Adjacent bands in this class share endpoints: lower to upper at halfBitMax,
	 * upper to this one at bitMax, and this one to the narrow band at bitAndHalfMax.
	 */
	private boolean isWithinBand(double value) {
		return value >= core.getBitMax() && value <= core.getBitAndHalfMax();
	}
	

	/**
	 * For bitLength 20, ratios 0.2 to 0.8 accept 4 to 16, and 0.7 to 1.3 accept 14 to 26.
	 */
	private boolean isWithinScaledBand(double value, double ratioLo, double ratioHi) {
		return value >= core.getBitLength() * ratioLo && value <= core.getBitLength() * ratioHi;
	}
	

	// a zero repeats the last bit and consumes two pulses, a one inverts it and consumes one pulse
	private void advanceBitState(int flag) {
		// On a zero, lastBit stays as it is because the emitted bit equals it; any flag other than
		// 0 or 1 emits nothing and consumes nothing.
		if (flag == 0) {
			byte bit = lastBit;
			currentBit = bit;
			core.addBit(bit);
			readIndex = nextIndex(readIndex, 20);
			readIndex = nextIndex(readIndex, 20);
		} else if (flag == 1) {
			currentBit = invertBit(lastBit);
			core.addBit(currentBit);
			lastBit = currentBit;
			readIndex = nextIndex(readIndex, 20);
		}
	}


	private boolean isWithinUpperBand(double value) {
		return value >= core.getHalfBitMax() && value <= core.getBitMax();
	}

	private boolean isWithinLowerBand(double value) {
		return value >= core.getHalfBitMin() && value <= core.getHalfBitMax();
	}
	

	/**
	 * Normally each threshold is half the mean of 24 stored extremes, or a quarter with option 4.
	 * Rise levels of 4000 in every slot give 96000 / 24 / 2 = 2000. Unfilled slots count as 0 and
	 * pull the result toward zero.
	 */
	private void computeThresholds() {
		if (mode == Mode.NexusOneWithOldSwiper || core.getStopCondition() == StopCondition.LENGTH
				|| (options & 8) == 8) {
			upperThreshold = 300;
			lowerThreshold = -300;
		} else {
			upperThreshold = 0;
			lowerThreshold = 0;
			for (int i = 0; i < 24; i += 1) {
				upperThreshold += (int) riseLevels[i];
				lowerThreshold += (int) fallLevels[i];
			}
			if ((options & 4) == 4) {
				upperThreshold = upperThreshold / 24 / 4;
				lowerThreshold = lowerThreshold / 24 / 4;
			} else {
				upperThreshold = upperThreshold / 24 / 2;
				lowerThreshold = lowerThreshold / 24 / 2;
			}
		}
	}

	private boolean isWithinDeltaBand(double value) {
		return value >= core.getAverageMin() && value <= core.getAverageMax();
	}
	

	/**
	 * Fresh zeroed history, so averageInterval restarts from 0.
	 */
	private void resetIntervals() {
		intervalHistory = new int[48];
		intervalIndex = 0;
		intervalSum = 0;
		averageInterval = 0;
	}


	private boolean isWithinNarrowBand(double value) {
		return value >= core.getBitAndHalfMax() && value <= core.getDoubleBitMax();
	}
	
 
	private void resetPreambleCounters() {
		syncStage = 0;
		syncCountdown = 0;
	}
	
	/**
	 * Also resets the core. readIndex and writeIndex are left as they are; clearPulseBuffer
	 * rewinds them when DATA is entered.
	 */
	void reset() {
		core.reset();

		sampleIndex = 0;
		// This places the edge-reading cursor ten slots behind the restarted input index. A fresh
		// decoder starts at 0 and lands on 54, so after the first sample advances both indices the
		// cursor is 55 against sampleIndex 1, ten slots behind.
		sampleCursor = wrapIndex(sampleIndex, 10, 64);
		sampleTime = 0;
		idleCount = 0;
		edge = Edge.NO_EDGE;
		pulseLength = 99999;
		lastEdgeTime = 0;
		lastEdge = Edge.NO_EDGE;
		prevPulseLength = 99999;
		preambleCount = 0;
		currentBit = 2;
		lastBit = 2;
		// New zeroed arrays make the filters restart from silence rather than from the last
		// stream's history.
		samples = new double[64];
		levels = new int[64];
		filtered = new double[64];
		altFiltered = new double[64];
		deltas = new int[64];
		absDeltas = new int[64];
		edgeFlags = new int[64];
		signedEdges = new int[64];
		edgeHold = new int[64];
		// Blocks MOTOROLA peak detection for the first 7 samples.
		holdCounter = 7;
		lastEventTime = 0;

		resetThresholds(true);
		resetIntervals();

		// With sampleIndex 0, prev1Index is 63 and prev11Index is 53.
		prev1Index = wrapIndex(sampleIndex, 1, 64);
		prev2Index = wrapIndex(sampleIndex, 2, 64);
		prev3Index = wrapIndex(sampleIndex, 3, 64);
		prev4Index = wrapIndex(sampleIndex, 4, 64);
		prev5Index = wrapIndex(sampleIndex, 5, 64);
		prev6Index = wrapIndex(sampleIndex, 6, 64);
		prev7Index = wrapIndex(sampleIndex, 7, 64);
		prev8Index = wrapIndex(sampleIndex, 8, 64);
		prev9Index = wrapIndex(sampleIndex, 9, 64);
		prev10Index = wrapIndex(sampleIndex, 10, 64);
		prev11Index = wrapIndex(sampleIndex, 11, 64);
		prevSampleCursor = wrapIndex(sampleCursor, 1, 64);
		settleCount = 0;
		resetPreambleCounters();

		// Blocks differential peak detection for the first 8 samples.
		cooldown = 8;
		pendingEdge = 0;
		pendingEdgeIndex = 0;
		pendingEdgeTime = 0;
		lastGap = 0;

		pulseIndex0 = readIndex;
		pulseIndex1 = nextIndex(pulseIndex0, 20);
		pulseIndex2 = nextIndex(pulseIndex1, 20);
		pulseIndex3 = nextIndex(pulseIndex2, 20);
		pulseCount = 0;
	}

	/**
	 * Runs, in order, the mode's front end, edge detection at the lagging cursor, the state
	 * machine, the idle timeout, and the ring index shift. It returns core.isFinished() after this
	 * sample.
	 */
	boolean processSample(short value) {
		// store the incoming sample value and select the filter implementation
		// that matches the configured decode mode
		samples[sampleIndex] = (double) value;
		if (mode == Mode.NORMAL) {
			if ((options & 2) == 2) {
				// option bit 2 always filters; bit 32 selects the sharper coefficient set,
				// otherwise the rate picks one of the other two
				if ((options & 32) == 32) {
					// Recursive filter: nine weighted input samples minus eight weighted earlier
					// outputs. It uses the prevN slots, so it depends on the index shift at the
					// end of each call.
					filtered[sampleIndex] = samples[sampleIndex] * 1.2254131636585e-05 +
							samples[prev1Index] * 9.803305309268e-05 +
							samples[prev2Index] * 0.00034311568582438 +
							samples[prev3Index] * 0.00068623137164876 +
							samples[prev4Index] * 0.00085778921456095 +
							samples[prev5Index] * 0.00068623137164876 +
							samples[prev6Index] * 0.00034311568582438 +
							samples[prev7Index] * 9.803305309268e-05 +
							samples[prev8Index] * 1.2254131636585e-05 -
							(filtered[prev1Index] * -5.082691067292929 +
							filtered[prev2Index] * 11.671939441545106 -
							filtered[prev3Index] * 15.716031988819847 +
							filtered[prev4Index] * 13.515543856388458 -
							filtered[prev5Index] * 7.579335682826081 +
							filtered[prev6Index] * 2.700585579498258 -
							filtered[prev7Index] * 0.557983022920296 +
							filtered[prev8Index] * 0.051109942126294);
				} else if (core.getFrequency() < 6000) {
					filtered[sampleIndex] = samples[sampleIndex] * 0.00122130219055 +
							samples[prev1Index] * 0.009770417524403 +
							samples[prev2Index] * 0.034196461335411 +
							samples[prev3Index] * 0.068392922670821 +
							samples[prev4Index] * 0.085491153338527 +
							samples[prev5Index] * 0.068392922670821 +
							samples[prev6Index] * 0.034196461335411 +
							samples[prev7Index] * 0.009770417524403 +
							samples[prev8Index] * 0.00122130219055 -
							(filtered[prev1Index] * -2.18280371723522 +
							filtered[prev2Index] * 2.990304913083172 -
							filtered[prev3Index] * 2.530910169286827 +
							filtered[prev4Index] * 1.500195796490402 -
							filtered[prev5Index] * 0.60090342497911 +
							filtered[prev6Index] * 0.160374894400523 -
							filtered[prev7Index] * 0.02545031672786 +
							filtered[prev8Index] * 0.001845385035817);
				} else {
					filtered[sampleIndex] = samples[sampleIndex] * 0.015790482894183 +
							samples[prev1Index] * 0.126323863153463 +
							samples[prev2Index] * 0.442133521037121 +
							samples[prev3Index] * 0.884267042074242 +
							samples[prev4Index] * 1.105333802592802 +
							samples[prev5Index] * 0.884267042074242 +
							samples[prev6Index] * 0.442133521037121 +
							samples[prev7Index] * 0.126323863153463 +
							samples[prev8Index] * 0.015790482894183 -
							(filtered[prev1Index] * 0.703089537654633 +
							filtered[prev2Index] * 1.260523059873258 +
							filtered[prev3Index] * 0.553059169732008 +
							filtered[prev4Index] * 0.392799319753115 +
							filtered[prev5Index] * 0.09882634346948 +
							filtered[prev6Index] * 0.030423827492119 +
							filtered[prev7Index] * 0.003366207326548 +
							filtered[prev8Index] * 0.000276155609659);
				}
			} else {
				// Raw samples pass straight through only while idle with no settle time or sync
				// pending, or always with option 1.
				if ((core.getState() == DecoderCore.DecodeState.IDLE && settleCount == 0 && syncStage == 0)
						|| (options & 1) == 1) {
					filtered[sampleIndex] = samples[sampleIndex];
				} else {
					if ((options & 32) == 32) {
						filtered[sampleIndex] = samples[sampleIndex] * 1.2254131636585e-05 +
								samples[prev1Index] * 9.803305309268e-05 +
								samples[prev2Index] * 0.00034311568582438 +
								samples[prev3Index] * 0.00068623137164876 +
								samples[prev4Index] * 0.00085778921456095 +
								samples[prev5Index] * 0.00068623137164876 +
								samples[prev6Index] * 0.00034311568582438 +
								samples[prev7Index] * 9.803305309268e-05 +
								samples[prev8Index] * 1.2254131636585e-05 -
								(filtered[prev1Index] * -5.082691067292929 +
								filtered[prev2Index] * 11.671939441545106 -
								filtered[prev3Index] * 15.716031988819847 +
								filtered[prev4Index] * 13.515543856388458 -
								filtered[prev5Index] * 7.579335682826081 +
								filtered[prev6Index] * 2.700585579498258 -
								filtered[prev7Index] * 0.557983022920296 +
								filtered[prev8Index] * 0.051109942126294);
					} else if (core.getFrequency() < 6000) {
						filtered[sampleIndex] = samples[sampleIndex] * 0.00122130219055 +
								samples[prev1Index] * 0.009770417524403 +
								samples[prev2Index] * 0.034196461335411 +
								samples[prev3Index] * 0.068392922670821 +
								samples[prev4Index] * 0.085491153338527 +
								samples[prev5Index] * 0.068392922670821 +
								samples[prev6Index] * 0.034196461335411 +
								samples[prev7Index] * 0.009770417524403 +
								samples[prev8Index] * 0.00122130219055 -
								(filtered[prev1Index] * -2.18280371723522 +
								filtered[prev2Index] * 2.990304913083172 -
								filtered[prev3Index] * 2.530910169286827 +
								filtered[prev4Index] * 1.500195796490402 -
								filtered[prev5Index] * 0.60090342497911 +
								filtered[prev6Index] * 0.160374894400523 -
								filtered[prev7Index] * 0.02545031672786 +
								filtered[prev8Index] * 0.001845385035817);
					} else {
						filtered[sampleIndex] = samples[sampleIndex] * 0.015790482894183 +
								samples[prev1Index] * 0.126323863153463 +
								samples[prev2Index] * 0.442133521037121 +
								samples[prev3Index] * 0.884267042074242 +
								samples[prev4Index] * 1.105333802592802 +
								samples[prev5Index] * 0.884267042074242 +
								samples[prev6Index] * 0.442133521037121 +
								samples[prev7Index] * 0.126323863153463 +
								samples[prev8Index] * 0.015790482894183 -
								(filtered[prev1Index] * 0.703089537654633 +
								filtered[prev2Index] * 1.260523059873258 +
								filtered[prev3Index] * 0.553059169732008 +
								filtered[prev4Index] * 0.392799319753115 +
								filtered[prev5Index] * 0.09882634346948 +
								filtered[prev6Index] * 0.030423827492119 +
								filtered[prev7Index] * 0.003366207326548 +
								filtered[prev8Index] * 0.000276155609659);
					}
					// Counts down only on filtered samples, so the 150 samples set on entering
					// PREAMBLE are spent only while this branch filters.
					if (settleCount > 0) {
						settleCount -= 1;
					}
				}
			}
			// threshold slicer: anything above the dynamic positive reference becomes a high
			// sample, below negative threshold becomes a low sample, inside the hysteresis
			// window we carry forward the previous level to avoid noise toggling
			if (filtered[sampleIndex] >= upperThreshold) {
				// Levels take only the full-scale values, so later checks can compare against
				// Short.MAX_VALUE and Short.MIN_VALUE.
				levels[sampleIndex] = Short.MAX_VALUE;
			} else if (filtered[sampleIndex] <= lowerThreshold) {
				levels[sampleIndex] = Short.MIN_VALUE;
			} else {
				levels[sampleIndex] = levels[prev1Index];
			}
			// remove single-sample glitches between two opposite levels
			if (core.getFrequency() < 6000
					&& (options & 16) != 16) {
				// A low, high, low sequence forces the middle sample low; the mirror case forces
				// it high.
				if (levels[prev2Index] <= Short.MIN_VALUE &&
						levels[prev1Index] >= Short.MAX_VALUE &&
						levels[sampleIndex] <= Short.MIN_VALUE) {
					levels[prev1Index] = Short.MIN_VALUE;
				} else if (levels[prev2Index] >= Short.MAX_VALUE &&
						levels[prev1Index] <= Short.MIN_VALUE &&
						levels[sampleIndex] >= Short.MAX_VALUE) {
					levels[prev1Index] = Short.MAX_VALUE;
				}
			}
			// at lower rates also remove two-sample glitches
			if (core.getFrequency() < 5000) {
				if (levels[prev3Index] <= Short.MIN_VALUE &&
						levels[prev2Index] >= Short.MAX_VALUE &&
						levels[prev1Index] >= Short.MAX_VALUE &&
						levels[sampleIndex] <= Short.MIN_VALUE) {
					levels[prev1Index] = Short.MIN_VALUE;
					levels[prev2Index] = Short.MIN_VALUE;
				} else if (levels[prev3Index] >= Short.MAX_VALUE &&
						levels[prev2Index] <= Short.MIN_VALUE &&
						levels[prev1Index] <= Short.MIN_VALUE &&
						levels[sampleIndex] >= Short.MAX_VALUE) {
					levels[prev1Index] = Short.MAX_VALUE;
					levels[prev2Index] = Short.MAX_VALUE;
				}
			}
		} else if (mode == Mode.MOTOROLA) {
			// motorola mode uses a simple local-peak detector on the raw samples
			// instead of a filter; each accepted peak toggles the level
			filtered[sampleIndex] = samples[sampleIndex];
			// The sample five back must be at least as large as each of the five before it and the
			// five after it, and at least 7000.
			if (holdCounter == 0) {
				if (filtered[prev5Index] >= filtered[prev10Index] &&
						filtered[prev5Index] >= filtered[prev9Index] &&
						filtered[prev5Index] >= filtered[prev8Index] &&
						filtered[prev5Index] >= filtered[prev7Index] &&
						filtered[prev5Index] >= filtered[prev6Index] &&
						filtered[prev5Index] >= filtered[sampleIndex] &&
						filtered[prev5Index] >= filtered[prev1Index] &&
						filtered[prev5Index] >= filtered[prev2Index] &&
						filtered[prev5Index] >= filtered[prev3Index] &&
						filtered[prev5Index] >= filtered[prev4Index] &&
						filtered[prev5Index] >= 7000 &&
						(filtered[prev5Index] > 0 || filtered[wrapIndex(sampleIndex, 4, 64)] > 0)) {
					// A peak 15 to 17 samples after the last accepted one is ignored without
					// restarting the hold. If the last accepted peak was at 100, a peak at 116
					// keeps the previous level.
					if (sampleTime - lastEventTime > 14 && sampleTime - lastEventTime < 18) {
						levels[prev5Index] = levels[wrapIndex(sampleIndex, 6, 64)];
					} else {
						// Toggles against the level one slot earlier; a level of 0 or higher turns
						// low.
						if (levels[wrapIndex(sampleIndex, 6, 64)] >= 0) {
							levels[prev5Index] = Short.MIN_VALUE;
						} else {
							levels[prev5Index] = Short.MAX_VALUE;
						}
						holdCounter = 7;
						lastEventTime = sampleTime;
					}
				} else {
					levels[prev5Index] = levels[wrapIndex(sampleIndex, 6, 64)];
				}
			} else {
				// the hold counter keeps us from re-triggering immediately after a motorola
				// spike has been accepted
				levels[prev5Index] = levels[wrapIndex(sampleIndex, 6, 64)];
				if (holdCounter > 0) {
					holdCounter -= 1;
				}
			}
		} else if (mode == Mode.NexusOneWithOldSwiper) {
			// the raw samples are deglitched before they are filtered
			altFiltered[sampleIndex] = samples[sampleIndex];
			// Samples are shorts, so only values exactly at full scale, that is clipped samples,
			// can match these checks.
			if (altFiltered[prev2Index] <= Short.MIN_VALUE &&
					altFiltered[prev1Index] >= Short.MAX_VALUE &&
					altFiltered[sampleIndex] <= Short.MIN_VALUE) {
				altFiltered[prev1Index] = Short.MIN_VALUE;
			} else if (altFiltered[prev2Index] >= Short.MAX_VALUE &&
					altFiltered[prev1Index] <= Short.MIN_VALUE &&
					altFiltered[sampleIndex] >= Short.MAX_VALUE) {
				altFiltered[prev1Index] = Short.MAX_VALUE;
			}

			if (altFiltered[prev3Index] <= Short.MIN_VALUE &&
					altFiltered[prev2Index] >= Short.MAX_VALUE &&
					altFiltered[prev1Index] >= Short.MAX_VALUE &&
					altFiltered[sampleIndex] <= Short.MIN_VALUE) {
				altFiltered[prev1Index] = Short.MIN_VALUE;
				altFiltered[prev2Index] = Short.MIN_VALUE;
			} else if (altFiltered[prev3Index] >= Short.MAX_VALUE &&
					altFiltered[prev2Index] <= Short.MIN_VALUE &&
					altFiltered[prev1Index] <= Short.MIN_VALUE &&
					altFiltered[sampleIndex] >= Short.MAX_VALUE) {
				altFiltered[prev1Index] = Short.MAX_VALUE;
				altFiltered[prev2Index] = Short.MAX_VALUE;
			}
			// low-pass filter running three samples behind the input
			filtered[prev3Index] = altFiltered[prev3Index] * 0.00122130219055 +
					altFiltered[prev4Index] * 0.009770417524403 +
					altFiltered[prev5Index] * 0.034196461335411 +
					altFiltered[prev6Index] * 0.068392922670821 +
					altFiltered[prev7Index] * 0.085491153338527 +
					altFiltered[prev8Index] * 0.068392922670821 +
					altFiltered[prev9Index] * 0.034196461335411 +
					altFiltered[prev10Index] * 0.009770417524403 +
					altFiltered[prev11Index] * 0.00122130219055 -
					(filtered[prev4Index] * -2.18280371723522 +
					filtered[prev5Index] * 2.990304913083172 -
					filtered[prev6Index] * 2.530910169286827 +
					filtered[prev7Index] * 1.500195796490402 -
					filtered[prev8Index] * 0.60090342497911 +
					filtered[prev9Index] * 0.160374894400523 -
					filtered[prev10Index] * 0.02545031672786 +
					filtered[prev11Index] * 0.001845385035817);

			// slice the delayed filtered sample like the default mode
			if (filtered[prev3Index] >= upperThreshold) {
				levels[prev3Index] = Short.MAX_VALUE;
			} else if (filtered[prev3Index] <= lowerThreshold) {
				levels[prev3Index] = Short.MIN_VALUE;
			} else {
				levels[prev3Index] = levels[prev4Index];
			}

			// remove one- and two-sample glitches from the sliced levels
			if (levels[prev5Index] <= Short.MIN_VALUE &&
					levels[prev4Index] >= Short.MAX_VALUE &&
					levels[prev3Index] <= Short.MIN_VALUE) {
				levels[prev4Index] = Short.MIN_VALUE;
			} else if (levels[prev5Index] >= Short.MAX_VALUE &&
					levels[prev4Index] <= Short.MIN_VALUE &&
					levels[prev3Index] >= Short.MAX_VALUE) {
				levels[prev4Index] = Short.MAX_VALUE;
			}

			if (levels[prev6Index] <= Short.MIN_VALUE &&
					levels[prev5Index] >= Short.MAX_VALUE &&
					levels[prev4Index] >= Short.MAX_VALUE &&
					levels[prev3Index] <= Short.MIN_VALUE) {
				levels[prev4Index] = Short.MIN_VALUE;
				levels[prev5Index] = Short.MIN_VALUE;
			} else if (levels[prev6Index] >= Short.MAX_VALUE &&
					levels[prev5Index] <= Short.MIN_VALUE &&
					levels[prev4Index] <= Short.MIN_VALUE &&
					levels[prev3Index] >= Short.MAX_VALUE) {
				levels[prev4Index] = Short.MAX_VALUE;
				levels[prev5Index] = Short.MAX_VALUE;
			}
		} else if (mode == Mode.DiffNew2K) {




			filtered[sampleIndex] = samples[sampleIndex] * 5.6153572214e-05 +
					samples[prev1Index] * 0.00044922857771 +
					samples[prev2Index] * 0.001572300021984 +
					samples[prev3Index] * 0.003144600043967 +
					samples[prev4Index] * 0.003930750054959 +
					samples[prev5Index] * 0.003144600043967 +
					samples[prev6Index] * 0.001572300021984 +
					samples[prev7Index] * 0.00044922857771 +
					samples[prev8Index] * 5.6153572214e-05 -
					(filtered[prev1Index] * -4.355808286466951 +
					filtered[prev2Index] * 8.818291617321238 -
					filtered[prev3Index] * 10.652441899879769 +
					filtered[prev4Index] * 8.326165573036315 -
					filtered[prev5Index] * 4.286901445233071 +
					filtered[prev6Index] * 1.414001912920507 -
					filtered[prev7Index] * 0.272318832763285 +
					filtered[prev8Index] * 0.023386675551722);
			// compute lag-2 deltas for the differential peak detector
			deltas[sampleIndex] = (int) (filtered[sampleIndex] - filtered[prev2Index]);
			absDeltas[sampleIndex] = Math.abs(deltas[sampleIndex]);


			// This slot was last written 64 samples ago, so it is cleared before the new test.
			edgeFlags[prev5Index] = 0;
			// Slots 3, 4, 6 and 7 back are not compared. With cooldown set to 8 and decremented in
			// the same call, the next flag can come 8 samples later at the earliest.
			if (cooldown == 0 && absDeltas[prev5Index] >= 100 &&
					absDeltas[prev5Index] - absDeltas[prev8Index] >= 0 &&
					absDeltas[prev5Index] - absDeltas[prev9Index] >= 0 &&
					absDeltas[prev5Index] - absDeltas[prev10Index] >= 0 &&
					absDeltas[prev5Index] - absDeltas[prev2Index] >= 0 &&
					absDeltas[prev5Index] - absDeltas[prev1Index] >= 0 &&
					absDeltas[prev5Index] - absDeltas[sampleIndex] >= 0) {
				edgeFlags[prev5Index] = 1;
				cooldown = 8;
			}
			if (cooldown > 0) {
				cooldown -= 1;
			}
			// keep signed peaks; of two same-polarity peaks within 30 samples
			// only the later one stays
			signedEdges[prev5Index] = edgeFlags[prev5Index] * deltas[prev5Index];
			// Peaks are written only when detected, so this slot, read as 30 back on the previous
			// call, is zeroed to stop its old value returning 64 samples later.
			edgeHold[wrapIndex(sampleIndex, 31, 64)] = 0;
			lastGap = sampleTime - pendingEdgeTime;
			if (signedEdges[prev5Index] > 0) {
				edgeHold[prev5Index] = signedEdges[prev5Index];
				// A peak is read 25 samples after detection. This clear therefore changes the
				// output only when the gap is 25 or less.
				if (pendingEdge > 0 && lastGap <= 30) {
					edgeHold[pendingEdgeIndex] = 0;
				}
				pendingEdge = edgeHold[prev5Index];
				pendingEdgeIndex = prev5Index;
				pendingEdgeTime = sampleTime;
			} else if (signedEdges[prev5Index] < 0) {
				edgeHold[prev5Index] = signedEdges[prev5Index];
				if (pendingEdge < 0 && lastGap <= 30) {
					edgeHold[pendingEdgeIndex] = 0;
				}
				pendingEdge = edgeHold[prev5Index];
				pendingEdgeIndex = prev5Index;
				pendingEdgeTime = sampleTime;
			}
			if (lastGap > 30) {
				pendingEdge = 0;
			}
			// a peak 30 samples back sets the output level, otherwise the
			// previous level is kept
			if (edgeHold[wrapIndex(sampleIndex, 30, 64)] > 0) {
				levels[sampleIndex] = Short.MAX_VALUE;
			} else if (edgeHold[wrapIndex(sampleIndex, 30, 64)] < 0) {
				levels[sampleIndex] = Short.MIN_VALUE;
			} else {

				levels[sampleIndex] = levels[prev1Index];
			}
		} else if (mode == Mode.DiffNew4K) {

			filtered[sampleIndex] = samples[sampleIndex] * 0.000189134728832 +
					samples[prev1Index] * 0.00151307783066 +
					samples[prev2Index] * 0.005295772407309 +
					samples[prev3Index] * 0.010591544814617 +
					samples[prev4Index] * 0.013239431018271 +
					samples[prev5Index] * 0.010591544814617 +
					samples[prev6Index] * 0.005295772407309 +
					samples[prev7Index] * 0.00151307783066 +
					samples[prev8Index] * 0.000189134728832 -
					(filtered[prev1Index] * -3.630227895916819 +
					filtered[prev2Index] * 6.428098786417692 -
					filtered[prev3Index] * 6.942983628806667 +
					filtered[prev4Index] * 4.932067023910494 -
					filtered[prev5Index] * 2.335152309910459 +
					filtered[prev6Index] * 0.715004275771348 -
					filtered[prev7Index] * 0.128800362342363 +
					filtered[prev8Index] * 0.01041260145788);

			// compute lag-3 deltas for the differential peak detector
			deltas[sampleIndex] = (int) (filtered[sampleIndex] - filtered[prev3Index]);
			absDeltas[sampleIndex] = Math.abs(deltas[sampleIndex]);


			edgeFlags[prev5Index] = 0;
			// Fewer neighbours are compared, and cooldown 4 allows flags as little as 4 samples
			// apart.
			if (cooldown == 0 && absDeltas[prev5Index] >= 100 &&
					absDeltas[prev5Index] - absDeltas[prev7Index] >= 0 &&
					absDeltas[prev5Index] - absDeltas[prev8Index] >= 0 &&
					absDeltas[prev5Index] - absDeltas[prev3Index] >= 0 &&
					absDeltas[prev5Index] - absDeltas[prev2Index] >= 0) {
				edgeFlags[prev5Index] = 1;
				cooldown = 4;
			}
			if (cooldown > 0) {
				cooldown -= 1;
			}
			signedEdges[prev5Index] = edgeFlags[prev5Index] * deltas[prev5Index];
			edgeHold[wrapIndex(sampleIndex, 31, 64)] = 0;
			lastGap = sampleTime - pendingEdgeTime;
			if (signedEdges[prev5Index] > 0) {
				edgeHold[prev5Index] = signedEdges[prev5Index];
				if (pendingEdge > 0 && lastGap <= 30) {
					edgeHold[pendingEdgeIndex] = 0;
				}
				pendingEdge = edgeHold[prev5Index];
				pendingEdgeIndex = prev5Index;
				pendingEdgeTime = sampleTime;
			} else if (signedEdges[prev5Index] < 0) {
				edgeHold[prev5Index] = signedEdges[prev5Index];
				if (pendingEdge < 0 && lastGap <= 30) {
					edgeHold[pendingEdgeIndex] = 0;
				}
				pendingEdge = edgeHold[prev5Index];
				pendingEdgeIndex = prev5Index;
				pendingEdgeTime = sampleTime;
			}
			if (lastGap > 30) {
				pendingEdge = 0;
			}
			if (edgeHold[wrapIndex(sampleIndex, 30, 64)] > 0) {
				levels[sampleIndex] = Short.MAX_VALUE;
			} else if (edgeHold[wrapIndex(sampleIndex, 30, 64)] < 0) {
				levels[sampleIndex] = Short.MIN_VALUE;
			} else {
				levels[sampleIndex] = levels[prev1Index];
			}
		}
		// Both slots are final by now because the cursor lags the newest slot by ten.
		if (levels[sampleCursor] > levels[prevSampleCursor]) {
			edge = Edge.RAISING;
		} else if (levels[sampleCursor] < levels[prevSampleCursor]) {
			edge = Edge.FALLING;
		} else {
			edge = Edge.NO_EDGE;
		}
		// when we observe a transition we measure the width of the current pulse,
		// compare it with the previous pulse and update both the outer state
		// machine and the pulse buffer used to pick individual bits
		if ((edge == Edge.RAISING && lastEdge == Edge.FALLING) || (edge == Edge.FALLING && lastEdge == Edge.RAISING)) {
			// A falling edge at time 100 and a rising edge at 112 give a pulse of 12 samples.
			pulseLength = (int) (sampleTime - lastEdgeTime);
			idleCount = 0;
			if (core.getState() == DecoderCore.DecodeState.IDLE) {
				// A preamble starts with two consecutive short pulses whose sum falls in the upper
				// band.
				if (isWithinUpperBand(pulseLength + prevPulseLength) && isWithinLowerBand(pulseLength) && isWithinLowerBand(prevPulseLength)) {
					core.setState(DecoderCore.DecodeState.PREAMBLE);
					preambleCount = 0;
					// Extremes and intervals restart so that only preamble pulses feed the
					// thresholds and the average.
					resetThresholds(true);
					resetIntervals();
					settleCount = 150;
				} else {
					core.setState(DecoderCore.DecodeState.IDLE);
					resetThresholds(false);
				}
			} else if (core.getState() == DecoderCore.DecodeState.PREAMBLE) {
				// DATA begins with a long pulse after a short one. It also needs either 48
				// preamble pulses with an average in band, or a pending sync.
				if (isWithinBand(pulseLength + prevPulseLength) && isWithinUpperBand(pulseLength) && isWithinLowerBand(prevPulseLength)
						&& ((preambleCount >= 48 && isWithinDeltaBand(averageInterval)) || (syncStage == 2 && syncCountdown > 0))) {
					// Sets the reference that the first decoded bit inverts or repeats.
					lastBit = 1;
					core.setState(DecoderCore.DecodeState.DATA);
					computeThresholds();
					clearPulseBuffer();
					if (syncStage == 1) {
						syncStage = 2;
					}
					if (syncCountdown > 0) {
						syncCountdown -= 1;
					} else {
						syncStage = 0;
					}
				} else if (isWithinUpperBand(pulseLength + prevPulseLength)) {
					preambleCount += 1;
					recordExtremum(edge);
					// riseIndex changes only on falling edges, so the thresholds are recomputed on
					// every transition while it stays at 21.
					if (riseIndex == 21) {
						computeThresholds();
					}
					recordInterval(pulseLength);
				} else {
					core.setState(DecoderCore.DecodeState.IDLE);
					resetThresholds(false);
				}
			} else if (core.getState() == DecoderCore.DecodeState.DATA) {
				// The new pulse is stored before pulseCount is taken, but writeIndex has not
				// advanced yet. With readIndex 0 and writeIndex 5, the count is 5 while six pulses
				// are held.
				pulseLengths[writeIndex] = pulseLength;
				pulseIndex0 = readIndex;
				pulseIndex1 = nextIndex(pulseIndex0, 20);
				pulseIndex2 = nextIndex(pulseIndex1, 20);
				pulseIndex3 = nextIndex(pulseIndex2, 20);
				pulseCount = writeIndex < readIndex ? writeIndex + 20 : writeIndex;
				pulseCount -= readIndex;
				if (pulseCount >= 5) {



					// Order matters: longer patterns are tried first, and each match consumes ring
					// slots through advanceBitState. With bitLength 20, pulses 10, 10, 20 match
					// the short, short, long case if their sum of 40 lies in the narrow band,
					// giving a zero and then a one.
					if (isWithinNarrowBand(pulseLengths[pulseIndex0] + pulseLengths[pulseIndex1] + pulseLengths[pulseIndex2] + pulseLengths[pulseIndex3])) {
						advanceBitState(0);
						advanceBitState(0);
					} else if (isWithinNarrowBand(pulseLengths[pulseIndex0] + pulseLengths[pulseIndex1] + pulseLengths[pulseIndex2])
								&& isWithinScaledBand(pulseLengths[pulseIndex0], 0.2, 0.8)
								&& isWithinScaledBand(pulseLengths[pulseIndex1], 0.2, 0.8)
								&& isWithinScaledBand(pulseLengths[pulseIndex2], 0.7, 1.3)) {
						advanceBitState(0);
						advanceBitState(1);
					} else if (isWithinNarrowBand(pulseLengths[pulseIndex0] + pulseLengths[pulseIndex1] + pulseLengths[pulseIndex2])
								&& isWithinScaledBand(pulseLengths[pulseIndex0], 0.7, 1.3)
								&& isWithinScaledBand(pulseLengths[pulseIndex1], 0.2, 0.8)
								&& isWithinScaledBand(pulseLengths[pulseIndex2], 0.2, 0.8)) {
						advanceBitState(1);
						advanceBitState(0);
					} else if (isWithinNarrowBand(pulseLengths[pulseIndex0] + pulseLengths[pulseIndex1])
								&& isWithinScaledBand(pulseLengths[pulseIndex0], 0.7, 1.3)
								&& isWithinScaledBand(pulseLengths[pulseIndex1], 0.7, 1.3)) {
						advanceBitState(1);
						advanceBitState(1);
					} else if (isWithinUpperBand(pulseLengths[pulseIndex0] + pulseLengths[pulseIndex1])) {
						advanceBitState(0);
					} else if (isWithinUpperBand(pulseLengths[pulseIndex0]) || isWithinScaledBand(pulseLengths[pulseIndex0], 0.75, 2.0)) {
						advanceBitState(1);
					} else if (isWithinUpperBand(pulseLengths[pulseIndex1] + pulseLengths[pulseIndex2])) {
						advanceBitState(1);
						advanceBitState(0);
					} else if (isWithinScaledBand(pulseLengths[pulseIndex1], 0.75, 2.0)) {
						advanceBitState(1);
						advanceBitState(1);
					} else {
						// readIndex is not advanced here; clearPulseBuffer rewinds the ring on the
						// next DATA entry.
						core.setState(DecoderCore.DecodeState.IDLE);
						resetThresholds(false);
					}
				}
				// Advancing only after classification keeps the newest pulse out of the next
				// pulseCount until the following edge.
				if (writeIndex + 1 < 20) {
					writeIndex += 1;
				} else {
					writeIndex = 0;
				}
				// Extremes keep being collected during DATA, so the thresholds adapt to the data
				// itself.
				recordExtremum(edge);
				if (riseIndex == 21) {
					computeThresholds();
				}
			}
			lastEdgeTime = sampleTime;
			lastEdge = edge;
			prevPulseLength = pulseLength;
		} else if (edge != Edge.NO_EDGE && lastEdge == Edge.NO_EDGE) {
			lastEdgeTime = sampleTime;
			lastEdge = edge;
			prevPulseLength = 99999;
			core.setState(DecoderCore.DecodeState.IDLE);
			resetThresholds(false);
		}
		// Incremented even on the sample that reset it, so a timeout of T forces IDLE after T + 1
		// samples without an alternating edge.
		idleCount += 1;
		if (idleCount > core.getTimeout()) {
			idleCount = 0;
			core.setState(DecoderCore.DecodeState.IDLE);
			resetThresholds(false);
		}

		// Shifted oldest first, so each index takes its younger neighbour's value before that
		// value is overwritten.
		prev11Index = prev10Index;
		prev10Index = prev9Index;
		prev9Index = prev8Index;
		prev8Index = prev7Index;
		prev7Index = prev6Index;
		prev6Index = prev5Index;
		prev5Index = prev4Index;
		prev4Index = prev3Index;
		prev3Index = prev2Index;
		prev2Index = prev1Index;
		prev1Index = sampleIndex;
		if (sampleIndex < 63) {
			sampleIndex += 1;
		} else {
			sampleIndex = 0;
		}
		// The cursor moves with sampleIndex, which keeps the ten-slot lag.
		prevSampleCursor = sampleCursor;
		sampleCursor += 1;
		if (sampleCursor >= 64) {
			sampleCursor = 0;
		}
		sampleTime += 1;
		return core.isFinished();
	}


	/**
	 * Called on every DATA entry so that pulse lengths from an earlier frame cannot match the
	 * first patterns.
	 */
	void clearPulseBuffer() {
		for (int i = 0; i < 20; i++) {
			pulseLengths[i] = 0;
		}
		writeIndex = 0;
		readIndex = 0;
	}
	

	/**
	 * Returns whatever the core has collected so far.
	 */
	byte[] getDecodedBytes() {
		return core.getData();
	}
}
