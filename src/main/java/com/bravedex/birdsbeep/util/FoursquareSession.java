package com.bravedex.birdsbeep.util;

import android.content.Context;

/** The app's Foursquare session; LocationProvider makes one and keeps nothing in it. */
public class FoursquareSession {

	/**
	 * Holds no state, and the context is not kept.
	 */
	public FoursquareSession(Context context) {
	}
}
