/*
 * Notification settings screen in which each switch is an ImageButton whose checked or unchecked
 * image mirrors a "0" or "1" string. That string is stored via setSetting under a key matching the
 * button's field name. Every toggle reads the stored value, with a missing key counting as "0",
 * then flips it, updates the image and calls NotificationMute.registerDevice. The master switch
 * cascades: turning it off clears every sub-switch and hides the preview row, while turning it on
 * sets them all through onDefaultNotifications. onResume repaints the images from storage, and the
 * row and method handlers open the mute, tone, message and group screens.
 */
package com.bravedex.birdsbeep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravedex.birdsbeep.setting.GroupMsgNotificationActivity;
import com.bravedex.birdsbeep.setting.MessageNotificationActivity;
import com.bravedex.birdsbeep.setting.NotificationOptionActivity;
import com.bravedex.birdsbeep.util.Common;

public class NotificationActivity extends Common{ 

	ImageButton cb_notification = null;
	ImageButton cb_newmsg = null;
	ImageButton cb_mute = null;
	ImageButton cb_showpreview = null;
	RelativeLayout muteClick =null;
	TextView tv_tone = null;
	/**
	 * Four labels, at indexes 0 to 3, filled from string resources in onCreate.
	 */
	String[] tones_display = new String[4];
	Context ctx;
	RelativeLayout rel_Tone ;
	RelativeLayout rel_Preview ;
	TextView  tv_header;
	ImageButton iv_grpnotification, iv_othernotification, iv_albmnotification;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
		ctx = this;
		tv_header=(TextView)findViewById(R.id.textView1);
		tv_header.setText(ctx.getResources().getString(R.string.notification));
		cb_notification = (ImageButton)findViewById(R.id.cb_notification);			
		
		cb_newmsg = (ImageButton)findViewById(R.id.cb_newmsg);
		cb_mute = (ImageButton)findViewById(R.id.cb_mute);						
		cb_showpreview = (ImageButton)findViewById(R.id.cb_showpreview);
		tv_tone = (TextView)findViewById(R.id.tv_tone);		
		muteClick = (RelativeLayout)findViewById(R.id.rlothers);
		rel_Tone= (RelativeLayout)findViewById(R.id.rel_Tone);
		rel_Preview= (RelativeLayout)findViewById(R.id.rel_Preview);
		iv_grpnotification = (ImageButton)findViewById(R.id.iv_grpnotification);
		iv_albmnotification = (ImageButton)findViewById(R.id.iv_albmnotification);
		iv_othernotification = (ImageButton)findViewById(R.id.iv_othernotification);
		
		tones_display[0] = ctx.getResources().getString(R.string.incoming);
		tones_display[1] = ctx.getResources().getString(R.string.voice_note_error);
		tones_display[2] = ctx.getResources().getString(R.string.voice_note_start);
		tones_display[3] = ctx.getResources().getString(R.string.voice_note_stop);
				
		
		//calling mute notification activity
		
		
		muteClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotificationActivity.this,NotificationMute.class);
				startActivity(intent);
			}
		});
		
		//toggling all notifications using cb_notification
		
		
		cb_notification.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				// A missing key reads as "0", so on first use the first tap turns notifications
				// on.
				if(getSetting(ctx, "cb_notification", "0").equalsIgnoreCase("0"))
				{
					cb_notification.setImageResource(R.drawable.checked);
					setSetting(ctx, "cb_notification", "1");
					// Enabling the master switch resets all five sub-switches to "1" instead of
					// restoring the user's earlier choices.
					onDefaultNotifications();
					NotificationMute.registerDevice(ctx);
				}
				else{
					cb_notification.setImageResource(R.drawable.unchecked);
					setSetting(ctx, "cb_notification", "0");	
					cb_newmsg.setImageResource(R.drawable.unchecked);
					setSetting(ctx, "cb_newmsg", "0");
					cb_showpreview.setImageResource(R.drawable.unchecked);
					setSetting(ctx, "cb_showpreview", "0");
					iv_grpnotification.setImageResource(R.drawable.unchecked);
					setSetting(ctx, "iv_grpnotification", "0");
					iv_albmnotification.setImageResource(R.drawable.unchecked);
					setSetting(ctx, "iv_albmnotification", "0");
					iv_othernotification.setImageResource(R.drawable.unchecked);
					setSetting(ctx, "iv_othernotification", "0");
					rel_Preview.setVisibility(View.GONE);
					// In both branches, registerDevice is called only after every key has been
					// written.
					NotificationMute.registerDevice(ctx);
					
				}			
			}
		});
		
		
		//toggling new message notifications using cb_newmsg
		
		cb_newmsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The preview row shows only while new-message notifications are on. Turning them
				// off also forces "cb_showpreview" to "0", so a hidden preview never stays
				// enabled.
				if(getSetting(ctx, "cb_newmsg", "0").equalsIgnoreCase("0"))
				{
					cb_newmsg.setImageResource(R.drawable.checked);
					setSetting(ctx, "cb_newmsg", "1");
					rel_Preview.setVisibility(View.VISIBLE);
					NotificationMute.registerDevice(ctx);
				}
				else{
					setSetting(ctx, "cb_newmsg", "0");
					setSetting(ctx, "cb_showpreview", "0");
					cb_newmsg.setImageResource(R.drawable.unchecked);
					cb_showpreview.setImageResource(R.drawable.unchecked);
					rel_Preview.setVisibility(View.GONE);
					NotificationMute.registerDevice(ctx);
				}			
			}
		});				
		
		
		//toggling message preview using cb_showpreview
		
		cb_showpreview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Preview is an independent toggle with the same read, flip, repaint and register
				// pattern.
				if(getSetting(ctx, "cb_showpreview", "0").equalsIgnoreCase("0"))
				{
					cb_showpreview.setImageResource(R.drawable.checked);
					setSetting(ctx, "cb_showpreview", "1");
					NotificationMute.registerDevice(ctx);
				}
				else{
					cb_showpreview.setImageResource(R.drawable.unchecked);
					setSetting(ctx, "cb_showpreview", "0");
					NotificationMute.registerDevice(ctx);
				}			
			}
		});				
				
		
		//calling notification tone activity using rel_Tone
		
		rel_Tone.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotificationActivity.this,NotificationOptionActivity.class);
				startActivity(intent);
			}
		});
		//Group Notifications
		
		iv_grpnotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Group, album and other notifications each follow this same single-key toggle
				// pattern.
				if(getSetting(ctx, "iv_grpnotification", "0").equalsIgnoreCase("0"))
				{
					iv_grpnotification.setImageResource(R.drawable.checked);
					setSetting(ctx, "iv_grpnotification", "1");
					NotificationMute.registerDevice(ctx);
				}
				else{
					
					iv_grpnotification.setImageResource(R.drawable.unchecked);
					setSetting(ctx, "iv_grpnotification", "0");
					NotificationMute.registerDevice(ctx);
				}			
			}
		});				
		
		//Album_Notification
		
		iv_albmnotification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getSetting(ctx, "iv_albmnotification", "0").equalsIgnoreCase("0"))
				{
					iv_albmnotification.setImageResource(R.drawable.checked);
					setSetting(ctx, "iv_albmnotification", "1");
					NotificationMute.registerDevice(ctx);
				}
				else{
					
					iv_albmnotification.setImageResource(R.drawable.unchecked);
					setSetting(ctx, "iv_albmnotification", "0");
					NotificationMute.registerDevice(ctx);
				}			
			}
		});				
		 
		
		//Other Notification
		
		iv_othernotification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getSetting(ctx, "iv_othernotification", "0").equalsIgnoreCase("0"))
				{
					iv_othernotification.setImageResource(R.drawable.checked);
					setSetting(ctx, "iv_othernotification", "1");
					NotificationMute.registerDevice(ctx);
				}
				else{
					
					
					iv_othernotification.setImageResource(R.drawable.unchecked);
					setSetting(ctx, "iv_othernotification", "0");
					NotificationMute.registerDevice(ctx);
				}			
			}
		});				
		
		
		
		
	}
		
		@Override
		protected void onResume() {
			super.onResume();
			// onResume only repaints and never writes settings. It sets rel_Preview to VISIBLE
			// only when "cb_newmsg" is on; otherwise the row keeps whatever visibility the layout
			// or an earlier handler gave it.
			if(getSetting(ctx, "cb_notification", "0").equalsIgnoreCase("0"))
			{
				cb_notification.setImageResource(R.drawable.unchecked);
				
			}
			else
			{
				cb_notification.setImageResource(R.drawable.checked);
			}
			if(getSetting(ctx, "cb_newmsg", "0").equalsIgnoreCase("0"))
			{
				cb_newmsg.setImageResource(R.drawable.unchecked);
			}
			else{
				cb_newmsg.setImageResource(R.drawable.checked);
				rel_Preview.setVisibility(View.VISIBLE);
			}		
			if(getSetting(ctx, "cb_showpreview", "0").equalsIgnoreCase("0"))
			{
				cb_showpreview.setImageResource(R.drawable.unchecked);
			}
			else
			{
				cb_showpreview.setImageResource(R.drawable.checked);
			}						
			
			if(getSetting(ctx, "iv_grpnotification", "0").equalsIgnoreCase("0"))
			{
				iv_grpnotification.setImageResource(R.drawable.unchecked);
			}
			else
			{
				iv_grpnotification.setImageResource(R.drawable.checked);
			}	
			
			if(getSetting(ctx, "iv_albmnotification", "0").equalsIgnoreCase("0"))
			{
				iv_albmnotification.setImageResource(R.drawable.unchecked);
			}
			else
			{
				iv_albmnotification.setImageResource(R.drawable.checked);
			}	
			if(getSetting(ctx, "iv_othernotification", "0").equalsIgnoreCase("0"))
			{
				iv_othernotification.setImageResource(R.drawable.unchecked);
			}
			else
			{
				iv_othernotification.setImageResource(R.drawable.checked);
			}	
			
					
			
		}
		
		
		/**
		 * Takes a View to match the click-handler signature, and opens MessageNotificationActivity
		 * with the left/right slide animation.
		 */
		public void InvokeBeep(View view) {
					
			Intent intent = new Intent(this, MessageNotificationActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left, R.anim.right);			

		}
		
		/**
		 * Same as InvokeBeep, but opens GroupMsgNotificationActivity.
		 */
		public void InvokeBeepGroup(View view) {
			
			Intent intent = new Intent(this, GroupMsgNotificationActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left, R.anim.right);			

		}
		
		

		/**
		 * Overrides Common's goActivity to add the same slide transition after starting the target
		 * class.
		 */
		@Override
		protected void goActivity(Context context, Class  gotoClass) {
			
			Intent intent = new Intent(context, gotoClass);
			startActivity(intent);
			overridePendingTransition(R.anim.left, R.anim.right);
		}
		
		/**
		 * Writes "1" for every sub-key and shows all six images as checked; the caller writes the
		 * master key "cb_notification" itself.
		 */
		public void onDefaultNotifications() {
			setSetting(ctx, "cb_newmsg", "1");
			setSetting(ctx, "cb_showpreview", "1");
			setSetting(ctx, "iv_grpnotification", "1");
			setSetting(ctx, "iv_albmnotification", "1");
			setSetting(ctx, "iv_othernotification", "1");
			
			rel_Preview.setVisibility(View.VISIBLE);
			cb_notification.setImageResource(R.drawable.checked);
			cb_newmsg.setImageResource(R.drawable.checked);
			cb_showpreview.setImageResource(R.drawable.checked);
			iv_grpnotification.setImageResource(R.drawable.checked);
			iv_albmnotification.setImageResource(R.drawable.checked);
			iv_othernotification.setImageResource(R.drawable.checked);
		}
		
}
