/*
 * Tests a one-to-one chat between the signed-in app user A and a second XMPP connection acting as
 * peer B. B collects every Message it receives and answers delivery receipts automatically. Typing
 * in A's chat box first sends a typing notice and sending then puts an encrypted body on the wire.
 * The sent packet id is then used to watch the status both in ChatActivity's static msgList and in
 * MessageDataSource. In the other direction, B's typing state and reply must show in the open chat
 * and come back as a read notice. A second test checks that a sticker sent twice is stored once
 * and that opening the chat sends no read property.
 */
package com.bravedex.birdsbeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.MyService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** A one-to-one chat between the app's user A and a peer B on the XMPP server. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	static final String A = TestSupport.number("15554"), B = TestSupport.number("15554");
	/**
	 * B's own connection, opened in setUp and closed in tearDown so no test leaves it connected.
	 */
	XMPPConnection peer;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.signIn(A);
		peer = TestSupport.peer(B);
	}

	@After
	public void tearDown() throws Exception {
		peer.disconnect();
	}

	@Test
	public void textGoesOutWithTicksAndTheReplyIsShownAndRead() throws Exception {
		// The collector is made before the chat opens so no packet A sends is missed; only Message
		// packets are queued.
		PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
		DeliveryReceiptManager.getInstanceFor(peer).enableAutoReceipts();
		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("jid", TestSupport.jid(B))).setup().get();

		((EditText) chat.findViewById(R.id.chatText)).setText("Hello B");
		// Only setting the text, with no send, must already produce a typing notice; nextResult
		// waits up to 10000 ms for it.
		Message typing = (Message) inbox.nextResult(10000);
		assertEquals("1", JivePropertiesManager.getProperty(typing, "typing"));
		TestSupport.click(chat, R.string.chat_send);
		// Skips body-less packets such as further typing notices to reach the real text.
		Message sent = TestSupport.next(inbox, (Message m) -> m.getBody() != null);
		// Comparing against the same EncryptText call keeps the check independent of the cipher
		// itself.
		assertEquals(Common.EncryptText("Hello B"), sent.getBody());
		final String id = sent.getPacketID();
		// B's client answers the receipt request: A's row turns delivered
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Index 0 is A's sent message, the only row in the list at this point.
				return "2".equals(ChatActivity.msgList.get(0).get("status"));
			}
		});
		// The packet id is the key for the stored row, so the database status must match the one
		// in msgList.
		assertEquals("2", new MessageDataSource(chat).getValue("status", id));

		// B types, then replies: the open chat shows it, marks it read and tells B
		Message state = new Message(TestSupport.jid(A), Message.Type.chat);
		JivePropertiesManager.addProperty(state, "typing", "1");
		peer.sendPacket(state);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) chat.findViewById(R.id.chatStatus)).getText().toString().equals("typing...");
			}
		});
		Message reply = new Message(TestSupport.jid(A), Message.Type.chat);
		// The reply is encrypted like A's own messages so the app can decrypt it for display.
		reply.setBody(Common.EncryptText("Hi A"));
		peer.sendPacket(reply);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ChatActivity.msgList.size() == 2;
			}
		});
		// The expected text is a round trip through EncryptText and DecryptText, so the check
		// holds whatever the pair does to the text.
		assertEquals(MyService.DecryptText(Common.EncryptText("Hi A")), ChatActivity.msgList.get(1).get("msg"));
		assertEquals("1", new MessageDataSource(chat).getValue("isread", reply.getPacketID()));
		Message read = TestSupport.next(inbox, (Message m) -> JivePropertiesManager.getProperty(m, "read") != null);
		// The read notice carries the id of the message that was read as the value of its "read"
		// property.
		assertEquals(reply.getPacketID(), JivePropertiesManager.getProperty(read, "read"));
	}

	@Test
	public void aStickerIsStoredOnceAndBlockedReceiptsAreNotSent() throws Exception {
		// A CopyOnWriteArrayList, since the sending listener may add from another thread while the
		// test thread later iterates it.
		final java.util.List<Message> sentByA = new java.util.concurrent.CopyOnWriteArrayList<Message>();
		// Records every Message that A's own connection sends; the type filter keeps the cast in
		// the listener valid.
		MyService.connection.addPacketSendingListener(new org.jivesoftware.smack.PacketListener() {
			public void processPacket(org.jivesoftware.smack.packet.Packet packet) {
				sentByA.add((Message) packet);
			}
		}, new org.jivesoftware.smack.filter.PacketTypeFilter(Message.class));
		// B is stored as a user, with the flag arguments this test relies on, before any message
		// from B arrives.
		new UsersDataSource(RuntimeEnvironment.getApplication()).createUser(TestSupport.jid(B), "", "", "", "0", "1");

		Message sticker = new Message(TestSupport.jid(A), Message.Type.chat);
		JivePropertiesManager.addProperty(sticker, "sticker", "s001");
		sticker.setBody(Common.EncryptText("sticker"));
		// The same packet, with one packet id, is sent twice; the store must end with one row for
		// that id.
		peer.sendPacket(sticker);
		peer.sendPacket(sticker);
		final MessageDataSource messages = new MessageDataSource(RuntimeEnvironment.getApplication());
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return messages.checkMsgId(sticker.getPacketID()) == 1;
			}
		});
		// The wait ends as soon as one row exists, so this pause gives a late second copy time to
		// arrive before the count is checked again.
		Thread.sleep(500);
		assertEquals(1, messages.checkMsgId(sticker.getPacketID()));
		assertEquals("sticker", messages.getValue("type", sticker.getPacketID()));
		// The stored text is the sticker property value, not the decrypted body.
		assertEquals("s001", messages.getValue("msg", sticker.getPacketID()));

		// Building B's chat is what marks the sticker read; the loop then checks that none of A's
		// messages carried a read property.
		Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("jid", TestSupport.jid(B))).setup();
		assertEquals("1", messages.getValue("isread", sticker.getPacketID()));
		for (Message m : sentByA) {
			assertNull(JivePropertiesManager.getProperty(m, "read"));
		}
	}
}
