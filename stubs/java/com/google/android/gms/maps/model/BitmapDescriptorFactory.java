package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API's BitmapDescriptorFactory: makes default marker looks
 * of a given hue.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
