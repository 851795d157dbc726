/*
 * Forwards a message that A received from B to another chat or to a group. setUp signs in A and
 * opens connections for B and C. forwardFromB has B send "Forward me" and waits until the given
 * number of messages is stored. It then opens B's chat, enters select mode from the menu, ticks
 * the first row and starts ForwardActivity for a result. The chat and that intent stay in fields
 * so a test can feed the result back later. One test picks C on the recent-chats tab, the other a
 * group room on the groups tab that A joins only to forward.
 */
package com.bravedex.birdsbeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.bravedex.birdsbeep.chatforword.ForwardActivity;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.Callable;

/** A message ticked in one chat is forwarded to another recent chat or to a group. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

	static final String A = TestSupport.number("15554"), B = TestSupport.number("15554"), C = TestSupport.number("15554");
	/**
	 * Peer connections for B and C, closed after each test.
	 */
	XMPPConnection b, c;
	MessageDataSource messages;
	ChatActivity chat;
	Intent forward;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		messages = new MessageDataSource(RuntimeEnvironment.getApplication());
		TestSupport.signIn(A);
		b = TestSupport.peer(B);
		c = TestSupport.peer(C);
	}

	@After
	public void tearDown() throws Exception {
		b.disconnect();
		c.disconnect();
	}

	private void say(XMPPConnection from, String text) throws Exception {
		Message message = new Message(TestSupport.jid(A), Message.Type.chat);
		message.setBody(Common.EncryptText(text));
		from.sendPacket(message);
	}

	/** Once count messages arrived, the forward screen for B's "Forward me", ticked in B's chat (kept in chat, forward). */
	private ForwardActivity forwardFromB(int count) throws Exception {
		say(b, "Forward me");
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count includes earlier messages from other senders: 2 when C has already
				// spoken, 1 otherwise.
				return messages.getAllMessage().size() == count;
			}
		});
		chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("jid", TestSupport.jid(B))).setup().get();
		shadowOf(chat).clickMenuItem(R.id.chat_select);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The checkbox of row 0 appears only after select mode is laid out, so it is
				// waited for before the click.
				return ChatActivity.listView.getChildAt(0).findViewById(R.id.chk_listItem).getVisibility() == View.VISIBLE;
			}
		});
		ChatActivity.listView.getChildAt(0).findViewById(R.id.chk_listItem).performClick();
		// One tick puts exactly one entry in the chat's static selection list.
		assertEquals(1, ChatActivity.delete_item_list.size());
		chat.forwardSelected(null);
		// The intent is kept so receiveResult can later hand the result back to the chat.
		forward = shadowOf(chat).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
	}

	@Test
	public void aTickedMessageGoesToTheChosenChat() throws Exception {
		// C's collector exists before anything is forwarded, so the message cannot be missed.
		PacketCollector inboxC = c.createPacketCollector(new PacketTypeFilter(Message.class));
		// C speaks first so that C has a recent chat to pick, giving the list two rows.
		say(c, "Hi from C");
		ForwardActivity screen = forwardFromB(2);

		// the recent chats tab: tick C, then forward
		Fragment recent = screen.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		// The recent tab is found by the tag that FragmentPagerAdapter gives page 0 of the pager.
		final ListView list = (ListView) recent.getView().findViewById(R.id.section_list_view);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 2;
			}
		});
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is a HashMap whose "number" holds a jid; C's row is found by value rather
			// than by position.
			if (((HashMap<?, ?>) list.getItemAtPosition(i)).get("number").equals(TestSupport.jid(C))) {
				list.performItemClick(list.getChildAt(i), i, 0);
			}
		}
		recent.getView().findViewById(R.id.forward).performClick();
		assertTrue(screen.isFinishing());

		// The expected text is a round trip through EncryptText and DecryptText, as stored
		// messages are decrypted.
		String text = MyService.DecryptText(Common.EncryptText("Forward me"));
		Message got = TestSupport.next(inboxC, (Message m) -> m.getBody() != null);
		assertEquals(Common.EncryptText(text), got.getBody());
		// The stored row for the forwarded packet must name C as its receiver.
		assertEquals(TestSupport.jid(C), messages.getMessageByMessageId(got.getPacketID()).get(0).getReciverId());

		// back in the chat the selection is over
		shadowOf(chat).receiveResult(forward, Activity.RESULT_OK, null);
		assertTrue(ChatActivity.delete_item_list.isEmpty());
	}

	/** To a group whose room the app isn't in: the app joins it and the room gets the message. */
	@Test
	public void aTickedMessageGoesToAGroup() throws Exception {
		// C creates the room, named from "club" and A's number on the conference service.
		MultiUserChat room = new MultiUserChat(c, "club" + A + "@conference." + ConstantsData.domain);
		room.join(TestSupport.jid(C));
		// Submitting an empty submit form accepts the default configuration, which unlocks a newly
		// created room.
		room.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		// The room goes into the app's room table only, so the groups tab lists it while A has not
		// joined it.
		new RoomDataSource(RuntimeEnvironment.getApplication()).insertRoom(room.getRoom(), "Club", "1", "", 50, "1", "0",
				TestSupport.jid(C), "", "0", "");
		// Count 1, since C sent nothing in this test.
		ForwardActivity screen = forwardFromB(1);
		TestSupport.click(screen, R.string.groups);
		// The groups list is page 2 of the same pager, found by its switcher tag.
		Fragment groups = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		ListView list = (ListView) groups.getView().findViewById(R.id.section_list_view);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		groups.getView().findViewById(R.id.forward).performClick();
		Message got = TestSupport.said(room);
		// The sender is the room address with A's jid as nickname, which shows the app joined the
		// room under that name.
		assertEquals(room.getRoom() + "/" + TestSupport.jid(A), got.getFrom());
		assertEquals(Common.EncryptText(MyService.DecryptText(Common.EncryptText("Forward me"))), got.getBody());
	}
}
