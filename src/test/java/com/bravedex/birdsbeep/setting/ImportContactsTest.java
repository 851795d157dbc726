/*
 * Tests importing from another device of the same user against the servers: setUp signs up three
 * new numbers (me; other, whose device "o1" is named "Tablet"; friend) and makes me the app's
 * user. backedUp stores other's backup settings, phone book and picture on the backend by direct
 * SOAP calls, with no screen involved. importFromDevice opens ShowDevicesActivity for other's
 * devices, picks the first one and a dialog button, and returns the intent the screen started. The
 * tests go through SMS verification, the result screen, saving contacts to the phone, and a device
 * whose backup is off.
 */
package com.bravedex.birdsbeep.setting;

import static com.bravedex.birdsbeep.setting.JuniorsTestSupport.signUp;
import static com.bravedex.birdsbeep.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.FakeContacts;
import com.bravedex.birdsbeep.TestSupport;
import com.bravedex.birdsbeep.database.ManageImportContactDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Importing contacts, the album and the profile picture from another device of the user. */
@RunWith(RobolectricTestRunner.class)
public class ImportContactsTest {

	/**
	 * Each test gets a new instance, so this is the application Robolectric made for that test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private String me, other, friend;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// Each call takes the next counter value, so the three numbers differ only in their last
		// three digits.
		me = number("15559");
		other = number("15559");
		friend = number("15559");
		signUp(me, "m1", "Phone");
		signUp(other, "o1", "Tablet");
		signUp(friend, "f1", "Phone");
		// Set after the three sign-ups, so the screens run as me and not as the last number signed
		// up.
		Common.setSetting(context, "user", jid(me));
	}

	/** The other number's device: what its auto backup allows, its phone book, album and picture. */
	private void backedUp(String contact, String album) throws Exception {
		// Backup on, contacts and album as passed in, the profile picture always allowed.
		soap("UpdateBackupSettings", "<Jid>" + jid(other) + "</Jid><DeviceID>o1</DeviceID><enabled>1</enabled><enablecontact>"
				+ contact + "</enablecontact><enableAlbum>" + album + "</enableAlbum><enableprofile>1</enableprofile>");
		// First names go to the backend Base64-encoded; NO_WRAP keeps the value on one line inside
		// the JSON.
		String fred = Base64.encodeToString("Fred".getBytes(), Base64.NO_WRAP);
		// Two entries both named Fred: friend, who is signed up, and a fresh number that never
		// signed up.
		soap("SyncPhonebookContactV2", "<JData>[{\"JID\":\"" + jid(friend) + "\",\"FirstName\":\"" + fred + "\"},{\"JID\":\""
				+ jid(number("15559")) + "\",\"FirstName\":\"" + fred + "\"}]</JData><MyJID>" + jid(other) + "</MyJID><DeviceID>o1</DeviceID>");
		// The same picture is sent under the jid and under the mobile number;
		// devicesShownAndResults later reads it back as me's picture.
		soap("UserImageUpload", "<Jid>" + jid(other) + "</Jid><data>AAEC</data>");
		soap("uploadUserImage", "<mobileno>" + other + "</mobileno><data>AAEC</data>");
	}

	/**
	 * Returns null when the screen finishes without starting anything, which
	 * importFollowsTheBackupSettings expects; button is R.id.All or R.id.Contact in the dialog.
	 */
	private Intent importFromDevice(int button) throws Exception {
		Intent devices = new Intent(context, ShowDevicesActivity.class).putExtra("DeviceList",
				soap("GetDevices", "<JID>" + jid(other) + "</JID>"));
		ShowDevicesActivity act = Robolectric.buildActivity(ShowDevicesActivity.class, devices).setup().get();
		ListView list = (ListView) act.findViewById(R.id.listView1);
		// Row 0 must be other's device with the name given to it in setUp.
		assertEquals("Tablet", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_contact_no)).getText());
		// A null view and id 0 only make the list call its click listener for position 0.
		list.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// waitFor runs the main looper until the screen finishes, and fails after 20 seconds.
		waitFor(act::isFinishing);
		return shadowOf(act).getNextStartedActivity();
	}

	/** A number of the user's other device is verified by SMS, then its devices are asked for. */
	@Test
	public void requestFromAnotherDevice() throws Exception {
		ManageImportContact act = Robolectric.buildActivity(ManageImportContact.class).setup().get();
		// Lets the work posted during setup run before the fields are filled in.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) act.findViewById(R.id.countryCode)).setText("1"); // as the country spinner shows it
		((EditText) act.findViewById(R.id.ed_addContact)).setText(other.substring(1));
		act.findViewById(R.id.addContact).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.verification_part1) != null);
		// A GET (null body) of the SMS the server sent to other; the code is taken as its last six
		// characters.
		String sms = new JSONObject(http(ConstantsData.server + "verification/" + other, null)).getString("Text");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.verification_part1)).setText(sms.substring(sms.length() - 6));
		dialog.findViewById(R.id.img_btn_dialog_verify).performClick();
		// Read right after the click, with no wait between.
		assertEquals(context.getString(R.string.Contact_Verified_Succesfully), ShadowToast.getTextOfLatestToast());

		ListView numbers = (ListView) act.findViewById(R.id.listy);
		// The verified number appears as the first row.
		assertEquals(other, ((TextView) numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.tv_contact_no)).getText());
		numbers.performItemClick(null, 0, 0);
		// peekNextStartedActivity leaves the intent in place, so the next line still gets it.
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		// DeviceList carries the backend's device list as JSON text.
		assertTrue(shadowOf(act).getNextStartedActivity().getStringExtra("DeviceList").contains("\"DeviceIdentifier\":\"o1\""));
	}

	/** The number's devices are listed; importing all from one shows what came. */
	@Test
	public void devicesShownAndResults() throws Exception {
		backedUp("1", "1");
		// Puts other's number into the local list that ImportContactActivity shows, so row 0 can
		// be tapped without the SMS step.
		new ManageImportContactDataSource(context).createMessage(other, "123456", "1");
		ImportContactActivity numbers = Robolectric.buildActivity(ImportContactActivity.class).setup().get();
		((ListView) numbers.findViewById(R.id.lv_myAlbumCommentList)).performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(numbers).peekNextStartedActivity() != null);
		assertEquals(ShowDevicesActivity.class.getName(), shadowOf(numbers).getNextStartedActivity().getComponent().getClassName());

		// The intent started by importing everything is fed straight into ShowResultActivity.
		Activity result = Robolectric.buildActivity(ShowResultActivity.class, importFromDevice(R.id.All)).setup().get();
		assertEquals(context.getString(R.string.import_contacts_result, "2", 1), ((TextView) result.findViewById(R.id.tv_import_contacts)).getText());
		assertEquals(context.getString(R.string.import_album_result, "1"), ((TextView) result.findViewById(R.id.tv_import_album)).getText());
		assertEquals(context.getString(R.string.import_profile_done), ((TextView) result.findViewById(R.id.tv_import_profile)).getText());
		// The uploaded picture is now served as me's file; the answer is turned back into bytes
		// and Base64 to compare with what was uploaded.
		assertEquals("AAEC", Base64.encodeToString(http(ConstantsData.UsersImage + me + ".png", null).getBytes("ISO-8859-1"), Base64.NO_WRAP));

		result.findViewById(R.id.SaveContact).performClick();
		assertEquals(SaveContactsActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	/** A contact on BirdsBeep from the other device goes into this phone's address book. */
	@Test
	public void saveContacts() throws Exception {
		// Contacts allowed, album not.
		backedUp("1", "0");
		Intent result = importFromDevice(R.id.Contact);
		// Installed before the save screen is built, so what it writes to the contacts provider is
		// gathered in FakeContacts.added.
		FakeContacts.install();
		Activity save = Robolectric.buildActivity(SaveContactsActivity.class, result).setup().get();
		ListView list = (ListView) save.findViewById(R.id.contactList);
		// Ticks the first contact before saving.
		list.getAdapter().getView(0, null, list).findViewById(R.id.checkContact).performClick();
		save.findViewById(R.id.SaveContact).performClick();
		assertEquals(context.getString(R.string.Contacts_added_successfully), ShadowToast.getTextOfLatestToast());
		assertTrue(FakeContacts.added.stream().anyMatch(v -> "Fred".equals(v.getAsString(StructuredName.GIVEN_NAME))));
		// The saved number is friend's with a leading "+".
		assertTrue(FakeContacts.added.stream().anyMatch(v -> ("+" + friend).equals(v.getAsString(Phone.NUMBER))));
	}

	/** Nothing comes from a device whose auto backup is off. */
	@Test
	public void importFollowsTheBackupSettings() throws Exception {
		backedUp("1", "0");
		// Backup turned off after backedUp turned it on; the import must then start nothing and
		// only show a toast.
		soap("UpdateBackupSettings", "<Jid>" + jid(other) + "</Jid><DeviceID>o1</DeviceID><enabled>0</enabled>");
		assertEquals(null, importFromDevice(R.id.All));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("autobackup setting is disabled"));
	}
}
