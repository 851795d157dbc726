package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API's LatLng: a latitude/longitude pair in degrees.
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Unclamped, unlike Maps' LatLng.
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
