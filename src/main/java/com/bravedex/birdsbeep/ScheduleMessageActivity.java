package com.bravedex.birdsbeep;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravedex.birdsbeep.adapter.StandardArrayAdapter;
import com.bravedex.birdsbeep.database.ScheduleDataSource;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.DatePickers;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.TimePickers;
import com.bravedex.birdsbeep.util.ToastUtil;
import com.bravedex.birdsbeep.util.UploadService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/**
 * Writes a text message for later. The message goes at once to each chosen contact, stamped with
 * the chosen time as its delay (as YouTubeSearch and LocationProvider send theirs), and is kept
 * in the schedule table; at that time an alarm runs ScheduleNotifyReceiver, which tells the user
 * it was sent. DisplayScheduleMessages opens this screen to add one (extras jId, chat_type) or to
 * edit one (msg, msgid, alljids, msgDate): the edited message is withdrawn, as deleting it does,
 * and sent anew. The YouTube and location buttons schedule a video or a place instead: the chosen
 * contacts and time go to YouTubeSearch or LocationProvider, which send it stamped and keep it in
 * the schedule table. The picture button picks a picture, as the chat's Attach > Picture does; it
 * is kept in the schedule table and UploadService uploads it and sends it stamped.
 */
public class ScheduleMessageActivity extends Common {
	/** Tells StandardArrayAdapter to check every row (1), clear every row (0) or keep each row's. */
	public static int checkes = 0;
	/** The form of the date and time fields that DatePickers and TimePickers fill. */
	static final String DATE_TIME = "dd-MM-yyyy hh:mm a";
	/**
	 * The video and place screens are started with request code 0, which onActivityResult tells
	 * apart from this one.
	 */
	private static final int PICK_IMAGE = 1;

	StandardArrayAdapter adapter;
	LinearLayout contacts;
	EditText message, dateText, timeText;
	String oldMsgId, oldJids;
	/** The contacts and the time chosen when a button was last pressed. */
	ArrayList<String> jids;
	long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule_message);
		((TextView) findViewById(R.id.textView1)).setText(R.string.schedule_message);
		message = (EditText) findViewById(R.id.ed_editText);
		dateText = (EditText) findViewById(R.id.selectDate);
		timeText = (EditText) findViewById(R.id.selectTime);
		contacts = (LinearLayout) findViewById(R.id.schedule_contacts);

		// Row i of contacts is built from items[i]. Preselection and chosen() rely on this index
		// match to map a check box to its jid.
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		Cursor cursor = new UsersDataSource(this).getAllNonBlockUsersbyCursor();
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", cursor.getString(cursor.getColumnIndex("name")));
			map.put("number", cursor.getString(cursor.getColumnIndex("jid")));
			items.add(map);
		}
		cursor.close();
		adapter = new StandardArrayAdapter(this, items);
		// Neither 1 nor 0, so on this first build each row keeps its own state instead of all
		// being checked or cleared.
		checkes = 17;
		// The rows must exist before the preselection below checks them by index.
		showContacts();

		oldMsgId = getIntent().getStringExtra("msgid");
		String chosen = getIntent().getStringExtra("jId");
		if (oldMsgId != null) {
			oldJids = getIntent().getStringExtra("alljids");
			chosen = oldJids;
			message.setText(getIntent().getStringExtra("msg"));
			// msgDate is epoch milliseconds as text. Formatted in DATE_TIME and split at the first
			// space, it gives the dd-MM-yyyy part and the hh:mm a part.
			String[] when = new SimpleDateFormat(DATE_TIME, Locale.ENGLISH)
					.format(new Date(Long.parseLong(getIntent().getStringExtra("msgDate")))).split(" ", 2);
			dateText.setText(when[0]);
			timeText.setText(when[1]);
		}
		if (chosen != null) {
			// chosen is a comma-separated list of jids, matched exactly against each row's jid.
			List<String> jids = Arrays.asList(chosen.split(","));
			for (int i = 0; i < items.size(); i++) {
				if (jids.contains(items.get(i).get("number"))) {
					((CheckBox) contacts.getChildAt(i).findViewById(R.id.check)).setChecked(true);
				}
			}
		}

		((CheckBox) findViewById(R.id.chk_select_all)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Rebuilding the rows applies the new value to every row, replacing any box
				// checked by hand.
				checkes = isChecked ? 1 : 0;
				showContacts();
			}
		});
	}

	/** All rows at once, so that each keeps its check box. */
	private void showContacts() {
		contacts.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView gives every row a fresh view. All rows stay laid out, so the
			// check state lives in these views.
			contacts.addView(adapter.getView(i, null, contacts));
		}
	}

	public void showDatePickerDialog(View v) {
		new DatePickers().show(getSupportFragmentManager(), "datePicker");
	}

	public void showTimePickerDialog(View v) {
		new TimePickers().show(getSupportFragmentManager(), "timePicker");
	}

	public void scheduleMessage(View v) {
		// chosen() fills jids and time, which everything below and keep() use.
		if (!chosen(true)) {
			return;
		}
		if (oldMsgId != null) {
			// The old message is withdrawn only once the new input passes the checks. A rejected
			// edit leaves it in place.
			withdraw();
		}
		String text = message.getText().toString();
		// One id shared by all recipients: a UUID without dashes, 32 hex characters.
		String msgId = UUID.randomUUID().toString().replace("-", "");
		for (String jid : jids) {
			Message newMessage = ChatActivity.buildMessage(jid, "text", text, msgId);
			// Sent now, but stamped with the chosen future time.
			stamp(this, newMessage, time);
			MyService.send(newMessage);
		}
		keep(text, msgId, "text");
	}

	/** The chosen contacts and time go to the screen that picks the video or place, which schedules it. */
	public void scheduleMedia(View v) {
		if (chosen(false)) {
			Intent screen = new Intent(this, v.getId() == R.id.scheduleYouTube ? YouTubeSearch.class : LocationProvider.class);
			screen.putExtra("jids", jids);
			screen.putExtra("chat_type", "chat");
			screen.putExtra("Schedule", "Schedule");
			screen.putExtra("dateString", dateText.getText() + " " + timeText.getText());
			screen.putExtra("msgtime", time);
			startActivityForResult(screen, 0);
		}
	}

	public void schedulePicture(View v) {
		if (chosen(false)) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
		}
	}

	/**
	 * Reads the chosen contacts and time; false, told to the user, when the time, the text (if it
	 * is needed) or a contact is missing, the time has passed or the app is not connected.
	 */
	private boolean chosen(boolean needsText) {
		// Rebuilt from the check boxes on every press.
		jids = new ArrayList<String>();
		for (int i = 0; i < contacts.getChildCount(); i++) {
			if (((CheckBox) contacts.getChildAt(i).findViewById(R.id.check)).isChecked()) {
				jids.add(adapter.items.get(i).get("number"));
			}
		}
		try {
			// Parsing fails when either field is empty or not in DATE_TIME form.
			time = new SimpleDateFormat(DATE_TIME, Locale.ENGLISH)
					.parse(dateText.getText() + " " + timeText.getText()).getTime();
		} catch (ParseException e) {
			ToastUtil.ToastCenter(this, R.string.Please_set_Date_and_Time);
			return false;
		}
		// The checks run in this order, so only the first failure is toasted.
		if (needsText && message.getText().toString().trim().equals("")) {
			ToastUtil.ToastCenter(this, R.string.Please_provide_message);
		} else if (jids.isEmpty()) {
			ToastUtil.ToastCenter(this, R.string.selectatleastone);
		} else if (time <= System.currentTimeMillis()) {
			ToastUtil.ToastCenter(this, R.string.time_in_past);
		} else if (MyService.connection == null || !MyService.connection.isAuthenticated()) {
			ToastUtil.ToastCenter(this, R.string.server_not_connected);
		} else {
			return true;
		}
		return false;
	}

	/** The message goes in the schedule table, its alarm is set, and the list is shown. */
	private void keep(String message, String msgId, String type) {
		// The sender is the own jid without the resource. The time is stored as decimal
		// milliseconds.
		new ScheduleDataSource(this).createSchedule(getSetting(this, "user", "").split("/")[0], TextUtils.join(",", jids),
				message, msgId, msgId, "" + time, "0", type);
		Intent notify = new Intent(this, ScheduleNotifyReceiver.class);
		notify.putExtra("msgid", msgId);
		notify.putExtra("shcedule_intent_text", message);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time,
				PendingIntent.getBroadcast(this, msgId.hashCode(), notify,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// showScheduled finishes this screen, but callers still run to their end.
		showScheduled();
	}

	/** Stamps the message with the time it is meant for, in both delay namespaces, from the user. */
	public static void stamp(Context context, Message message, long time) {
		// SimpleDateFormat uses the device's zone by default. Setting UTC makes the stamp match
		// the literal 'Z'.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		String stamp = utc.format(new Date(time));
		String user = getSetting(context, "user", "").split("/")[0];
		// The same stamp goes in the legacy and the current delay namespace, so a receiver reading
		// either one sees it.
		message.addExtension(new Delay("jabber:x:delay", user, stamp));
		message.addExtension(new Delay("urn:xmpp:delay", user, stamp));
	}

	/** A video or place was scheduled by its screen, or a picture was picked, which is scheduled here. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a picked picture with a content URI is scheduled. A cancelled picker does nothing.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String msgId = UUID.randomUUID().toString().replace("-", "");
			String path = getPath(this, data.getData());
			// jids and time are still those that chosen() set before the picker opened.
			keep(path, msgId, "image");
			UploadService.scheduleFile(this, jids, new File(path), msgId, time);
		} else if (requestCode == 0 && resultCode == RESULT_OK) {
			showScheduled();
		}
	}

	/** The schedule list in place of this screen. */
	private void showScheduled() {
		ToastUtil.ToastCenter(this, R.string.message_scheduled);
		Intent list = new Intent(this, DisplayScheduleMessages.class);
		// The original chat's extras are passed on, so the list opens for the same chat.
		list.putExtra("jId", getIntent().getStringExtra("jId"));
		list.putExtra("chat_type", getIntent().getStringExtra("chat_type"));
		startActivity(list);
		finish();
	}

	/** Tells the old receivers to drop the edited message, and forgets it. */
	private void withdraw() {
		// Each old receiver gets an empty body with a "delete" property naming the old id, and a
		// receipt is requested.
		for (String jid : oldJids.split(",")) {
			Message message = new Message(jid, Message.Type.chat);
			message.setBody("");
			JivePropertiesManager.addProperty(message, "delete", oldMsgId);
			DeliveryReceiptManager.addDeliveryReceiptRequest(message);
			MyService.send(message);
		}
		// The local row goes only after every delete request has been sent.
		new ScheduleDataSource(this).deleteMsg(oldMsgId);
	}

	/** The delay element that carries the time the message is meant for, in either namespace. */
	static class Delay implements PacketExtension {
		final String namespace, from, stamp;

		Delay(String namespace, String from, String stamp) {
			this.namespace = namespace;
			this.from = from;
			this.stamp = stamp;
		}

		@Override
		public String getElementName() {
			return "delay";
		}

		@Override
		public String getNamespace() {
			return namespace;
		}

		@Override
		public String toXML() {
			// The element sent in the message, with the sender and the UTC stamp as attributes.
			return "<delay xmlns='" + namespace + "' from='" + from + "' stamp='" + stamp + "'/>";
		}
	}
}
