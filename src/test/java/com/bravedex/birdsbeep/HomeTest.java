/*
 * Robolectric test of the home screen as a one-to-one message from peer B reaches the signed-in
 * user A over the XMPP server. It checks the new recent-chat row, its unread badge and the chat
 * button's badge. It then checks the unread notification posted when the task is removed, and that
 * tapping the row opens ChatActivity for B. The badge helper is also used by LaunchTest.
 */
package com.bravedex.birdsbeep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.concurrent.Callable;

/** The home lists a chat that arrives, with its unread count, and notifies of it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Instance fields, so a fresh pair of numbers is drawn for each test.
	 */
	final String A = TestSupport.number("15554"), B = TestSupport.number("15554");

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** The text of the badge that BadgeView put beside the view with this id inside root. */
	static String badge(View root, int id) {
		// BadgeView's badge is read as the second child of the target view's parent; the parent
		// must be a ViewGroup whose child 1 is that badge, or the casts throw.
		ViewGroup frame = (ViewGroup) root.findViewById(id).getParent();
		BadgeView badge = (BadgeView) frame.getChildAt(1);
		// A hidden badge yields "", so a count of zero compares as empty rather than "0".
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	@Test
	public void anArrivingChatIsListedWithItsUnreadCount() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestSupport.signIn(A);
		XMPPConnection peer = TestSupport.peer(B);
		final ContactListActivity home = Robolectric.buildActivity(ContactListActivity.class).setup().get();
		final ListView list = (ListView) home.findViewById(R.id.recentList);
		// Addressed to A's bare jid as a plain chat, with the body encrypted as the app expects to
		// receive it.
		Message hello = new Message(TestSupport.jid(A), Message.Type.chat);
		hello.setBody(Common.EncryptText("Hello A"));
		peer.sendPacket(hello);
		// The message arrives on another thread, so the test polls until the list shows its single
		// row.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1;
			}
		});
		View row = list.getChildAt(0);
		assertEquals("+" + B, ((TextView) row.findViewById(R.id.userName)).getText().toString());
		// The row shows the decrypted text, so the expected value is the encrypted body passed
		// back through MyService.DecryptText.
		assertEquals(MyService.DecryptText(Common.EncryptText("Hello A")),
				((TextView) row.findViewById(R.id.statusText)).getText().toString());
		assertEquals("1", badge(row, R.id.badgeText));
		// The chat button's badge is looked up from the chat button's parent, one level above the
		// view badge searches.
		assertEquals("1", badge((View) home.findViewById(R.id.chatBtn).getParent(), R.id.badgeText));

		// the app leaves the screen: the unread messages stay in a notification, new messages being notified
		Robolectric.buildActivity(NotificationActivity.class).setup().get().findViewById(R.id.cb_notification).performClick();
		// onTaskRemoved is what Android calls when the user swipes the app away; the notification
		// switch was clicked just before.
		Robolectric.buildService(TaskService.class).create().get().onTaskRemoved(new Intent());
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the first active notification is read, here the unread summary with its count of
		// one.
		assertEquals("1 unread messages", shadowOf(manager.getActiveNotifications()[0].getNotification()).getContentText());

		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		// The started chat is for B's bare jid.
		assertEquals(TestSupport.jid(B), next.getStringExtra("jid"));
		peer.disconnect();
	}
}
