/*
 * Defines a PushRequest named SaveApplicationConfiguration whose parameters are the stored
 * application ID, a fixed version string and the device UUID, all read through the Context.
 */
package com.arellomobile.android.bulkpush.request;

import android.content.Context;

import com.arellomobile.android.bulkpush.utils.GeneralUtils;
import com.arellomobile.android.bulkpush.utils.PreferenceUtils;

import java.util.Map;

public class SaveApplicationConfiguration extends PushRequest{
	/**
	 * Sent unchanged as VersionNumber on every call.
	 */
	final String version="1";
	

	@Override
	public String getMethod() {
		return "SaveApplicationConfiguration";
	}

	@Override
	protected void buildParams(Context context, Map<String, Object> params) {
		params.put("AppID",PreferenceUtils.getApplicationId(context));
		params.put("VersionNumber",version);
		params.put("DeviceId", GeneralUtils.getDeviceUUID(context));
	}
}
