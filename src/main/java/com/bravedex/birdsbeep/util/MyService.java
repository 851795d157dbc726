package com.bravedex.birdsbeep.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * The app's XMPP connection. Each new MyService opens a new connection to the server in the
 * background and keeps it in the static connection; when a user is stored ("user" setting) it
 * logs in as that user, whose password is the number itself. Screens learn of the connection by
 * the local broadcast ACTION_LOCATION_BROADCAST, its extra "type" being "connect" or
 * "disconnect". After each login listen() adds the listeners for incoming packets.
 */
public class MyService {
	public static final String ACTION_LOCATION_BROADCAST = MyService.class.getName() + "LocationBroadcast";
	public static XMPPConnection connection;

	Context ctx;

	/** mode: "0" from sign-up, "1" to reconnect; both open the connection the same way. */
	public MyService(Context context, String mode, boolean b) {
		ctx = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		}).start();
	}

	void connect() {
		ConnectionConfiguration config = new ConnectionConfiguration(ConstantsData.host,
				ConstantsData.xmppPort, ConstantsData.domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// A lost connection is opened again by a new MyService, not by Smack.
		config.setReconnectionAllowed(false);
		XMPPTCPConnection con = new XMPPTCPConnection(config);
		con.addConnectionListener(new AbstractConnectionListener() {
			@Override
			public void authenticated(XMPPConnection c) {
				listen();
			}

			@Override
			public void connectionClosed() {
				broadcast("disconnect");
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				broadcast("disconnect");
			}
		});
		try {
			con.connect();
			connection = con;
			String user = Common.getSetting(ctx, "user", "").split("@")[0];
			if (!user.equals("")) {
				con.login(user, user);
			}
		} catch (Exception e) {
			Log.e("MyService", "connect: " + e);
		}
		broadcast(con.isConnected() ? "connect" : "disconnect");
	}

	void broadcast(String type) {
		Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
		intent.putExtra("type", type);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}

	/** The text of a message body or comment that Common.EncryptText encoded. */
	public static String DecryptText(String text) {
		try {
			return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
		} catch (IllegalArgumentException e) {
			return text;
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/** Deletes everything in the app's data folder but its native libraries. */
	public static void clearApplicationData(Context context) {
		File appDir = new File(context.getCacheDir().getParent());
		String[] children = appDir.list();
		if (children != null) {
			for (String child : children) {
				if (!child.equals("lib")) {
					deleteDir(new File(appDir, child));
				}
			}
		}
	}

	private static boolean deleteDir(File dir) {
		String[] children = dir.list();
		if (children != null) {
			for (String child : children) {
				deleteDir(new File(dir, child));
			}
		}
		return dir.delete();
	}

	// SKELETON(issue 4): the read notice of a played voice message; listen() reads it.
	public static void sendReadMessage(String jid, String msgId) {
	}

	// SKELETON(issue 4): called after each login; adds the listeners that store incoming
	// messages, receipts and typing states.
	void listen() {
	}
}
