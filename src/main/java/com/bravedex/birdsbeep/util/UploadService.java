package com.bravedex.birdsbeep.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bravedex.birdsbeep.ChatActivity;
import com.bravedex.birdsbeep.ScheduleMessageActivity;
import com.bravedex.birdsbeep.chatforword.FriendsAcrivity;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RecentDataSource;
import com.bravedex.birdsbeep.database.UploadFileDataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Sends one chat media file (sendFile queues it): uploads it to the backend's storage folder as
 * "msgId.ext", the name under which the recipient downloads it and a forward points at it again,
 * then sends the chat message that names it, with the properties that the forward screens send
 * (FriendsAcrivity.sendMedia).
 * On success the message gets the sent mark that a text gets (status "1"), its media status
 * becomes "1" and its upload status "0"; a cancel (the setting msgId = "1") or any failure leaves
 * the upload status "1", so the chat row offers to send it again.
 * A scheduled picture (scheduleFile) is uploaded the same way, then each chosen contact gets its
 * message stamped with the chosen time, and the schedule list is told with "uploadschedulefile".
 */
public class UploadService extends IntentService {

	public UploadService() {
		super("UploadService");
	}

	/** The picture in the file, halved while it stays at least the asked size; null if unreadable. */
	public static Bitmap decodeScaledBitmapFromSdCard(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only the bounds into outWidth and outHeight; no pixels are
		// loaded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// The size is halved while the halved picture still meets both asked sizes. A 4000x3000
		// file asked for 1000x1000 gets 2 (2000x1500), since 3000/4 = 750 falls short.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Puts a media file into a chat: copies it to the type's send folder as msgId.ext, stores it
	 * as a sent message of the type (caption, thumbnail, size) and starts the upload. Returns the
	 * message id, or null when the file can't be copied.
	 */
	public static String sendFile(Context context, String jid, String type, File source, String caption, String thumb) {
		// A random UUID without dashes, 32 hex characters. It names both the message and its file.
		String msgId = UUID.randomUUID().toString().replace("-", "");
		// The copy is what gets uploaded, and its name is already the server name msgId.ext.
		File file = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/Birdsbeep " + type + "/send",
				serverName(msgId, source.getName()));
		try {
			FileUtils.copyFile(source, file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		String time = "" + System.currentTimeMillis();
		// The sender is the user's jid without the part after "/".
		new MessageDataSource(context).createMessage(jid, Common.getSetting(context, "user", "").split("/")[0], file.getName(),
				msgId, "0", time, type, "", "", "0", thumb, "0", caption, "" + file.length(), thumb);
		new RecentDataSource(context).createRecent(jid, file.getName(), "0", time, type, msgId);
		// The upload row must exist before the service starts, because onHandleIntent updates it
		// by msgId.
		new UploadFileDataSource(context).createFileUpload(msgId, file.toString(), "2");
		Intent upload = new Intent(context, UploadService.class);
		upload.putExtra("file", file.toString());
		upload.putExtra("type", type);
		upload.putExtra("jid", jid);
		upload.putExtra("msgId", msgId);
		context.startService(upload);
		return msgId;
	}

	/** Uploads a picture that ScheduleMessageActivity keeps as msgId, and sends it to the jids stamped with the time. */
	public static void scheduleFile(Context context, ArrayList<String> jids, File source, String msgId, long time) {
		Intent upload = new Intent(context, UploadService.class);
		upload.putExtra("file", source.toString());
		upload.putExtra("type", "image");
		upload.putExtra("jids", jids);
		upload.putExtra("msgId", msgId);
		upload.putExtra("msgtime", time);
		context.startService(upload);
	}

	/** msgId and the extension of the file name, as the forward screens name a message's file. */
	private static String serverName(String msgId, String fileName) {
		// "photo.jpg" gives "msgId.jpg". A name with no dot gives lastIndexOf -1, so the whole
		// name becomes the extension: "clip" gives "msgId.clip".
		return msgId + "." + fileName.substring(fileName.lastIndexOf(".") + 1);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String file = intent.getStringExtra("file");
		String type = intent.getStringExtra("type");
		String msgId = intent.getStringExtra("msgId");
		// For a file from sendFile, which is already named msgId.ext, this yields the same name
		// again.
		String name = serverName(msgId, new File(file).getName());
		MessageDataSource messages = new MessageDataSource(this);
		UploadFileDataSource uploads = new UploadFileDataSource(this);
		ArrayList<String> jids = intent.getStringArrayListExtra("jids");
		// Only scheduleFile puts "jids", so this branch is the scheduled path. It never touches
		// the upload row's status.
		if (jids != null) {
			// If the upload fails, no message is sent and no broadcast goes out.
			if (upload(new File(file), name, msgId)) {
				for (String jid : jids) {
					// A missing msgtime gives 0, which send takes as "not scheduled".
					send(messages, jid, type, name, msgId, intent.getLongExtra("msgtime", 0));
				}
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						new Intent("uploadschedulefile").putExtra("progress", "100").putExtra("msgId", msgId));
			}
			return;
		}
		// Thanks to &&, the message is sent only after the upload succeeded.
		if (upload(new File(file), name, msgId) && send(messages, intent.getStringExtra("jid"), type, name, msgId, 0)) {
			messages.updateMsg(msgId, "", "1");
			messages.updateMediaStatus(msgId, "1");
			uploads.updateStatusById(msgId, "0");
		} else {
			uploads.updateStatusById(msgId, "1");
		}
		// The chat is refreshed on both outcomes, so the row shows either the sent state or the
		// offer to send again.
		refreshChat();
	}

	/** Redraws the open chat's rows, whose media state a service has just changed. */
	static void refreshChat() {
		// onHandleIntent runs on a worker thread, and the adapter may only be touched on the main
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ChatActivity.cAdapter != null) {
					ChatActivity.cAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private boolean upload(File file, String name, String msgId) {
		// The boundary carries msgId, so each upload's boundary differs.
		String boundary = "----birdsbeep" + msgId;
		try {
			byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
			InputStream in = new FileInputStream(file);
			HttpURLConnection connection = (HttpURLConnection) new URL(ConstantsData.MyService_svc + "UploadFile").openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The length must equal exactly the bytes written: head, file and tail. It is taken
			// from the file now, so the file must not change until the upload ends.
			connection.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
			OutputStream out = connection.getOutputStream();
			out.write(head);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				// The cancel setting is read before every 8 KB chunk, so a cancel takes effect
				// within one chunk.
				if (Common.getSetting(this, msgId, "").equals("1")) {
					// cancelled: the body stays incomplete and the backend keeps nothing
					in.close();
					connection.disconnect();
					return false;
				}
				out.write(buffer, 0, count);
			}
			in.close();
			out.write(tail);
			out.close();
			// Success needs HTTP 200 and a JSON answer with "name". A non-JSON answer throws and
			// so counts as failure.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK
					&& new JSONObject(IOUtils.toString(connection.getInputStream(), "UTF-8")).has("name");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Sends the uploaded file's message; a time other than 0 is the one it is scheduled for. */
	private boolean send(MessageDataSource messages, String jid, String type, String name, String msgId, long time) {
		Message message = ChatActivity.buildMessage(jid, type, name, msgId);
		// A time of 0 sends the message unscheduled.
		if (time != 0) {
			ScheduleMessageActivity.stamp(this, message, time);
		}
		String thumb = messages.getValue("thumbnail", msgId);
		// "thumb" is always sent, empty when the message has no thumbnail.
		JivePropertiesManager.addProperty(message, "thumb", thumb == null ? "" : thumb.trim());
		String caption = messages.selectMessageCaption(msgId);
		// A caption goes only with image, tens and video, and not when the stored caption is the
		// text "null".
		if ((type.equals("image") || type.equals("tens") || type.equals("video")) && caption != null && !caption.equals("null")) {
			JivePropertiesManager.addProperty(message, "caption", caption);
		}
		if (type.equals("video") || type.equals("voice") || type.equals("audio")) {
			JivePropertiesManager.addProperty(message, "length", FriendsAcrivity.getFileLength(messages.selectMessageLength(msgId)));
		}
		return MyService.send(message);
	}
}
