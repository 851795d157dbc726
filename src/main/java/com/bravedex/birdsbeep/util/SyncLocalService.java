package com.bravedex.birdsbeep.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Reads the device's address book into the app's contact names (Common.setContacts), each
 * number in the international form the app's jids use: without "+" or "00", and with the
 * user's country code in front of a national number.
 */
public class SyncLocalService extends IntentService {

	public SyncLocalService() {
		super("SyncLocalService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		readContacts(this);
	}

	static void readContacts(Context context) {
		String countryCode = Common.getSetting(context, "countryCode", "");
		Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		// The query gives null when the contacts provider can't be reached.
		if (phones == null) {
			return;
		}
		while (phones.moveToNext()) {
			String name = phones.getString(0);
			String number = phones.getString(1);
			// Names or numbers that are missing, and numbers of two characters or fewer, are
			// skipped.
			if (name == null || number == null || number.length() <= 2) {
				continue;
			}
			// Spaces, brackets, dashes and apostrophes are dropped before the prefix is checked.
			number = number.replaceAll("[ ()\\-']", "");
			// With country code "91", "098765" becomes "9198765", and "0091 98" becomes "9198".
			if (number.startsWith("+")) {
				number = number.substring(1);
			} else if (number.startsWith("00")) {
				number = number.substring(2);
			} else if (number.startsWith("0")) {
				number = countryCode + number.substring(1);
			} else {
				number = countryCode + number;
			}
			Common.setContacts(context, number, name);
		}
		phones.close();
	}
}
