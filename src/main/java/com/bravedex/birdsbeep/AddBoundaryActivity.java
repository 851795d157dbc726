/*
 * Shows a web page for setting a junior's boundary in a WebView with JavaScript and geolocation
 * turned on. onCreate builds the page address from the intent's junior and parent ids, the stored
 * junior coordinates and this device's current GPS position, then loads it. GeoClient grants each
 * geolocation request from the page without keeping the choice.
 */
package com.bravedex.birdsbeep;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bravedex.birdsbeep.setting.JuniorDetail;
import com.bravedex.birdsbeep.util.GPSTracker;

public class AddBoundaryActivity extends Activity implements
		GeolocationPermissions.Callback {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getResources().getString(R.string.title_activity_add_boundary));
		setContentView(R.layout.activity_add_boundary);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		WebView webview = (WebView) findViewById(R.id.boundaryView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webview.getSettings().setGeolocationEnabled(true);
		// The page's location requests reach this client, which answers them by granting access.
		final GeoClient geo = new GeoClient();
		webview.setWebChromeClient(geo);

		final String origin = "";
		geo.onGeolocationPermissionsShowPrompt(origin, this);
		
		GPSTracker gps= new GPSTracker(AddBoundaryActivity.this);
		
		// Query keys: Jid and ParentID come from the intent extras, lt and ln from the junior's
		// stored position, and Plt and Pln from this device's fix. A missing extra is appended as
		// the text "null".
		String webViewUrl=com.bravedex.birdsbeep.util.ConstantsData.server+"JrBoundary1-1/JrBoundary.htm?Jid="+getIntent().getStringExtra("juniorId")+"&ParentID="+getIntent().getStringExtra("parentId")+"&lt="+JuniorDetail.lat+"&ln="+JuniorDetail.lng+"&Plt="+gps.getLatitude()+"&Pln="+gps.getLongitude();

		webview.loadUrl(webViewUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_boundary, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnStatus = false;
		switch (item.getItemId()) {
		// The action bar's up arrow closes the screen, and every other item goes to the default
		// handler.
		case android.R.id.home:
			finish();
			returnStatus = true;
			break;
		default:
			returnStatus = super.onOptionsItemSelected(item);
		}

		return returnStatus;
	}

	final class GeoClient extends WebChromeClient {

	    @Override
	    public void onGeolocationPermissionsShowPrompt(String origin,
	            GeolocationPermissions.Callback callback) {
	        super.onGeolocationPermissionsShowPrompt(origin, callback);
	        // The arguments are origin, allow and retain, so access is granted for this request
	        // but not remembered for later ones.
	        callback.invoke(origin, true, false);
	    }

	}

	@Override
	public void invoke(String origin, boolean allow, boolean retain) {
	}

}
