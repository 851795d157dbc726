package com.bravedex.birdsbeep.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.graphics.Bitmap;

// SKELETON(issue 3): compiles for its callers; the issue writes the real service.
public class BirdsBeepService extends Service {
	public static boolean isBirdsBeepService = false;

	public static String saveAvatar(Bitmap bitmap, String name) {
		return "";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
