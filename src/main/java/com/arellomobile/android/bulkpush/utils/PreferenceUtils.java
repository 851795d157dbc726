package com.arellomobile.android.bulkpush.utils;

import android.content.Context;

// SKELETON(issue 11): compiles for its callers; the issue writes the real class.
public class PreferenceUtils {
	public static String getApplicationId(Context context) {
		return null;
	}
}
