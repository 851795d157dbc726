/*
 * Robolectric tests of the notification and chat settings screens, checked through the stored
 * settings Common.getSetting reads, the data source of each MediaPlayer, and the notice
 * TaskService.onTaskRemoved posts. setUp gives every MediaPlayer 300 ms media info and records
 * each new player's shadow, so the last one in played is the latest tone. Tones are compared as
 * android.resource URIs of raw resources looked up by name. The unread-notice test gets one
 * message stored, then changes mute, tone, vibrate, beep and the preview switch in turn, posting
 * the notice again after each change.
 */
package com.bravedex.birdsbeep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.bravedex.birdsbeep.TestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.setting.FullWallpaperActivity;
import com.bravedex.birdsbeep.setting.GroupMsgNotificationActivity;
import com.bravedex.birdsbeep.setting.MessageNotificationActivity;
import com.bravedex.birdsbeep.setting.MessageSettingActivity;
import com.bravedex.birdsbeep.setting.NotificationOptionActivity;
import com.bravedex.birdsbeep.setting.ProfileSettingActivity;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.TaskService;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Notification tones and beeps, the switches, muting, and the chat settings. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance per test, so the list starts empty each time.
	 */
	private final List<ShadowMediaPlayer> played = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// MediaInfo(300, 0) is a 300 ms duration with no preparation delay, given for every data
		// source so any tone can be set on a player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
	}

	private String toneUri(String name) {
		return "android.resource://" + context.getPackageName() + "/"
				+ context.getResources().getIdentifier(name, "raw", context.getPackageName());
	}

	private DataSource tone(String name) {
		return DataSource.toDataSource(toneUri(name));
	}

	@Test
	public void messageToneAndBeepAreChosenAndPlayed() throws Exception {
		MessageNotificationActivity screen = Robolectric.buildActivity(MessageNotificationActivity.class).setup().get();
		screen.findViewById(R.id.rel_messageToneNotification).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		NotificationOptionActivity tones = Robolectric.buildActivity(NotificationOptionActivity.class, pick).setup().get();
		ListView list = (ListView) tones.findViewById(R.id.lv_toneList);
		// populateItems lays the rows out so getChildAt returns a real row view.
		shadowOf(list).populateItems();
		// Row 5 is the tone named birdiebirdie, which the click plays at once.
		list.performItemClick(list.getChildAt(5), 5, 0);
		assertEquals(tone("birdiebirdie"), played.get(played.size() - 1).getDataSource());
		TestSupport.click(tones, "Done");
		assertEquals("birdiebirdie", Common.getSetting(context, "finalData", ""));
		assertEquals("Birdie Birdie Tone has been saved successfully", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.rel_messageNotificationBeep).performClick();
		// The beep dialog's second option is the double beep; choosing it plays the saved tone
		// again.
		ShadowDialog.getLatestDialog().findViewById(R.id.second).performClick();
		assertEquals("Double beep", ((TextView) screen.findViewById(R.id.tv_beepType)).getText().toString());
		assertEquals("Double beep", Common.getSetting(context, "beep_type", ""));
		assertEquals(tone("birdiebirdie"), played.get(played.size() - 1).getDataSource());

		GroupMsgNotificationActivity group = Robolectric.buildActivity(GroupMsgNotificationActivity.class).setup().get();
		group.findViewById(R.id.btn_beepsoundToggle).performClick();
		// One click of the group beep toggle stores "1".
		assertEquals("1", Common.getSetting(context, "group_beepsound", ""));
		group.findViewById(R.id.rel_messageToneNotification).performClick();
		// The group screen opens the same tone picker with ChatType set to Group.
		assertEquals("Group", shadowOf(group).getNextStartedActivity().getStringExtra("ChatType"));
	}

	@Test
	public void notificationsSwitchTogetherAndMuteUntilATime() throws Exception {
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		screen.findViewById(R.id.cb_notification).performClick();
		// The master switch also sets the group notification setting to "1" and shows the preview
		// row.
		assertEquals("1", Common.getSetting(context, "iv_grpnotification", ""));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_Preview).getVisibility());
		screen.findViewById(R.id.cb_newmsg).performClick();
		// Turning off new-message notices stores "0" for the preview and hides its row.
		assertEquals("0", Common.getSetting(context, "cb_showpreview", ""));
		assertEquals(View.GONE, screen.findViewById(R.id.rel_Preview).getVisibility());
		screen.findViewById(R.id.rlothers).performClick();

		NotificationMute mute = Robolectric.buildActivity(NotificationMute.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		mute.findViewById(R.id.rel_twohr).performClick();
		// Two hours are stored as 7200 seconds.
		assertEquals("7200", Common.getSetting(context, "mutesharedpre", ""));
		long until = Long.parseLong(Common.getSetting(context, "muteTimeOut", ""));
		// The end time is now plus 7,200,000 ms, allowed a minute's slack for the time the clicks
		// took.
		assertTrue(Math.abs(until - System.currentTimeMillis() - 7200000L) < 60000);

		mute.findViewById(R.id.rel_fortime).performClick();
		mute.findViewById(R.id.tv_save).performClick();
		// Saving a custom mute with no date or time set is refused with this toast.
		assertEquals("Please set Date and Time", ShadowToast.getTextOfLatestToast());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		day.set(Calendar.HOUR_OF_DAY, 22);
		day.set(Calendar.MINUTE, 30);
		TestSupport.pick(mute.findViewById(R.id.selectDate), mute.findViewById(R.id.selectTime), day);
		// Tomorrow at 22:30 is shown in 12-hour form.
		assertEquals("10:30 PM", ((TextView) mute.findViewById(R.id.selectTime)).getText().toString());
		mute.findViewById(R.id.tv_save).performClick();
		// The saved end time has seconds and milliseconds cleared, so the expected value is
		// cleared the same way.
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		assertEquals("" + day.getTimeInMillis(), Common.getSetting(context, "muteTimeOut", ""));
		// The custom-time choice is stored as "4".
		assertEquals("4", Common.getSetting(context, "mutesharedpre", ""));

		// A mute that has run out shows as off.
		Common.setSetting(context, "muteTimeOut", "" + (System.currentTimeMillis() - 1000));
		// The mute ended a second ago, so opening the screen resets the stored choice to "0" and
		// marks iv_mute as checked.
		NotificationMute again = Robolectric.buildActivity(NotificationMute.class).setup().get();
		assertEquals("0", Common.getSetting(context, "mutesharedpre", ""));
		assertEquals(R.drawable.checked, shadowOf(((ImageView) again.findViewById(R.id.iv_mute)).getDrawable()).getCreatedFromResId());
	}

	/** The unread notice (posted here as the app is swiped away), or null. */
	private Notification unreadNotice() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first means a notice found afterwards was posted by this call alone;
		// getNotification gives null when none has that id.
		manager.cancelAll();
		Robolectric.buildService(TaskService.class).create().get().onTaskRemoved(new Intent());
		return shadowOf(manager).getNotification(ContactListActivity.UNREAD_NOTIFICATION);
	}

	@Test
	public void theUnreadNoticeFollowsTheSettings() throws Exception {
		String me = TestSupport.number("15556");
		TestSupport.signIn(me);
		XMPPConnection peer = TestSupport.peer(TestSupport.number("15556"));
		Message hello = new Message(TestSupport.jid(me), Message.Type.chat);
		hello.setBody(Common.EncryptText("hello"));
		peer.sendPacket(hello);
		// Polls until the message is stored exactly once on A's device.
		TestSupport.waitFor(() -> new MessageDataSource(context).checkMsgId(hello.getPacketID()) == 1);
		peer.disconnect();

		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		screen.findViewById(R.id.cb_notification).performClick();
		screen.findViewById(R.id.rlothers).performClick();
		NotificationMute mute = Robolectric.buildActivity(NotificationMute.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		mute.findViewById(R.id.rel_onehr).performClick();
		// During a one-hour mute no notice is posted.
		assertNull(unreadNotice());
		// The notices below are posted, so choosing rel_mute ends the mute.
		mute.findViewById(R.id.rel_mute).performClick();

		MessageNotificationActivity beeps = Robolectric.buildActivity(MessageNotificationActivity.class).setup().get();
		beeps.findViewById(R.id.rel_messageToneNotification).performClick();
		NotificationOptionActivity tones = Robolectric.buildActivity(NotificationOptionActivity.class,
				shadowOf(beeps).getNextStartedActivity()).setup().get();
		ListView list = (ListView) tones.findViewById(R.id.lv_toneList);
		shadowOf(list).populateItems();
		// Row 5 is birdiebirdie, saved as the message tone.
		list.performItemClick(list.getChildAt(5), 5, 0);
		TestSupport.click(tones, "Done");
		beeps.findViewById(R.id.btn_bibrateToggle).performClick();
		beeps.findViewById(R.id.rel_messageNotificationBeep).performClick();
		// The beep dialog's third option is the one that makes the notice insistent.
		ShadowDialog.getLatestDialog().findViewById(R.id.third).performClick();
		Notification notice = unreadNotice();
		assertEquals(Uri.parse(toneUri("birdiebirdie")), notice.sound);
		// With vibration on, the pattern is no delay and then 300 ms of vibration.
		assertArrayEquals(new long[] { 0, 300 }, notice.vibrate);
		// FLAG_INSISTENT makes Android repeat the sound until the notice is cancelled or opened.
		assertEquals(Notification.FLAG_INSISTENT, notice.flags & Notification.FLAG_INSISTENT);
		beeps.findViewById(R.id.btn_bibrateToggle).performClick();
		// With vibration toggled off again, the notice carries no vibrate pattern.
		assertNull(unreadNotice().vibrate);

		screen.findViewById(R.id.cb_newmsg).performClick();
		// With new-message notices off, nothing is posted at all.
		assertNull(unreadNotice());
	}

	@Test
	public void chatFontAndWallpaperAreSet() throws Exception {
		TestSupport.paidSignUp();
		ProfileSettingActivity hub = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
		hub.findViewById(R.id.rel_chatSetting).performClick();
		MessageSettingActivity screen = Robolectric.buildActivity(MessageSettingActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		((Spinner) screen.findViewById(R.id.sp_font_colour)).setSelection(3);
		((Spinner) screen.findViewById(R.id.sp_font_style)).setSelection(1);
		// Spinner selection callbacks are posted to the main looper, so they run only once it
		// idles.
		idle();
		// Position 3 of the colour spinner is Green; the font size was never touched and stays "".
		assertEquals("Green", Common.getSetting(context, "chatfont_color", ""));
		assertEquals("1", Common.getSetting(context, "chatfont_style_pos", ""));
		assertEquals("", Common.getSetting(context, "chatfont_size", ""));

		((LinearLayout) screen.findViewById(R.id.wallpapers_group)).getChildAt(2).performClick();
		Intent preview = shadowOf(screen).getNextStartedActivity();
		// The third wallpaper, index 2, is passed to the preview as the string "2".
		assertEquals("2", preview.getStringExtra("wall_pos"));
		FullWallpaperActivity wallpaper = Robolectric.buildActivity(FullWallpaperActivity.class, preview).setup().get();
		wallpaper.findViewById(R.id.btnSave).performClick();
		// Saving asks for confirmation, and the positive button applies the wallpaper.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// After saving, the preview returns to the chat settings screen.
		assertEquals(MessageSettingActivity.class.getName(),
				shadowOf(wallpaper).getNextStartedActivity().getComponent().getClassName());
		ChatActivity group = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("jid", "room@conference." + ConstantsData.domain)).setup().get();
		// A room jid under the conference domain opens a group chat, whose list shows the chosen
		// third wallpaper, walthree.
		assertEquals(R.drawable.walthree, shadowOf(group.findViewById(R.id.chatList).getBackground()).getCreatedFromResId());
	}
}
