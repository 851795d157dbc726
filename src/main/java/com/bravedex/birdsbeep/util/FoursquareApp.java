package com.bravedex.birdsbeep.util;

import android.content.Context;

import java.util.ArrayList;

// SKELETON(issue 5): compiles for its callers; the issue writes the real class.
public class FoursquareApp {
	public FoursquareApp(Context context, String clientId, String clientSecret) {
	}

	public ArrayList<FsqVenue> getNearby(double latitude, double longitude) throws Exception {
		return new ArrayList<FsqVenue>();
	}
}
