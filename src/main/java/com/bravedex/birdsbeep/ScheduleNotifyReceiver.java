/*
 * Answers a scheduled-message broadcast by looking up the "msgid" extra in the schedule database.
 * If any row matches, it posts an auto-cancelling notification that opens ContactListActivity;
 * with no match nothing is shown.
 */
package com.bravedex.birdsbeep;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravedex.birdsbeep.database.ScheduleDataSource;
import com.bravedex.birdsbeep.database.ScheduleModel;

import java.util.List;

public class ScheduleNotifyReceiver extends BroadcastReceiver {
	public static final int NOTIFICATION_ID = 100;
		
	public ScheduleNotifyReceiver() {
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		
		ScheduleDataSource dataSource=new ScheduleDataSource(context);
	
		String str_alreadyset_msg = intent.getStringExtra("shcedule_intent_text");
				
		String msgid=intent.getStringExtra("msgid");
				
		List<ScheduleModel> das = dataSource.getTimeStampById(msgid);
		
		System.out.println("+++++++++++++ ScheduleNotifyReceiver+++++++++++"+msgid);
		
		if(das.size()>0){
			
			NotificationManager mNM = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			int notifyid = (int) System.currentTimeMillis();
			
			Intent notificationIntent1 = new Intent(context, ContactListActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing ContactListActivity on the back stack,
			// closing the activities above it, rather than starting a new one.
			notificationIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
			        Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent1 = PendingIntent.getActivity(context,
					0, notificationIntent1, 0);
			
			
			 Notification.Builder builder = new Notification.Builder(context);

			 builder.setSmallIcon(R.drawable.ic_launcher)
		     .setContentTitle("Schedule Message") //Set the notification Title
		     .setContentText("Sent") //Set the notification Body text
		     .setContentIntent(contentIntent1);
			 
			 builder.setAutoCancel(true);
			 Notification notification = builder.getNotification();
			 					
			// The notification id is a fixed drawable resource id, so each new notification
			// replaces the previous one instead of stacking.
			mNM.notify(R.drawable.notification_template_icon_bg,
					notification);		
			
		}	
	
	}
	
}
