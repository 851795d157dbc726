package com.bravedex.birdsbeep.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.bravedex.birdsbeep.ContactListActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.SignUp0Activity;
import com.bravedex.birdsbeep.database.DownloadFileDataSource;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RecentDataSource;
import com.bravedex.birdsbeep.videocall.AudioCallScreenActivity;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * The app's XMPP connection. Each new MyService opens a new connection to the server in the
 * background and keeps it in the static connection; when a user is stored ("user" setting) it
 * logs in as that user, whose password is the number itself. Screens learn of the connection by
 * the local broadcast ACTION_LOCATION_BROADCAST, its extra "type" being "connect" or
 * "disconnect". After each login listen() adds the listeners for incoming packets and
 * RejoinRoomsService joins the user's rooms; ContactWatcher follows the roster.
 */
public class MyService {
	public static final String ACTION_LOCATION_BROADCAST = MyService.class.getName() + "LocationBroadcast";
	/**
	 * Set only once connect() succeeds, and set to null again by signOut. Each new MyService
	 * replaces it.
	 */
	public static XMPPConnection connection;

	Context ctx;

	/** mode: "0" from sign-up, "1" to reconnect; both open the connection the same way. */
	public MyService(Context context, String mode, boolean b) {
		// The application context, because the connection lives on after the screen that made the
		// service.
		ctx = context.getApplicationContext();
		// connect() blocks on the network, which Android doesn't allow on the main thread.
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
		// Added before login, so the roster loaded at login reaches ContactWatcher.
		con.getRoster().addRosterListener(new ContactWatcher(ctx));
		con.addConnectionListener(new AbstractConnectionListener() {
			@Override
			public void authenticated(XMPPConnection c) {
				listen();
				ctx.startService(new Intent(ctx, RejoinRoomsService.class));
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
			// Stored before login because login fires authenticated(), and listen() reads this
			// static field. Storing it after login would leave listen() with no connection or an
			// old one.
			connection = con;
			// A user stored as "123@host/res" logs in as "123". An empty setting means the app
			// connects without logging in.
			String user = Common.getSetting(ctx, "user", "").split("@")[0];
			if (!user.equals("")) {
				con.login(user, user);
			}
		} catch (Exception e) {
			Log.e("MyService", "connect: " + e);
		}
		// Also reached when connect or login threw. A failed connect reports "disconnect", while a
		// failed login on an open connection still reports "connect".
		broadcast(con.isConnected() ? "connect" : "disconnect");
	}

	void broadcast(String type) {
		Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
		intent.putExtra("type", type);
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}

	/** The text of a message body or comment that Common.EncryptText encoded. */
	public static String DecryptText(String text) {
		// Text that isn't Base64 throws IllegalArgumentException and comes back unchanged.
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
		// The parent of the cache folder is the app's data folder. Only its "lib" entry is kept.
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

	/**
	 * Children are deleted first because a folder can only be deleted once it is empty. list()
	 * gives null for a plain file.
	 */
	private static boolean deleteDir(File dir) {
		String[] children = dir.list();
		if (children != null) {
			for (String child : children) {
				deleteDir(new File(dir, child));
			}
		}
		return dir.delete();
	}

	/** Sends the packet on the logged-in connection; false when there is none or it was lost. */
	public static boolean send(Packet packet) {
		// A connection that is open but not logged in counts as none.
		if (connection == null || !connection.isAuthenticated()) {
			return false;
		}
		try {
			connection.sendPacket(packet);
			return true;
		} catch (SmackException.NotConnectedException e) {
			return false;
		}
	}

	/** Tells jid that this user has seen its message msgId (the read tick on its side). */
	public static void sendReadMessage(String jid, String msgId) {
		Message message = new Message(jid, Message.Type.chat);
		message.setBody(Common.EncryptText("read"));
		JivePropertiesManager.addProperty(message, "NoChatMessage", "read");
		JivePropertiesManager.addProperty(message, "read", msgId);
		send(message);
	}

	/**
	 * Broadcast when a conversation changed; extras "jid", "event" (message, receipt, read or
	 * typing), "msgId" and "from".
	 */
	public static final String ACTION_CHAT_UPDATE = "chatUpdate";
	/** The kinds of chat message that carry their content in a property of that name. */
	private static final String[] MEDIA_TYPES = { "sticker", "image", "video", "voice", "audio", "location",
			"contact", "youtube", "gift", "weather" };
	/**
	 * The connection that already has its listeners. A second authenticated() on the same
	 * connection adds none twice.
	 */
	private static XMPPConnection listened;

	/**
	 * Called after each login: answers delivery receipt requests and stores what arrives (chat and
	 * room messages, delivery receipts, read notices, typing states) in the data sources that the
	 * chat and home screens read, then tells them. A room's call rings the call screen; another
	 * device's logout signs this one out; an invitation to a room brings in its group; a BlockList
	 * IQ is answered (myIQListener).
	 */
	public static void listen() {
		XMPPConnection conn = connection;
		if (conn == null || conn == listened) {
			return;
		}
		listened = conn;
		// Auto receipts answer each sender's receipt request, so their side can mark the message
		// delivered.
		DeliveryReceiptManager receipts = DeliveryReceiptManager.getInstanceFor(conn);
		receipts.enableAutoReceipts();
		receipts.addReceiptReceivedListener(new ReceiptReceivedListener() {

			@Override
			public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
				Context ctx = MyApplication.getInstance();
				// The sent message receiptId gets status "2" for fromJid.
				new MessageDataSource(ctx).updateMsg(receiptId, fromJid, "2");
				chatUpdate(ctx, StringUtils.parseBareAddress(fromJid), "receipt", receiptId, fromJid);
			}
		});
		conn.addPacketListener(new PacketListener() {

			@Override
			public void processPacket(Packet packet) {
				// The filter lets only Message packets through, so this cast always holds.
				receive((Message) packet);
			}
		// an invitation to a room is no chat message: the listener below takes it
		}, new AndFilter(new PacketTypeFilter(Message.class),
				new NotFilter(new PacketExtensionFilter("x", "http://jabber.org/protocol/muc#user"))));
		MultiUserChat.addInvitationListener(conn, new InvitationListener() {

			@Override
			public void invitationReceived(XMPPConnection c, String room, String inviter, String reason,
					String password, Message message) {
				// the group is on the backend with this user among its members: RejoinRoomsService
				// stores it as it stores the groups found on login, and joins it
				Context ctx = MyApplication.getInstance();
				ctx.startService(new Intent(ctx, RejoinRoomsService.class));
			}
		});
		conn.addPacketListener(new myIQListener(conn), new myIQFilte());
	}

	static void receive(Message message) {
		Context ctx = MyApplication.getInstance();
		String from = message.getFrom();
		// A packet with no sender is ignored.
		if (from == null) {
			return;
		}
		boolean group = message.getType() == Message.Type.groupchat;
		String jid = StringUtils.parseBareAddress(from);
		// In a room the nick is the sender's bare jid; the room's own notices have none.
		String participant = group ? StringUtils.parseResource(from) : "";
		String me = Common.getSetting(ctx, "user", "").split("/")[0];
		// The room echoes this user's own messages back, and they are dropped here, like the
		// room's own notices.
		if (group && (participant.equals("") || participant.equals(me))) {
			return;
		}
		Object typing = JivePropertiesManager.getProperty(message, "typing");
		if (typing != null) {
			if (!group) {
				// "1" means typing text and "2" means recording voice. So "2" from 123@host sets
				// "text123@host" to "0" and "voice123@host" to "1".
				ConstantsData.typingStatus.put("text" + jid, typing.equals("1") ? "1" : "0");
				ConstantsData.typingStatus.put("voice" + jid, typing.equals("2") ? "1" : "0");
			} else if (typing.equals("0")) {
				ConstantsData.typingStatus.remove(jid);
			} else {
				// Keyed by the room's jid, with the value "participant,state". "0" clears the
				// entry.
				ConstantsData.typingStatus.put(jid, participant + "," + typing);
			}
			chatUpdate(ctx, jid, "typing", "", from);
			return;
		}
		Object logout = JivePropertiesManager.getProperty(message, "logout");
		if (logout != null) {
			// Common.logOutFromAllDevices of another device of this user: this one signs out
			if (jid.equals(me) && !logout.equals(connection.getUser())) {
				signOut(ctx);
			}
			return;
		}
		if (JivePropertiesManager.getProperty(message, "display_pic") != null) {
			// ProfileActivity.UploadImageTast's notice: the contact's new picture, where the screens read it
			String number = jid.split("@")[0];
			Common.downloadImagesToSdCard(ConstantsData.UsersImage + number + ".png", number + ".png");
			ContactWatcher.alert(ctx, jid, "isProfilePicOn", R.string.alert_picture, "");
			return;
		}
		if (group && JivePropertiesManager.getProperty(message, "ConferenceCalling") != null) {
			// a member calls the room (ForwardCallActivity): the group call screen rings, the caller
			// among the call's members
			Intent call = new Intent(ctx, AudioCallScreenActivity.class);
			call.putExtra("jid", jid);
			call.putExtra("userJid", participant);
			call.putExtra("type", "incoming");
			call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Removing before adding moves the caller to the end without making a duplicate.
			ConstantsData.groumMemnerList.remove(participant);
			ConstantsData.groumMemnerList.add(participant);
			ctx.startActivity(call);
			return;
		}
		Object joined = JivePropertiesManager.getProperty(message, "ConferenceJoined");
		if (group && (joined != null || JivePropertiesManager.getProperty(message, "ConferenceDeclined") != null)) {
			// a member answered the room's call or left it (AudioCallScreenActivity): the body names
			// the one who answered and the caller, or the one who left; the call screen shows the rest
			for (String member : DecryptText(message.getBody()).split("///")[1].split(",")) {
				ConstantsData.groumMemnerList.remove(member);
				// This user is never added to the call's list.
				if (joined != null && !member.equals(me)) {
					ConstantsData.groumMemnerList.add(member);
				}
			}
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("custom-event-name"));
			return;
		}
		if ("Missed".equals(JivePropertiesManager.getProperty(message, "call"))) {
			// the caller's call screen gave up ringing (its body is a fixed block, not read): a
			// missed call, stored as the call screen stores one that rang here
			String msgId = UUID.randomUUID().toString(), now = "" + System.currentTimeMillis();
			new MessageDataSource(ctx).createMessage(me, jid, "Missed call", msgId, "0", now, "audio_call", "", "", "0",
					"", "0", "", "", "");
			new RecentDataSource(ctx).createRecent(jid, "CANCELED", "0", now, "Audio call", msgId);
			chatUpdate(ctx, jid, "message", msgId, from);
			return;
		}
		MessageDataSource msgSource = new MessageDataSource(ctx);
		Object read = JivePropertiesManager.getProperty(message, "read");
		if (read != null) {
			msgSource.updateIsRead(read.toString(), from);
			chatUpdate(ctx, jid, "read", read.toString(), from);
			return;
		}
		Object delete = JivePropertiesManager.getProperty(message, "delete");
		if (delete != null) {
			// a withdrawn scheduled message leaves the chat and the home
			msgSource.deleteMessage(delete.toString());
			new RecentDataSource(ctx).deleteRecentLast(delete.toString());
			chatUpdate(ctx, jid, "message", delete.toString(), from);
			return;
		}
		if (message.getBody() == null || JivePropertiesManager.getProperty(message, "NoChatMessage") != null
				|| msgSource.checkMsgId(message.getPacketID()) > 0) {
			return;
		}
		String type = "text";
		String msg = DecryptText(message.getBody());
		// The first property found, in MEDIA_TYPES order, decides the type.
		for (String mediaType : MEDIA_TYPES) {
			Object value = JivePropertiesManager.getProperty(message, mediaType);
			if (value != null) {
				type = mediaType;
				// a link shows as link$title, a weather card as weather!place
				if (type.equals("youtube")) {
					// A link value "v1" with the body "Title" is stored as "v1$Title".
					msg = value + "$" + msg;
				} else if (type.equals("weather")) {
					msg = value + "!" + JivePropertiesManager.getProperty(message, "displayName");
				} else {
					msg = value.toString();
				}
				break;
			}
		}
		// a scheduled message (ScheduleMessageActivity) is stamped with its time: the chat shows it from then on
		DelayInformation delay = (DelayInformation) message.getExtension("delay", "urn:xmpp:delay");
		// Milliseconds since the epoch, kept as text.
		String now = "" + (delay != null ? delay.getStamp().getTime() : System.currentTimeMillis());
		String thumb = property(message, "thumb");
		msgSource.createMessage(me, jid, msg, message.getPacketID(), "1", now, type, group ? jid : "", participant,
				"0", thumb, "0", property(message, "caption"), property(message, "length"), thumb);
		if (type.equals("image") || type.equals("gift")) {
			// the chat row's download button only updates this row (FileDownloadServie fetches the file)
			new DownloadFileDataSource(ctx).createFileDownload(message.getPacketID(), "", "1");
		}
		autoDownload(ctx, type, msg, message.getPacketID());
		new RecentDataSource(ctx).createRecent(jid, msg, "1", now, type, message.getPacketID());
		ctx.sendBroadcast(new Intent("badgeCount"));
		chatUpdate(ctx, jid, "message", message.getPacketID(), from);
		// The notification is only fired when the app isn't in the foreground.
		if (!Foreground.isForeground()) {
			ContactListActivity.fireUnreadMessageNotification(ctx);
		}
	}

	/** Signs this device out as closing the account does: no connection, data or stored user; sign-up opens. */
	private static void signOut(Context ctx) {
		// The field is cleared before disconnecting, so send() and listen() see no connection from
		// then on.
		XMPPConnection conn = connection;
		connection = null;
		try {
			conn.disconnect();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
		clearApplicationData(ctx);
		for (String key : new String[] { "vcode", "countryCode", "mobileNumber", "ccmobileNumber", "user" }) {
			Common.setSetting(ctx, key, "");
		}
		Intent intent = new Intent(ctx, SignUp0Activity.class);
		// NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK drops
		// the signed-out user's screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * A picture, video or audio file that arrives is fetched at once, as its chat row's download
	 * button fetches it, when its switch in MediaAutoDownloadActivity is on for the network in use
	 * ("auto_image", or "auto_image_wifi" on Wi-Fi).
	 */
	private static void autoDownload(Context ctx, String type, String name, String msgId) {
		NetworkInfo network = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A video on Wi-Fi reads "auto_video_wifi". A missing setting counts as off, and with no
		// active network nothing is fetched.
		if (!type.matches("image|video|audio") || network == null || !Common.getSetting(ctx, "auto_" + type
				+ (network.getType() == ConnectivityManager.TYPE_WIFI ? "_wifi" : ""), "0").equals("1")) {
			return;
		}
		DownloadFileDataSource downloads = new DownloadFileDataSource(ctx);
		if (type.equals("image")) {
			// The image's download row was made by receive(), so only its status changes. Other
			// types get a new row.
			downloads.chageDownloadStatusById(msgId, "2");
		} else {
			downloads.createFileDownload(msgId, "", "2");
		}
		Intent download = new Intent(ctx, FileDownloadServie.class);
		download.putExtra("url", ConstantsData.fileupload_storage + name);
		download.putExtra("urlName", name);
		download.putExtra("msgID", msgId);
		download.putExtra("msgType", type);
		ctx.startService(download);
	}

	private static String property(Message message, String name) {
		Object value = JivePropertiesManager.getProperty(message, name);
		return value == null ? "" : value.toString();
	}

	/**
	 * Sent to the whole system, unlike broadcast(), which only stays in the app.
	 */
	private static void chatUpdate(Context ctx, String jid, String event, String msgId, String from) {
		Intent intent = new Intent(ACTION_CHAT_UPDATE);
		intent.putExtra("jid", jid);
		intent.putExtra("event", event);
		intent.putExtra("msgId", msgId);
		intent.putExtra("from", from);
		ctx.sendBroadcast(intent);
	}
}
