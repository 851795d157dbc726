package com.bravedex.birdsbeep;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * What the group, contact and privacy tests share: users on the XMPP server (the app's own one in
 * MyService.connection, signed in as sign-up leaves it), contacts, backend calls, waiting, and
 * the device's address book (FakeContacts: Robolectric has no contacts provider).
 */
public class GroupsSupport {
	/** The application of the running test (each test has its own). */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String jid(String number) {
		return number + "@" + ConstantsData.domain;
	}

	/** A connection of the user, whose account is made when it doesn't exist. */
	static XMPPConnection connect(String number) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(ConstantsData.host, ConstantsData.xmppPort,
				ConstantsData.domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.connect();
		try {
			AccountManager.getInstance(connection).createAccount(number, number);
		} catch (XMPPException.XMPPErrorException exists) {
		}
		connection.login(number, number, "Smack");
		return connection;
	}

	/**
	 * The app's user: MyService.connection logged in and the settings of a signed-up user; the
	 * privacy list of an earlier run is dropped.
	 */
	static XMPPConnection signIn(String number) throws Exception {
		Common.setSetting(app(), "user", jid(number));
		Common.setSetting(app(), "ccmobileNumber", number);
		MyService.connection = connect(number);
		try {
			PrivacyListManager.getInstanceFor(MyService.connection).deletePrivacyList("Blocked contacts");
		} catch (XMPPException.XMPPErrorException none) {
		}
		return MyService.connection;
	}

	/** A user of the app known to this device: a row of users and the address book's name. */
	static void contact(String number, String name) {
		new UsersDataSource(app()).createUser(jid(number), name, "", "", "0", "0");
		Common.setContacts(app(), number, name);
	}

	/** The backend's answer to the function with the SOAP body (a GET when body is null). */
	static String backend(String fn, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ConstantsData.MyService_svc + fn).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml");
			OutputStream out = c.getOutputStream();
			out.write(("<" + fn + " xmlns=\"http://tempuri.org/\">" + body + "</" + fn + ">").getBytes("UTF-8"));
			out.close();
		}
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	static void clickRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, 0);
	}

	/** The address book: contacts of one number each, found by Contacts, Phone and PhoneLookup. */
	public static class FakeContacts extends ContentProvider {
		static final List<String[]> book = new ArrayList<String[]>();

		static void install(String... nameAndNumber) {
			book.clear();
			for (int i = 0; i < nameAndNumber.length; i += 2) {
				book.add(new String[] { nameAndNumber[i], nameAndNumber[i + 1] });
			}
			Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY);
		}

		static String digits(String number) {
			return number.replaceAll("[^0-9]", "");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String kind = uri.getPathSegments().get(0);
			MatrixCursor cursor;
			if (kind.equals("phone_lookup")) {
				cursor = new MatrixCursor(new String[] { "_id", "display_name" });
				for (int i = 0; i < book.size(); i++) {
					if (digits(book.get(i)[1]).endsWith(digits(uri.getLastPathSegment()))) {
						cursor.addRow(new Object[] { i + 1, book.get(i)[0] });
					}
				}
			} else if (kind.equals("data")) {
				cursor = new MatrixCursor(new String[] { "data1" });
				int id = Integer.parseInt(selection.replaceAll("[^0-9]", ""));
				cursor.addRow(new Object[] { book.get(id - 1)[1] });
			} else {
				cursor = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				for (int i = 0; i < book.size(); i++) {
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
			return null;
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
}
