package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for the Google Maps Android API's GoogleMap: keeps the markers, camera position, map
 * type and my-location flag it is given, and shows them as plain text in its view (one line for
 * the camera, one clickable line per marker) instead of drawing a map.
 */
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final LinearLayout view;
	private final TextView cameraLine;
	private CameraPosition camera;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnMarkerClickListener onMarkerClickListener;

	GoogleMap(Context context) {
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		cameraLine = new TextView(context);
		view.addView(cameraLine);
		showCamera();
	}

	/** The plain view that MapFragment shows. */
	View getView() {
		return view;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		TextView line = new TextView(view.getContext());
		line.setText(marker.toString());
		line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As on a real map, a listener returning false (or none) leaves the default:
				// the camera centres on the marker.
				if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
					// Real maps also open the marker's info window here.
					camera = new CameraPosition.Builder().target(marker.getPosition())
							.zoom(camera != null ? camera.zoom : 0).build();
					showCamera();
				}
			}
		});
		view.addView(line);
		return marker;
	}

	public void clear() {
		view.removeViews(1, view.getChildCount() - 1);
	}

	public void animateCamera(CameraUpdate update) {
		// Jumps at once; real maps animate.
		camera = update.position;
		showCamera();
	}

	public void setMapType(int type) {
		mapType = type;
		showCamera();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		showCamera();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/** Draws the map's view as it is now into a bitmap and hands it to the callback. */
	public void snapshot(SnapshotReadyCallback callback) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}

	private void showCamera() {
		String type = mapType == MAP_TYPE_SATELLITE ? "satellite" : mapType == MAP_TYPE_HYBRID ? "hybrid" : "normal";
		cameraLine.setText(type + " map"
				+ (camera != null ? ", camera at " + camera.target + " zoom " + camera.zoom : "")
				+ (myLocationEnabled ? ", my location shown" : ""));
	}
}
