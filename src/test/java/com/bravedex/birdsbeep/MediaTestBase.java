package com.bravedex.birdsbeep;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;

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
import java.nio.file.Files;

/**
 * What the chat media tests share: the app's user (MyService.connection) and a peer, both on the
 * local XMPP server, the peer collecting what the app sends; the chat's attach menu, files and the place.
 */
abstract class MediaTestBase {
	/**
	 * USER and PEER must be different users. PEER_JID is the peer's bare jid on
	 * ConstantsData.domain.
	 */
	static final String USER = TestSupport.number("15555");
	static final String PEER = TestSupport.number("15555");
	static final String PEER_JID = PEER + "@" + ConstantsData.domain;

	final Context app = RuntimeEnvironment.getApplication();
	XMPPConnection peer;
	PacketCollector inbox;

	@Before
	public void connect() throws Exception {
		TestSupport.reset();
		// The app's user is connected straight into MyService.connection, without the sign-in
		// screens. The "user" setting holds its full jid as getUser returns it.
		MyService.connection = TestSupport.peer(USER);
		Common.setSetting(app, "user", MyService.connection.getUser());
		peer = TestSupport.peer(PEER);
		// The collector is made as soon as the peer connects, so it holds every message sent to
		// the peer during the test.
		inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
	}

	@After
	public void disconnect() throws Exception {
		// The ChatActivity and ChatAdapter statics outlive the activity. They are cleared here so
		// a chat from one test is never seen by the next.
		peer.disconnect();
		MyService.connection.disconnect();
		ChatActivity.aActivity = null;
		ChatActivity.listView = null;
		ChatActivity.jarray = null;
		ChatActivity.cAdapter = null;
		ChatAdapter.activity = null;
	}

	/** The chat with jid, its attach menu's item chosen (picture 0, video, audio, location, contact, YouTube). */
	static ChatActivity attach(String jid, int item) {
		// The item index follows the menu order in the doc comment above, e.g. 0 picks a picture
		// and 3 the location.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("jid", jid)).setup().get();
		TestSupport.click(chat, R.string.chat_attach);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return chat;
	}

	/** The chat's picker hands back the file. */
	static void pick(ChatActivity chat, File file) {
		// This answers the activity the chat started for a result, with RESULT_OK and the file's
		// URI, as a picker would.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** The device is at the place, as its GPS last found it. */
	void locate(double latitude, double longitude) {
		// Without the fine location permission and an enabled GPS provider, the last known fix set
		// below would not be offered to the app.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** The next message to the peer that carries the property (earlier, offline ones are skipped). */
	Message received(String property) {
		// Messages that lack the property are consumed by the search, so they are gone for later
		// calls too.
		Message m = TestSupport.next(inbox, (Message next) -> property(next, property) != null);
		assertNotNull("no message with " + property, m);
		return m;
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
		// The parent folders are made first so a nested path such as "DCIM/name" can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	/**
	 * This writes a width × height PNG of one colour into DCIM, e.g. 4 × 3 gives 12 pixels of that
	 * colour. PNG is lossless, so the quality of 100 has no effect.
	 */
	static File picture(String name, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return file("DCIM/" + name, png.toByteArray());
	}
}
