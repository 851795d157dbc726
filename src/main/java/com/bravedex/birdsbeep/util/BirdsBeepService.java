package com.bravedex.birdsbeep.util;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.bravedex.birdsbeep.ProfileActivity;
import com.bravedex.birdsbeep.SignUp1Activity;

/**
 * Runs once after a login: loads the user's profile from the vCard on the server (broadcast
 * "com.bravedex.birdsbeep" with IsProfileRecieved), then the address book's names (broadcast
 * "synchcontacts"); isBirdsBeepService is true while it works.
 */
public class BirdsBeepService extends Service {
	public static boolean isBirdsBeepService = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isBirdsBeepService = true;
		// Runs on its own thread so that loading the profile and reading the contacts stay off the
		// main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SignUp1Activity.saveProfile(BirdsBeepService.this);
				// Sent once the profile is saved, before the contacts are read.
				sendBroadcast(new Intent("com.bravedex.birdsbeep").putExtra("IsProfileRecieved", "Download completed"));
				SyncLocalService.readContacts(BirdsBeepService.this);
				// Cleared before the "synchcontacts" broadcast, so receivers of that broadcast
				// already see false.
				isBirdsBeepService = false;
				sendBroadcast(new Intent("synchcontacts").putExtra("update", "done"));
				stopSelf();
			}
		}).start();
		// Not recreated if the process is killed; the static flag starts out false again in a new
		// process.
		return START_NOT_STICKY;
	}

	/** Saves the picture as birdsbeep/profile/filename on the external storage; returns its path. */
	public static String saveAvatar(Bitmap bitmap, String filename) {
		return ProfileActivity.saveAvatar(bitmap, filename);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
