package com.nornenor.endpoint.common;

/** Maps a signal value to a proximity label and a beep interval; weaker signals give longer intervals. */
public final class SignalProcessorKt {
	/** Pure classification from a signal value only. */
	public static String proximityLabel(int signal) {
		// The bands are 1-20, 21-40, 41-60, 61-80, then 81 and above. Zero and negative values
		// count as no signal.
		if (signal <= 0) {
			return "NO SIGNAL";
		} else if (signal < 21) {
			return "VERY FAR";
		} else if (signal < 41) {
			return "FAR";
		} else if (signal < 61) {
			return "NEAR";
		} else if (signal < 81) {
			return "CLOSE";
		}
		return "VERY CLOSE";
	}

	/** Returns 0 when there is no signal. */
	public static long beepIntervalMs(int signal) {
		// The band bounds must match proximityLabel. For example, a signal of 50 gives NEAR and
		// 600 ms.
		if (signal <= 0) {
			return 0L;
		} else if (signal < 21) {
			return 1500L;
		} else if (signal < 41) {
			return 1000L;
		} else if (signal < 61) {
			return 600L;
		} else if (signal < 81) {
			return 300L;
		}
		return 100L;
	}
}
