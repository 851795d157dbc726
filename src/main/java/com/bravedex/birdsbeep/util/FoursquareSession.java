package com.bravedex.birdsbeep.util;

import android.content.Context;

// SKELETON(issue 5): compiles for its callers; the issue writes the real class.
public class FoursquareSession {
	public FoursquareSession(Context context) {
	}
}
