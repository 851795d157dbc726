package com.bravedex.birdsbeep;

import android.content.Context;

import com.bravedex.birdsbeep.util.Common;

// SKELETON(issue 4): compiles for its callers; the issue writes the real screen.
public class ContactListActivity extends Common {
	public static void fireUnreadMessageNotification(Context context) {
	}
}
