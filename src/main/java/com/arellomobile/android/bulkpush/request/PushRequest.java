package com.arellomobile.android.bulkpush.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

// SKELETON(issue 11): compiles for its callers; the issue writes the real class.
public abstract class PushRequest {
	public abstract String getMethod();

	protected abstract void buildParams(Context context, Map<String, Object> params) throws JSONException;

	public void parseResponse(JSONObject response) throws JSONException {
	}
}
