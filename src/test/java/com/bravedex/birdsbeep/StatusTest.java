/*
 * Tests the status editor and the status options screen against a live XMPP server. The app signs
 * in, and a second connection of the same account collects every presence, so each status change
 * is checked by the presence the app actually sends. Settings and toasts show what the screens
 * stored or refused. The history starts from one seeded entry, and the peer connection is closed
 * after each test.
 */
package com.bravedex.birdsbeep;

import static com.bravedex.birdsbeep.TestSupport.next;
import static com.bravedex.birdsbeep.TestSupport.click;
import static com.bravedex.birdsbeep.TestSupport.waitFor;
import static com.bravedex.birdsbeep.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravedex.birdsbeep.setting.ChangeStatusActivity;
import com.bravedex.birdsbeep.setting.ManageStatus;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.MyService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The status text with emoji and its history; the status options. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private XMPPConnection other;
	private PacketCollector presences;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		String me = TestSupport.number("15557");
		TestSupport.signIn(me);
		// Another device of the same account sees each presence that the app sends.
		other = TestSupport.peer(me);
		// Opened in setUp, before any screen runs, so no presence is missed.
		presences = other.createPacketCollector(new PacketTypeFilter(Presence.class));
		// Seeds the status history with "Online" in slot 0; a new status then goes to the next
		// slot.
		Common.setSetting(context, "smil_key", "fillData");
		Common.setSetting(context, "smil_data0", "Online");
	}

	@After
	public void tearDown() throws Exception {
		// Closes the peer so that its connection does not carry into the next test.
		other.disconnect();
	}

	/** The app's next presence with this status text. */
	private Presence seen(String status) {
		// Only presences from the app's own full jid count, not those from the peer.
		return next(presences, (Presence p) -> MyService.connection.getUser().equals(p.getFrom())
				&& status.equals(p.getStatus()));
	}

	@Test
	public void statusWithEmojiJoinsTheHistory() throws Exception {
		ChangeStatusActivity screen = Robolectric.buildActivity(ChangeStatusActivity.class).setup().get();
		EditText text = (EditText) screen.findViewById(R.id.ed_editText);
		text.setText("Out walking ");
		screen.findViewById(R.id.DoneProfile).performClick();
		// status_flag is unset, so saving is refused and nothing joins the history.
		assertEquals("Please switch on status option from settings", ShadowToast.getTextOfLatestToast());
		assertEquals("", Common.getSetting(context, "smil_data1", ""));
		Common.setSetting(context, "status_flag", "1");
		// Moves the cursor to the end so that the emoji keys append after the typed text.
		text.setSelection(text.length());
		click(screen, "Emoji");
		click(screen, "\uD83D\uDE00");
		// This key deletes the first emoji whole, both UTF-16 units of its surrogate pair, so only
		// the second emoji follows the text.
		click(screen, "\u232B");
		click(screen, "\uD83D\uDC26");
		assertEquals("Out walking \uD83D\uDC26", text.getText().toString());

		screen.findViewById(R.id.DoneProfile).performClick();
		waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
		// The new status lands in slot 1, after the seeded entry.
		assertEquals("Out walking \uD83D\uDC26", Common.getSetting(context, "smil_data1", ""));
		assertNotNull(seen("Out walking \uD83D\uDC26"));

		// The history: the new status is listed and marked as the current one; a tap on an older
		// one makes it the status again.
		ListView history = (ListView) screen.findViewById(R.id.lv_myAlbumCommentList);
		// Creates the list's rows so that they can be found by their text.
		shadowOf(history).populateItems();
		TextView current = (TextView) withText(history, "Out walking \uD83D\uDC26");
		// The current entry is marked by its text color.
		assertEquals(Color.parseColor("#E89F25"), current.getCurrentTextColor());
		View online = withText(history, "Online");
		// Clicking the older entry puts it back in the editor and sends it as the presence status.
		history.performItemClick(online, history.getPositionForView(online), 0);
		assertEquals("Online", text.getText().toString());
		assertNotNull(seen("Online"));
	}

	@Test
	public void statusOptionsShowFreezeAndMusic() throws Exception {
		ManageStatus screen = Robolectric.buildActivity(ManageStatus.class).setup().get();
		screen.findViewById(R.id.tg_status).performClick();
		// Switching status on both stores the flag and sends an "Available" presence.
		assertEquals("1", Common.getSetting(context, "status_flag", ""));
		assertNotNull(seen("Available"));

		// The last seen can only be frozen while it is shown.
		ToggleButton freeze = (ToggleButton) screen.findViewById(R.id.chk_freeze);
		freeze.performClick();
		// The toggle stays off while last seen is hidden.
		assertFalse(freeze.isChecked());
		assertEquals("Enable your last seen to see the last seen of others", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.tg_lastSeen).performClick();
		freeze.performClick();
		assertEquals("1", Common.getSetting(context, "cheked_freeze", ""));
		// Freezing sends a presence in do-not-disturb mode.
		assertNotNull(next(presences, (Presence p) -> p.getMode() == Presence.Mode.dnd));

		// Shared music: the song that starts playing joins the status.
		screen.findViewById(R.id.tg_music_share).performClick();
		// The music broadcast names the artist and track of a song that is playing.
		context.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("artist", "Bach")
				.putExtra("track", "Air").putExtra("playing", true));
		// Runs the main looper so that the registered receiver gets the broadcast.
		TestSupport.idle();
		// The status becomes "Available" followed by the artist and the track.
		assertNotNull(seen("Available \u266B Bach - Air"));
	}
}
