package com.bravedex.birdsbeep.util;

import android.content.Context;

import org.jivesoftware.smack.XMPPConnection;

// SKELETON(issue 3): compiles for its callers; the issue writes the real class.
public class MyService {
	public static final String ACTION_LOCATION_BROADCAST = MyService.class.getName() + "LocationBroadcast";
	public static XMPPConnection connection;

	public MyService(Context context, String mode, boolean b) {
	}

	public static String DecryptText(String text) {
		return text;
	}

	public static void clearApplicationData(Context context) {
	}

	public static void sendReadMessage(String jid, String msgId) {
	}

	// SKELETON(issue 4): called after each login; adds the listeners that store incoming
	// messages, receipts and typing states.
	void listen() {
	}
}
