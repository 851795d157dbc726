package com.google.android.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Stand-in for the GCM client library's GCMBaseIntentService: takes the push Intent that
 * GCMBroadcastReceiveruse starts it with, logs its "message" extra and releases the wake lock that
 * startWakefulService took.
 */
public class GCMBaseIntentService extends IntentService {

	public GCMBaseIntentService() {
		super("GCMBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Logs only; real GCM calls onMessage.
		Log.i("GCMBaseIntentService", "message: " + intent.getStringExtra("message"));
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}
}
