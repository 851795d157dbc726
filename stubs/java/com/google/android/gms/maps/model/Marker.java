package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API's Marker: a marker on a GoogleMap, made from the
 * MarkerOptions given to addMarker.
 */
public class Marker {
	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;

	/** Called by the stand-in GoogleMap.addMarker (another package, so public). */
	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	/** The marker's text in the stand-in map's plain view: title, position and hue. */
	@Override
	public String toString() {
		return (title != null ? title + " " : "") + "(" + position + ")"
				+ (icon != null ? " hue " + icon.hue : "");
	}
}
