/*
 * Exercises the call screens under Robolectric, with a second Sinch client acting as the other
 * party, PEER. setUp stores the app user's call ID and JID and grants the microphone. It then
 * starts SinchService and registers its binder, and starts PEER's client, whose incoming calls
 * collect in peerIncoming. Outgoing calls start from a chat's call menu item, which opens
 * ForwardCallActivity and then a call screen; incoming calls start from PEER's client. idle()
 * moves the main looper clock by the Sinch reach or timeout delays. Group calls use an XMPP room
 * that PEER creates and sends call notices into. tearDown stops both clients and clears the static
 * state the tests touch.
 */
package com.bravedex.birdsbeep.videocall;

import static com.bravedex.birdsbeep.TestSupport.said;
import static com.bravedex.birdsbeep.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bravedex.birdsbeep.ChatActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.TestSupport;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.MessageModel;
import com.bravedex.birdsbeep.database.RecentDataSource;
import com.bravedex.birdsbeep.database.RecentModel;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.TaskService;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallState;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Audio, video and conference calls, placed from a chat or coming in. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
	/**
	 * Both numbers come from the shared number helper with the same prefix; the tests treat them
	 * as the app's user and the other party.
	 */
	static final String ME = TestSupport.number("15551"), PEER = TestSupport.number("15551");
	/**
	 * Full chat JIDs of the two parties, used to check senders and receivers in the logged
	 * messages and recents.
	 */
	static final String PEER_JID = PEER + "@" + ConstantsData.domain, ME_JID = ME + "@" + ConstantsData.domain;

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can destroy the service and build it again, as
	 * callFromChatWaitsForPermissionAndSignUp does with another call ID.
	 */
	private ServiceController<SinchService> service;
	private SinchClient peer;
	/**
	 * Filled by PEER's listener in the order calls arrive; index 0 is the first call the app
	 * places in a test.
	 */
	private final List<Call> peerIncoming = new ArrayList<Call>();
	/**
	 * Set only by tests that need PEER on the chat server; tearDown disconnects it only when it
	 * was set.
	 */
	private XMPPConnection peerXmpp;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// The call ID the service signs in with. The permission test shows that an empty value
		// makes a call stop with "Please wait call is initializing".
		Common.setSetting(app, "callIDForSinch", ME);
		Common.setSetting(app, "user", ME_JID);
		// Without this permission, ForwardCallActivity stays open and asks for it, as
		// callFromChatWaitsForPermissionAndSignUp shows.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		startService();
		peer = Sinch.getSinchClient(app, PEER + ConstantsData.sinchDomain);
		// The listener is added before start, so no call that reaches PEER after start goes
		// unrecorded.
		peer.getCallClient().addCallClientListener(new CallClientListener() {
			public void onIncomingCall(CallClient client, Call call) {
				peerIncoming.add(call);
			}
		});
		peer.start();
	}

	@After
	public void tearDown() throws Exception {
		// Ends PEER's client and the service, then clears the static interface and group member
		// list so the next test starts without them.
		peer.terminate();
		service.destroy();
		TaskService.mSinchServiceInterface = null;
		ConstantsData.groumMemnerList.clear();
		if (peerXmpp != null) {
			peerXmpp.disconnect();
		}
	}

	// Robolectric binds no service by itself: Common's binding gets the running SinchService.
	void startService() {
		// create() runs only onCreate. The binder from onBind is registered for the service's
		// component, so when the app binds to SinchService it gets this running instance.
		service = Robolectric.buildService(SinchService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinchService.class),
				service.get().onBind(new Intent(app, SinchService.class)));
	}

	static void idle(long ms) {
		// Advances the main looper's clock by ms and runs everything that falls due; idle(0) runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	<T extends Activity> T open(Class<T> type, Intent intent) {
		// Checks the intent targets the expected screen before building it, so a wrong start fails
		// here and not in a later check.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs work posted during create and resume, so the screen's state is settled before
		// checks.
		idle(0);
		return activity;
	}

	// The conversation with jid, as the home opens it.
	ChatActivity chat(String jid) {
		// The jid extra chooses the conversation; passing a room JID opens the group chat used by
		// the conference tests.
		return Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("jid", jid)).setup().get();
	}

	// The chat's call action (R.id.chat_audio_call or chat_video_call): the screen it starts.
	Intent fromChat(int action, String jid) {
		// Taps the call item in the chat's menu and returns the next activity it started, which
		// these tests open as ForwardCallActivity.
		shadowOf(chat(jid)).clickMenuItem(action);
		return shadowOf(app).getNextStartedActivity();
	}

	// A room message about the call from PEER, as its call screens send them.
	void tellRoom(MultiUserChat room, String property, String body) throws Exception {
		Message message = room.createMessage();
		message.setBody(body == null ? null : Common.EncryptText(body));
		JivePropertiesManager.addProperty(message, "NoChatMessage", "NoChatMessage");
		JivePropertiesManager.addProperty(message, property, property);
		room.sendMessage(message);
	}

	String member(GridView grid, int position) {
		// Reads the name from a new adapter view for the position, without a layout pass.
		return text(grid.getAdapter().getView(position, null, grid), R.id.personName);
	}

	String callNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null once notification 101 is gone, which the hang-up checks rely on; otherwise
		// returns its text.
		Notification n = shadowOf(nm).getNotification(101);
		return n == null ? null : shadowOf(n).getContentText().toString();
	}

	<T> T last(List<T> rows) {
		// Throws on an empty list, so a table with no rows fails the test at this point.
		return rows.get(rows.size() - 1);
	}

	@Test
	public void incomingAudioCallIsAnsweredAndLogged() {
		// PEER calls the app; idling for Sinch.REACH_MS lets the call arrive, and the service then
		// starts the ring screen with type "incoming".
		Call out = peer.getCallClient().callUser(ME + ConstantsData.sinchDomain);
		idle(Sinch.REACH_MS);
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals("incoming", ring.getStringExtra("type"));
		AudioCallScreenActivity screen = open(AudioCallScreenActivity.class, ring);
		assertEquals(PEER, text(screen, R.id.callerName));
		assertEquals("Incoming call", callNotification());

		// Answering hides the answer button, establishes PEER's call and changes the notification
		// to the ongoing text.
		screen.findViewById(R.id.call_button).performClick();
		idle(0);
		assertEquals(CallState.ESTABLISHED, out.getState());
		assertEquals(View.GONE, screen.findViewById(R.id.call_button).getVisibility());
		assertEquals("OnGoing call", callNotification());

		screen.findViewById(R.id.end_call_button).performClick();
		idle(0);
		assertTrue(screen.isFinishing());
		// The app's hang-up ends PEER's call with HUNG_UP. The call is logged as a message from
		// PEER to the app's user and as an audio-call recent.
		assertEquals(CallEndCause.HUNG_UP, out.getDetails().getEndCause());
		assertNull(callNotification());
		MessageModel message = last(new MessageDataSource(app).getAllMessage());
		assertEquals("HUNG UP", message.getMsg());
		assertEquals(ME_JID, message.getReciverId());
		assertEquals(PEER_JID, message.getSenderId());
		RecentModel recent = last(new RecentDataSource(app).getAllRecent());
		assertEquals(PEER_JID, recent.getJid());
		assertEquals("Audio call", recent.getType());
	}

	@Test
	public void audioCallFromChatRingsThenTalks() {
		ForwardCallActivity forward = open(ForwardCallActivity.class, fromChat(R.id.chat_audio_call, PEER_JID));
		// ForwardCallActivity finishes at once, having started the audio call screen, which is
		// read as the next started activity.
		assertTrue(forward.isFinishing());
		AudioCallScreenActivity screen = open(AudioCallScreenActivity.class, shadowOf(app).getNextStartedActivity());
		idle(Sinch.REACH_MS);
		assertEquals("Ringing...", text(screen, R.id.call_duration));
		// The first tone played while waiting is the supervisory ringtone.
		assertEquals(ToneGenerator.TONE_SUP_RINGTONE, ShadowToneGenerator.getPlayedTones().get(0).type());
		assertEquals(1, peerIncoming.size());

		peerIncoming.get(0).answer();
		idle(0);
		assertEquals("OnGoing call", callNotification());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The mute and speaker buttons act on the system AudioManager, which is where the checks
		// read them.
		screen.findViewById(R.id.audioMute).performClick();
		screen.findViewById(R.id.audioSpeaker).performClick();
		assertTrue(audio.isMicrophoneMute());
		assertTrue(audio.isSpeakerphoneOn());

		peerIncoming.get(0).hangup();
		idle(0);
		assertTrue(screen.isFinishing());
		MessageModel message = last(new MessageDataSource(app).getAllMessage());
		assertEquals("HUNG UP", message.getMsg());
		// For a call the app placed, the logged message's receiver is PEER.
		assertEquals(PEER_JID, message.getReciverId());
	}

	@Test
	public void videoCallFromChatShowsBothPictures() {
		open(ForwardCallActivity.class, fromChat(R.id.chat_video_call, PEER_JID));
		CallScreenActivity screen = open(CallScreenActivity.class, shadowOf(app).getNextStartedActivity());
		assertEquals(PEER, text(screen, R.id.remoteUser));
		idle(Sinch.REACH_MS);
		assertTrue(peerIncoming.get(0).getDetails().isVideoOffered());

		peerIncoming.get(0).answer();
		idle(0);
		// Once established, the local and remote video containers hold one view each, and the
		// speakerphone is on.
		assertEquals("ESTABLISHED", text(screen, R.id.callState));
		ViewGroup local = screen.findViewById(R.id.localVideo1);
		assertEquals(1, local.getChildCount());
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.remoteVideo)).getChildCount());
		assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		// Tapping the local picture switches camera; the view's content description shows which
		// camera is active.
		local.performClick();
		assertEquals("back camera", local.getChildAt(0).getContentDescription());

		screen.findViewById(R.id.hangupButton).performClick();
		idle(0);
		assertTrue(screen.isFinishing());
		// Hanging up on the app's side ends PEER's call with HUNG_UP and logs a video-call recent.
		assertEquals(CallEndCause.HUNG_UP, peerIncoming.get(0).getDetails().getEndCause());
		assertEquals("Video call", last(new RecentDataSource(app).getAllRecent()).getType());
	}

	// A room on the XMPP server with PEER in it, and the app's user logged in.
	MultiUserChat room() throws Exception {
		// PEER creates a room whose name includes the current time, so repeated runs on the same
		// server get a new room. Submitting an empty form makes it an instant room with default
		// settings. The app's user signs in afterwards.
		peerXmpp = TestSupport.peer(PEER);
		MultiUserChat room = new MultiUserChat(peerXmpp, "call" + System.currentTimeMillis() + "@conference."
				+ ConstantsData.domain);
		room.join(PEER_JID);
		room.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		TestSupport.signIn(ME);
		return room;
	}

	@Test
	public void groupCallFromChatCallsTheRoom() throws Exception {
		MultiUserChat peerRoom = room();
		String room = peerRoom.getRoom();
		// Calling from a room chat first announces ConferenceCalling to the room, then starts the
		// call screen with the room as its jid.
		open(ForwardCallActivity.class, fromChat(R.id.chat_audio_call, room));
		assertEquals("ConferenceCalling", JivePropertiesManager.getProperty(said(peerRoom), "ConferenceCalling"));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(room, call.getStringExtra("jid"));
		AudioCallScreenActivity screen = open(AudioCallScreenActivity.class, call);
		idle(Sinch.REACH_MS);
		assertEquals("Ringing...", text(screen, R.id.call_duration));

		// PEER joining the conference under the room's name establishes the call and turns the
		// notification to ongoing.
		Call peerCall = peer.getCallClient().callConference(room);
		idle(Sinch.REACH_MS);
		assertEquals(CallState.ESTABLISHED, peerCall.getState());
		assertEquals("OnGoing call", callNotification());

		// PEER's screen says it answered, then that it left: the member grid follows
		GridView grid = screen.findViewById(R.id.gridview);
		// The joined notice lists PEER and the app's user, yet the grid shows one member, PEER,
		// and the waiting text hides.
		tellRoom(peerRoom, "ConferenceJoined", "GroupCallJoined///" + PEER_JID + "," + ME_JID);
		TestSupport.waitFor(() -> grid.getVisibility() == View.VISIBLE);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(PEER, member(grid, 0));
		assertEquals(View.GONE, screen.findViewById(R.id.waitingText).getVisibility());
		// A declined notice listing PEER alone hides the grid and brings back the waiting text.
		tellRoom(peerRoom, "ConferenceDeclined", "GroupCallJoined///" + PEER_JID);
		TestSupport.waitFor(() -> grid.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.waitingText).getVisibility());
	}

	@Test
	public void groupCallIsJoinedAndAnnouncedToTheRoom() throws Exception {
		MultiUserChat peerRoom = room();
		String room = peerRoom.getRoom();
		// Opening the room's chat makes the app join it; waiting for two occupants ensures PEER's
		// room messages reach the app.
		chat(room);
		TestSupport.waitFor(() -> peerRoom.getOccupantsCount() == 2);
		Call peerCall = peer.getCallClient().callConference(room);
		// PEER is already in the conference when it announces the call; the notice has no body.
		tellRoom(peerRoom, "ConferenceCalling", null);
		AudioCallScreenActivity screen = open(AudioCallScreenActivity.class,
				TestSupport.waitFor(() -> shadowOf(app).getNextStartedActivity()));
		idle(Sinch.REACH_MS);
		GridView grid = screen.findViewById(R.id.gridview);
		assertEquals(View.GONE, screen.findViewById(R.id.waitingText).getVisibility());
		assertEquals(PEER, member(grid, 0));
		// Answering tells the room the app's user joined: the body lists the app's user first,
		// then PEER.
		screen.findViewById(R.id.call_button).performClick();
		Message joined = said(peerRoom);
		assertEquals("GroupCallJoined///" + ME_JID + "," + PEER_JID,
				new String(java.util.Base64.getDecoder().decode(joined.getBody()), "UTF-8"));
		assertEquals("ConferenceJoined", JivePropertiesManager.getProperty(joined, "ConferenceJoined"));
		idle(Sinch.REACH_MS);
		assertEquals(CallState.ESTABLISHED, peerCall.getState());
		assertEquals("OnGoing call", callNotification());

		screen.findViewById(R.id.end_call_button).performClick();
		idle(0);
		// Ending the call sends ConferenceDeclined to the room, empties the shared member list,
		// and logs a recent under the room's JID.
		Message declined = said(peerRoom);
		assertEquals("ConferenceDeclined", JivePropertiesManager.getProperty(declined, "ConferenceDeclined"));
		assertTrue(screen.isFinishing());
		assertTrue(ConstantsData.groumMemnerList.isEmpty());
		RecentModel recent = last(new RecentDataSource(app).getAllRecent());
		assertEquals(room, recent.getJid());
		assertEquals("HUNG_UP", recent.getMsg());
	}

	@Test
	public void unansweredCallTimesOutAndTellsTheCallee() throws Exception {
		// With PEER's client stopped, nobody answers, so only the timeout can end the call.
		peer.terminate();
		peerXmpp = TestSupport.peer(PEER);
		// The collector listens before the call so PEER's missed-call chat message is not lost.
		PacketCollector chats = peerXmpp.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		TestSupport.signIn(ME);
		open(ForwardCallActivity.class, fromChat(R.id.chat_audio_call, PEER_JID));
		AudioCallScreenActivity screen = open(AudioCallScreenActivity.class, shadowOf(app).getNextStartedActivity());
		// Advancing by Sinch.TIMEOUT_MS ends the call: the screen finishes, TIMEOUT is logged, and
		// PEER gets a chat message whose call property is Missed.
		idle(Sinch.TIMEOUT_MS);
		assertTrue(screen.isFinishing());
		assertEquals("TIMEOUT", last(new MessageDataSource(app).getAllMessage()).getMsg());
		Message missed = (Message) chats.nextResult(5000);
		assertEquals("Missed", JivePropertiesManager.getProperty(missed, "call"));

		// The same notice from PEER to the app: a missed call in their chat and on the home.
		missed.setTo(ME_JID);
		// Clearing the sender lets the chat server stamp PEER as sender when the same notice is
		// sent back to the app.
		missed.setFrom(null);
		peerXmpp.sendPacket(missed);
		// Polls until the newest message row is the missed call, then returns that row.
		MessageModel row = TestSupport.waitFor(() -> {
			MessageModel m = last(new MessageDataSource(app).getAllMessage());
			return m.getMsg().equals("Missed call") ? m : null;
		});
		assertEquals(PEER_JID, row.getSenderId());
		assertEquals("audio_call", row.getType());
		assertEquals("Audio call", last(new RecentDataSource(app).getAllRecent()).getType());
	}

	@Test
	public void callCanceledByTheCallerIsMissed() {
		Call out = peer.getCallClient().callUser(ME + ConstantsData.sinchDomain);
		idle(Sinch.REACH_MS);
		Intent ring = shadowOf(app).getNextStartedActivity();
		AudioCallScreenActivity screen = open(AudioCallScreenActivity.class, ring);
		// The caller gives up before the app answers, so the app logs a missed call and clears the
		// notification.
		out.hangup();
		idle(0);
		assertTrue(screen.isFinishing());
		assertNull(callNotification());
		assertEquals("Missed call", last(new MessageDataSource(app).getAllMessage()).getMsg());
		// A ringing screen that opens only after the caller gave up closes at once.
		assertTrue(open(AudioCallScreenActivity.class, ring).isFinishing());
	}

	@Test
	public void callFromChatWaitsForPermissionAndSignUp() {
		// With the microphone denied, ForwardCallActivity stays open and asks for RECORD_AUDIO.
		// Clearing the started activities keeps later lookups from seeing this attempt.
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		ForwardCallActivity asking = open(ForwardCallActivity.class, fromChat(R.id.chat_video_call, PEER_JID));
		assertFalse(asking.isFinishing());
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).clearNextStartedActivities();

		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The service is rebuilt with an empty call ID, so the next call finishes with the waiting
		// toast and starts no screen.
		service.destroy();
		Common.setSetting(app, "callIDForSinch", "");
		startService();
		assertTrue(open(ForwardCallActivity.class, fromChat(R.id.chat_audio_call, PEER_JID)).isFinishing());
		assertEquals("Please wait call is initializing", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Signed up since: the next call starts the client and goes out.
		Common.setSetting(app, "callIDForSinch", ME);
		// With the call ID back, the next call from the chat reaches the audio call screen.
		open(ForwardCallActivity.class, fromChat(R.id.chat_audio_call, PEER_JID));
		assertEquals(AudioCallScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
