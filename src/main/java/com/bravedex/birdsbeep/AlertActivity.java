/*
 * Lets the user switch three per-contact alerts: online status, profile status and profile
 * picture. Each is stored as "1" or "0" under a key prefix joined with the contact's jid. onCreate
 * sets each toggle from its stored value, and the three onToggle handlers write the new state back
 * on every change.
 */
package com.bravedex.birdsbeep;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.util.Common;

public class AlertActivity extends Common {
	ToggleButton messageStatusToggle, onlineToggle, profilePicToggle;

	/**
	 * These flags mirror the stored state only as read in onCreate. The handlers write the
	 * settings directly and leave the flags unchanged.
	 */
	String isOnlineStatusOn, isProfileStatusOn, isProfilePicOn, jid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);
		jid = getIntent().getStringExtra("jid");

		TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(getResources().getString(R.string.alertforuser));
		
		AQuery aq = new AQuery(AlertActivity.this);

		// Any value other than "1" shows the toggle off, including the empty default returned when
		// nothing is stored.
		if (getSetting(AlertActivity.this, "isOnlineStatusOn" + jid, "").equals("1")) {
			aq.id(findViewById(R.id.btn_online_status)).checked(true);
			isOnlineStatusOn = "1";
		} else {
			aq.id(findViewById(R.id.btn_online_status)).checked(false);
			isOnlineStatusOn = "0";
		}
		if (getSetting(AlertActivity.this, "isProfileStatusOn" + jid, "").equals("1")) {
			aq.id(findViewById(R.id.btn_profilestatus)).checked(true);
			isProfileStatusOn = "1";
		} else {
			aq.id(findViewById(R.id.btn_profilestatus)).checked(false);
			isProfileStatusOn = "0";
		}
		if (getSetting(AlertActivity.this, "isProfilePicOn" + jid, "").equals("1")) {
			aq.id(findViewById(R.id.btn_profile_pic)).checked(true);
			isProfilePicOn = "1";
		} else {
			aq.id(findViewById(R.id.btn_profile_pic)).checked(false);
			isProfilePicOn = "0";
		}
	}

	/**
	 * The view must be a ToggleButton. Its checked state after the click is saved at once, so no
	 * save step is needed when leaving the screen.
	 */
	public void onToggleOnline(View view) {
		boolean on = ((ToggleButton) view).isChecked();
		if (on) {
			setSetting(AlertActivity.this, "isOnlineStatusOn" + jid, "1");
		} else {
			setSetting(AlertActivity.this, "isOnlineStatusOn" + jid, "0");
		}
	}

	public void onToggleProfileStatus(View view) {
		boolean on = ((ToggleButton) view).isChecked();
		if (on) {
			setSetting(AlertActivity.this, "isProfileStatusOn" + jid, "1");
		} else {
			setSetting(AlertActivity.this, "isProfileStatusOn" + jid, "0");
		}
	}

	public void onToggleProfilePic(View view) {
		boolean on = ((ToggleButton) view).isChecked();
		if (on) {
			setSetting(AlertActivity.this, "isProfilePicOn" + jid, "1");
		} else {
			setSetting(AlertActivity.this, "isProfilePicOn" + jid, "0");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		 
	}
}
