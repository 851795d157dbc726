package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API's BitmapDescriptor: the look of a marker, here only the
 * hue (degrees, 0-360) of the default marker it was made from.
 */
public class BitmapDescriptor {
	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
