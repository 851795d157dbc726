package com.bravedex.birdsbeep.util;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.bravedex.birdsbeep.R;

import java.util.List;
import java.util.Locale;

/**
 * The device's position: the last one known to the GPS or network provider when made, then
 * each update that the providers report. Each position's place is stored: its state as
 * "cityName" (the adverts are those of the state, AdvertiseActivity) and its address as
 * "myAddress".
 */
public class GPSTracker extends Service implements LocationListener {
	/**
	 * showSettingsAlert builds a dialog on this, so it must be a context that can show one.
	 */
	private final Context mContext;
	private boolean canGetLocation = false;
	/**
	 * Both stay 0 until a first position arrives.
	 */
	private double latitude, longitude;

	public GPSTracker(Context context) {
		mContext = context;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Network first, then GPS. When both have a last position, the GPS one is applied second
		// and wins.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			if (lm.isProviderEnabled(provider)) {
				// The outcome of the last enabled provider decides: a SecurityException there
				// leaves this false.
				canGetLocation = true;
				try {
					// Updates come at most every 60000 ms or 10 m, on the main looper, so
					// onLocationChanged and its geocoding run on the main thread.
					lm.requestLocationUpdates(provider, 60000, 10, this, Looper.getMainLooper());
					Location last = lm.getLastKnownLocation(provider);
					if (last != null) {
						onLocationChanged(last);
					}
				} catch (SecurityException e) {
					canGetLocation = false;
				}
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		// When no place is found, the stored cityName and myAddress keep their old values.
		Address place = place(mContext, latitude, longitude);
		if (place != null) {
			Common.setSetting(mContext, "cityName", place.getAdminArea());
			Common.setSetting(mContext, "myAddress", address(place));
		}
	}

	/** Asks whether to open the location settings; may be called from any thread. */
	public void showSettingsAlert() {
		// Posted to the main looper because the dialog must be built on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mContext).setMessage(R.string.enablegps)
						.setPositiveButton(R.string.signup_settings, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});
	}

	/** The address lines of the place, joined by ", "; "" when none is known. */
	public String getCompleteAddress(Context context, double latitude, double longitude) {
		Address place = place(context, latitude, longitude);
		return place == null ? "" : address(place);
	}

	/** The geocoder's place at the position, or null. */
	private static Address place(Context context, double latitude, double longitude) {
		try {
			// Asks for at most one result; any exception, such as having no network, gives null.
			List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	private static String address(Address place) {
		StringBuilder address = new StringBuilder();
		// getMaxAddressLineIndex is -1 when the place has no lines, giving "". Lines "A" and "B"
		// give "A, B".
		for (int i = 0; i <= place.getMaxAddressLineIndex(); i++) {
			address.append(i > 0 ? ", " : "").append(place.getAddressLine(i));
		}
		return address.toString();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bound; callers make it with new and use it as a plain object.
		return null;
	}
}
