package com.bravedex.birdsbeep.util;

// SKELETON(issue 4): compiles for its callers; the issue writes the real class.
public class StringMatcher {
	public static boolean match(String value, String keyword) {
		return false;
	}
}
