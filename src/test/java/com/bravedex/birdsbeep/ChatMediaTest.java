/*
 * Drives each chat media kind from the chat screen that starts it: pictures with cropping, video,
 * audio and voice notes, contact cards, nearby places, stickers, YouTube links, and received
 * pictures and GIFs. Most tests open the attachment menu through attach with a per-medium index.
 * They catch the started activity or service intent with Robolectric's shadows and run it by hand.
 * They then check the XMPP message the peer received, the local message table, and the files on
 * the test server or external storage. The picture test also plays the friend's side in the same
 * process by resetting test state and the database.
 */
package com.bravedex.birdsbeep;

import static org.junit.Assert.assertArrayEquals;
import static com.bravedex.birdsbeep.TestSupport.click;
import static com.bravedex.birdsbeep.TestSupport.fetch;
import static com.bravedex.birdsbeep.TestSupport.nextService;
import static com.bravedex.birdsbeep.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedex.birdsbeep.adapter.ChatAdapter;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.setting.MediaAutoDownloadActivity;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.FileDownloadServie;
import com.bravedex.birdsbeep.util.FsqVenue;
import com.bravedex.birdsbeep.util.ImageSwitcherActivity;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.UploadService;
import com.bravedex.videotrim.ViewVideoActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Chat media: one test a part, each from the chat where the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest extends MediaTestBase {

	@Test
	public void pictureIsCroppedSentAndFetchedIntoThePeersChat() throws Exception {
		String friend = TestSupport.number("15555");
		// The friend's test connection is closed; later in this test the friend's side is played
		// by MyService instead.
		TestSupport.peer(friend).disconnect();
		File picked = picture("harbour.png", 200, 120, Color.BLUE);
		// Index 0 picks the picture entry of the attachment menu; the other tests pass 1 for
		// video, 2 for audio, 3 for location and 5 for YouTube.
		ChatActivity chat = attach(friend + "@localhost", 0);
		pick(chat, picked);
		ActivityController<ImageSwitcherActivity> switcher = Robolectric.buildActivity(ImageSwitcherActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup();
		click(switcher.get(), R.string.media_edit);
		// Editing opens ImageCrop with the picked file; one rotate plus a short idle lets the
		// rotation settle before saving.
		ImageCrop crop = Robolectric.buildActivity(ImageCrop.class, shadowOf(switcher.get()).getNextStartedActivity()).setup().get();
		crop.findViewById(R.id.ll_rotate).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		click(crop, R.string.media_save);
		File cropped = new File(ImageSwitcherActivity.selectedImagesList.get(0));
		// The source is 200 wide and 120 high; a quarter turn makes it 120 wide and 200 high, so a
		// height above 120 shows the saved crop kept the rotation.
		assertTrue(BitmapFactory.decodeFile(cropped.getPath()).getHeight() > 120);
		// Cycles the switcher through pause and resume, as happens when returning from the crop
		// screen.
		switcher.pause().resume();
		((EditText) switcher.get().findViewById(R.id.ed_caption)).setText("Harbour");
		click(switcher.get(), R.string.media_send);
		assertTrue(switcher.get().isFinishing());
		// Sending only queues UploadService; run executes the queued intent so the upload happens
		// inside the test.
		Intent upload = nextService(UploadService.class);
		String msgId = upload.getStringExtra("msgId");
		run(UploadService.class, upload);
		assertEquals("1", new MessageDataSource(app).getMediaStatus(msgId));
		// sent: the tick that a sent text gets
		assertEquals("1", new MessageDataSource(app).getValue("status", msgId));
		byte[] sent = fetch(ConstantsData.fileupload_storage + msgId + ".png");
		// The uploaded file is the cropped one, not the original pick.
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), sent);

		// the friend's device: its MyService stores the picture, the chat shows and fetches it
		TestSupport.reset();
		app.deleteDatabase("contacts.db");
		Common.setSetting(app, "user", friend + "@localhost");
		// Starting MyService as the friend connects it; the wait polls until the picture's message
		// id is stored.
		new MyService(app, "1", false);
		TestSupport.waitFor(() -> new MessageDataSource(app).checkMsgId(msgId) == 1);
		ChatActivity theirs = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("jid", USER + "@localhost")).setup().get();
		HashMap<String, Object> row = ChatActivity.msgList.get(0);
		assertEquals(msgId + ".png", row.get("msg"));
		assertEquals("Harbour", row.get("full_msg"));
		View shown = ChatActivity.getViewByPosition(0, ChatActivity.listView);
		// Before download the row already shows a bitmap thumbnail.
		assertTrue(((ImageView) shown.findViewById(R.id.imageImage)).getDrawable() instanceof BitmapDrawable);
		// The first click on the download button queues FileDownloadServie; running it stores the
		// file under the app's image folder on external storage.
		shown.findViewById(R.id.downloadImage).performClick();
		run(FileDownloadServie.class, nextService(FileDownloadServie.class));
		File fetched = storage("birdsbeep/Birdsbeep image/" + msgId + ".png");
		assertArrayEquals(sent, Files.readAllBytes(fetched.toPath()));
		// The row view is fetched again after the download; on this fresh row the same button
		// opens the full-screen viewer with the stored path instead of downloading.
		shown = ChatActivity.getViewByPosition(0, ChatActivity.listView);
		shown.findViewById(R.id.downloadImage).performClick();
		Intent full = shadowOf(theirs).getNextStartedActivity();
		assertEquals(fetched.getPath(), full.getStringExtra("imgPath"));
		ViewPager pager = (ViewPager) Robolectric.buildActivity(FullScreenViewActivity.class, full).setup().get().findViewById(R.id.pager);
		// The pager gets exactly one page, the fetched picture.
		assertEquals(1, pager.getAdapter().getCount());
	}

	@Test
	public void videoIsSentWithItsCaptionAndSize() throws Exception {
		// A 30000-byte file whose metadata the shadow retriever reports as 12000 ms long, 720 high
		// and 1280 wide.
		File clip = file("DCIM/goal.mp4", new byte[30000]);
		DataSource source = DataSource.toDataSource(clip.getPath());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
		ChatActivity chat = attach(PEER_JID, 1);
		pick(chat, clip);
		ViewVideoActivity screen = Robolectric.buildActivity(ViewVideoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		// The info line reads height x width, then 30000 / 1024 = 29.3 shown as 29 KB, then 12000
		// ms as 00:12.
		assertEquals("720x1280  29 KB  00:12", ((TextView) screen.findViewById(R.id.tv_videoInfo)).getText().toString());
		((EditText) screen.findViewById(R.id.ed_caption)).setText("Goal!");
		click(screen, R.string.media_send);
		Intent upload = nextService(UploadService.class);
		run(UploadService.class, upload);

		// The message the peer got for this send; its properties name the uploaded file, the
		// caption and the size text.
		Message message = received("video");
		String msgId = upload.getStringExtra("msgId");
		assertEquals(msgId + ".mp4", property(message, "video"));
		assertEquals("Goal!", property(message, "caption"));
		assertEquals("29 KB", property(message, "length"));
		assertEquals(30000, fetch(ConstantsData.fileupload_storage + msgId + ".mp4").length);
		// getVideoIntent maps the sent copy under external storage to the app's content provider
		// URI, with the space in the folder name escaped as %20.
		Intent play = ChatAdapter.getVideoIntent(storage("birdsbeep/Birdsbeep video/send/" + msgId + ".mp4").getPath());
		assertEquals("content://com.bravedex.birdsbeep.provider/external/birdsbeep/Birdsbeep%20video/send/" + msgId + ".mp4", play.getDataString());
	}

	@Test
	public void audioAndVoiceAreSentAndPlayed() throws Exception {
		ChatActivity chat = attach(PEER_JID, 2);
		// The picked file is 11 bytes long, so the message's size text reads in bytes rather than
		// KB.
		pick(chat, file("Music/note.3gp", "voice bytes".getBytes()));
		Intent upload = nextService(UploadService.class);
		run(UploadService.class, upload);
		assertEquals("11 bytes", property(received("audio"), "length"));
		click(chat, R.string.chat_voice);
		// Between start and stop the test writes the recording file voice.3gp in the cache folder
		// itself; its 4 bytes become the voice note's size.
		Files.write(new File(chat.getCacheDir(), "voice.3gp").toPath(), "said".getBytes());
		click(chat, R.string.chat_stop);
		run(UploadService.class, nextService(UploadService.class));
		assertEquals("4 bytes", property(received("voice"), "length"));

		// the contact's info shows the chat's recent media; all of them open in the media grid
		((View) chat.findViewById(R.id.chatName).getParent()).performClick();
		// The tap on the chat name's parent starts the contact info screen built here.
		UserContactInfo info = Robolectric.buildActivity(UserContactInfo.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertEquals(1, ((GridView) info.findViewById(R.id.gridview)).getAdapter().getCount());
		click(info, R.string.recentMedia);
		MediaGridView grid = Robolectric.buildActivity(MediaGridView.class, shadowOf(info).getNextStartedActivity()).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.gridview);
		// Item 0 in the grid opens the audio player with the first upload's file path.
		gridView.performItemClick(gridView.getChildAt(0), 0, 0);
		Intent play = shadowOf(grid).getNextStartedActivity();
		assertEquals(upload.getStringExtra("file"), play.getStringExtra("audioFile"));
		// The shadow player is told the file lasts 4000 ms; after 1000 ms of idling the label
		// shows position and length in m:s, 0:1/0:4.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("audioFile")), new ShadowMediaPlayer.MediaInfo(4000, 0));
		AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, play).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(player.mp.isPlaying());
		assertEquals("0:1/0:4", ((TextView) player.findViewById(R.id.tv_audioduration)).getText().toString());
	}

	@Test
	public void contactCardIsSentAndAddedToThePhoneBook() throws Exception {
		HashMap<String, String> phone = new HashMap<String, String>();
		phone.put("type", "contact");
		phone.put("mobile", "+15555099001");
		HashMap<String, String> email = new HashMap<String, String>();
		email.put("type", "email");
		email.put("work", "ann@example.org");
		// Each contactList entry is a map with a type key and one labelled value; the sent vCard
		// must carry the name, number and address.
		Intent start = new Intent(app, SendContactActivity.class).putExtra("name", "Ann Lee").putExtra("photo", "")
				.putExtra("jid", PEER_JID).putExtra("contactList", new ArrayList<HashMap<String, String>>(Arrays.asList(phone, email)));
		SendContactActivity send = Robolectric.buildActivity(SendContactActivity.class, start).setup().get();
		click(send, R.string.media_send);
		String card = (String) property(received("contact"), "contact");
		assertTrue(card, card.contains("FN:Ann Lee") && card.contains("+15555099001") && card.contains("ann@example.org"));
		assertTrue(send.isFinishing());

		// FakeContacts records the rows the add screen inserts into the phone book.
		FakeContacts.install();
		Intent open = new Intent(app, AddToContactActivity.class).putExtra("rid", PEER_JID).putExtra("vcard", card);
		AddToContactActivity add = Robolectric.buildActivity(AddToContactActivity.class, open).setup().get();
		assertEquals("Ann Lee", ((TextView) add.findViewById(R.id.contactName)).getText().toString());
		click(add, R.string.media_add_contact);
		// Four rows are inserted; rows 1 to 3 hold name, phone and email, and the email row points
		// at raw contact id 1.
		assertEquals(4, FakeContacts.added.size());
		assertEquals("Ann Lee", FakeContacts.added.get(1).getAsString(StructuredName.GIVEN_NAME));
		assertEquals("+15555099001", FakeContacts.added.get(2).getAsString(Phone.NUMBER));
		assertEquals("ann@example.org", FakeContacts.added.get(3).getAsString(Email.DATA));
		assertEquals(Long.valueOf(1), FakeContacts.added.get(3).getAsLong(Email.RAW_CONTACT_ID));
	}

	@Test
	public void nearbyPlaceIsSentAsLocation() throws Exception {
		// Sets the device location the place search runs from.
		locate(52.5160, 13.3790);
		ChatActivity chat = attach(PEER_JID, 3);
		LocationProvider screen = Robolectric.buildActivity(LocationProvider.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		ListView places = (ListView) screen.findViewById(R.id.lv_places);
		// Places load in the background; wait until the list adapter has rows.
		TestSupport.waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
		assertEquals(5, places.getAdapter().getCount());
		FsqVenue nearest = (FsqVenue) places.getAdapter().getItem(0);
		assertEquals("Brandenburger Tor", nearest.name);

		// Tapping the first row sends it; the location property joins name, address, latitude and
		// longitude with |.
		places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
		Message message = received("location");
		assertEquals("Brandenburger Tor|Pariser Platz|52.516275|13.377704", property(message, "location"));
		assertTrue(((String) property(message, "thumb")).length() > 0);
		// The message is stored locally with type location under the same packet id.
		assertEquals("location", new MessageDataSource(app).getMessageByMessageId(message.getPacketID()).get(0).getType());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void remoteStickerIsFetchedIntoTheStickerFolder() throws Exception {
		// the catalogue as StickerUpdateActivity keeps it
		Files.write(new File(app.getFilesDir(), "emoji.txt").toPath(), new JSONArray().put(new JSONObject()
				.put("<Category>k__BackingField", "Fun").put("<Items>k__BackingField", new JSONArray()
						.put(sticker("party.png", "party", true)).put(sticker("s001.png", "smile", true))
						.put(sticker("heart.png", "heart", false)))).toString().getBytes());
		// Of the three catalogue items two are Active, and the opened sticker grid shows two.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("jid", PEER_JID)).setup().get();
		click(chat, R.string.chat_sticker);
		GridView grid = (GridView) chat.findViewById(R.id.gridSticker);
		assertEquals(2, grid.getAdapter().getCount());

		// The server's copy of the sticker, to compare with the one the app keeps in its private
		// sticker folder.
		byte[] served = fetch(ConstantsData.fileUploadsmilies + "party.png");
		File kept = new File(app.getDir("sticker", Context.MODE_PRIVATE), "party.png");
		// each showing of the page fetches it again until it is there: it is once a fetch completed
		TestSupport.waitFor(() -> kept.exists() && Arrays.equals(served, Files.readAllBytes(kept.toPath())));
	}

	/**
	 * Builds one catalogue item in the catalogue's JSON shape; only the image name, tooltip and
	 * Active flag vary.
	 */
	private static JSONObject sticker(String image, String tip, boolean active) throws Exception {
		return new JSONObject().put("ImageName", image).put("ToolTip", tip).put("CategoryType", "1")
				.put("Active", active).put("IsDelete", false);
	}

	@Test
	public void youTubeSearchResultIsShared() throws Exception {
		ChatActivity chat = attach(PEER_JID, 5);
		YouTubeSearch screen = Robolectric.buildActivity(YouTubeSearch.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		ListView results = (ListView) screen.findViewById(R.id.youtube_items);
		// Before any search the list fills with six results; the wait covers the background load.
		TestSupport.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 6);

		((EditText) screen.findViewById(R.id.ed_editText)).setText("guitar");
		screen.findViewById(R.id.ib_search).performClick();
		// Searching for guitar replaces them with two results.
		TestSupport.waitFor(() -> results.getAdapter().getCount() == 2);
		View row = results.getAdapter().getView(1, null, results);
		assertEquals("Blues guitar solo", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		ImageView thumb = (ImageView) row.findViewById(R.id.iv_img);
		// Thumbnails load asynchronously; the wait ends once a 120-pixel-wide bitmap is set.
		TestSupport.waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && thumb.getDrawable().getIntrinsicWidth() == 120);

		row.findViewById(R.id.share_button).performClick();
		Message message = received("youtube");
		assertEquals("https://www.youtube.com/watch?v=gtr2SoloB22x", property(message, "youtube"));
		// The body carries the video title encrypted with Common.EncryptText, while the local row
		// stores url$title.
		assertEquals(Common.EncryptText("Blues guitar solo"), message.getBody());
		assertEquals("https://www.youtube.com/watch?v=gtr2SoloB22x$Blues guitar solo",
				new MessageDataSource(app).selectMessage(message.getPacketID()));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void receivedPictureIsFetchedAtOnceWhenItsSwitchIsOnForTheNetwork() throws Exception {
		MediaAutoDownloadActivity settings = Robolectric.buildActivity(MediaAutoDownloadActivity.class).setup().get();
		settings.findViewById(R.id.tg_images).performClick();
		settings.findViewById(R.id.tg_video_wifi).performClick();
		// MyService.listen starts handling incoming packets, so the peer's two messages are
		// stored.
		MyService.listen();
		Message clip = new Message(USER + "@localhost", Message.Type.chat);
		JivePropertiesManager.addProperty(clip, "video", "surf.mp4");
		clip.setBody(Common.EncryptText("video"));
		Message picture = new Message(USER + "@localhost", Message.Type.chat);
		JivePropertiesManager.addProperty(picture, "image", "sea.png");
		picture.setBody(Common.EncryptText("image"));
		peer.sendPacket(clip);
		peer.sendPacket(picture);
		TestSupport.waitFor(() -> new MessageDataSource(app).checkMsgId(picture.getPacketID()) == 1);
		// on mobile data: the picture's switch is on, the video's only on Wi-Fi
		Intent download = nextService(FileDownloadServie.class);
		assertEquals(picture.getPacketID(), download.getStringExtra("msgID"));
		assertEquals(ConstantsData.fileupload_storage + "sea.png", download.getStringExtra("url"));
		// Exactly one download was queued, for the picture.
		assertNull(nextService(FileDownloadServie.class));
	}

	@Test
	public void receivedGifIsFetchedAndPlayed() throws Exception {
		MyService.listen();
		Message gift = new Message(USER + "@localhost", Message.Type.chat);
		JivePropertiesManager.addProperty(gift, "gift", "balloons.gif");
		gift.setBody(Common.EncryptText("gift"));
		peer.sendPacket(gift);
		TestSupport.waitFor(() -> new MessageDataSource(app).checkMsgId(gift.getPacketID()) == 1);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("jid", PEER_JID)).setup().get();
		// The first tap on the row's download button queues the fetch; running it stores the GIF
		// under the gift folder on external storage.
		ChatActivity.getViewByPosition(0, ChatActivity.listView).findViewById(R.id.downloadImage).performClick();
		run(FileDownloadServie.class, nextService(FileDownloadServie.class));
		File gif = storage("birdsbeep/Birdsbeep gift/balloons.gif");
		// A 64-pixel-wide decode proves the stored bytes are a readable image.
		assertEquals(64, BitmapFactory.decodeFile(gif.getPath()).getWidth());

		// Once the file is local, the same button opens GIF_Display.
		ChatActivity.getViewByPosition(0, ChatActivity.listView).findViewById(R.id.downloadImage).performClick();
		GIF_Display screen = Robolectric.buildActivity(GIF_Display.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		// GIF_Display shows the file by loading its file URI into a WebView.
		assertEquals(Uri.fromFile(gif).toString(), shadowOf((WebView) screen.findViewById(R.id.gifView)).getLastLoadedUrl());
	}
}
