/*
 * Acts only while SignUp1Activity.pd is set and showing. It clears that static reference, shows a
 * centred toast, and wipes five SharedPreferences files, each with a synchronous commit. In any
 * other state the broadcast is ignored.
 */
package com.bravedex.birdsbeep.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bravedex.birdsbeep.SignUp1Activity;

public class TrayCleanerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SignUp1Activity.pd != null && SignUp1Activity.pd.isShowing()) {
			SignUp1Activity.pd = null;
			ToastUtil.ToastCenter(context, "Tray Cleaner Event Invoked");
			// The package name plus "_preferences" is Android's default preferences file name, so
			// values stored through the default preferences are wiped too.
			SharedPreferences settings = context.getSharedPreferences(context.getApplicationInfo().packageName + "_preferences", Context.MODE_PRIVATE);
			settings.edit().clear().commit();
			SharedPreferences settings1 = context.getSharedPreferences("com.bravedex.birdsbeep", Context.MODE_PRIVATE);
			settings1.edit().clear().commit();
			SharedPreferences settings2 = context.getSharedPreferences("birdsbeepFieldManaging", Context.MODE_PRIVATE);
			settings2.edit().clear().commit();
			SharedPreferences settings3 = context.getSharedPreferences("Toggle", Context.MODE_PRIVATE);
			settings3.edit().clear().commit();
			SharedPreferences cacheSharedPreferences = context.getSharedPreferences("clear_cache", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = cacheSharedPreferences.edit();
			prefsEditor.clear();
			prefsEditor.commit();
		}
	}

}
