package com.bravedex.birdsbeep.util;

import android.content.Context;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;

/**
 * Asks Foursquare's venue search, with the app's client id and secret, for the places around a
 * point. The service's address comes from the app's server setting.
 */
public class FoursquareApp {
	/**
	 * Built on ConstantsData.server, so the search goes to the app's host on port 8085.
	 */
	private static final String API_URL = ConstantsData.server + "v2/venues/search";
	private final String clientId;
	private final String clientSecret;

	public FoursquareApp(Context context, String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	/** The venues that the search finds, nearest first; throws when it can't be asked or answers an error. */
	public ArrayList<FsqVenue> getNearby(double latitude, double longitude) throws Exception {
		// The coordinates are written with Double.toString, e.g. 12.5 gives "12.5". The id and
		// secret are appended unencoded.
		URL url = new URL(API_URL + "?ll=" + latitude + "," + longitude + "&client_id=" + clientId
				+ "&client_secret=" + clientSecret + "&v=20140101");
		// Reads the whole body as UTF-8; a body that isn't JSON throws a JSONException.
		JSONObject answer = new JSONObject(IOUtils.toString(url, "UTF-8"));
		// A meta code other than 200 throws, with the meta object in the message.
		if (answer.getJSONObject("meta").getInt("code") != 200) {
			throw new Exception("venue search: " + answer.getJSONObject("meta"));
		}
		// A missing "response" or "venues" also throws.
		JSONArray items = answer.getJSONObject("response").getJSONArray("venues");
		ArrayList<FsqVenue> venues = new ArrayList<FsqVenue>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject location = item.getJSONObject("location");
			FsqVenue venue = new FsqVenue();
			// Name, lat and lng are required: one missing throws and fails the whole search. The
			// address falls back to "".
			venue.name = item.getString("name");
			venue.address = location.optString("address", "");
			venue.lat = location.getString("lat");
			venue.lng = location.getString("lng");
			venues.add(venue);
		}
		return venues;
	}
}
