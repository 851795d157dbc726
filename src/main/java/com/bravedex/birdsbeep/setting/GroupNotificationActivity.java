/*
 * Shows the group notification settings screen by inflating the message notification layout.
 */
package com.bravedex.birdsbeep.setting;

import android.os.Bundle;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;

public class GroupNotificationActivity extends Common {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message_notification);
	}

}
