/*
 * Pushes the upload service, download service, audio player, place picker, contact sender and
 * picture captioner into failures or unusual input under Robolectric. It then checks what each
 * leaves in the message and transfer tables, settings, storage and the peer's inbox. Queuing and
 * running an upload are separate steps, so a test can break the setting, the file or the
 * connection in between. assertNotSent proves afterwards that nothing went out.
 */
package com.bravedex.birdsbeep;

import static com.bravedex.birdsbeep.TestSupport.click;
import static com.bravedex.birdsbeep.TestSupport.fetch;
import static com.bravedex.birdsbeep.TestSupport.nextService;
import static com.bravedex.birdsbeep.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravedex.birdsbeep.database.DownloadFileDataSource;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.UploadFileDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.FileDownloadServie;
import com.bravedex.birdsbeep.util.ImageSwitcherActivity;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.UploadService;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** What the media parts do when a transfer can't finish or the input is not as expected. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaFaultTest extends MediaTestBase {

	/**
	 * Records an image message to PEER_JID and returns its id. The service start that sendFile
	 * requests is taken off the shadow's queue, so it neither runs nor shows up in a later lookup.
	 */
	private String queue(File source) throws Exception {
		String msgId = UploadService.sendFile(app, PEER_JID, "image", source, "", "");
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return msgId;
	}

	/**
	 * Runs UploadService once by hand on the send-folder copy named after the id. For example, id
	 * m7 gives birdsbeep/Birdsbeep image/send/m7.png.
	 */
	private void upload(String msgId) throws Exception {
		run(UploadService.class, new Intent(app, UploadService.class).putExtra("type", "image").putExtra("jid", PEER_JID)
				.putExtra("msgId", msgId).putExtra("file", storage("birdsbeep/Birdsbeep image/send/" + msgId + ".png").getPath()));
	}

	/**
	 * An unsent message keeps upload status "1" and media status "0". Packets are read from the
	 * inbox, waiting up to 300 ms each, until none arrives, and none may carry the id.
	 */
	private void assertNotSent(String msgId) throws Exception {
		assertEquals("1", new UploadFileDataSource(app).getUploadStatus(msgId));
		assertEquals("0", new MessageDataSource(app).getMediaStatus(msgId));
		for (Message m; (m = (Message) inbox.nextResult(300)) != null; ) {
			assertFalse(msgId.equals(m.getPacketID()));
		}
	}

	@Test
	public void uploadThatCannotFinishIsOfferedAgainAndNotAnnounced() throws Exception {
		File picture = picture("pier.png", 40, 40, Color.RED);
		String cancelled = queue(picture);
		// First case: a setting keyed by the message id is set to "1" before the run. Neither an
		// announcement nor a file under the upload storage may follow.
		Common.setSetting(app, cancelled, "1");
		upload(cancelled);
		assertNotSent(cancelled);
		assertNull(fetch(ConstantsData.fileupload_storage + cancelled + ".png"));

		// Second case: the same picture is queued under a new id, and its send-folder copy is
		// removed before the service runs.
		String gone = queue(picture);
		storage("birdsbeep/Birdsbeep image/send/" + gone + ".png").delete();
		upload(gone);
		assertNotSent(gone);

		String offline = queue(picture);
		// Third case: the shared connection is closed before the run.
		MyService.connection.disconnect();
		upload(offline);
		assertNotSent(offline);
	}

	@Test
	public void downloadKeepsNoFileItCannotComplete() throws Exception {
		// A fresh id per run keeps rows and settings left by earlier runs out of the checks.
		String msgId = "fault" + System.nanoTime();
		// The row starts at status "2". After the failed fetch of a gift the server lacks, the row
		// must read "1". No partial file may stay, and the download_complete setting must stay
		// unset.
		new DownloadFileDataSource(app).createFileDownload(msgId, "", "2");
		run(FileDownloadServie.class, new Intent(app, FileDownloadServie.class).putExtra("position", "0")
				.putExtra("url", ConstantsData.fileUpload_gift_slash + "missing.gif").putExtra("urlName", "missing.gif")
				.putExtra("msgID", msgId).putExtra("msgType", "gift"));
		assertFalse(new File(storage("birdsbeep/Birdsbeep gift"), "missing.gif").exists());
		assertEquals("1", new DownloadFileDataSource(app).getDownStatusById(msgId).get(0).getDownloadStatus());
		assertEquals("", Common.getSetting(app, "download_complete" + msgId, ""));
	}

	@Test
	public void audioThatCannotBeReadClosesThePlayer() {
		// setup runs the whole start-up cycle on a path that does not exist. After destroy, the
		// shadow player must be in END, the state a released player reaches.
		ActivityController<AudioPlayerActivity> player = Robolectric.buildActivity(AudioPlayerActivity.class,
				new Intent(app, AudioPlayerActivity.class).putExtra("audioFile", storage("birdsbeep/gone.3gp").getPath())).setup();
		assertEquals(app.getString(R.string.File_Not_Found), ShadowToast.getTextOfLatestToast());
		assertTrue(player.get().isFinishing());
		player.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.get().mp).getState());
	}

	@Test
	public void placeWithNothingNearbySaysSo() throws Exception {
		// At this position the places lookup finds nothing. The toast is awaited because it comes
		// after setup returns, and the list is left with no adapter.
		locate(40.0, -30.0);
		LocationProvider screen = Robolectric.buildActivity(LocationProvider.class, new Intent(app, LocationProvider.class)
				.putExtra("jid", PEER_JID).putExtra("chat_type", "chat")).setup().get();
		TestSupport.waitFor(() -> app.getString(R.string.No_nearby_places_available).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) screen.findViewById(R.id.lv_places)).getAdapter());
	}

	@Test
	public void contactCardLeavesOutUncheckedEntriesAndWaitsForTheConnection() throws Exception {
		// Four entries: two numbers of type contact and two addresses of type email, each keyed by
		// its label.
		HashMap<String, String> mobile = new HashMap<String, String>();
		mobile.put("type", "contact");
		mobile.put("mobile", "+15555099002");
		HashMap<String, String> home = new HashMap<String, String>();
		home.put("type", "contact");
		home.put("home", "+15555099003");
		HashMap<String, String> mail = new HashMap<String, String>();
		mail.put("type", "email");
		mail.put("home", "bo@example.org");
		HashMap<String, String> otherMail = new HashMap<String, String>();
		otherMail.put("type", "email");
		otherMail.put("other", "bo@other.example.org");
		Intent start = new Intent(app, SendContactActivity.class).putExtra("name", "Bo Ray").putExtra("jid", PEER_JID)
				.putExtra("contactList", new ArrayList<HashMap<String, String>>(Arrays.asList(mobile, home, mail, otherMail)));
		// Rows 0 and 2 are clicked: the mobile number and the home address. The last assertion
		// expects exactly these two to be missing from the card.
		SendContactActivity screen = Robolectric.buildActivity(SendContactActivity.class, start).setup().get();
		((LinearLayout) screen.findViewById(R.id.container)).getChildAt(0).performClick();
		((LinearLayout) screen.findViewById(R.id.container)).getChildAt(2).performClick();

		// Without a connection, send only toasts connecting and the screen stays open. The
		// connection is put back for the second send, whose card must reach the peer.
		XMPPConnection connection = MyService.connection;
		MyService.connection = null;
		click(screen, R.string.media_send);
		assertEquals(app.getString(R.string.connecting), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		MyService.connection = connection;
		click(screen, R.string.media_send);
		String card = (String) property(received("contact"), "contact");
		assertTrue(card, card.contains("+15555099003") && !card.contains("+15555099002") && !card.contains("bo@example.org")
				&& card.contains("bo@other.example.org"));
	}

	@Test
	public void eachPictureKeepsItsOwnCaption() throws Exception {
		ArrayList<String> paths = new ArrayList<String>(Arrays.asList(picture("a.png", 30, 30, Color.GREEN).getPath(),
				picture("b.png", 30, 30, Color.YELLOW).getPath()));
		ImageSwitcherActivity screen = Robolectric.buildActivity(ImageSwitcherActivity.class, new Intent(app, ImageSwitcherActivity.class)
				.putStringArrayListExtra("dataList", paths).putExtra("jid", PEER_JID)).setup().get();
		// One caption box serves both pages. Each text is kept for the page it was typed on and
		// shown again on return.
		EditText caption = (EditText) screen.findViewById(R.id.ed_caption);
		caption.setText("first");
		click(screen, R.string.media_next);
		caption.setText("second");
		click(screen, R.string.media_previous);
		assertEquals("first", caption.getText().toString());
		click(screen, R.string.media_send);
		// Send starts one UploadService per picture, in page order. Each carries its own message
		// id, and that id's stored caption must match.
		MessageDataSource messages = new MessageDataSource(app);
		for (String expected : new String[] { "first", "second" }) {
			Intent upload = nextService(UploadService.class);
			assertEquals(expected, messages.selectMessageCaption(upload.getStringExtra("msgId")));
		}
		// The send must not open another screen.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
