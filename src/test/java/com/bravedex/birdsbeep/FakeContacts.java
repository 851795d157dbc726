/*
 * A ContentProvider under the contacts authority that serves queries from the static book list.
 * install clears both lists, loads name and number pairs and registers the provider. query picks
 * the cursor by the URI's first path segment. phone_lookup matches by trailing digits, data gives
 * the phone of the contact id in the selection or all phones, and anything else lists contacts.
 * Ids are list index plus one in every cursor, so a contact id from the list picks the same entry
 * in data. insert only records its values, while delete and update change nothing and return 0.
 */
package com.bravedex.birdsbeep;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's address book (Robolectric has no contacts provider): contacts of one number each,
 * found by Contacts, Phone (one contact's or all) and PhoneLookup; the rows that the app inserts
 * are kept in added.
 */
public class FakeContacts extends ContentProvider {
	/**
	 * Static, so install and the provider instance Robolectric creates read the same entries.
	 */
	static final List<String[]> book = new ArrayList<String[]>();
	public static final List<ContentValues> added = new ArrayList<ContentValues>();

	public static void install(String... nameAndNumber) {
		book.clear();
		added.clear();
		// Pairs are read two at a time; an odd-length argument list throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < nameAndNumber.length; i += 2) {
			book.add(new String[] { nameAndNumber[i], nameAndNumber[i + 1] });
		}
		Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY);
	}

	static String digits(String number) {
		// Keeps only digits, so "+1 (555) 0199" becomes "15550199".
		return number.replaceAll("[^0-9]", "");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String kind = uri.getPathSegments().get(0);
		MatrixCursor cursor;
		if (kind.equals("phone_lookup")) {
			cursor = new MatrixCursor(new String[] { "_id", "display_name" });
			for (int i = 0; i < book.size(); i++) {
				// Suffix match: a lookup for "123456" matches a stored "0123 456", and a lookup
				// with no digits matches every entry.
				if (digits(book.get(i)[1]).endsWith(digits(uri.getLastPathSegment()))) {
					cursor.addRow(new Object[] { i + 1, book.get(i)[0] });
				}
			}
		} else if (kind.equals("data")) {
			// the phones of the contact whose id the selection names, or all (SyncLocalService)
			cursor = new MatrixCursor(new String[] { "display_name", "data1" });
			for (int i = 0; i < book.size(); i++) {
				// The digits of the selection are taken as the contact id, so "contact_id = 2"
				// selects the entry at index 1.
				if (selection == null || selection.replaceAll("[^0-9]", "").equals("" + (i + 1))) {
					cursor.addRow(new Object[] { book.get(i)[0], book.get(i)[1] });
				}
			}
		} else {
			cursor = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
			for (int i = 0; i < book.size(); i++) {
				// has_phone_number is "1" for every entry, since each entry has exactly one
				// number.
				cursor.addRow(new Object[] { i + 1, book.get(i)[0], "1" });
			}
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		added.add(values);
		// The returned Uri ends in the count of inserted rows, so the third insert gives the base
		// Uri plus "/3".
		return Uri.withAppendedPath(uri, "" + added.size());
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
