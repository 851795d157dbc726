/*
 * Robolectric tests of the launch screen, SplashActivity. launch builds it, checks the app counts
 * as foreground, runs the main looper 2 seconds ahead, and polls for the "first" setting before
 * returning the intent the splash started. On a first run it routes to WelcomeActivity and seeds
 * default settings. With a stored sign-in it routes home, sets "i" to "1", reconnects and receives
 * a friend's messages.
 */
package com.bravedex.birdsbeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.Foreground;
import com.bravedex.birdsbeep.util.MyService;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launch seeds the default settings, routes by the stored number and signs the stored user in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	private Intent launch() throws InterruptedException {
		// Returns the splash's next started intent, or null if it started none.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(Foreground.isForeground());
		// The main looper is paused under Robolectric; idleFor moves its clock 2000 ms ahead and
		// runs what the splash posted for that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Polls at most 100 times 50 ms, about 5 seconds, stopping as soon as "first" has a value.
		for (int i = 0; i < 100 && Common.getSetting(context, "first", "").isEmpty(); i++) {
			Thread.sleep(50);
		}
		return shadowOf(splash.get()).getNextStartedActivity();
	}

	@Test
	public void firstRunSeedsSettingsAndWelcomes() throws Exception {
		Intent next = launch();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("fillData", Common.getSetting(context, "smil_key", ""));
		assertEquals("Online", Common.getSetting(context, "smil_data0", ""));
		assertEquals("0", Common.getSetting(context, "i", ""));
		assertEquals("ok", Common.getSetting(context, "first", ""));
	}

	/** A signed-up user restarts the app: it goes home, signs in and gets a friend's messages. */
	@Test
	public void signedUpUserGoesHomeSignedIn() throws Exception {
		String me = TestSupport.number("15550"), friend = TestSupport.number("15550");
		XMPPConnection before = TestSupport.signIn(me);
		// Disconnecting and clearing the static connection leave launch with no live session, so
		// it must connect again itself.
		before.disconnect(); // the app's process ends
		MyService.connection = null;
		// Setting "i" to "0" first makes the later "1" a change the launch made.
		Common.setSetting(context, "i", "0");
		Intent next = launch();
		assertEquals(ContactListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", Common.getSetting(context, "i", ""));
		ContactListActivity home = Robolectric.buildActivity(ContactListActivity.class, next).setup().get();
		// Sign-in happens off the test thread; polls until the new connection is authenticated.
		TestSupport.waitFor(() -> MyService.connection != null && MyService.connection.isAuthenticated());
		XMPPConnection peer = TestSupport.peer(friend);
		for (String text : new String[] { "Hi", "Are you there?" }) {
			Message message = new Message(TestSupport.jid(me), Message.Type.chat);
			message.setBody(Common.EncryptText(text));
			peer.sendPacket(message);
		}
		ListView list = (ListView) home.findViewById(R.id.recentList);
		// Two messages from the same friend give one row whose badge reads "2".
		TestSupport.waitFor(() -> list.getChildCount() == 1 && HomeTest.badge(list.getChildAt(0), R.id.badgeText).equals("2"));
		peer.disconnect();
	}
}
