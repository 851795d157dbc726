package com.bravedex.birdsbeep;

import static com.bravedex.birdsbeep.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.SynchService;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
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

import java.util.Calendar;
import java.util.List;

/** Job 9: contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	final String ME = number("15556"), BOB = number("15556"), CAROL = number("15556");

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A user of the app known to this device: a row of users and the address book's name. */
	static void contact(String number, String name) {
		new UsersDataSource(app()).createUser(jid(number), name, "", "", "0", "0");
		Common.setContacts(app(), number, name);
	}

	static void clickRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, 0);
	}

	static Intent info(String number, String name) {
		return new Intent(app(), UserContactInfo.class).putExtra("UserName", name).putExtra("contactNo", jid(number))
				.putExtra("originalNumber", number).putExtra("contactId", "").putExtra("type", "birdsbeep");
	}

	@Test
	public void searchFindsContactAndOpensItsInfo() throws Exception {
		contact(BOB, "Bob");
		contact(CAROL, "Carol");
		SearchContactAcitvity search = Robolectric.buildActivity(SearchContactAcitvity.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.section_list_view);
		assertEquals(2, list.getAdapter().getCount());
		((EditText) search.findViewById(R.id.search_query)).setText("car");
		waitFor(() -> list.getAdapter().getCount() == 1);
		clickRow(list, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(UserContactInfo.class.getName(), open.getComponent().getClassName());
		assertEquals("Carol", open.getStringExtra("UserName"));
		assertEquals(jid(CAROL), open.getStringExtra("contactNo"));
		assertEquals("birdsbeep", open.getStringExtra("type"));
	}

	@Test
	public void contactInfoShowsStatusAndOpensChat() throws Exception {
		contact(BOB, "Bob");
		Common.setSetting(app(), jid(BOB) + "_status", "Hiking||Away");
		UserContactInfo info = Robolectric.buildActivity(UserContactInfo.class, info(BOB, "Bob")).setup().get();
		assertEquals("Bob", ((TextView) info.findViewById(R.id.textView1)).getText().toString());
		assertEquals("+" + BOB, ((TextView) info.findViewById(R.id.contactNumber)).getText().toString());
		assertEquals("Hiking", ((TextView) info.findViewById(R.id.statusText)).getText().toString());
		info.openChat(null);
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(jid(BOB), chat.getStringExtra("jid"));
	}

	@Test
	public void alertsAreKeptPerContact() throws Exception {
		UserContactInfo info = Robolectric.buildActivity(UserContactInfo.class, info(BOB, "Bob")).setup().get();
		info.openAlerts(null);
		Intent open = shadowOf(info).getNextStartedActivity();
		AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class, open).setup().get();
		alerts.findViewById(R.id.btn_online_status).performClick();
		assertEquals("1", Common.getSetting(app(), "isOnlineStatusOn" + jid(BOB), ""));
		AlertActivity again = Robolectric.buildActivity(AlertActivity.class, open).setup().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.btn_online_status)).isChecked());
		assertTrue(!((ToggleButton) again.findViewById(R.id.btn_profile_pic)).isChecked());
	}

	@Test
	public void chosenContactsStayAllowedAndTheOthersAreBlocked() throws Exception {
		XMPPConnection me = signIn(ME);
		contact(BOB, "Bob");
		contact(CAROL, "Carol");
		Intent open = new Intent(app(), ChooseRosterActivity.class).putExtra("fromActivity", "registration");
		ChooseRosterActivity roster = Robolectric.buildActivity(ChooseRosterActivity.class, open).setup().get();
		clickRow((ListView) roster.findViewById(R.id.section_list_view), 0);
		roster.addRoster(null);
		waitFor(() -> shadowOf(roster).getNextStartedActivity() != null);
		List<PrivacyItem> blocked = PrivacyListManager.getInstanceFor(me).getPrivacyList("Blocked contacts").getItems();
		assertEquals(1, blocked.size());
		assertEquals(jid(CAROL), blocked.get(0).getValue());
		assertEquals("2", new UsersDataSource(app()).getValue(jid(CAROL), "is_block"));
		assertEquals("0", new UsersDataSource(app()).getValue(jid(BOB), "is_block"));
	}

	@Test
	public void addressBookSyncSubscribesUsersAndSetsBirthdayAlarms() throws Exception {
		XMPPConnection me = signIn(ME);
		Roster roster = me.getRoster();
		peer(BOB).disconnect();
		soap("FillUserInfo", "<JData>{\"jid\":\"" + jid(BOB) + "\",\"username\":\"" + BOB + "\"}</JData>");
		soap("updateProfiel", "<mobile>" + BOB + "</mobile><firstname>Bob</firstname><dob>05/17/1990</dob>");
		FakeContacts.install("Bob", "+" + BOB, "Plumber", "0123 456");
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);

		SearchContactAcitvity search = Robolectric.buildActivity(SearchContactAcitvity.class).setup().get();
		Intent sync = nextService(SynchService.class);
		Robolectric.buildService(SynchService.class, sync).create().startCommand(0, 1);
		waitFor(() -> roster.getEntry(jid(BOB)) != null);
		assertEquals("Bob", Common.getContact(app(), BOB, null));
		assertEquals("Plumber", Common.getContact(app(), "123456", null));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(AlarmManager.class));
		waitFor(() -> alarms.getScheduledAlarms().size() == 3);
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
		assertEquals(Calendar.MAY, first.get(Calendar.MONTH));
		assertEquals(17, first.get(Calendar.DAY_OF_MONTH));

		alarms.peekNextScheduledAlarm().operation.send();
		waitFor(() -> new MessageDataSource(app()).getUnreadCount(jid(BOB)) == 1);
		assertNull(roster.getEntry(jid("123456")));
	}
	@Test
	public void allContactsShowPhoneContactsThatAreNoUsers() throws Exception {
		contact(BOB, "Bob");
		Common.setContacts(app(), "5550199", "Plumber");
		SearchContactAcitvity search = Robolectric.buildActivity(SearchContactAcitvity.class).setup().get();
		search.getAllContacts((View) null);
		ListView list = (ListView) search.findViewById(R.id.section_list_view);
		assertEquals(2, list.getAdapter().getCount());
		clickRow(list, 1);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals("contact", open.getStringExtra("type"));
		UserContactInfo info = Robolectric.buildActivity(UserContactInfo.class, open).setup().get();
		assertEquals("+5550199", ((TextView) info.findViewById(R.id.contactNumber)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.userActions).getVisibility());
	}

	@Test
	public void juniorIsNotOfferedContactsTheParentBlocked() {
		Common.setSetting(app(), "planType", "2");
		contact(BOB, "Bob");
		contact(CAROL, "Carol");
		Common.setJuniorBlockSetting(app(), jid(CAROL), "1");
		Intent open = new Intent(app(), ChooseRosterActivity.class).putExtra("fromActivity", "reciept");
		ChooseRosterActivity roster = Robolectric.buildActivity(ChooseRosterActivity.class, open).setup().get();
		assertEquals(1, ((ListView) roster.findViewById(R.id.section_list_view)).getAdapter().getCount());
		SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class).setup().get();
		assertEquals(1, ((ListView) select.findViewById(R.id.section_list_view)).getAdapter().getCount());
		roster.addRoster(null);
		assertEquals(app().getString(R.string.pleaseselectonecontact), ShadowToast.getTextOfLatestToast());
		assertEquals("0", new UsersDataSource(app()).getValue(jid(BOB), "is_reciept"));
	}
}
