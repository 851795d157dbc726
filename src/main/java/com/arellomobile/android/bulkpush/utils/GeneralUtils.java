package com.arellomobile.android.bulkpush.utils;

import android.content.Context;
import android.provider.Settings;

/** The device as the notify service knows it. */
public class GeneralUtils {

	/** The device's Android id, the DeviceId that SignUp0Activity registers the device with. */
	public static String getDeviceUUID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
