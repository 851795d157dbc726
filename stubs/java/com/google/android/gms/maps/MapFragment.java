package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Google Maps Android API's MapFragment: a platform Fragment (declared in a
 * layout with a fragment tag) that shows its GoogleMap's plain view and hands that one GoogleMap
 * to every getMapAsync callback.
 */
public class MapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = map().getView();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	/** The callback runs on the main thread once the current message is done, as with a real map. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		final GoogleMap googleMap = map();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(googleMap);
			}
		});
	}

	private GoogleMap map() {
		if (map == null) {
			map = new GoogleMap(getActivity());
		}
		return map;
	}
}
