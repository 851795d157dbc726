package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for the Google Maps Android API's CameraUpdate: the camera position that
 * GoogleMap.animateCamera moves to.
 */
public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
