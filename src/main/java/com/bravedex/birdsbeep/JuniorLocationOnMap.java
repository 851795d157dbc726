/*
 * Waits for the map asynchronously, then continues only if the shared connection in MyService is
 * authenticated. The vCard of the intent's jid is loaded on a background thread, and three custom
 * fields are read from it. Back on the main thread, the latitude and longitude strings are parsed,
 * a marker titled with the address is placed, and the camera animates to it. Missing coordinates
 * show a not-available toast instead. With no connection, a connecting toast shows, and the map
 * stays empty with no retry.
 */
package com.bravedex.birdsbeep;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * Shows a junior's last broadcast location (the JUNIORLATITUDE, JUNIORLONGITUDE and JUNIORADDRESS
 * fields of the vCard of the "jid" extra, which Broadcastlocation writes) as a marker on the map.
 */
public class JuniorLocationOnMap extends Common implements OnMapReadyCallback {

	/**
	 * Set in onCreate before getMapAsync, so it is ready when onMapReady runs.
	 */
	String jid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.junior_location_on_map);
		((TextView) findViewById(R.id.textView1)).setText(getResources().getString(R.string.location));
		jid = getIntent().getStringExtra("jid");
		((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		if (MyService.connection == null || !MyService.connection.isAuthenticated()) {
			ToastUtil.ToastCenter(this, getResources().getString(R.string.connecting));
			return;
		}
		// Loading a vCard is network I/O, which cannot run on the main thread; executeOnExecutor
		// runs it in parallel rather than queued behind other AsyncTasks.
		new AsyncTask<Void, Void, Void>() {
			String lat, lng, address;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					VCard vCard = new VCard();
					vCard.load(MyService.connection, jid);
					lat = vCard.getField("JUNIORLATITUDE");
					lng = vCard.getField("JUNIORLONGITUDE");
					address = vCard.getField("JUNIORADDRESS");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (lat == null || lng == null) {
					ToastUtil.ToastCenter(JuniorLocationOnMap.this, getResources().getString(R.string.notavailable));
					return;
				}
				LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
				googleMap.addMarker(new MarkerOptions().position(position).title(address));
				// Zoom level 15 shows the streets around the marker.
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
