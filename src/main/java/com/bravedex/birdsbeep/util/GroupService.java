package com.bravedex.birdsbeep.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.database.RoomMembersModel;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;

/**
 * Opens the chat room of a group that ContactGroupActivity has just stored (extras "roomid" and
 * "roomname"): makes the room on the XMPP server with the user as owner (nickname the bare jid,
 * as the other joins use), keeps it when everyone has left, names it and invites the group's
 * members stored for it.
 */
public class GroupService extends Service {

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// onStartCommand runs on the main thread, so the network work goes to its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				createRoom(intent.getStringExtra("roomid"), intent.getStringExtra("roomname"));
				// Stops the service only if no later start has arrived, so creations running side
				// by side don't end each other.
				stopSelf(startId);
			}
		}).start();
		// Not restarted after being killed; a room not yet made then stays unmade.
		return START_NOT_STICKY;
	}

	void createRoom(String roomid, String roomname) {
		XMPPConnection connection = MyService.connection;
		// Without a signed-in connection, no room is made and nothing retries.
		if (connection == null || !connection.isAuthenticated()) {
			return;
		}
		// Drops the resource, so the nickname is the bare jid.
		String me = connection.getUser().split("/")[0];
		try {
			MultiUserChat muc = new MultiUserChat(connection, roomid);
			// Joining makes the room with the user as owner; the server holds it locked until the
			// configuration below is sent. (MultiUserChat.create wants a lone status 201, which
			// prosody sends along with 110.)
			muc.join(me);
			Form form = muc.getConfigurationForm().createAnswerForm();
			// Keeps the room after every member has left.
			form.setAnswer("muc#roomconfig_persistentroom", true);
			form.setAnswer("muc#roomconfig_roomname", roomname);
			muc.sendConfigurationForm(form);
			muc.changeSubject(roomname);
			for (RoomMembersModel member : new RoomMemberDataSource(this).getRoomMemberById(roomid)) {
				// The case-insensitive match skips inviting the user.
				if (!member.getJid().equalsIgnoreCase(me)) {
					muc.invite(member.getJid(), roomname);
				}
			}
		} catch (Exception e) {
			// A failure skips every later step, so a failed configuration also means no
			// invitations.
			Log.e("GroupService", roomid + ": " + e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
