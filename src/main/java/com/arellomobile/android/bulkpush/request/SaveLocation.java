/*
 * Builds a SaveLocation request from a Location given at construction; buildParams sends the
 * device UUID, application ID, latitude and longitude as text, and a fixed device type.
 */
package com.arellomobile.android.bulkpush.request;

import android.content.Context;
import android.location.Location;

import com.arellomobile.android.bulkpush.utils.GeneralUtils;
import com.arellomobile.android.bulkpush.utils.PreferenceUtils;

import java.util.Map;

@SuppressWarnings("unused")
public class SaveLocation extends PushRequest
{
	private Location location;
	
	final String DeviceType="2";

	/**
	 * The location must be non-null before buildParams runs, because that method reads its
	 * coordinates.
	 */
	public SaveLocation(Location location)
	{
		this.location = location;
	}
	
	@Override
	public String getMethod()
	{
		return "SaveLocation";
	}

	@Override
	protected void buildParams(Context context, Map<String, Object> params)
	{
		params.put("DeviceID", GeneralUtils.getDeviceUUID(context));
		params.put("APPCode", PreferenceUtils.getApplicationId(context));
		// Concatenating with an empty string turns the double into decimal text, e.g. 51.5 becomes
		// "51.5".
		params.put("LAT", "" + location.getLatitude());
		params.put("LNG", "" + location.getLongitude());
		params.put("DeviceType", DeviceType);
	}
}
