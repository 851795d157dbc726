/*
 * Checks three background pieces without the backend: TaskService when the app's task is removed,
 * TrayCleanerReceiver's reset of a pending sign-up, and TensService's delayed delete of a message.
 * Each test builds its component with Robolectric or calls onReceive directly, then reads
 * notifications, settings, static fields or the messages table.
 */
package com.bravedex.birdsbeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.TaskService;
import com.bravedex.birdsbeep.util.TensService;
import com.bravedex.birdsbeep.util.TrayCleanerReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The sign-up's background parts: TaskService, TrayCleanerReceiver, TensService. */
@RunWith(RobolectricTestRunner.class)
public class SignUpBackgroundTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// pd is static and outlives each test, so it is cleared and the receiver's check starts
		// with no dialog.
		SignUp1Activity.pd = null;
	}

	@Test
	public void appSwipedAwayDropsTheCallNotification() {
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(101, new android.app.Notification());
		ConstantsData.isNotification = true;
		// onTaskRemoved is called by hand on a freshly created service, as the system would call
		// it when the task is swiped away.
		Robolectric.buildService(TaskService.class).create().get().onTaskRemoved(new Intent());
		assertFalse(ConstantsData.isNotification);
		assertNull(shadowOf(notifications).getNotification(101));
	}

	@Test
	public void trayCleanerClearsSettingsOnlyWhileSignUpWaits() {
		Common.setSetting(context, "ccmobileNumber", "15553000002");
		new TrayCleanerReceiver().onReceive(context, new Intent());
		// No progress dialog is showing, so the receiver leaves the number in place.
		assertEquals("15553000002", Common.getSetting(context, "ccmobileNumber", ""));

		SignUp1Activity.pd = new ProgressDialog(Robolectric.buildActivity(TourActivity.class).setup().get());
		SignUp1Activity.pd.show();
		new TrayCleanerReceiver().onReceive(context, new Intent());
		// With SignUp1Activity's dialog showing, the receiver clears the stored number and drops
		// the dialog.
		assertEquals("", Common.getSetting(context, "ccmobileNumber", ""));
		assertNull(SignUp1Activity.pd);
	}

	@Test
	public void tensMessageIsDeletedTenSecondsLater() throws Exception {
		MessageDataSource messages = new MessageDataSource(context);
		// The message's id "tens1" is what the service receives below as its jid extra.
		messages.createMessage("15553000003@localhost", "15553000004@localhost", "aGk=", "tens1", "1",
				"0", "text", "", "", "", "", "0", "", "", "");
		// A one-element array lets the anonymous receiver pass the broadcast's result out.
		final String[] result = new String[1];
		// Registered before the service starts so that its broadcast is caught.
		context.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				result[0] = intent.getStringExtra("result");
			}
		}, new android.content.IntentFilter(TensService.BROADCAST_ACTION));
		Robolectric.buildService(TensService.class, new Intent().putExtra("jid", "tens1").putExtra("file_name", "x.jpg"))
				.create().startCommand(0, 1);
		// Waits until the service has posted its delayed task on the main looper.
		TestSupport.waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		// Nine seconds in, the message is still stored; after two more, eleven in all, it is gone
		// and the broadcast says done.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(1, messages.checkMsgId("tens1"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, messages.checkMsgId("tens1"));
		assertEquals("done", result[0]);
	}
}
