package com.bravedex.birdsbeep.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravedex.birdsbeep.database.MessageDataSource;

import java.util.UUID;

/**
 * The alarm that Common.startAlarm sets for a contact's birthday: puts a "birthday" note with the
 * contact's name (extras "name" and "jid") into the chat with the contact, which ChatAdapter shows
 * as "It's <name>'s birthday today".
 */
public class BirthdayReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every alarm adds its own note, because each message gets a fresh UUID as its id. The
		// sender is the user's bare jid.
		new MessageDataSource(context).createMessage(Common.getSetting(context, "user", "").split("/")[0],
				intent.getStringExtra("jid"), intent.getStringExtra("name"), UUID.randomUUID().toString(), "1",
				"" + System.currentTimeMillis(), "birthday", "", "", "0", "", "0", "", "", "");
	}
}
