package com.bravedex.birdsbeep.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * Tells whether one of the app's screens is showing, and tells the contacts: when the last
 * screen goes, the user's presence becomes unavailable, and available again when a screen
 * comes back, which also rejoins the rooms that the server took the user out of. Screens are
 * counted from start to stop: Android starts the next screen before it stops the one left, so
 * moving between screens never reaches 0. A screen that leaves for an outside picker or camera
 * sets IS_IMPLICIT first, so that trip doesn't count as leaving the app.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

	/**
	 * Set by a screen before it leaves for an outside app. It is cleared when any screen resumes,
	 * so it covers only one trip out.
	 */
	public static boolean IS_IMPLICIT = false;
	/**
	 * The count of started screens; lifecycle callbacks run on the main thread.
	 */
	private static int started = 0;

	public static void init(Application application) {
		application.registerActivityLifecycleCallbacks(new Foreground());
	}

	public static boolean isForeground() {
		return started > 0;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Onstart comes before onResume, so when the user returns from the outside app,
		// onActivityStarted still sees the flag and skips the presence.
		IS_IMPLICIT = false;
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	/**
	 * Without an authenticated connection no presence is sent.
	 */
	private static boolean isOnline() {
		return MyService.connection != null && MyService.connection.isAuthenticated();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Post-increment: true only for the screen that starts while the count is 0.
		if (started++ == 0 && !IS_IMPLICIT && isOnline()) {
			// The saved status text, or "Available" when none has been saved.
			Common.setStatusMessage(activity, Common.getSetting(activity, "message_status", "Available"));
			activity.startService(new Intent(activity, RejoinRoomsService.class));
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Pre-decrement: true only when the last started screen stops.
		if (--started == 0 && !IS_IMPLICIT && isOnline()) {
			Common.setStatusMessageAndUnavaible(activity, Common.getSetting(activity, "message_status", "Available"));
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
