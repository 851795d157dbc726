package com.bravedex.birdsbeep;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Accounts on the local prosody for the chat tests: the app's user (MyService.connection, logged
 * in the way the sign-up does, user = password = number, with MyService.listen() after login) and
 * peers that are plain XMPP clients collecting the messages they get.
 */
final class ChatPeers {

	/** New accounts on each run, so that nothing a server kept from an earlier run comes back. */
	private static final String RUN = String.valueOf(10000 + new java.util.Random().nextInt(90000));

	/** A test number of this area: 15554, the run, then tag. */
	static String number(String tag) {
		return "15554" + RUN + tag;
	}

	static String jid(String number) {
		return number + "@" + ConstantsData.domain;
	}

	static XMPPTCPConnection login(String number) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", ConstantsData.xmppPort, ConstantsData.domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.connect();
		try {
			AccountManager.getInstance(connection).createAccount(number, number);
		} catch (XMPPException.XMPPErrorException e) {
			// registered by an earlier run
		}
		connection.login(number, number, "test");
		return connection;
	}

	/** The app signed in as number, listening. */
	static void signIn(String number) throws Exception {
		MyService.connection = login(number);
		Common.setSetting(RuntimeEnvironment.getApplication(), "user", jid(number));
		MyService.listen();
	}

	static BlockingQueue<Message> inbox(XMPPTCPConnection peer) {
		final BlockingQueue<Message> inbox = new LinkedBlockingQueue<Message>();
		peer.addPacketListener(new org.jivesoftware.smack.PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				inbox.add((Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
		return inbox;
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}
}
