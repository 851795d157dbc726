package com.bravedex.birdsbeep.util;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application: the Volley request queue, whether a call screen is showing, and the
 * music-sharing flag of the status screen.
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private RequestQueue requestQueue;
	/** True while the user shares the music playing on the phone in the status. */
	public static boolean isMusicActive = false;
	private static boolean activityVisible = false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Foreground.init(this);
	}

	public static synchronized MyApplication getInstance() {
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		request.setTag(tag);
		requestQueue.add(request);
	}

	public void clearApplicationData() {
		MyService.clearApplicationData(this);
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	// SKELETON(issue 7): starts following the music that plays, for the status.
	public static void getMusic(Context context) {
	}
}
