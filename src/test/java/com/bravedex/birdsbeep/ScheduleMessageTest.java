/*
 * Robolectric tests of scheduling chat messages for a later time: the schedule screen sends each
 * message at once to a peer connection, stamped with its due time, and records it in the schedule
 * table, its list and an alarm. Each test starts from a reset, signed-in state with a peer, a
 * packet collector on that peer and two stored contacts. Other tests edit or withdraw a schedule,
 * attach a video or picture, and check how the receiving side handles stamped and withdrawn
 * messages and invalid input.
 */
package com.bravedex.birdsbeep;

import static com.bravedex.birdsbeep.TestSupport.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.ScheduleDataSource;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.UploadService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** A message scheduled for later goes out stamped with its time; its alarm reports it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMessageTest {
	/**
	 * Both numbers come from the same helper call; the tests address Grace through GRACE and this
	 * user through meNumber.
	 */
	private final String meNumber = TestSupport.number("15557"), graceNumber = TestSupport.number("15557");
	private final String GRACE = TestSupport.jid(graceNumber), ALAN = TestSupport.jid(TestSupport.number("15557"));
	private final Context context = RuntimeEnvironment.getApplication();
	private XMPPConnection grace;
	private PacketCollector inbox;
	/**
	 * The target time every test schedules for, set in setUp and moved by some tests before they
	 * schedule.
	 */
	private final Calendar when = Calendar.getInstance();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.signIn(meNumber);
		grace = TestSupport.peer(graceNumber);
		// The collector is made before anything is sent, so next(inbox, …) returns Grace's chat
		// messages in arrival order.
		inbox = grace.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		UsersDataSource users = new UsersDataSource(context);
		users.createUser(GRACE, "Grace", "", "", "0", "0");
		users.createUser(ALAN, "Alan", "", "", "0", "0");
		// Tomorrow at 09:15:00; the lenient Calendar rolls an overflowing day into the next month,
		// e.g. the 31st plus one becomes the 1st.
		when.set(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH) + 1, 9, 15, 0);
		// Milliseconds are zeroed because the stamps compared against when carry whole seconds
		// only, as the format in scheduledFor shows.
		when.set(Calendar.MILLISECOND, 0);
	}

	@After
	public void tearDown() throws Exception {
		grace.disconnect();
	}

	/**
	 * Runs the full create-start-resume cycle, with the recipient passed as the "jId" extra; null
	 * leaves no recipient chosen.
	 */
	private ScheduleMessageActivity open(String jid) {
		return Robolectric.buildActivity(ScheduleMessageActivity.class,
				new Intent(context, ScheduleMessageActivity.class).putExtra("jId", jid)).setup().get();
	}

	/**
	 * Text and time must be set before the Schedule click, since the click validates both.
	 */
	private void schedule(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.ed_editText)).setText(text);
		TestSupport.pick(screen.findViewById(R.id.selectDate), screen.findViewById(R.id.selectTime), when);
		TestSupport.click(screen, "Schedule");
	}

	/** The schedule list, its first row long-pressed and the option (0 Edit, 1 Delete) chosen. */
	private DisplayScheduleMessages chooseOption(int option) {
		// populateItems lays out the rows, so getChildAt(0) exists before the long-press.
		DisplayScheduleMessages shown = Robolectric.buildActivity(DisplayScheduleMessages.class).setup().get();
		ListView scheduled = (ListView) shown.findViewById(R.id.scheduleList);
		shadowOf(scheduled).populateItems();
		// The long-press opens a dialog; clicking its list at the given position picks Edit or
		// Delete.
		scheduled.getOnItemLongClickListener().onItemLongClick(scheduled, scheduled.getChildAt(0), 0, 0);
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, option, 0);
		return shown;
	}

	@Test
	public void scheduledMessageGoesStampedAndItsAlarmReportsIt() throws Exception {
		ScheduleMessageActivity screen = open(GRACE);
		schedule(screen, "Happy birthday!");

		// The message reaches Grace immediately, not at its time; the delay stamp carries when.
		Message got = next(inbox, (Message m) -> true);
		// Bodies go encrypted, so the expected text passes through the same encryption.
		assertEquals(Common.EncryptText("Happy birthday!"), got.getBody());
		DelayInformation delay = (DelayInformation) got.getExtension("delay", "urn:xmpp:delay");
		assertEquals(when.getTimeInMillis(), delay.getStamp().getTime());
		// The schedule table is keyed by packet id and stores the receiver.
		assertEquals(GRACE, new ScheduleDataSource(context).getTimeStampById(got.getPacketID()).get(0).getReciverId());

		// After scheduling, the screen starts the schedule list, built here from that started
		// intent.
		DisplayScheduleMessages shown = Robolectric.buildActivity(DisplayScheduleMessages.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView scheduled = (ListView) shown.findViewById(R.id.scheduleList);
		shadowOf(scheduled).populateItems();
		assertTrue(TestSupport.withText(scheduled, "Happy birthday!") != null);

		// When the time comes the alarm tells the user the message went.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(when.getTimeInMillis(), alarm.getTriggerAtMs());
		// Fires the pending intent directly rather than advancing the clock; idle then runs the
		// queued work that posts the notification.
		alarm.operation.send();
		TestSupport.idle();
		Notification sent = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("Sent", shadowOf(sent).getContentText());
	}

	@Test
	public void twoMessagesScheduledForOneTimeBothShow() throws Exception {
		// Two separate screens schedule for the same time; both rows must show, so equal times do
		// not overwrite each other.
		schedule(open(GRACE), "Happy birthday!");
		schedule(open(GRACE), "Cake at nine");
		DisplayScheduleMessages shown = Robolectric.buildActivity(DisplayScheduleMessages.class).setup().get();
		ListView scheduled = (ListView) shown.findViewById(R.id.scheduleList);
		shadowOf(scheduled).populateItems();
		assertTrue(TestSupport.withText(scheduled, "Happy birthday!") != null);
		assertTrue(TestSupport.withText(scheduled, "Cake at nine") != null);
	}

	@Test
	public void editedScheduleIsWithdrawnAndSentAnew() throws Exception {
		schedule(open(GRACE), "See you at 9");
		String oldId = next(inbox, (Message m) -> true).getPacketID();
		// Option 0 (Edit) starts a schedule screen refilled with the old text.
		DisplayScheduleMessages shown = chooseOption(0);

		ScheduleMessageActivity edit = Robolectric.buildActivity(ScheduleMessageActivity.class,
				shadowOf(shown).getNextStartedActivity()).setup().get();
		EditText text = (EditText) edit.findViewById(R.id.ed_editText);
		assertEquals("See you at 9", text.getText().toString());
		((CheckBox) edit.findViewById(R.id.chk_select_all)).setChecked(true);
		when.set(Calendar.HOUR_OF_DAY, 10);
		schedule(edit, "See you at 10");

		// The edit first sends a withdrawal whose "delete" property names the old packet id, then
		// the new message.
		Message withdrawn = next(inbox, (Message m) -> true);
		assertEquals(oldId, JivePropertiesManager.getProperty(withdrawn, "delete"));
		Message anew = next(inbox, (Message m) -> true);
		assertEquals(Common.EncryptText("See you at 10"), anew.getBody());
		ScheduleDataSource table = new ScheduleDataSource(context);
		assertEquals(0, table.getTimeStampById(oldId).size());
		// Receivers are stored as one comma-joined string, here GRACE then ALAN.
		assertEquals(GRACE + "," + ALAN, table.getTimeStampById(anew.getPacketID()).get(0).getReciverId());
	}

	/** Grace's message to this user, stamped with the time it is scheduled for. */
	private Message scheduledFor(Date time) {
		// The literal 'Z' is only correct because the zone is set to UTC next; e.g. 09:15 local at
		// UTC+2 formats as 07:15:00Z.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		Message scheduled = new Message(TestSupport.jid(meNumber), Message.Type.chat);
		scheduled.setBody(Common.EncryptText("Happy birthday!"));
		// The stamp is built with the app's own Delay extension, from GRACE, so receiving goes
		// through the same parsing as real scheduled messages.
		scheduled.addExtension(new ScheduleMessageActivity.Delay("urn:xmpp:delay", GRACE, utc.format(time)));
		return scheduled;
	}

	@Test
	public void aScheduledMessageShowsInTheChatFromItsTime() throws Exception {
		// Starts the service's packet listener so incoming messages are stored.
		MyService.listen();
		Message scheduled = scheduledFor(when.getTime());
		Message now = new Message(TestSupport.jid(meNumber), Message.Type.chat);
		now.setBody(Common.EncryptText("Hi"));
		grace.sendPacket(scheduled);
		// The immediate message is sent second, so waiting for it to be stored gives the scheduled
		// one time to be handled first.
		grace.sendPacket(now);
		MessageDataSource messages = new MessageDataSource(context);
		TestSupport.waitFor(() -> messages.checkMsgId(now.getPacketID()) == 1);
		// The stored time_stamp is the due time in milliseconds as a string, not the arrival time.
		assertEquals("" + when.getTimeInMillis(), messages.getValue("time_stamp", scheduled.getPacketID()));
		Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("jid", GRACE)).setup();
		// The chat lists only "Hi"; the scheduled message, due tomorrow, stays hidden until its
		// time.
		assertEquals(1, ChatActivity.msgList.size());
		assertEquals("Hi", ChatActivity.msgList.get(0).get("msg"));
	}

	@Test
	public void aYouTubeVideoIsScheduledFromTheScheduleScreen() throws Exception {
		ScheduleMessageActivity screen = open(GRACE);
		TestSupport.pick(screen.findViewById(R.id.selectDate), screen.findViewById(R.id.selectTime), when);
		TestSupport.click(screen, R.string.YouTubeSearch);
		// The search screen is started for a result, and its result later brings the schedule
		// screen on to the list.
		ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
		YouTubeSearch videos = Robolectric.buildActivity(YouTubeSearch.class, search.intent).setup().get();
		ListView results = (ListView) videos.findViewById(R.id.youtube_items);
		TestSupport.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
		// Sharing the first result sends the video at once, stamped with the chosen time, as a
		// "youtube" property.
		results.getAdapter().getView(0, null, results).findViewById(R.id.share_button).performClick();

		Message got = next(inbox, (Message m) -> true);
		assertEquals("https://www.youtube.com/watch?v=gtr1LessonA1", JivePropertiesManager.getProperty(got, "youtube"));
		DelayInformation delay = (DelayInformation) got.getExtension("delay", "urn:xmpp:delay");
		assertEquals(when.getTimeInMillis(), delay.getStamp().getTime());
		// Passes the search screen's result back so the schedule screen moves on to the list.
		shadowOf(screen).receiveResult(search.intent, shadowOf(videos).getResultCode(), shadowOf(videos).getResultIntent());
		DisplayScheduleMessages shown = Robolectric.buildActivity(DisplayScheduleMessages.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView scheduled = (ListView) shown.findViewById(R.id.scheduleList);
		shadowOf(scheduled).populateItems();
		assertTrue(TestSupport.withText(scheduled, "Guitar lesson for beginners") != null);
	}

	@Test
	public void aPictureIsScheduledFromTheScheduleScreen() throws Exception {
		ScheduleMessageActivity screen = open(GRACE);
		TestSupport.pick(screen.findViewById(R.id.selectDate), screen.findViewById(R.id.selectTime), when);
		TestSupport.click(screen, R.string.picture);
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("image/*", picker.getType());
		// A 40×30 blue PNG used as the picked file.
		File picture = MediaTestBase.picture("beach.png", 40, 30, Color.BLUE);
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		DisplayScheduleMessages shown = Robolectric.buildActivity(DisplayScheduleMessages.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView scheduled = (ListView) shown.findViewById(R.id.scheduleList);
		shadowOf(scheduled).populateItems();
		// The progress wheel shows while the upload is pending.
		View wheel = scheduled.getChildAt(0).findViewById(R.id.progressBarTwo);
		assertEquals(View.VISIBLE, wheel.getVisibility());
		// Runs the upload service with the intent the screen started; the message goes out only
		// after the upload.
		TestSupport.run(UploadService.class, TestSupport.nextService(UploadService.class));

		Message got = next(inbox, (Message m) -> true);
		String name = (String) JivePropertiesManager.getProperty(got, "image");
		// The uploaded file is named after the packet id with the picture's extension.
		assertEquals(got.getPacketID() + ".png", name);
		DelayInformation delay = (DelayInformation) got.getExtension("delay", "urn:xmpp:delay");
		assertEquals(when.getTimeInMillis(), delay.getStamp().getTime());
		// The stored upload must match the picked file byte for byte.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), TestSupport.fetch(ConstantsData.fileupload_storage + name));
		TestSupport.idle();
		assertEquals(View.GONE, wheel.getVisibility());
		// Status "1" marks the schedule row once the upload and send are done.
		assertEquals("1", new ScheduleDataSource(context).getTimeStampById(got.getPacketID()).get(0).getStatus());
	}

	@Test
	public void aScheduleIsKeptWhileItsWithdrawalCannotGo() throws Exception {
		schedule(open(GRACE), "See you at 9");
		String id = next(inbox, (Message m) -> true).getPacketID();
		// With the app's connection down, the withdrawal cannot be sent.
		MyService.connection.disconnect();
		// Option 1 (Delete) must then toast and keep the row instead of deleting it.
		chooseOption(1);
		assertEquals(context.getString(R.string.server_not_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(1, new ScheduleDataSource(context).getTimeStampById(id).size());
	}

	@Test
	public void aWithdrawnScheduledMessageLeavesTheHome() throws Exception {
		MyService.listen();
		// its time has come
		Message scheduled = scheduledFor(new Date(System.currentTimeMillis() - 60000));
		grace.sendPacket(scheduled);
		ListView chats = (ListView) Robolectric.buildActivity(ContactListActivity.class).setup().get().findViewById(R.id.recentList);
		TestSupport.waitFor(() -> chats.getAdapter().getCount() == 1);

		Message withdrawn = new Message(TestSupport.jid(meNumber), Message.Type.chat);
		// A withdrawal has an empty body and names the withdrawn packet id in its "delete"
		// property.
		withdrawn.setBody("");
		JivePropertiesManager.addProperty(withdrawn, "delete", scheduled.getPacketID());
		grace.sendPacket(withdrawn);
		// The home list must drop the chat once its only message is withdrawn.
		TestSupport.waitFor(() -> chats.getAdapter().getCount() == 0);
	}

	@Test
	public void schedulingNeedsATimeTextContactAndFuture() throws Exception {
		// No recipient is passed, so the contact check fails until select-all is ticked.
		ScheduleMessageActivity screen = open(null);
		TestSupport.click(screen, "Schedule");
		// Checks run in order: time, text, contact, future; each toast reflects the first failing
		// check.
		assertEquals("Please set Date and Time", ShadowToast.getTextOfLatestToast());
		// A single space counts as no message; this call also sets the time for the later steps.
		schedule(screen, " ");
		assertEquals("Please provide message", ShadowToast.getTextOfLatestToast());
		schedule(screen, "Hello");
		assertEquals("Please select at least one contact", ShadowToast.getTextOfLatestToast());
		((CheckBox) screen.findViewById(R.id.chk_select_all)).setChecked(true);
		// Tomorrow minus two days is yesterday, which fails the future check.
		when.add(Calendar.DAY_OF_MONTH, -2);
		schedule(screen, "Hello");
		assertEquals("Please set a time in the future", ShadowToast.getTextOfLatestToast());
		// None of the rejected attempts may leave a row in the schedule table.
		assertEquals(0, new ScheduleDataSource(context).getAllMessage().size());
	}
}
