package com.bravedex.birdsbeep.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedex.birdsbeep.AdvertiseActivity;
import com.bravedex.birdsbeep.AlbumGridActivity;
import com.bravedex.birdsbeep.ChatActivity;
import com.bravedex.birdsbeep.ContactListActivity;
import com.bravedex.birdsbeep.DisplayScheduleMessages;
import com.bravedex.birdsbeep.GroupListActivity;
import com.bravedex.birdsbeep.ProfileActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.SearchContactAcitvity;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.setting.ImportContactActivity;
import com.bravedex.birdsbeep.setting.InvitationParenActivity;
import com.bravedex.birdsbeep.setting.JuniorsActivity;
import com.bravedex.birdsbeep.setting.ManageBackUp;
import com.bravedex.birdsbeep.setting.ManageImportContact;
import com.bravedex.birdsbeep.setting.ManageStatus;
import com.bravedex.birdsbeep.setting.Manage_Auto_Backup;
import com.bravedex.birdsbeep.setting.ProfileSettingActivity;
import com.bravedex.birdsbeep.videocall.AudioCallScreenActivity;
import com.bravedex.birdsbeep.videocall.CallScreenActivity;
import com.bravedex.birdsbeep.videocall.SinchService;
import com.dradenex.webservice.CustomException;
import com.dradenex.webservice.Webservices;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The base activity of most screens, and the helpers that every part of the app shares: the
 * settings, the block lists and the contact names kept in SharedPreferences, fonts, network
 * checks and small bitmap and file tools.
 */
public abstract class Common extends FragmentActivity implements ServiceConnection {

	/** The screen itself, set in onCreate for the subclasses and their inner classes. */
	public Context ctx;
	/** "chat" or "groupchat": the kind of conversation a screen sends to. */
	public String chatType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		// Bound through the application context, so the binding isn't tied to this activity's
		// lifetime. This activity receives the connection callbacks.
		getApplicationContext().bindService(new Intent(this, SinchService.class), this, BIND_AUTO_CREATE);
	}

	/** The android:onClick of the screens' back buttons. */
	public void goBack(View v) {
		finish();
	}

	protected void goActivity(Context context, Class gotoClass) {
		startActivity(new Intent(context, gotoClass));
	}

	/** Whole years from the date (month counted from 0, as Calendar does) to today. */
	public int getAge(int year, int month, int day) {
		Calendar today = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		// Only the day of the year is compared below. Example: born 10 June 2000, asked on 1 March
		// 2024: 2024 - 2000 = 24, day 61 < 162, so the age is 23.
		birth.set(year, month, day);
		int age = today.get(Calendar.YEAR) - year;
		if (today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return age;
	}

	/** The app's settings: the default preference file. */
	private static SharedPreferences settings(Context context, String suffix) {
		// With "_preferences" the name is the package name plus that suffix, which is the name of
		// Android's default preference file. Each other suffix is a file of its own, so the lists
		// stay apart.
		return context.getSharedPreferences(context.getApplicationInfo().packageName + suffix,
				Context.MODE_PRIVATE);
	}

	public static String getSetting(Context context, String key, String defValue) {
		return settings(context, "_preferences").getString(key, defValue);
	}

	public static void setSetting(Context context, String key, String value) {
		// commit() writes to disk before it returns, so the calling thread waits for the write.
		settings(context, "_preferences").edit().putString(key, value).commit();
	}

	/**
	 * "1" for the jids that the backend lists as "Notpermitted" for this user (RejoinRoomsService);
	 * the contact lists show no presence or status for them.
	 */
	public static String getSimpleBlockSetting(Context context, String jid, String defValue) {
		return settings(context, "_preferences_simple_block").getString(jid, defValue);
	}

	public static void setSimpleBlockSetting(Context context, String jid, String value) {
		settings(context, "_preferences_simple_block").edit().putString(jid, value).commit();
	}

	/** "1" where the parent blocked the jid for this junior. */
	public static String getJuniorBlockSetting(Context context, String jid, String defValue) {
		return settings(context, "_preferences_block").getString(jid, defValue);
	}

	public static void setJuniorBlockSetting(Context context, String jid, String value) {
		settings(context, "_preferences_block").edit().putString(jid, value).commit();
	}

	/** "1" while the jid is this user's parent or junior, whom the user can't block. */
	public static void setJPCantBlockSetting(Context context, String jid, String value) {
		settings(context, "_cant_block").edit().putString(jid, value).commit();
	}

	/** The names of the address book's numbers that use the app, as SynchService found them. */
	public static Map<String, ?> getContacts(Context context) {
		// A map from number to name; setContacts stores only strings.
		return settings(context, "_contacts").getAll();
	}

	public static void setContacts(Context context, String number, String name) {
		settings(context, "_contacts").edit().putString(number, name).commit();
	}

	/** The stored name of the number, or defName when the number is not a known contact. */
	public static String getContact(Context context, String number, String defName) {
		return settings(context, "_contacts").getString(number, defName);
	}

	/** The address book's name for the number (SynchService looks it up), or null. */
	public static String getContactName(Context context, String phoneNumber) {
		return SynchService.getContactName(context, phoneNumber);
	}

	/** Sets each TextView's font from its tag, as ProfileActivity does for its own views. */
	public static void overrideFonts(final Context context, final View v) {
		ProfileActivity.overrideFonts(context, v);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo gives null, and the result is false.
		return info != null && info.isConnected();
	}

	public static boolean checkNetwork(Context context) {
		return isNetworkAvailable(context);
	}

	/** Shows the message in a dialog with one button that closes it. */
	public void showDialogBox(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * The form in which message bodies and comments travel: Base64 of the UTF-8 text;
	 * MyService.DecryptText turns it back.
	 */
	public static String EncryptText(String text) {
		try {
			// NO_WRAP keeps the output on one line. Example: "hi" becomes "aGk=".
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// The platform always supports UTF-8, so this branch is not taken in practice.
			return text;
		}
	}

	/** The UTC time in milliseconds moved to the same wall-clock time in this time zone. */
	public static long toLocal(long time) {
		// getOffset includes daylight saving at that instant. Example: at UTC+5:30 this adds
		// 19,800,000 ms.
		return time + TimeZone.getDefault().getOffset(time);
	}

	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		// true turns on filtering, which smooths the scaled picture.
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}

	public static byte[] getBytesFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, and for PNG the quality value of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/** The file path of a picked media uri: a file uri's own path, else MediaStore's DATA column. */
	public static String getPath(Context context, Uri uri) {
		// A file uri already carries its path. Any other uri is looked up in MediaStore.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = null;
		// An empty result gives null.
		if (cursor.moveToFirst()) {
			path = cursor.getString(0);
		}
		cursor.close();
		return path;
	}

	/** Whether the url answers with 200 OK. */
	public static boolean exists(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// HEAD asks for the status line only, without the body. Any failure (bad url, no
			// network) gives false.
			connection.setRequestMethod("HEAD");
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}

	/** The picture at the url, or null when it can't be read. */
	public static Bitmap loadImageFromNetwork(String url) {
		try {
			InputStream in = new URL(url).openStream();
			// decodeStream also gives null when the data can't be decoded as a picture.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/** Saves the picture at the url as birdsbeep/profile/name on the external storage. */
	public static void downloadImagesToSdCard(String url, String name) {
		Bitmap bitmap = loadImageFromNetwork(url);
		if (bitmap != null) {
			ProfileActivity.saveAvatar(bitmap, name);
		}
	}

	/** The tabs at the foot of the home screens and the screen each opens. */
	private static final int[] TABS = { R.id.chatBtn, R.id.contactBtn, R.id.groupBtn, R.id.promotionBtn };
	/**
	 * Same order as TABS: each tab opens the screen at its own index.
	 */
	private static final Class[] TAB_SCREENS = { ContactListActivity.class, SearchContactAcitvity.class,
			GroupListActivity.class, AdvertiseActivity.class };
	/** The screens of the settings drawer, in the order of R.array.setting_list. */
	private static final Class[] SETTING_SCREENS = { ProfileSettingActivity.class, AlbumGridActivity.class,
			ManageStatus.class, JuniorsActivity.class, InvitationParenActivity.class, ManageBackUp.class,
			Manage_Auto_Backup.class, ImportContactActivity.class, ManageImportContact.class,
			DisplayScheduleMessages.class };

	/** Shows the user's picture, name and status at the top of the settings drawer. */
	public void getProfile() {
		TextView name = (TextView) findViewById(R.id.drawerName);
		if (name == null) {
			return;
		}
		// The bare jid of the "user" setting. Its part before "@" is shown as "+123" when no name
		// is stored.
		String user = getSetting(this, "user", "").split("/")[0];
		// Mode 0 is MODE_PRIVATE. The names come from this file, not from the app's settings file.
		SharedPreferences pref = getApplicationContext().getSharedPreferences("com.bravedex.birdsbeep", 0);
		// trim() turns two missing names into "", which falls back to the number.
		String fullName = (pref.getString("firstName", "") + " " + pref.getString("lastName", "")).trim();
		name.setText(fullName.equals("") ? "+" + user.split("@")[0] : fullName);
		((TextView) findViewById(R.id.drawerStatus)).setText(getSetting(this, "message_status", "Available"));
		// The picture is kept as Base64 under "<bare jid>_images". When the bytes aren't a
		// picture, decodeByteArray gives null and the placeholder is shown.
		byte[] image = Base64.decode(getSetting(this, user + "_images", ""), Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
		ImageView picture = (ImageView) findViewById(R.id.drawerImage);
		if (bitmap != null) {
			picture.setImageBitmap(bitmap);
		} else {
			picture.setImageResource(R.drawable.no_image);
		}
	}

	/** Sends the home screen's tabs and the settings drawer's rows to their screens. */
	public void mapSettingScreen(final Context context) {
		for (int i = 0; i < TABS.length; i++) {
			View tab = findViewById(TABS[i]);
			final Class screen = TAB_SCREENS[i];
			// The tab of the screen itself stays as the screen left it.
			if (tab != null && screen != getClass()) {
				tab.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, screen);
						// Brings an existing instance of the screen to the front instead of
						// stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						// No transition animation, so switching tabs doesn't animate.
						overridePendingTransition(0, 0);
					}
				});
			}
		}
		ListView list = (ListView) findViewById(R.id.settingList);
		if (list != null) {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					startActivity(new Intent(context, SETTING_SCREENS[position]));
				}
			});
		}
	}

	/** Fills the settings drawer with its rows. */
	public void setSettingList() {
		ListView list = (ListView) findViewById(R.id.settingList);
		if (list != null) {
			list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
					getResources().getStringArray(R.array.setting_list)));
		}
	}

	/** Shows count (unread messages) on the chats tab's badge; "0" hides it. position: the tab of the calling screen. */
	public void setBadge(TextView target, BadgeView badge, String count, int position) {
		if (badge == null) {
			return;
		}
		// A null count hides the badge the same way "0" does.
		if (count == null || count.equals("0")) {
			badge.hide();
		} else {
			badge.setText(count);
			badge.show();
		}
	}

	/** Sends a stored message again under its own id, then marks it as taken by the server. */
	public static void ReSendMessage(String receiverId, String type, String msg, String msgId, Activity activity) {
		// send() gives false when the message could not go out. The stored message is then left as
		// it is and a toast says the app is connecting.
		if (!MyService.send(ChatActivity.buildMessage(receiverId, type, msg, msgId))) {
			ToastUtil.ToastCenter(activity, activity.getResources().getString(R.string.connecting));
			return;
		}
		new MessageDataSource(activity).updateMsg(msgId, "", "1");
		if (activity instanceof ChatActivity) {
			((ChatActivity) activity).loadMessages();
		}
	}

	/** The user's privacy list on the XMPP server; SynchService and RejoinRoomsService read it too. */
	static final String BLOCKED_LIST = "Blocked contacts";

	/** Blocks the jid on the XMPP server: it goes into the "Blocked contacts" privacy list. */
	public static void blockUser(Context context, String jid) {
		updatePrivacyList(new JSONArray().put(jid), "0", context);
	}

	/**
	 * Action "0" puts the jids into the "Blocked contacts" privacy list (each one denied every
	 * stanza), "1" takes them out. The list is the user's default, so the server applies it to
	 * every session; a list left empty is deleted. Nothing happens without a logged-in connection.
	 */
	public static void updatePrivacyList(JSONArray jids, String action, Context context) {
		XMPPConnection connection = MyService.connection;
		if (connection == null || !connection.isAuthenticated()) {
			return;
		}
		PrivacyListManager manager = PrivacyListManager.getInstanceFor(connection);
		// The set drops duplicate jids and keeps the order the server listed them in.
		Set<String> blocked = new LinkedHashSet<String>();
		try {
			try {
				// An error reply, as for a list that doesn't exist yet, starts from an empty set.
				// Other failures end in the outer catch.
				for (PrivacyItem item : manager.getPrivacyList(BLOCKED_LIST).getItems()) {
					blocked.add(item.getValue());
				}
			} catch (XMPPException.XMPPErrorException e) {
				// no list yet
			}
			// Checked before the changes, so a list emptied by this call is deleted, while a list
			// that never existed is not.
			boolean existed = !blocked.isEmpty();
			for (int i = 0; i < jids.length(); i++) {
				// Items hold bare jids; any resource is removed first.
				String jid = jids.optString(i).split("/")[0];
				if (action.equals("0")) {
					blocked.add(jid);
				} else {
					blocked.remove(jid);
				}
			}
			if (blocked.isEmpty()) {
				if (existed) {
					manager.deletePrivacyList(BLOCKED_LIST);
				}
				return;
			}
			List<PrivacyItem> items = new ArrayList<PrivacyItem>();
			for (String jid : blocked) {
				// Orders run from 1 to n, so each item gets a different order.
				items.add(new PrivacyItem(PrivacyItem.Type.jid, jid, false, items.size() + 1));
			}
			manager.updatePrivacyList(BLOCKED_LIST, items);
			// Named as default only after the update, so the list already exists on the server.
			manager.setDefaultListName(BLOCKED_LIST);
		} catch (Exception e) {
			// Failures are only logged; the caller is not told.
			Log.e("updatePrivacyList", "" + e);
		}
	}

	/**
	 * Sets the alarm of a contact's birthday in the given year (one alarm per contact and year):
	 * BirthdayReceiver then puts the birthday note into the contact's chat.
	 */
	public static void startAlarm(Context context, String name, String jid, Calendar calendar, int year) {
		Intent intent = new Intent(context, BirthdayReceiver.class);
		intent.putExtra("name", name);
		intent.putExtra("jid", jid);
		// The request code comes from jid plus year (for example "a@b" + 2024 hashes "a@b2024").
		// The same contact and year reuse one PendingIntent, and FLAG_UPDATE_CURRENT replaces its
		// extras. Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE. RTC_WAKEUP wakes
		// the device, and set() may fire late on newer Android versions.
		PendingIntent alarm = PendingIntent.getBroadcast(context, (jid + year).hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), alarm);
	}

	/**
	 * Tells the contacts that the user is available. The presence carries the status text while
	 * the status option is on ("status_flag" "1"), with the song that plays while music is shared,
	 * and the do-not-disturb mode while the last seen is frozen ("cheked_freeze" "1").
	 */
	public static void setStatusMessage(Context context, String status) {
		Presence presence = new Presence(Presence.Type.available);
		// Frozen last seen ("cheked_freeze" "1") shows as do-not-disturb.
		presence.setMode(getSetting(context, "cheked_freeze", "0").equals("1") ? Presence.Mode.dnd : Presence.Mode.available);
		if (getSetting(context, "status_flag", "0").equals("1")) {
			MyApplication app = MyApplication.getInstance();
			if (MyApplication.isMusicActive && app != null && app.song != null) {
				// Example: status "Hi" with song "Song" is sent as "Hi ♫ Song".
				status = status + " \u266B " + app.song;
			}
			presence.setStatus(status);
		}
		// With the status option off, the presence carries no status at all, not an empty one.
		MyService.send(presence);
	}

	/** Tells the contacts that the user left the app: unavailable, with the status text. */
	public static void setStatusMessageAndUnavaible(Context context, String status) {
		Presence presence = new Presence(Presence.Type.unavailable);
		if (getSetting(context, "status_flag", "0").equals("1")) {
			presence.setStatus(status);
		}
		MyService.send(presence);
	}

	/**
	 * Sends a "logout" message to the user's own bare jid: the server hands it to each device
	 * signed in to the account, and those devices sign out. The property names the sending
	 * resource, which stays signed in.
	 */
	public static void logOutFromAllDevices(Context context) {
		if (MyService.connection != null && MyService.connection.isAuthenticated()) {
			// getUser() is the full jid, resource included. It goes into the "logout" property, so
			// the sending device can tell its own message.
			String user = MyService.connection.getUser();
			Message message = new Message(user.split("/")[0], Message.Type.chat);
			message.setBody(EncryptText("logout"));
			JivePropertiesManager.addProperty(message, "NoChatMessage", "NoChatMessage");
			JivePropertiesManager.addProperty(message, "logout", user);
			if (MyService.send(message)) {
				ToastUtil.ToastCenter(context, context.getString(R.string.logout_sent));
				return;
			}
		}
		ToastUtil.ToastCenter(context, R.string.Connection_unavailable);
	}

	/** The tone of that name: one of the app's raw tones, else a system tone's uri. */
	public static Uri toneUri(Context context, String toneName) {
		int resId = context.getResources().getIdentifier(toneName, "raw", context.getPackageName());
		return resId != 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + resId) : Uri.parse(toneName);
	}

	/**
	 * Plays a tone once: the raw tone of that name, else the tone at that uri (a system tone
	 * picked in NotificationOptionActivity).
	 */
	public void playSound(Context context, String toneName) {
		if (toneName == null || toneName.equals("")) {
			return;
		}
		// create() gives null when the uri can't be played; nothing plays then. The player is
		// released when it finishes.
		MediaPlayer player = MediaPlayer.create(context, toneUri(context, toneName));
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}

	/**
	 * Takes this device off the notify service's push list, where SignUp0Activity registered it
	 * under its android id.
	 */
	public void unRegisterDevice(Context context) {
		try {
			Webservices.UnSubscribe(Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID), "YOUR_APP_KEY");
		} catch (CustomException e) {
			e.printStackTrace();
		}
	}

	// The calling service: every screen binds SinchService; the call screens act once it is bound.
	public static SinchService.SinchServiceInterface getSinchServiceInterface() {
		// Static and shared by every screen. It is null until a bind connects and again after a
		// disconnect.
		return TaskService.mSinchServiceInterface;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Binders of other services are ignored.
		if (service instanceof SinchService.SinchServiceInterface) {
			TaskService.mSinchServiceInterface = (SinchService.SinchServiceInterface) service;
			onServiceConnected();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		TaskService.mSinchServiceInterface = null;
	}

	/**
	 * A hook for subclasses, called only after the interface is stored.
	 */
	protected void onServiceConnected() {
	}

	/**
	 * The ongoing notification (id 101) of a call; tapping it brings back the call screen: the
	 * video one for type "1", else the audio one, with the room and caller for a group call
	 * (type "3"). The first argument, "0" at every call site, is not used.
	 */
	public void displayCallNotification(String a, String type, String text, String jid, String userJid) {
		Intent intent = new Intent(this, type.equals("1") ? CallScreenActivity.class : AudioCallScreenActivity.class);
		if (type.equals("3")) {
			intent.putExtra("jid", jid);
			intent.putExtra("userJid", userJid);
		}
		// Brings an existing call screen forward instead of opening a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Notification.Builder builder = new Notification.Builder(this);
		// Ongoing, so the user can't swipe it away; it stays until id 101 is cancelled. Request
		// code and notification id are both 101, so a later call replaces the intent extras and
		// the notification: there is only one call notification at a time.
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 101, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(101, builder.build());
	}
}
