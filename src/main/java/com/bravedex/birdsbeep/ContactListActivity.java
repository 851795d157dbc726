package com.bravedex.birdsbeep;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedex.birdsbeep.adapter.UserAdapter;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.MessageModel;
import com.bravedex.birdsbeep.database.RecentDataSource;
import com.bravedex.birdsbeep.database.RecentModel;
import com.bravedex.birdsbeep.util.BadgeView;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.MyService;

import java.util.List;

/**
 * The home: the recent chats and rooms with their unread counts, newest first, a search over
 * them, the tabs to contacts, groups and promotions, and the settings drawer. A chat that is
 * locked asks for the chat password first.
 */
public class ContactListActivity extends Common {

	static final int UNREAD_NOTIFICATION = 1;

	DrawerLayout dLayout;
	LinearLayout leftDrawer;
	ListView listView;
	EditText search;
	TextView target;
	BadgeView badge;
	UserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		dLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
		target = (TextView) findViewById(R.id.badgeText);
		badge = new BadgeView(this, target);
		findViewById(R.id.chatBtn).setClickable(false);
		listView = (ListView) findViewById(R.id.recentList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChat(((RecentModel) adapter.getItem(position)).getJid());
			}
		});
		search = (EditText) findViewById(R.id.search_query);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mapSettingScreen(ctx);
		findViewById(R.id.llayout_seetingbtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dLayout.openDrawer(leftDrawer);
				((ImageView) findViewById(R.id.birdAlbum)).setVisibility(
						getSetting(ctx, "commentNotification", "0").equals("0") ? View.GONE : View.VISIBLE);
				((ImageView) findViewById(R.id.birdParent)).setVisibility(
						getSetting(ctx, "JuniorAcceptNotification", "0").equals("0") ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showRecent();
		setSettingList();
		getProfile();
		IntentFilter filter = new IntentFilter("badgeCount");
		filter.addAction(MyService.ACTION_CHAT_UPDATE);
		registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(updateReceiver);
	}

	BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			showRecent();
		}
	};

	private void showRecent() {
		adapter = new UserAdapter(this, new RecentDataSource(ctx).getRecentChatByCursor());
		listView.setAdapter(adapter);
		if (search.getText().length() > 0) {
			adapter.getFilter().filter(search.getText());
		}
		int unread = new MessageDataSource(ctx).getTotalCount(getSetting(ctx, "user", ""));
		setBadge(target, badge, "" + unread, 1);
	}

	/** Opens the chat, or the password screen first when the chat is locked. */
	void openChat(String jid) {
		Intent intent = new Intent(ctx, ChatActivity.class);
		if (getSetting(ctx, "chatpass_enable", "").equals("1") && !getSetting(ctx, jid + "_pass", "").equals("")) {
			intent = new Intent(ctx, EnterChatPass.class);
		}
		intent.putExtra("jid", jid);
		startActivity(intent);
	}

	/**
	 * Posts (or, with nothing unread, removes) the notice of the unread messages, which opens the
	 * home. It follows the notification settings of the newest message's kind (one-to-one or
	 * group), as their screens show them: none while muted (NotificationMute) or while new or group
	 * messages are off (NotificationActivity); the chosen tone (NotificationOptionActivity) unless
	 * the beep sound is off, the vibration when it is on, and the beep type
	 * (MessageNotificationActivity, GroupMsgNotificationActivity).
	 */
	public static void fireUnreadMessageNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<MessageModel> messages = new MessageDataSource(context).getUnreadNotification(
				Common.getSetting(context, "user", "").split("/")[0]);
		int unread = messages.size();
		if (unread == 0) {
			manager.cancel(UNREAD_NOTIFICATION);
			return;
		}
		boolean group = !TextUtils.isEmpty(messages.get(unread - 1).getgParticipant());
		if (Long.parseLong(Common.getSetting(context, "muteTimeOut", "0")) > System.currentTimeMillis()
				|| Common.getSetting(context, group ? "iv_grpnotification" : "cb_newmsg", "0").equals("0")) {
			return;
		}
		Notification.Builder builder = homeNotice(context, context.getString(R.string.chat_unread, unread)).setNumber(unread);
		if (!Common.getSetting(context, group ? "group_beepsound" : "beepsound", group ? "0" : "1").equals("0")) {
			builder.setSound(Common.toneUri(context, Common.getSetting(context, group ? "finalData_group" : "finalData", "incoming")));
		}
		String beep = Common.getSetting(context, "beep_type", "");
		String vibrate = Common.getSetting(context, group ? "group_message_vibrate" : "message_vibrate", "");
		if (!vibrate.equals("") && !vibrate.equals("0")) {
			builder.setVibrate(beep.equals("Double beep") ? new long[] { 0, 300, 200, 300 } : new long[] { 0, 300 });
		}
		Notification notification = builder.getNotification();
		if (beep.equals("Continuous beep")) {
			notification.flags |= Notification.FLAG_INSISTENT;
		}
		manager.notify(UNREAD_NOTIFICATION, notification);
	}

	/** A notice of the app with the text, which opens the home and goes when tapped. */
	public static Notification.Builder homeNotice(Context context, String text) {
		Intent intent = new Intent(context, ContactListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		return new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
	}
}
