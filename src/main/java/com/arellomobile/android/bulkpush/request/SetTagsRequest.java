/*
 * Builds a SaveTag request from a tag map: buildParams copies only the FavNumber and Alias entries
 * as strings, then adds fixed price fields, the device and application identifiers and the
 * version. parseResponse keeps the response's Result string for getSkippedTags.
 */
package com.arellomobile.android.bulkpush.request;

import android.content.Context;
import android.util.Log;

import com.arellomobile.android.bulkpush.utils.GeneralUtils;
import com.arellomobile.android.bulkpush.utils.PreferenceUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTagsRequest extends PushRequest
{
	private Map<String, Object> tags;
	private String skippedTags;
	final String version="1";
	final int PriceValue=1;
	final String PrceOpertaion="";

	public SetTagsRequest(Map<String, Object> paramMap)
	{
		this.tags = paramMap;
		Log.e("paramMapparamMap","paramMap"+paramMap);
	}

	@Override
	public String getMethod()
	{
		return "SaveTag";
	}

	@Override
	protected void buildParams(Context context, Map<String, Object> params) throws JSONException
	{  
		Log.e("paramMapparamMap","paramMap"+params);
		// String concatenation turns a missing key into the text "null", not a null value.
		String valFavNumber=""+tags.get("FavNumber");
		String valAlias=""+tags.get("Alias");
		Log.e("valFavNumber"+valFavNumber,"valAlias"+valAlias);
		params.put("FavNumber",valFavNumber);
		params.put("Alias",valAlias);
		// Stored as an Integer, unlike the other values, which are strings.
		params.put("PriceValue",PriceValue);
		params.put("PrceOpertaion","");
		params.put("DeviceId", GeneralUtils.getDeviceUUID(context));
		params.put("VersionNumber",version);
		params.put("AppID",PreferenceUtils.getApplicationId(context));
	}

	@Override
	public void parseResponse(JSONObject response) throws JSONException
	{
		try
		{
			JSONObject resp = response.getJSONObject("response");
			skippedTags = resp.getString("Result");
		}
		catch(JSONException e)
		{
			// A malformed response leaves the result empty before rethrowing, so getSkippedTags
			// returns "" instead of an earlier value.
			skippedTags = new String();
			throw e;
		}
	}

	/**
	 * Null until parseResponse has run.
	 */
	public String getSkippedTags()
	{
		return skippedTags;
	}
}
