package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps Android API's OnMapReadyCallback: told when a MapFragment's
 * GoogleMap can be used.
 */
public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
