package com.bravedex.birdsbeep.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// SKELETON(issue 6): compiles for its callers; the issue writes the real service.
public class GroupService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
