/*
 * Runs as a started service that returns no binder, and only onTaskRemoved has an effect. When the
 * app's task is removed, it clears ConstantsData.isNotification, cancels notification id 101
 * through AudioCallScreenActivity and fires the unread-message notification.
 */
package com.bravedex.birdsbeep.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bravedex.birdsbeep.ContactListActivity;
import com.bravedex.birdsbeep.videocall.AudioCallScreenActivity;
import com.bravedex.birdsbeep.videocall.SinchService;

public class TaskService extends Service {
	public static SinchService.SinchServiceInterface mSinchServiceInterface;
	String callID = "";

	public void onCreate() {
		super.onCreate();
		System.out.println("onCreate called");

	}

	/**
	 * Matches serviceClass's name against every running service, passing Integer.MAX_VALUE as the
	 * limit so the returned list is not cut short.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("onStart called");
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		System.out.println("onRebind called");
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		System.out.println("onTaskRemoved called");
		ConstantsData.isNotification = false;
		AudioCallScreenActivity.cancelNotification(this, 101);
		ContactListActivity.fireUnreadMessageNotification(this);
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
