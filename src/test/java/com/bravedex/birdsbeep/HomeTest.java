package com.bravedex.birdsbeep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedex.birdsbeep.setting.ChangeStatusActivity;
import com.bravedex.birdsbeep.setting.ImportContactActivity;
import com.bravedex.birdsbeep.setting.InvitationParenActivity;
import com.bravedex.birdsbeep.setting.JuniorsActivity;
import com.bravedex.birdsbeep.setting.ManageBackUp;
import com.bravedex.birdsbeep.setting.ManageBeep;
import com.bravedex.birdsbeep.setting.ManageImportContact;
import com.bravedex.birdsbeep.setting.ManageStatus;
import com.bravedex.birdsbeep.setting.Manage_Auto_Backup;
import com.bravedex.birdsbeep.setting.MediaAutoDownloadActivity;
import com.bravedex.birdsbeep.setting.MessageSettingActivity;
import com.bravedex.birdsbeep.setting.ProfileSettingActivity;
import com.bravedex.birdsbeep.util.BadgeView;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.TaskService;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Job 4: the home lists a chat that arrives, with its unread count, and notifies of it; its tabs and settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	final String A = TestSupport.number("15554"), B = TestSupport.number("15554");

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** The text of the badge that BadgeView put beside the view with this id inside root. */
	static String badge(View root, int id) {
		ViewGroup frame = (ViewGroup) root.findViewById(id).getParent();
		BadgeView badge = (BadgeView) frame.getChildAt(1);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	@Test
	public void anArrivingChatIsListedWithItsUnreadCount() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestSupport.signIn(A);
		XMPPConnection peer = TestSupport.peer(B);
		final ContactListActivity home = Robolectric.buildActivity(ContactListActivity.class).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.recentList);
		Message hello = new Message(TestSupport.jid(A), Message.Type.chat);
		hello.setBody(Common.EncryptText("Hello A"));
		peer.sendPacket(hello);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1;
			}
		});
		View row = list.getChildAt(0);
		assertEquals("+" + B, ((TextView) row.findViewById(R.id.userName)).getText().toString());
		assertEquals(MyService.DecryptText(Common.EncryptText("Hello A")),
				((TextView) row.findViewById(R.id.statusText)).getText().toString());
		assertEquals("1", badge(row, R.id.badgeText));
		assertEquals("1", badge((View) home.findViewById(R.id.chatBtn).getParent(), R.id.badgeText));

		// the app leaves the screen: the unread messages stay in a notification, new messages being notified
		Robolectric.buildActivity(NotificationActivity.class).setup().get().findViewById(R.id.cb_notification).performClick();
		Robolectric.buildService(TaskService.class).create().get().onTaskRemoved(new Intent());
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("1 unread messages", shadowOf(manager.getActiveNotifications()[0].getNotification()).getContentText());

		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(TestSupport.jid(B), next.getStringExtra("jid"));
		peer.disconnect();
	}

	/**
	 * The four home screens share the tabs and the settings drawer; the drawer and the settings
	 * hub (its first row) lead to the first screen of every settings job.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void theTabsAndTheSettingsReachEveryJob() {
		Class<?>[] homes = { ContactListActivity.class, SearchContactAcitvity.class, GroupListActivity.class,
				AdvertiseActivity.class };
		int[] tabs = { R.id.chatBtn, R.id.contactBtn, R.id.groupBtn, R.id.promotionBtn };
		Class<?>[] drawer = { ProfileSettingActivity.class, AlbumGridActivity.class, ManageStatus.class,
				JuniorsActivity.class, InvitationParenActivity.class, ManageBackUp.class, Manage_Auto_Backup.class,
				ImportContactActivity.class, ManageImportContact.class, DisplayScheduleMessages.class };
		for (Class<?> home : homes) {
			ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) home).setup();
			Activity screen = controller.get();
			shadowOf(screen).clearNextStartedActivities(); // the contacts screen asks for a permission
			for (int i = 0; i < tabs.length; i++) {
				screen.findViewById(tabs[i]).performClick();
				Intent next = shadowOf(screen).getNextStartedActivity();
				assertEquals(homes[i] == home ? null : homes[i].getName(), next == null ? null : next.getComponent().getClassName());
			}
			ListView settings = (ListView) screen.findViewById(R.id.settingList);
			for (int i = 0; i < drawer.length; i++) {
				settings.performItemClick(null, i, i);
				assertEquals(drawer[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			}
			controller.destroy();
		}

		Common.setSetting(RuntimeEnvironment.getApplication(), "planType", "1");
		ProfileSettingActivity hub = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
		int[] rows = { R.id.rel_manageProfile, R.id.rel_mStatus, R.id.rel_nototification, R.id.rel_beep,
				R.id.rel_chatSetting, R.id.rel_chatPass, R.id.rel_auto_download };
		Class<?>[] jobs = { ProfileActivity.class, ChangeStatusActivity.class, NotificationActivity.class,
				ManageBeep.class, MessageSettingActivity.class, ManagePass.class, MediaAutoDownloadActivity.class };
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			assertEquals(jobs[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
