/*
 * Settings screen for beep notifications. BeepListClick opens the message or group notification
 * activity that matches the tapped row, with a slide animation.
 */
package com.bravedex.birdsbeep.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;

public class ManageBeep extends Common {
	Context ctx;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_beep);
		ctx = this;

		overrideFonts(this, ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));

		TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(getResources().getString(R.string.ManageBeep));
	}

	/**
	 * Ids other than the two rows fall to default and do nothing.
	 */
	public void BeepListClick(View view) {
		switch (view.getId()) {
		case R.id.rel_massageNotification:
			Intent intent = new Intent(this,MessageNotificationActivity.class);
			startActivity(intent);
			// Called right after startActivity so the animation applies to this transition.
			overridePendingTransition(R.anim.left, R.anim.right);
			break;

		case R.id.rel_groupNotification:
			Intent i = new Intent(this, GroupMsgNotificationActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.left, R.anim.right);
			break;
		default:
			break;
		}
	}
}
