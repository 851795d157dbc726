package com.bravedex.birdsbeep.util;

/**
 * Converts between a player's position in milliseconds and the 0-100 scale of a seek bar.
 */
public class Utilities {

	/** The played share in percent, 0 when the total is not known yet. */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		// Multiplying before dividing, in long, keeps the precision: 30000 of 120000 ms gives 25.
		return (int) (currentDuration * 100 / totalDuration);
	}

	/** The position in milliseconds that a seek bar value of progress (0-100) stands for. */
	public int progressToTimer(int progress, int totalDuration) {
		// The long cast keeps totalDuration * progress from overflowing int. Example: 50 of 240000
		// ms gives 120000.
		return (int) ((long) totalDuration * progress / 100);
	}
}
