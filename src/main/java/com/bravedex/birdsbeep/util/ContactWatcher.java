package com.bravedex.birdsbeep.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bravedex.birdsbeep.ContactListActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.database.UsersDataSource;

import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The roster of one connection (MyService.connect): a users row for each entry, those that the
 * login loads and those added later (SynchService's subscriptions), so the contact lists show
 * them; the status text that each contact's presence carries, under "<jid>_status", which the
 * contact lists read (the "presence" broadcast refreshes an open one); and the contact's alerts
 * (AlertActivity) when the contact comes online or changes the status text.
 */
public class ContactWatcher implements RosterListener {
	/**
	 * Kept for the settings, the broadcast and the alerts.
	 */
	Context ctx;
	/** The last presence of each contact, to tell coming online or a new status text. */
	private final Map<String, Presence> presences = new HashMap<String, Presence>();

	public ContactWatcher(Context context) {
		ctx = context;
	}

	@Override
	public void entriesAdded(Collection<String> jids) {
		// A row is made only when getUser gives 0, so a jid reported again keeps its one row.
		UsersDataSource dataSource = new UsersDataSource(ctx);
		for (String jid : jids) {
			if (dataSource.getUser(jid) == 0) {
				dataSource.createUser(jid, "", "", "", "0", "0");
			}
		}
	}

	@Override
	public void entriesUpdated(Collection<String> jids) {
	}

	@Override
	public void entriesDeleted(Collection<String> jids) {
	}

	@Override
	public void presenceChanged(Presence presence) {
		// a new picture's presence (ProfileActivity) carries no status; the picture notice tells of it
		if (JivePropertiesManager.getProperty(presence, "changeAvtar") != null) {
			return;
		}
		String jid = StringUtils.parseBareAddress(presence.getFrom());
		// Stored before the checks, unavailable presences too, so after going offline the next
		// available presence counts as coming online.
		Presence before = presences.put(jid, presence);
		// A presence without status text keeps the text stored before.
		if (presence.getStatus() != null) {
			Common.setSetting(ctx, jid + "_status", presence.getStatus());
		}
		// Sent for every presence, including going offline, so an open list refreshes either way.
		ctx.sendBroadcast(new Intent("presence"));
		if (!presence.isAvailable()) {
			return;
		}
		// The first presence seen by this watcher counts as coming online, so at login each online
		// contact with the switch on raises an alert.
		if (before == null || !before.isAvailable()) {
			alert(ctx, jid, "isOnlineStatusOn", R.string.alert_online, "");
		} else if (presence.getStatus() != null && !presence.getStatus().equals(before.getStatus())) {
			alert(ctx, jid, "isProfileStatusOn", R.string.alert_status, presence.getStatus());
		}
	}

	/**
	 * Tells the user of the contact's change when its switch (the setting name plus jid) is on: a
	 * notification of the text (the contact's name, then the detail), one per contact and kind,
	 * which opens the home.
	 */
	static void alert(Context context, String jid, String setting, int text, String detail) {
		// Only "1" turns the alert on; an unset switch is off.
		if (!Common.getSetting(context, setting + jid, "").equals("1")) {
			return;
		}
		// The part before "@"; the shown name falls back to "+" and this number.
		String number = jid.split("@")[0];
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify((setting + jid).hashCode(),
				ContactListActivity.homeNotice(context, context.getString(text, Common.getContact(context, number, "+" + number),
						detail)).getNotification());
	}
}
