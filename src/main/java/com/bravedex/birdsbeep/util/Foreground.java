package com.bravedex.birdsbeep.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether one of the app's screens is showing, and tells the contacts: when the last
 * screen goes, the user's presence becomes unavailable, and available again when a screen
 * comes back. A screen that leaves for an outside picker or camera sets IS_IMPLICIT first, so
 * that trip doesn't count as leaving the app.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

	public static boolean IS_IMPLICIT = false;
	private static int resumed = 0;

	public static void init(Application application) {
		application.registerActivityLifecycleCallbacks(new Foreground());
	}

	public static boolean isForeground() {
		return resumed > 0;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (resumed++ == 0 && !IS_IMPLICIT && isOnline()) {
			Common.setStatusMessage(activity, Common.getSetting(activity, "message_status", "Available"));
		}
		IS_IMPLICIT = false;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (--resumed == 0 && !IS_IMPLICIT && isOnline()) {
			Common.setStatusMessageAndUnavaible(activity, Common.getSetting(activity, "message_status", "Available"));
		}
	}

	private static boolean isOnline() {
		return MyService.connection != null && MyService.connection.isAuthenticated();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
