/*
 * Receives a push broadcast, logs its "message" extra, and forwards the same intent to
 * GCMBaseIntentService in this package while holding a wake lock.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GCMBroadcastReceiveruse extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {

    	Log.e("BroadCast_Receiver...", " BroadCastReceicer is running");
    	String message = intent.getExtras().getString("message");
    	Log.e("alert22-GCMBroadcastReceiveruse",message+"GCMBroadcastReceiveruse");
    	Log.e("alert intent-GCMBroadcastReceiveruse",intent+"GCMBroadcastReceiveruse");
      // setComponent retargets the received intent itself, so the service gets all of its extras.
      ComponentName comp = new ComponentName(context.getPackageName(),
                GCMBaseIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports success to the sender of an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
