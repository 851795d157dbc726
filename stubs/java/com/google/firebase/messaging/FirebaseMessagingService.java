package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a message is delivered by
 * starting the service with an Intent whose extras are the message ("from" plus the data entries);
 * each start hands one RemoteMessage to onMessageReceived, then the service stops itself.
 */
public class FirebaseMessagingService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
