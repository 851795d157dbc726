package com.arellomobile.android.bulkpush.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/** What the push library keeps in the app's preferences. */
public class PreferenceUtils {

	/** The app's id at the notify service (its "AppID"), "" until one is kept. */
	public static String getApplicationId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("AppID", "");
	}
}
