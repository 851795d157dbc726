package com.androidquery.callback;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Stand-in for android-query's LocationAjaxCallback, which the 0.25.9 jar on Maven Central lacks:
 * asks Android's LocationManager for the device's position (the newest last known fix of the
 * enabled providers, else the first update) and calls the handler's named method
 * (String url, Location location, AjaxStatus status) once on the main thread, with a null
 * location when none came within the timeout.
 */
public class LocationAjaxCallback {
	private WeakReference<Object> handler;
	private String callback;
	private long timeout = 30000;
	private boolean done = false;

	public LocationAjaxCallback weakHandler(Object handler, String callback) {
		this.handler = new WeakReference<Object>(handler);
		this.callback = callback;
		return this;
	}

	public LocationAjaxCallback timeout(long timeout) {
		this.timeout = timeout;
		return this;
	}

	public void async(Context context) {
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		final Handler main = new Handler(Looper.getMainLooper());
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		if (best != null) {
			final Location found = best;
			main.post(new Runnable() {
				@Override
				public void run() {
					deliver(found);
				}
			});
			return;
		}
		final LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				manager.removeUpdates(this);
				deliver(location);
			}
		};
		try {
			for (String provider : manager.getProviders(true)) {
				manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		main.postDelayed(new Runnable() {
			@Override
			public void run() {
				manager.removeUpdates(listener);
				deliver(null);
			}
		}, timeout);
	}

	private void deliver(Location location) {
		Object target = handler == null ? null : handler.get();
		if (done || target == null) {
			return;
		}
		done = true;
		AjaxStatus status = location != null ? new AjaxStatus(200, "OK") : new AjaxStatus(AjaxStatus.NETWORK_ERROR, "no location");
		try {
			target.getClass().getMethod(callback, String.class, Location.class, AjaxStatus.class).invoke(target, null, location, status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
