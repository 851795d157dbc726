package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a delivered push, made from the extras of
 * the Intent that started FirebaseMessagingService ("from" is the sender, every other extra a data
 * entry).
 */
public class RemoteMessage {
	private final String from;
	private final Map<String, String> data = new HashMap<String, String>();

	RemoteMessage(Bundle extras) {
		from = extras.getString("from");
		for (String key : extras.keySet()) {
			if (!key.equals("from")) {
				data.put(key, String.valueOf(extras.get(key)));
			}
		}
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}
}
