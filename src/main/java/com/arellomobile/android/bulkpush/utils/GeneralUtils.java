package com.arellomobile.android.bulkpush.utils;

import android.content.Context;

// SKELETON(issue 11): compiles for its callers; the issue writes the real class.
public class GeneralUtils {
	public static String getDeviceUUID(Context context) {
		return null;
	}
}
