package com.rockerhieu.emojicon.emoji;

/**
 * Stand-in for the emojicon library's Emojicon: one emoji, kept as its text.
 */
public class Emojicon {
	private String emoji;

	private Emojicon() {
	}

	public static Emojicon fromChars(String chars) {
		Emojicon emojicon = new Emojicon();
		emojicon.emoji = chars;
		return emojicon;
	}

	/** The emoji's text; EmojiconsFragment.input inserts it. */
	public String getEmoji() {
		return emoji;
	}
}
