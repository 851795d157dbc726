package com.bravedex.birdsbeep;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravedex.birdsbeep.adapter.ChatAdapter;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

/**
 * What the chat media tests share: the app's user (MyService.connection) and a peer, both on the
 * local XMPP server, the peer collecting what the app sends; the chat's attach menu, files and services.
 */
abstract class MediaTestBase {
	static final String USER = "1555501";
	static final String PEER = "1555502";
	static final String PEER_JID = PEER + "@" + ConstantsData.domain;

	final Context app = RuntimeEnvironment.getApplication();
	XMPPConnection peer;
	PacketCollector inbox;

	@Before
	public void connect() throws Exception {
		TestSupport.reset();
		MyService.connection = TestSupport.peer(USER);
		Common.setSetting(app, "user", MyService.connection.getUser());
		peer = TestSupport.peer(PEER);
		inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
	}

	@After
	public void disconnect() throws Exception {
		peer.disconnect();
		MyService.connection.disconnect();
		ChatActivity.aActivity = null;
		ChatActivity.listView = null;
		ChatActivity.jarray = null;
		ChatActivity.cAdapter = null;
		ChatAdapter.activity = null;
	}

	/** The next started service of the type (every screen also binds SinchService). */
	Intent started(Class<? extends Service> type) {
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		return null;
	}

	/** The chat with jid, its attach menu's item chosen (picture 0, video, audio, location, contact, YouTube). */
	static ChatActivity attach(String jid, int item) {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("jid", jid)).setup().get();
		click(chat, R.string.chat_attach);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return chat;
	}

	/** The chat's picker hands back the file. */
	static void pick(ChatActivity chat, File file) {
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** The next message to the peer that carries the property (earlier, offline ones are skipped). */
	Message received(String property) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Message m = (Message) inbox.nextResult(500);
			if (m != null && JivePropertiesManager.getProperty(m, property) != null) {
				return m;
			}
		}
		fail("no message with " + property);
		return null;
	}

	static Object property(Message m, String name) {
		return JivePropertiesManager.getProperty(m, name);
	}

	static File storage(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** A file of the content on the external storage. */
	static File file(String path, byte[] content) throws Exception {
		File file = storage(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	static File picture(String name, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return file("DCIM/" + name, png.toByteArray());
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** What the backend serves at the url, or null when it has nothing there. */
	static byte[] fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		return connection.getResponseCode() == 200 ? read(connection.getInputStream()) : null;
	}

	/** Runs the service as Android would for the intent, and waits until it stopped itself. */
	static <T extends Service> void run(Class<T> type, Intent intent) throws Exception {
		T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	/** Clicks the shown view whose text is the string. */
	static void click(Activity activity, int text) {
		View view = find(activity.getWindow().getDecorView(), activity.getString(text));
		assertNotNull(activity.getString(text), view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
