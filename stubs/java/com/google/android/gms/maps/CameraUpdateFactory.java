package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps Android API's CameraUpdateFactory: makes the CameraUpdates that
 * GoogleMap.animateCamera takes.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(new CameraPosition.Builder().target(latLng).zoom(zoom).build());
	}
}
