package com.bravedex.birdsbeep.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.content.Context;

// SKELETON(issue 3): compiles for its callers; the issue writes the real service.
public class GPSTracker extends Service {
	public GPSTracker(Context context) {
	}

	public boolean canGetLocation() {
		return false;
	}

	public double getLatitude() {
		return 0;
	}

	public double getLongitude() {
		return 0;
	}

	public void showSettingsAlert() {
	}

	public String getCompleteAddress(Context context, double latitude, double longitude) {
		return "";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
