/*
 * Drives the group and broadcast-list screens and services against the backend, reached through
 * soap, and an XMPP server. Other users act on that server through their own connections. Rooms
 * are seeded on the backend with group, on the server with openRoom, or only in the local
 * RoomDataSource. Activities are driven through their handlers, and started activities and
 * services are followed through Robolectric shadows. Results are read from the local tables, the
 * backend's Groupdetail reply and the admin's view of the room. Peer connections are cached per
 * number and closed after each test.
 */
package com.bravedex.birdsbeep;

import static com.bravedex.birdsbeep.ContactsTest.app;
import static com.bravedex.birdsbeep.ContactsTest.clickRow;
import static com.bravedex.birdsbeep.ContactsTest.contacts;
import static com.bravedex.birdsbeep.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.database.RoomModel;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.GroupService;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.RejoinRoomsService;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Groups and broadcast lists. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	final String ME = number("15556"), BOB = number("15556");
	/**
	 * Peer connections opened by user, keyed by number and closed in tearDown.
	 */
	Map<String, XMPPConnection> peers = new HashMap<String, XMPPConnection>();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() throws Exception {
		for (XMPPConnection peer : peers.values()) {
			peer.disconnect();
		}
	}

	/** Another user's own connection, one per user and test. */
	XMPPConnection user(String number) throws Exception {
		// A connection is opened only the first time a number is asked for, so listeners and rooms
		// set up on it share one connection.
		if (!peers.containsKey(number)) {
			peers.put(number, peer(number));
		}
		return peers.get(number);
	}

	<T extends Activity> T next(Activity from, Class<T> type) {
		// Fails unless the screen started an activity of the given type. It then builds that
		// activity from the started intent and sets it up.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void createsGroupOnBackendAndXmppServer() throws Exception {
		signIn(ME);
		contacts(BOB, "Bob");
		final List<String> invited = new ArrayList<String>();
		// The listener is put on BOB's own connection before the group exists, so it catches the
		// invitation sent once the service runs. It records the room id and the reason.
		MultiUserChat.addInvitationListener(user(BOB), new InvitationListener() {
			@Override
			public void invitationReceived(XMPPConnection c, String room, String inviter, String reason, String password,
					org.jivesoftware.smack.packet.Message message) {
				invited.add(room + " " + reason);
			}
		});
		ContactGroupActivity create = newGroup("Book club");

		// Creating the group starts GroupService with the new room id. Before the service runs,
		// the room must already be in the local table and on the backend with BOB as a member.
		final Intent service = waitFor(() -> nextService(GroupService.class));
		final String room = service.getStringExtra("roomid");
		assertEquals(1, new RoomDataSource(app()).getRoom(room));
		assertTrue(soap("Groupdetail", "<RID>" + room + "</RID>").contains(jid(BOB)));
		assertEquals(GroupListActivity.class.getName(),
				shadowOf(create).getNextStartedActivity().getComponent().getClassName());
		// Running the service by hand sends the invitation, whose reason is the group name.
		Robolectric.buildService(GroupService.class, service).create().startCommand(0, 1);
		waitFor(() -> invited.size() == 1);
		assertEquals(room + " Book club", invited.get(0));
	}

	/** The create screen, from the group list, once it sent a group of the name with the first contact. */
	ContactGroupActivity newGroup(String name) {
		// Goes from the group list to the create screen and then to the contact picker. The
		// picker's first row is chosen, and its result is fed back to the create screen as the
		// answer to its request. Only then are the name typed and the group created.
		GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		groups.getContactGroup(null);
		ContactGroupActivity create = next(groups, ContactGroupActivity.class);
		create.selectInviteFriends(null);
		Intent pick = shadowOf(create).getNextStartedActivity();
		SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class, pick).setup().get();
		clickRow((ListView) select.findViewById(R.id.section_list_view), 0);
		select.getContactGroup(null);
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		((EditText) create.findViewById(R.id.gname)).setText(name);
		create.createGroups(null);
		return create;
	}

	@Test
	public void aGroupNameMayHoldAnAmpersand() throws Exception {
		signIn(ME);
		contacts(BOB, "Bob");
		newGroup("Tom & Jerry");
		String room = waitFor(() -> nextService(GroupService.class)).getStringExtra("roomid");
		// The name must come back quoted and whole, so the ampersand survives the soap round trip.
		assertTrue(soap("Groupdetail", "<RID>" + room + "</RID>").contains("\"Tom & Jerry\""));
	}

	/** A group on the backend made by the admin with the members; its room id. */
	static String group(String name, String admin, String... members) throws Exception {
		// A random room id keeps tests away from rooms left by earlier runs.
		String room = java.util.UUID.randomUUID() + "@conference.localhost";
		// The JSON holds one room and a participant array: the admin first with isadmin 1, then
		// each member with 0. The call appends the closing bracket and brace. For example,
		// group("Chess", ME, BOB) sends two participants. A reply holding '1' means the backend
		// accepted it.
		String json = "{\"room\":{\"roomid\":\"" + room + "\",\"roomname\":\"" + name + "\",\"adminid\":\"" + jid(admin)
				+ "\",\"IsPrivate\":\"false\"},\"roomParticipants\":[{\"roomid\":\"" + room + "\",\"jid\":\"" + jid(admin)
				+ "\",\"isadmin\":\"1\"}";
		for (String member : members) {
			json += ",{\"roomid\":\"" + room + "\",\"jid\":\"" + jid(member) + "\",\"isadmin\":\"0\"}";
		}
		assertTrue(soap("CreateGroup", "<JData>" + json + "]}</JData>").contains("'1'"));
		return room;
	}

	/** The admin's room on the XMPP server, joined by the admin's own connection. */
	MultiUserChat openRoom(String room, String admin) throws Exception {
		// Joining with the admin's jid as nickname creates the room. Submitting an empty form
		// makes it an instant room that others can enter.
		MultiUserChat muc = new MultiUserChat(user(admin), room);
		muc.join(jid(admin));
		muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		return muc;
	}

	@Test
	public void groupListFiltersAndOpensTheChat() throws Exception {
		RoomDataSource rooms = new RoomDataSource(app());
		// These rows exist only locally. The filter "RUN" matches Runners regardless of case, and
		// clicking the one row left opens the chat with that room's id.
		rooms.insertRoom("b@conference.localhost", "Runners", "1", "", 50, "1", "0", jid(ME), "", "0", "");
		rooms.insertRoom("a@conference.localhost", "Book club", "2", "", 50, "1", "0", jid(ME), "", "0", "");
		GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.groupList);
		assertEquals(2, list.getAdapter().getCount());
		((EditText) groups.findViewById(R.id.search_group)).setText("RUN");
		waitFor(() -> list.getAdapter().getCount() == 1);
		clickRow(list, 0);
		Intent chat = shadowOf(groups).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("b@conference.localhost", chat.getStringExtra("jid"));
	}

	@Test
	public void ratesAndLeavesGroup() throws Exception {
		signIn(BOB);
		// BOB is a member both on the backend and locally. ME holds the room open as admin, so
		// BOB's RejoinRooms call has a room to enter.
		String room = group("Chess", ME, BOB);
		new RoomDataSource(app()).insertRoom(room, "Chess", "1", "", 50, "1", "0", jid(ME), "", "0", "");
		MultiUserChat admin = openRoom(room, ME);
		RejoinRoomsService.RejoinRooms(room, app());
		Intent open = new Intent(app(), GroupDetailActivity.class).putExtra("roomid", room);
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, open).setup().get();
		detail.findViewById(R.id.btn_rates).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.ratingBar1)).setRating(4);
		((EditText) dialog.findViewById(R.id.edt_new_comment)).setText("  ");
		// A comment of blanks is refused: a toast shows, the dialog stays open and the backend
		// rating stays 0. With real text, the rating 4 reaches the backend as 4.0.
		dialog.findViewById(R.id.img_btn_dialog_post).performClick();
		assertEquals(app().getString(R.string.pleaseentertext), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(soap("Groupdetail", "<RID>" + room + "</RID>").contains("\"Rating\": \"0\""));
		((EditText) dialog.findViewById(R.id.edt_new_comment)).setText("Good games");
		dialog.findViewById(R.id.img_btn_dialog_post).performClick();
		waitFor(() -> soap("Groupdetail", "<RID>" + room + "</RID>").contains("\"Rating\": \"4.0\""));

		// Leaving removes BOB from the backend and the local table. The admin receives a message
		// whose leave property is BOB's jid and ends up alone in the room.
		detail.deleteParticipants(null);
		waitFor(() -> !soap("Groupdetail", "<RID>" + room + "</RID>").contains(jid(BOB)));
		waitFor(() -> new RoomDataSource(app()).getRoom(room) == 0);
		assertEquals(jid(BOB), JivePropertiesManager.getProperty(said(admin), "leave"));
		waitFor(() -> admin.getOccupantsCount() == 1);
	}

	@Test
	public void findsAndJoinsPublicGroup() throws Exception {
		signIn(BOB);
		// The name is unique per run, so the search finds only this room. It is typed in lower
		// case, and the search must still match it.
		String name = "Hikers " + System.nanoTime();
		String room = group(name, ME);
		MultiUserChat admin = openRoom(room, ME);
		FindGroupActivity find = Robolectric.buildActivity(FindGroupActivity.class).setup().get();
		((EditText) find.findViewById(R.id.ed_editText)).setText(name.toLowerCase());
		find.findViewById(R.id.ib_search).performClick();
		ListView list = (ListView) find.findViewById(R.id.group_list);
		waitFor(() -> list.getAdapter() != null);
		// The join button is taken from a row view built by the adapter and handed straight to the
		// activity's onClick.
		Button join = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_groupJoin);
		find.onClick(join);
		// After the join, the room has a local member row. The admin receives a message with BOB's
		// jid in its join property, the backend marks the user as joined, and the local room keeps
		// the searched name.
		waitFor(() -> new RoomMemberDataSource(app()).checkMember(jid(ME), room) == 1);
		Message joined = said(admin);
		assertEquals(jid(BOB), JivePropertiesManager.getProperty(joined, "join"));
		waitFor(() -> soap("Groupdetail", "<RID>" + room + "</RID>").contains("\"isJioned\": \"1\""));
		assertEquals(name, new RoomDataSource(app()).getRoomName(room));
	}

	@Test
	public void aJoinThatCannotGoOnTakesTheWaitAway() throws Exception {
		signIn(BOB);
		FindGroupActivity find = Robolectric.buildActivity(FindGroupActivity.class).setup().get();
		// For an unknown room no details arrive. The progress dialog must still close and a server
		// error toast must show.
		find.joinGroup("gone" + System.nanoTime() + "@conference.localhost"); // its details do not come
		waitFor(() -> !find.pd.isShowing());
		assertEquals(app().getString(R.string.Server_Error_Found), ShadowToast.getTextOfLatestToast());

		// Second case: a real group but no connection. The connection is restored before the
		// assertion, so a failing check cannot leave it null for later tests.
		XMPPConnection live = MyService.connection;
		MyService.connection = null;
		find.joinGroup(group("Hikers", ME));
		waitFor(() -> !find.pd.isShowing());
		MyService.connection = live;
		assertEquals(app().getString(R.string.server_not_connected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rejoinsTheUsersGroupsOnConnect() throws Exception {
		signIn(BOB);
		String room = group("Choir", ME, BOB);
		MultiUserChat admin = openRoom(room, ME);
		// The service copies BOB's backend groups into the local table and joins each one with
		// BOB's jid as nickname.
		Robolectric.buildService(RejoinRoomsService.class).create().startCommand(0, 1);
		waitFor(() -> new RoomDataSource(app()).getRoom(room) == 1);
		waitFor(() -> admin.getOccupants().contains(room + "/" + jid(BOB)));
	}

	/** BOB adds the user to his group: the invitation brings it into the group list, the user in its room. */
	@Test
	public void anInvitationBringsTheGroup() throws Exception {
		signIn(ME);
		// Login starts RejoinRoomsService itself. Taking that start first makes the next awaited
		// start the one the invitation caused.
		waitFor(() -> nextService(RejoinRoomsService.class)); // the login's own pass
		String room = group("Choir", BOB, ME);
		MultiUserChat admin = openRoom(room, BOB);
		admin.invite(jid(ME), "Choir");
		run(RejoinRoomsService.class, waitFor(() -> nextService(RejoinRoomsService.class)));
		waitFor(() -> admin.getOccupants().contains(room + "/" + jid(ME)));
		GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.groupList);
		assertEquals("Choir", ((RoomModel) list.getAdapter().getItem(0)).getRoomname());
		// The invitation adds the room to the group list but stores no chat message.
		assertEquals(0, new MessageDataSource(app()).getAllMessage().size()); // the invitation is no chat
	}

	@Test
	public void newGroupNeedsANameAndBroadcastListTwoRecipients() throws Exception {
		signIn(ME);
		contacts(BOB, "Bob");
		Intent open = new Intent(app(), ContactGroupActivity.class).putExtra("chatuser_id", jid(BOB));
		ContactGroupActivity group = Robolectric.buildActivity(ContactGroupActivity.class, open).setup().get();
		// Started services are cleared, so the null below proves createGroups started no
		// GroupService.
		shadowOf(group).clearStartedServices();
		group.createGroups(null);
		assertEquals(app().getString(R.string.providegroupname), ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextService(GroupService.class));

		// The same screen is reopened as a broadcast list. With only the preset contact it asks
		// for at least two. Once two jids come back, a list is made with two members, its chat
		// opens with a jid ending in broad_list, and it stays out of the group list.
		open.putExtra("actType", "broadcast");
		ContactGroupActivity broadcast = Robolectric.buildActivity(ContactGroupActivity.class, open).setup().get();
		broadcast.createGroups(null);
		assertEquals(app().getString(R.string.selectatleasttwo), ShadowToast.getTextOfLatestToast());
		broadcast.selectInviteFriends(null);
		ArrayList<String> two = new ArrayList<String>(Arrays.asList(jid(BOB), jid("1555610003")));
		shadowOf(broadcast).receiveResult(shadowOf(broadcast).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("jids", two));
		broadcast.createGroups(null);
		String list = shadowOf(broadcast).getNextStartedActivity().getStringExtra("jid");
		assertTrue(list.endsWith("broad_list"));
		assertEquals(2, new RoomMemberDataSource(app()).getRoomMemberById(list).size());
		GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		assertEquals(0, ((ListView) groups.findViewById(R.id.groupList)).getAdapter().getCount());
	}

	@Test
	public void privateChoiceIsKeptForTheNextGroup() {
		// A stored Private choice must preselect radio0 on a fresh create screen.
		Common.setSetting(app(), "group_status", "Private");
		ContactGroupActivity group = Robolectric.buildActivity(ContactGroupActivity.class).setup().get();
		assertTrue(((RadioButton) group.findViewById(R.id.radio0)).isChecked());
	}

	/** A junior's group opens once the parent approved it; a rejected one shows its members. */
	@Test
	public void juniorGroupOpensOnlyOnceTheParentApproved() throws Exception {
		signIn(ME);
		// With planType "2", the clicks below show the meaning of the last insertRoom argument.
		// "0" is refused as not approved, "1" opens the chat and "2" is reported as rejected.
		Common.setSetting(app(), "planType", "2");
		contacts(BOB, "Bob");
		RoomDataSource rooms = new RoomDataSource(app());
		rooms.insertRoom("a@conference.localhost", "Art", "1", "", 50, "1", "0", jid(ME), "", "0", "0");
		rooms.insertRoom("b@conference.localhost", "Band", "1", "", 50, "1", "0", jid(ME), "", "0", "1");
		rooms.insertRoom("r@conference.localhost", "Zoo", "1", "", 50, "1", "0", jid(BOB), "", "0", "2");
		RoomMemberDataSource members = new RoomMemberDataSource(app());
		// In the rejected room BOB is stored with flag "1" and ME with "0". The member list
		// therefore shows Bob (admin), then You.
		members.insertRoomMember("r@conference.localhost", jid(BOB), "1", "1");
		members.insertRoomMember("r@conference.localhost", jid(ME), "0", "1");
		GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.groupList);
		clickRow(list, 0);
		assertEquals(app().getString(R.string.parentnotApproved), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(groups).getNextStartedActivity());
		clickRow(list, 1);
		assertEquals("b@conference.localhost", shadowOf(groups).getNextStartedActivity().getStringExtra("jid"));
		clickRow(list, 2);
		assertEquals(app().getString(R.string.parentrejected), ShadowToast.getTextOfLatestToast());
		GroupMemberList names = next(groups, GroupMemberList.class);
		ListView shown = (ListView) names.findViewById(R.id.memberList);
		assertEquals("Bob (admin)", shown.getAdapter().getItem(0));
		assertEquals("You", shown.getAdapter().getItem(1));
	}

	@Test
	public void rejoinSkipsJuniorGroupsNotApproved() throws Exception {
		signIn(BOB);
		Common.setSetting(app(), "planType", "2");
		// BOB is a member of both groups on the backend. Locally only Art is marked approved, so
		// after the service runs only Art gets BOB as its second occupant.
		String approved = group("Art", ME, BOB), waiting = group("Band", ME, BOB);
		RoomDataSource rooms = new RoomDataSource(app());
		rooms.insertRoom(approved, "Art", "1", "", 50, "1", "0", jid(ME), "", "0", "1");
		rooms.insertRoom(waiting, "Band", "1", "", 50, "1", "0", jid(ME), "", "0", "0");
		MultiUserChat art = openRoom(approved, ME), band = openRoom(waiting, ME);
		Robolectric.buildService(RejoinRoomsService.class).create().startCommand(0, 1);
		waitFor(() -> art.getOccupantsCount() == 2);
		assertEquals(1, band.getOccupantsCount());
	}

	@Test
	public void searchOffersNoJoinForKnownGroupsAndNeedsAKeyword() throws Exception {
		String name = "Knitters " + System.nanoTime();
		String room = group(name, ME);
		// The room is already in the local table, so its search row hides the join button. Before
		// that search, an empty keyword only toasts.
		new RoomDataSource(app()).insertRoom(room, name, "1", "", 50, "1", "0", jid(ME), "", "0", "");
		FindGroupActivity find = Robolectric.buildActivity(FindGroupActivity.class).setup().get();
		find.findViewById(R.id.ib_search).performClick();
		assertEquals(app().getString(R.string.pleaseentertext), ShadowToast.getTextOfLatestToast());
		((EditText) find.findViewById(R.id.ed_editText)).setText(name);
		find.findViewById(R.id.ib_search).performClick();
		ListView list = (ListView) find.findViewById(R.id.group_list);
		waitFor(() -> list.getAdapter() != null);
		View join = list.getAdapter().getView(0, null, list).findViewById(R.id.btn_groupJoin);
		assertEquals(View.GONE, join.getVisibility());
	}
}
