/*
 * Robolectric tests of multi-user chat as the app's signed-in user A sees it, while a second XMPP
 * connection plays member B and owns the room. joinRoom creates the room from B's side and records
 * it in the app's room store. It then signs A in, runs the RejoinRoomsService start that sign-in
 * queued, and waits until A is an occupant, so every test starts with A in the room. The tests
 * drive the app's screens and check the server's side: chat rows in ChatActivity's static msgList,
 * messages stored by MessageDataSource, occupancy after the app leaves and returns, and a
 * call-flagged groupchat message opening the audio call screen.
 */
package com.bravedex.birdsbeep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.RejoinRoomsService;
import com.bravedex.birdsbeep.videocall.AudioCallScreenActivity;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Group chat: the app's user A and a member B in a room, A joined on login. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
	/**
	 * A is the user the app signs in; B only ever acts through the member connection.
	 */
	static final String NUMBER_A = TestSupport.number("15550"), NUMBER_B = TestSupport.number("15550");
	static final String A = TestSupport.jid(NUMBER_A), B = TestSupport.jid(NUMBER_B);
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * B's own connection, opened in joinRoom and closed in leave.
	 */
	XMPPConnection member;
	/**
	 * B's handle on the room, used to send as B and to read its occupants and messages.
	 */
	MultiUserChat room;

	/** B's room, stored on A's device as the group list keeps it; A signs in and RejoinRoomsService joins it. */
	@Before
	public void joinRoom() throws Exception {
		TestSupport.reset();
		member = TestSupport.peer(NUMBER_B);
		// The room name includes A's number, so it differs whenever A's number does.
		room = new MultiUserChat(member, "choir" + NUMBER_A + "@conference." + ConstantsData.domain);
		room.join(B);
		// Submitting an empty submit-type form accepts the server's default configuration; under
		// XEP-0045 a newly created room stays locked to other users until it is configured.
		room.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		// The row is written before A signs in, so it is already stored when the rejoin service
		// looks for rooms to join.
		new RoomDataSource(app).insertRoom(room.getRoom(), "Choir", "1", "", 50, "1", "0", B, "", "0", "");
		TestSupport.signIn(NUMBER_A);
		Intent rejoin = TestSupport.nextService(RejoinRoomsService.class);
		// Robolectric only records started services and does not run them, so the test takes the
		// queued intent and runs onCreate and onStartCommand itself.
		Robolectric.buildService(RejoinRoomsService.class, rejoin).create().startCommand(0, 1);
		// The join happens off the test thread, so this polls until A's occupant jid, room/A, is
		// listed.
		TestSupport.waitFor(() -> room.getOccupants().contains(room.getRoom() + "/" + A));
	}

	@After
	public void leave() throws Exception {
		member.disconnect();
	}

	@Test
	public void membersTalkInTheRoomsChat() throws Exception {
		// Built with the app's own message builder so B sends what a member's app would send; its
		// id is derived from A's number.
		Message hello = ChatActivity.buildMessage(room.getRoom(), "text", "Hello choir", "hello" + NUMBER_A);
		room.sendMessage(hello);
		GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.groupList);
		// getView builds row 0, the only stored room, so the click works without the list being
		// laid out.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The click only records an intent; building ChatActivity from it opens the room's chat as
		// Android would.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
		// msgList fills as the room's message reaches A, so the test polls instead of reading at
		// once.
		TestSupport.waitFor(() -> ChatActivity.msgList.size() == 1);
		assertEquals("Hello choir", ChatActivity.msgList.get(0).get("msg"));
		// The sender is B, the nickname B joined with.
		assertEquals(B, ChatActivity.msgList.get(0).get("gparticipant"));

		((EditText) chat.findViewById(R.id.chatText)).setText("Hi all");
		TestSupport.click(chat, R.string.chat_send);
		Message said;
		// The room can hand B bodiless packets and B's own hello back, so both are skipped until
		// A's reply comes; each wait lasts up to 10 seconds.
		do {
			said = room.nextMessage(10000);
		} while (said.getBody() == null || said.getBody().equals(hello.getBody()));
		// A speaks under the occupant jid room/A, since A joined with its bare jid as nickname.
		assertEquals(room.getRoom() + "/" + A, said.getFrom());
		// The app sends the text encrypted; this comparison needs Common.EncryptText to give the
		// same output each time for the same text.
		assertEquals(Common.EncryptText("Hi all"), said.getBody());
		// The list holds the received hello and A's own reply.
		assertEquals(2, ChatActivity.msgList.size());
	}

	/** From the home to the group list, as Android moves (the old screen paused first): A stays in the room. */
	@Test
	public void movingBetweenScreensKeepsTheRoom() throws Exception {
		// The steps follow Android's order: tap the group button, pause home, create the group
		// list from the recorded intent, then stop home.
		ActivityController<ContactListActivity> home = Robolectric.buildActivity(ContactListActivity.class).setup();
		home.get().findViewById(R.id.groupBtn).performClick();
		home.pause();
		Robolectric.buildActivity(GroupListActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
		home.stop();
		Message hello = ChatActivity.buildMessage(room.getRoom(), "text", "Hello choir", "hello" + NUMBER_A);
		room.sendMessage(hello);
		// A message B sends after the switch being stored under its packet id on A's device shows
		// A was never dropped from the room.
		TestSupport.waitFor(() -> new MessageDataSource(app).checkMsgId(hello.getPacketID()) > 0);
	}

	/** The user leaves the app, which takes A out of the room, and comes back: A is in it again. */
	@Test
	public void comingBackToTheAppRejoinsTheRoom() throws Exception {
		ActivityController<GroupListActivity> groups = Robolectric.buildActivity(GroupListActivity.class).setup();
		// Pausing and stopping the only screen takes the app to the background, and the test waits
		// until the server no longer lists A.
		groups.pause().stop();
		TestSupport.waitFor(() -> !room.getOccupants().contains(room.getRoom() + "/" + A));
		// Clearing the recorded services keeps the sign-in's earlier rejoin intent from being
		// picked up again.
		shadowOf(app).clearStartedServices();
		groups.start();
		// The value waitFor returns, the newly queued rejoin intent, is handed to TestSupport.run.
		TestSupport.run(RejoinRoomsService.class, TestSupport.waitFor(() -> TestSupport.nextService(RejoinRoomsService.class)));
		TestSupport.waitFor(() -> room.getOccupants().contains(room.getRoom() + "/" + A));
	}

	@Test
	public void aCallInTheRoomRings() throws Exception {
		// A groupchat message from B carrying both properties; the body is not checked by this
		// test.
		Message calling = new Message(room.getRoom(), Message.Type.groupchat);
		calling.setBody("call");
		JivePropertiesManager.addProperty(calling, "NoChatMessage", "NoChatMessage");
		JivePropertiesManager.addProperty(calling, "ConferenceCalling", "ConferenceCalling");
		room.sendMessage(calling);
		// A one-element array lets the lambda keep the intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] ring = new Intent[1];
		TestSupport.waitFor(() -> (ring[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(AudioCallScreenActivity.class.getName(), ring[0].getComponent().getClassName());
		// The call screen gets the room as jid, the caller B as userJid, and type incoming.
		assertEquals(room.getRoom(), ring[0].getStringExtra("jid"));
		assertEquals(B, ring[0].getStringExtra("userJid"));
		assertEquals("incoming", ring[0].getStringExtra("type"));
	}
}
