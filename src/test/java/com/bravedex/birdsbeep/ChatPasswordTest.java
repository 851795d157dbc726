/*
 * Drives the chat-password flow end to end through Robolectric screens. In ManagePass, a
 * mismatched confirmation leaves the stored password empty, and a matching one stores it and sets
 * the enable flag. A chat with B is then locked from its menu and given a recent row. Clicking
 * that row on the contact list must start EnterChatPass instead of the chat. A wrong entry shows
 * the wrong-password toast and starts nothing, while the right one starts ChatActivity for B and
 * finishes the password screen.
 */
package com.bravedex.birdsbeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bravedex.birdsbeep.database.RecentDataSource;
import com.bravedex.birdsbeep.setting.ProfileSettingActivity;
import com.bravedex.birdsbeep.util.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** With the chat password on, a locked chat opens only through the password. */
@RunWith(RobolectricTestRunner.class)
public class ChatPasswordTest {

	/**
	 * The one address used as the locked chat's jid, for the recent row and as the expected extra
	 * on the reopened chat.
	 */
	static final String B = TestSupport.jid(TestSupport.number("15554"));
	final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Sets the text of the EditText with that id on any screen; the cast throws ClassCastException
	 * if the id names another kind of view.
	 */
	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void aLockedChatAsksForThePassword() throws Exception {
		TestSupport.paidSignUp();
		ProfileSettingActivity hub = Robolectric.buildActivity(ProfileSettingActivity.class).setup().get();
		hub.findViewById(R.id.rel_chatPass).performClick();
		// The hub's click only records an intent in its shadow, so ManagePass is built from that
		// intent to actually run the next screen.
		ManagePass manage = Robolectric.buildActivity(ManagePass.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		manage.findViewById(R.id.btn_chatpass).performClick();
		type(manage, R.id.edt_password, "1234");
		// The confirmation "1243" differs from "1234", so the first Done press must be rejected
		// and the setting keep its empty default.
		type(manage, R.id.edt_confpass, "1243");
		manage.findViewById(R.id.DoneProfile).performClick();
		assertEquals("", Common.getSetting(context, "chatPassword", ""));
		type(manage, R.id.edt_confpass, "1234");
		manage.findViewById(R.id.DoneProfile).performClick();
		assertEquals("1234", Common.getSetting(context, "chatPassword", ""));
		assertEquals("1", Common.getSetting(context, "chatpass_enable", ""));

		// The chat is locked first and the recent row written afterwards, so the list built next
		// has an entry at position 0 to click.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("jid", B)).setup().get();
		shadowOf(chat).clickMenuItem(R.id.chat_lock);
		new RecentDataSource(context).createRecent(B, "hi", "0", "" + System.currentTimeMillis(), "text", "m1");

		ContactListActivity home = Robolectric.buildActivity(ContactListActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.recentList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The click must start the password screen, not the chat; the intent is read back from the
		// home screen's shadow.
		Intent ask = shadowOf(home).getNextStartedActivity();
		assertEquals(EnterChatPass.class.getName(), ask.getComponent().getClassName());

		EnterChatPass pass = Robolectric.buildActivity(EnterChatPass.class, ask).setup().get();
		shadowOf(pass).clearNextStartedActivities(); // a signed-up user's screen asks for a permission
		type(pass, R.id.chat_pass, "0000");
		pass.findViewById(R.id.btn_chat_pass).performClick();
		assertEquals(context.getString(R.string.wrongpassword), ShadowToast.getTextOfLatestToast());
		// This null check holds only because the queue was cleared before the wrong password was
		// tried.
		assertNull(shadowOf(pass).getNextStartedActivity());
		type(pass, R.id.chat_pass, "1234");
		pass.findViewById(R.id.btn_chat_pass).performClick();
		Intent open = shadowOf(pass).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(B, open.getStringExtra("jid"));
		// The password screen finishes itself once the chat is opened.
		assertTrue(pass.isFinishing());
	}
}
