package com.bravedex.birdsbeep.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's Application: the Volley request queue and the music-sharing flag of the status
 * screen.
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate, so it is null until the application has been created.
	 */
	private static MyApplication instance;
	private RequestQueue requestQueue;
	/** True while the user shares the music playing on the phone in the status. */
	public static boolean isMusicActive = false;
	private BroadcastReceiver musicReceiver;
	/** The song that plays, as listenToMusic follows it; Common.setStatusMessage shows it. */
	String song;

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
		// The queue is made on the first request. The tag lets Volley cancel a group of requests
		// together.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		request.setTag(tag);
		requestQueue.add(request);
	}

	public void clearApplicationData() {
		MyService.clearApplicationData(this);
	}

	/** The call screen tells of showing and hiding; the app keeps nothing of it. */
	public static void activityResumed() {
	}

	public static void activityPaused() {
	}

	/**
	 * Starts following the music player's broadcasts, once per application: the song playing
	 * ("artist - track", null when stopped) is kept in song, and while the user shares music
	 * (isMusicActive) each change is put in the status.
	 */
	public static void listenToMusic(Context context) {
		final MyApplication app = (MyApplication) context.getApplicationContext();
		// Only the first call registers. Later calls return here, so each broadcast is handled
		// once.
		if (app.musicReceiver != null) {
			return;
		}
		app.musicReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// A missing "playing" extra counts as playing. A missing artist or track shows as
				// the text "null".
				app.song = intent.getBooleanExtra("playing", true)
						? intent.getStringExtra("artist") + " - " + intent.getStringExtra("track") : null;
				if (isMusicActive) {
					Common.setStatusMessage(app, Common.getSetting(app, "message_status", "Available"));
				}
			}
		};
		IntentFilter filter = new IntentFilter("com.android.music.metachanged");
		filter.addAction("com.android.music.playstatechanged");
		// RECEIVER_EXPORTED exists from API 33. The player's broadcasts come from another app, so
		// the receiver has to accept them.
		if (Build.VERSION.SDK_INT >= 33) {
			app.registerReceiver(app.musicReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			app.registerReceiver(app.musicReceiver, filter);
		}
	}
}
