package com.bravedex.birdsbeep.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.graphics.Bitmap;

// SKELETON(issue 5): compiles for its callers; the issue writes the real service.
public class UploadService extends Service {
	public static Bitmap decodeScaledBitmapFromSdCard(String path, int width, int height) {
		return null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
