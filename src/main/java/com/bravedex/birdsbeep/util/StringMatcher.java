package com.bravedex.birdsbeep.util;

/**
 * Matching of list names against an index letter: the side indexes of the contact lists ask
 * whether a name's first character belongs to a section ("A", "B", ... or a digit).
 */
public class StringMatcher {

	/** Whether value begins with keyword, ignoring case; false when either is null or empty. */
	public static boolean match(String value, String keyword) {
		if (value == null || keyword == null || value.length() == 0 || keyword.length() == 0) {
			return false;
		}
		// Both strings are lowercased in the default locale, so "Anna" matches "a".
		return value.toLowerCase().startsWith(keyword.toLowerCase());
	}
}
