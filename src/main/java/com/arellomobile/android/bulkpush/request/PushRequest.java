package com.arellomobile.android.bulkpush.request;

import android.content.Context;

import com.dradenex.webservice.ConnectionUtil;
import com.dradenex.webservice.CustomException;
import com.dradenex.webservice.Webservices;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A call of the notify service (Webservices.weburl): the request names the method and fills in
 * the fields of its JSON body; send posts it and hands the service's answer to parseResponse as
 * its "response".
 */
public abstract class PushRequest {
	public abstract String getMethod();

	protected abstract void buildParams(Context context, Map<String, Object> params) throws JSONException;

	public void parseResponse(JSONObject response) throws JSONException {
	}

	public void send(Context context) throws JSONException, CustomException {
		Map<String, Object> params = new HashMap<String, Object>();
		buildParams(context, params);
		String answer = new ConnectionUtil().postData(Webservices.weburl + getMethod(),
				new JSONObject(params).toString());
		parseResponse(new JSONObject().put("response", new JSONObject(answer)));
	}
}
