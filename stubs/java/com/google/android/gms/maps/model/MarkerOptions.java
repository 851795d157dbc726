package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API's MarkerOptions: collects a marker's position, title
 * and icon before GoogleMap.addMarker turns them into a Marker.
 */
public class MarkerOptions {
	LatLng position;
	String title;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
