/*
 * Builds an UnSubscribe request whose only parameters are the device UUID and the stored
 * application ID, both read from the Context, so the constructor takes no input.
 */
package com.arellomobile.android.bulkpush.request;

import android.content.Context;

import com.arellomobile.android.bulkpush.utils.GeneralUtils;
import com.arellomobile.android.bulkpush.utils.PreferenceUtils;

import java.util.Map;

public class UnregisterDeviceRequest extends PushRequest
{

	public UnregisterDeviceRequest()
	{
	}

	@Override
	public String getMethod()
	{
		return "UnSubscribe";
	}

	@Override
	protected void buildParams(Context context, Map<String, Object> params)
	{

		params.put("DeviceId", GeneralUtils.getDeviceUUID(context));
		params.put("AppID",PreferenceUtils.getApplicationId(context));
		
	}
}
