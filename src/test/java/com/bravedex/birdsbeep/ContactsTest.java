/*
 * Tests contact features across the app's screens, the XMPP server and backend calls made through
 * TestSupport helpers. The sync helper installs FakeContacts as the address book, grants the
 * contacts permission and runs the SynchService start that the search screen requests. contacts
 * builds on sync: it makes each number known first, then waits until every jid has a user row. The
 * tests cover: search and contact info, a contact's status text shown from its presence, and
 * per-contact alerts seen as notifications. They also cover: a friend's new picture, a roster
 * choice that blocks the unchosen contacts, birthday alarms set by the sync, phone contacts that
 * aren't users, and contacts hidden from a junior account.
 */
package com.bravedex.birdsbeep;

import static com.bravedex.birdsbeep.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.SynchService;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Instance fields, so number is called afresh for each test instance JUnit 4 creates.
	 */
	final String ME = number("15556"), BOB = number("15556"), CAROL = number("15556");

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The phone-book sync over the address book (name, number, ...), as the contacts screen
	 * starts it; the numbers that the backend knows join the signed-in user's roster.
	 */
	static void sync(String... book) throws Exception {
		// The provider is registered before the search screen opens, so the sync it starts reads
		// these rows.
		FakeContacts.install(book);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		Robolectric.buildActivity(SearchContactAcitvity.class).setup();
		// nextService takes the SynchService intent that the search screen started; startCommand
		// runs it in place with flags 0 and start id 1.
		Robolectric.buildService(SynchService.class, nextService(SynchService.class)).create().startCommand(0, 1);
	}

	/** Users of the app (number, name, ...) in the address book, once the sync made them contacts. */
	static void contacts(String... numberAndName) throws Exception {
		// Each pair swaps order and gains a plus sign: ("5550100", "Bob") becomes the book entries
		// "Bob", "+5550100"; an odd-length argument list throws ArrayIndexOutOfBoundsException at
		// i + 1.
		String[] book = new String[numberAndName.length];
		for (int i = 0; i < book.length; i += 2) {
			known(numberAndName[i]);
			book[i] = numberAndName[i + 1];
			book[i + 1] = "+" + numberAndName[i];
		}
		sync(book);
		for (int i = 0; i < book.length; i += 2) {
			String jid = jid(numberAndName[i]);
			// The jid sits in a local so the lambda captures an effectively final value; the wait
			// ends once a user row exists for it.
			waitFor(() -> new UsersDataSource(app()).getUser(jid) > 0);
		}
	}

	/** The notice that ProfileActivity sends each contact when the user's picture changed. */
	static Message pictureNotice(String to) {
		Message notice = new Message(jid(to), Message.Type.chat);
		// The body is encrypted like a chat text, while the display_pic property marks the message
		// as a picture notice.
		notice.setBody(Common.EncryptText("Profile image changed"));
		JivePropertiesManager.addProperty(notice, "display_pic", "Profile image changed");
		return notice;
	}

	/** The texts of the notifications shown, once there are that many. */
	static Set<String> told(int count) {
		// A set, so two notifications with the same text count as one.
		Set<String> texts = new HashSet<String>();
		for (Notification n : shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications()) {
			// A notification without EXTRA_TEXT would throw NullPointerException here at toString.
			texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		// Null while the number of texts differs; callers hand this to waitFor and compare its
		// result with the expected set.
		return texts.size() == count ? texts : null;
	}

	static void clickRow(ListView list, int position) {
		// The row view comes from the adapter, not from the ListView's children, so it exists
		// before layout; a null convertView makes a fresh view.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, 0);
	}

	static Intent info(String number, String name) {
		// The extras a contact row passes for an app user: its jid as contactNo, the plain number
		// as originalNumber, an empty contactId and type "birdsbeep".
		return new Intent(app(), UserContactInfo.class).putExtra("UserName", name).putExtra("contactNo", jid(number))
				.putExtra("originalNumber", number).putExtra("contactId", "").putExtra("type", "birdsbeep");
	}

	@Test
	public void searchFindsContactAndOpensItsInfo() throws Exception {
		signIn(ME);
		contacts(BOB, "Bob", CAROL, "Carol");
		SearchContactAcitvity search = Robolectric.buildActivity(SearchContactAcitvity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.section_list_view);
		// Both synced numbers are app users, so there are two rows before filtering.
		assertEquals(2, list.getAdapter().getCount());
		((EditText) search.findViewById(R.id.search_query)).setText("car");
		// The count is waited for because the filter does not take effect on the same line as the
		// text change.
		waitFor(() -> list.getAdapter().getCount() == 1);
		clickRow(list, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(UserContactInfo.class.getName(), open.getComponent().getClassName());
		assertEquals("Carol", open.getStringExtra("UserName"));
		assertEquals(jid(CAROL), open.getStringExtra("contactNo"));
		assertEquals("birdsbeep", open.getStringExtra("type"));
	}

	@Test
	public void aNameWithACommaOpensItsOwnInfo() throws Exception {
		signIn(ME);
		contacts(CAROL, "Smith, Carol");
		SearchContactAcitvity search = Robolectric.buildActivity(SearchContactAcitvity.class).setup().get();
		// Only Carol is in the book here, so row 0 is hers and the name must reach the intent
		// whole, comma included.
		clickRow((ListView) search.findViewById(R.id.section_list_view), 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals("Smith, Carol", open.getStringExtra("UserName"));
		assertEquals(jid(CAROL), open.getStringExtra("contactNo"));
	}

	/** Bob's status text, which his presence carries, on the contacts list and his info. */
	@Test
	public void contactsStatusIsShownAndInfoOpensChat() throws Exception {
		signIn(ME);
		XMPPConnection bob = peer(BOB);
		// Bob's roster is loaded before the sync, as in the alerts test, so the subscription the
		// sync asks for gets an answer.
		bob.getRoster();
		contacts(BOB, "Bob");
		SearchContactAcitvity search = Robolectric.buildActivity(SearchContactAcitvity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.section_list_view);
		Presence status = new Presence(Presence.Type.available);
		status.setStatus("Hiking");
		bob.sendPacket(status);
		// The row is rebuilt from the adapter on each check so the new status text can appear.
		waitFor(() -> withText(list.getAdapter().getView(0, null, list), "Hiking"));
		bob.disconnect();
		// The info screen is opened after Bob has disconnected and must still show his status.
		UserContactInfo info = Robolectric.buildActivity(UserContactInfo.class, info(BOB, "Bob")).setup().get();
		assertEquals("Bob", ((TextView) info.findViewById(R.id.textView1)).getText().toString());
		assertEquals("+" + BOB, ((TextView) info.findViewById(R.id.contactNumber)).getText().toString());
		assertEquals("Hiking", ((TextView) info.findViewById(R.id.statusText)).getText().toString());
		// Calls the click handler directly; the chat it starts must carry Bob's jid.
		info.openChat(null);
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(jid(BOB), chat.getStringExtra("jid"));
	}

	/** Online and picture alerts on, status alerts off: Bob comes online, changes the status and the picture. */
	@Test
	public void alertsTellOfAContactAsItsSwitchesSay() throws Exception {
		signIn(ME);
		UserContactInfo info = Robolectric.buildActivity(UserContactInfo.class, info(BOB, "Bob")).setup().get();
		info.openAlerts(null);
		Intent open = shadowOf(info).getNextStartedActivity();
		AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class, open).setup().get();
		// Turns on the online and picture alerts; the status switch is left off.
		alerts.findViewById(R.id.btn_online_status).performClick();
		alerts.findViewById(R.id.btn_profile_pic).performClick();
		// A second AlertActivity from the same intent shows that the switches were saved, not just
		// flipped on screen.
		AlertActivity again = Robolectric.buildActivity(AlertActivity.class, open).setup().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.btn_online_status)).isChecked());
		assertTrue(!((ToggleButton) again.findViewById(R.id.btn_profilestatus)).isChecked());

		XMPPConnection bob = peer(BOB);
		// Bob's app accepts the subscription that the sync asks for (its roster answers it)
		bob.getRoster();
		contacts(BOB, "Bob");
		// Right after the sync only the online alert has been shown.
		assertEquals(new HashSet<String>(Arrays.asList("Bob is online")), waitFor(() -> told(1)));
		Presence status = new Presence(Presence.Type.available);
		status.setStatus("Hiking");
		bob.sendPacket(status);
		// The status change must add no notification because status alerts are off, so exactly two
		// texts are expected.
		bob.sendPacket(pictureNotice(ME));
		assertEquals(new HashSet<String>(Arrays.asList("Bob is online", "Bob changed the profile picture")),
				waitFor(() -> told(2)));
		bob.disconnect();
	}

	@Test
	public void friendsNewPictureIsShownAndNoChatMessage() throws Exception {
		signIn(ME);
		XMPPConnection bob = peer(BOB);
		contacts(BOB, "Bob");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40 by 30 picture, so a stored file of width 40 shows that Bob's upload is what the app
		// saved.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Bob's picture is uploaded under his number, base64 without line breaks, before his
		// notice is sent.
		http(ConstantsData.uploadUserImage, "<UploaduserImageInBytes xmlns=\"http://tempuri.org/\"><mobileno>" + BOB
				+ "</mobileno><data>" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "</data></UploaduserImageInBytes>");
		bob.sendPacket(pictureNotice(ME));
		Message hello = new Message(jid(ME), Message.Type.chat);
		hello.setBody(Common.EncryptText("Hello"));
		bob.sendPacket(hello);
		waitFor(() -> new MessageDataSource(app()).checkMsgId(hello.getPacketID()) > 0);
		// One unread message, the hello, shows the picture notice did not count as a chat message.
		assertEquals(1, new MessageDataSource(app()).getUnreadCount(jid(BOB)));
		// The file is expected under external storage at birdsbeep/profile, named after Bob's
		// number.
		File shown = new File(Environment.getExternalStorageDirectory(), "birdsbeep/profile/" + BOB + ".png");
		assertEquals(40, BitmapFactory.decodeFile(shown.getPath()).getWidth());
		bob.disconnect();
	}

	@Test
	public void chosenContactsStayAllowedAndTheOthersAreBlocked() throws Exception {
		XMPPConnection me = signIn(ME);
		contacts(BOB, "Bob", CAROL, "Carol");
		// The "registration" value of fromActivity names the flow in which unchosen contacts get
		// blocked.
		Intent open = new Intent(app(), ChooseRosterActivity.class).putExtra("fromActivity", "registration");
		ChooseRosterActivity roster = Robolectric.buildActivity(ChooseRosterActivity.class, open).setup().get();
		// Row 0 is ticked; the checks below show that this is Bob, since Carol ends up blocked.
		clickRow((ListView) roster.findViewById(R.id.section_list_view), 0);
		roster.addRoster(null);
		// The wait ends once the roster screen starts its next screen.
		waitFor(() -> shadowOf(roster).getNextStartedActivity() != null);
		// The privacy list is read back from the server over ME's own connection.
		List<PrivacyItem> blocked = PrivacyListManager.getInstanceFor(me).getPrivacyList("Blocked contacts").getItems();
		assertEquals(1, blocked.size());
		assertEquals(jid(CAROL), blocked.get(0).getValue());
		// The stored flags differ between the unchosen Carol and the chosen Bob.
		assertEquals("2", new UsersDataSource(app()).getValue(jid(CAROL), "is_block"));
		assertEquals("0", new UsersDataSource(app()).getValue(jid(BOB), "is_block"));
	}

	@Test
	public void addressBookSyncSubscribesUsersAndSetsBirthdayAlarms() throws Exception {
		XMPPConnection me = signIn(ME);
		// The roster is taken before the sync so the wait below can watch it for Bob's entry.
		Roster roster = me.getRoster();
		// Bob's account exists on the server but is offline for the rest of the test.
		peer(BOB).disconnect();
		known(BOB);
		// Bob's profile gives a birth date of 05/17/1990, which the alarm check expects to fall on
		// 17 May.
		soap("updateProfiel", "<mobile>" + BOB + "</mobile><firstname>Bob</firstname><dob>05/17/1990</dob>");
		// Two book entries: Bob with his full number, and Plumber, whose number "0123 456" is not
		// a known user.
		sync("Bob", "+" + BOB, "Plumber", "0123 456");
		waitFor(() -> roster.getEntry(jid(BOB)) != null);
		assertEquals("Bob", Common.getContact(app(), BOB, null));
		// Looking up "123456" finds Plumber because the address-book lookup matches the digits
		// 0123456 by their ending.
		assertEquals("Plumber", Common.getContact(app(), "123456", null));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(AlarmManager.class));
		// The sync schedules three alarms for this book; the next one due must fall on Bob's
		// birthday.
		waitFor(() -> alarms.getScheduledAlarms().size() == 3);
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
		assertEquals(Calendar.MAY, first.get(Calendar.MONTH));
		assertEquals(17, first.get(Calendar.DAY_OF_MONTH));

		// Firing the birthday alarm's PendingIntent must leave one unread message in Bob's chat.
		alarms.peekNextScheduledAlarm().operation.send();
		waitFor(() -> new MessageDataSource(app()).getUnreadCount(jid(BOB)) == 1);
		// Plumber's number never joins the roster since it is not a user.
		assertNull(roster.getEntry(jid("123456")));
	}
	@Test
	public void allContactsShowPhoneContactsThatAreNoUsers() throws Exception {
		signIn(ME);
		known(BOB);
		sync("Bob", "+" + BOB, "Plumber", "5550199");
		waitFor(() -> new UsersDataSource(app()).getUser(jid(BOB)) > 0);
		SearchContactAcitvity search = Robolectric.buildActivity(SearchContactAcitvity.class).setup().get();
		// Switches the list to every phone contact: Bob, plus the Plumber at position 1.
		search.getAllContacts((View) null);
		ListView list = (ListView) search.findViewById(R.id.section_list_view);
		assertEquals(2, list.getAdapter().getCount());
		clickRow(list, 1);
		Intent open = shadowOf(search).getNextStartedActivity();
		// A non-user row opens info with type "contact", and that screen hides the user actions.
		assertEquals("contact", open.getStringExtra("type"));
		UserContactInfo info = Robolectric.buildActivity(UserContactInfo.class, open).setup().get();
		assertEquals("+5550199", ((TextView) info.findViewById(R.id.contactNumber)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.userActions).getVisibility());
	}

	@Test
	public void juniorIsNotOfferedContactsTheParentBlocked() throws Exception {
		signIn(ME);
		// planType is set before the sync to the value this test treats as a junior plan.
		Common.setSetting(app(), "planType", "2");
		contacts(BOB, "Bob", CAROL, "Carol");
		// Carol is blocked after the sync, so both lists below must leave her out when they are
		// built.
		Common.setJuniorBlockSetting(app(), jid(CAROL), "1");
		Intent open = new Intent(app(), ChooseRosterActivity.class).putExtra("fromActivity", "reciept");
		ChooseRosterActivity roster = Robolectric.buildActivity(ChooseRosterActivity.class, open).setup().get();
		assertEquals(1, ((ListView) roster.findViewById(R.id.section_list_view)).getAdapter().getCount());
		SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class).setup().get();
		assertEquals(1, ((ListView) select.findViewById(R.id.section_list_view)).getAdapter().getCount());
		roster.addRoster(null);
		// With nothing ticked, addRoster shows the select-one toast and leaves Bob's receipt flag
		// at "0".
		assertEquals(app().getString(R.string.pleaseselectonecontact), ShadowToast.getTextOfLatestToast());
		assertEquals("0", new UsersDataSource(app()).getValue(jid(BOB), "is_reciept"));
	}
}
