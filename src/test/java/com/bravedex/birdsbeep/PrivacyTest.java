/*
 * Drives blocking end to end against a live XMPP server. One account signs in as the app's
 * connection and a second connection acts as Bob. The tests compare the app's screens, its local
 * users table and the server's default privacy list. reaches and denied read the outcome from the
 * server side, and tick marks a row the way a user would before a screen's unblock-all action
 * runs. Each test starts from TestSupport.reset with the static selection lists emptied, and the
 * first test disconnects Bob itself.
 */
package com.bravedex.birdsbeep;

import static com.bravedex.birdsbeep.ContactsTest.app;
import static com.bravedex.birdsbeep.ContactsTest.clickRow;
import static com.bravedex.birdsbeep.ContactsTest.contacts;
import static com.bravedex.birdsbeep.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bravedex.birdsbeep.adapter.BlockUserAdapter;
import com.bravedex.birdsbeep.database.UsersDataSource;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Privacy. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
	/**
	 * Both numbers come from TestSupport.number with the same argument; the tests sign one in and
	 * use the other as a separate peer account.
	 */
	final String ME = number("15556"), BOB = number("15556");

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// These lists are static, so a selection from an earlier test in the same JVM would still
		// be in place without clearing them.
		BlockUserAdapter.jids.clear();
		BlockedRecieptActivity.statuss.clear();
	}

	/** Whether a chat message that Bob sends now reaches the user. */
	boolean reaches(XMPPConnection me, XMPPConnection bob) throws Exception {
		// The collector is opened before Bob sends, so a message that arrives at once is still
		// caught.
		PacketCollector inbox = me.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		bob.sendPacket(new Message(jid(ME), Message.Type.chat));
		// nextResult gives null after 3000 ms without a message, so every check that expects no
		// delivery costs three seconds.
		boolean arrived = inbox.nextResult(3000) != null;
		// Cancelling stops the collector from buffering later packets on the shared connection.
		inbox.cancel();
		return arrived;
	}

	/** The jids that the user's default privacy list denies (none when there is no default). */
	static List<String> denied(XMPPConnection me) throws Exception {
		List<String> jids = new ArrayList<String>();
		try {
			// Items keep the order the server returns, which matters to callers that compare with
			// Arrays.asList; an error reply, as when no default list exists, leaves the list
			// empty.
			for (PrivacyItem item : PrivacyListManager.getInstanceFor(me).getDefaultList().getItems()) {
				jids.add(item.getValue());
			}
		} catch (XMPPException.XMPPErrorException none) {
		}
		return jids;
	}

	static void tick(ListView list, int position) {
		// A null convertView makes the adapter build a new row for the position rather than
		// recycle one.
		View row = list.getAdapter().getView(position, null, list);
		((CheckBox) row.findViewById(R.id.blockCheck)).setChecked(true);
	}

	@Test
	public void blocksOnTheServerAndUnblocksFromTheBlockList() throws Exception {
		XMPPConnection me = signIn(ME);
		XMPPConnection bob = peer(BOB);
		contacts(BOB, "Bob");
		Intent open = ContactsTest.info(BOB, "Bob");
		UserContactInfo info = Robolectric.buildActivity(UserContactInfo.class, open).setup().get();
		info.findViewById(R.id.btn_block).performClick();
		// Blocking reaches the server asynchronously, so the test polls until the default list
		// holds exactly Bob's jid.
		waitFor(() -> denied(me).equals(Arrays.asList(jid(BOB))));
		// The server now drops Bob's chat message before it reaches this connection.
		assertEquals(false, reaches(me, bob));

		BlockListActivity blocked = Robolectric.buildActivity(BlockListActivity.class).setup().get();
		ListView list = (ListView) blocked.findViewById(R.id.blockList);
		// The block list reads the block that the contact screen stored, so Bob is its single row.
		assertEquals(1, list.getAdapter().getCount());
		tick(list, 0);
		blocked.ubblockAllContacts(null);
		// Unblocking also runs asynchronously; the adapter empties once it is done, and only then
		// are the local flag and the server list checked.
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("0", new UsersDataSource(app()).getValue(jid(BOB), "is_block"));
		assertEquals(0, denied(me).size());
		assertEquals(true, reaches(me, bob));
		bob.disconnect();
	}

	@Test
	public void readReceiptsAreBlockedAndUnblocked() throws Exception {
		signIn(ME);
		contacts(BOB, "Bob");
		// The controller is kept so that the screen can be paused and resumed later.
		ActivityController<BlockedRecieptActivity> controller = Robolectric.buildActivity(BlockedRecieptActivity.class).setup();
		BlockedRecieptActivity receipts = controller.get();
		ListView list = (ListView) receipts.findViewById(R.id.blockList);
		assertEquals(0, list.getAdapter().getCount());
		receipts.getContacts((View) null);
		// Opening the contact picker starts ChooseRosterActivity; its intent is taken from the
		// shadow and used to build that screen.
		Intent choose = shadowOf(receipts).getNextStartedActivity();
		ChooseRosterActivity roster = Robolectric.buildActivity(ChooseRosterActivity.class, choose).setup().get();
		clickRow((ListView) roster.findViewById(R.id.section_list_view), 0);
		roster.addRoster(null);
		// Read receipts are kept only in the local users table, so no server wait is needed.
		assertEquals("1", new UsersDataSource(app()).getValue(jid(BOB), "is_reciept"));

		// The list shows Bob only after a pause and resume, when the screen reloads its rows.
		controller.pause().resume();
		assertEquals(1, list.getAdapter().getCount());
		tick(list, 0);
		receipts.ubblockAllContacts(null);
		// Unlike the privacy-list unblock, this one empties the list at once.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("0", new UsersDataSource(app()).getValue(jid(BOB), "is_reciept"));
	}
	@Test
	public void blockingKeepsTheEarlierBlocks() throws Exception {
		XMPPConnection me = signIn(ME);
		String carol = number("15556");
		contacts(BOB, "Bob", carol, "Carol");
		Robolectric.buildActivity(UserContactInfo.class, ContactsTest.info(BOB, "Bob")).setup().get()
				.findViewById(R.id.btn_block).performClick();
		// Each block must land on the server before the next, so the second block is checked to
		// add to the list rather than replace it.
		waitFor(() -> denied(me).size() == 1);
		Robolectric.buildActivity(UserContactInfo.class, ContactsTest.info(carol, "Carol")).setup().get()
				.findViewById(R.id.btn_block).performClick();
		waitFor(() -> denied(me).size() == 2);
		UserContactInfo bob = Robolectric.buildActivity(UserContactInfo.class, ContactsTest.info(BOB, "Bob")).setup().get();
		// The contact screen reads Bob's block state, so its button now offers to unblock.
		assertEquals(app().getString(R.string.unblock), ((Button) bob.findViewById(R.id.btn_block)).getText().toString());
		bob.findViewById(R.id.btn_block).performClick();
		// Unblocking Bob removes only his item; Carol's block stays.
		waitFor(() -> denied(me).equals(Arrays.asList(jid(carol))));
	}
}
