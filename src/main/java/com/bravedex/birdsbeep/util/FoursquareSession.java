package com.bravedex.birdsbeep.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The preferences in which the app keeps its Foursquare session. */
public class FoursquareSession {
	private final SharedPreferences preferences;

	public FoursquareSession(Context context) {
		preferences = context.getSharedPreferences("foursquare_session", Context.MODE_PRIVATE);
	}
}
