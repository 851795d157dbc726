package com.bravedex.birdsbeep.util;

// SKELETON(issue 4): compiles for its callers; the issue writes the real class.
public class Utilities {
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		return 0;
	}

	public int progressToTimer(int progress, int totalDuration) {
		return 0;
	}
}
