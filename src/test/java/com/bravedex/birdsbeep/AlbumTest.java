/*
 * End-to-end Robolectric tests of the album screens against the live backend and chat server. Each
 * test starts from TestSupport.reset, signs in a fresh number and drives the real activities,
 * following started intents from screen to screen through Robolectric's shadows. Assertions read
 * the server's album through CheckAlbumUpdates and the local tables through
 * AlbumCommentDataSource. Other users act either through a second chat connection from peer, whose
 * messages a collector receives, or through direct backend calls with
 * AlbumGridActivity.getHttpResponse. Connections opened by connect are closed in tearDown after
 * each test.
 */
package com.bravedex.birdsbeep;

import static com.bravedex.birdsbeep.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedex.birdsbeep.database.AlbumCommentDataSource;
import com.bravedex.birdsbeep.setting.AlbumActivty;
import com.bravedex.birdsbeep.setting.AlbumActivtyFriend;
import com.bravedex.birdsbeep.setting.AlbumEmojiActivity;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;

import eu.janmuller.android.simplecropimage.CropImage;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The own album, a friend's album with comments and likes, emoji messages, full view. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Holds every connection made by connect; tearDown disconnects each one and swallows failures,
	 * so one broken connection doesn't keep the others open.
	 */
	private final List<XMPPConnection> connections = new ArrayList<XMPPConnection>();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		for (XMPPConnection c : connections) {
			try {
				c.disconnect();
			} catch (Exception e) {
			}
		}
	}

	@Test
	public void ownAlbumAddViewAndRemoveAPicture() throws Exception {
		String me = number("15558");
		signIn(me);
		ActivityController<AlbumGridActivity> gridScreen = Robolectric.buildActivity(AlbumGridActivity.class).setup();
		AlbumGridActivity grid = gridScreen.get();
		final AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.grid);
		// An empty own album still has one cell, the add cell at position 0; pictures follow from
		// position 1.
		waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 1);

		// add: the first cell opens the picker, then the crop screen, then the editor
		cells.performItemClick(null, 0, 0);
		Intent chooser = shadowOf(grid).getNextStartedActivityForResult().intent;
		// The picker is answered with the 20x20 test file, which leads the grid to start the crop
		// screen.
		shadowOf(grid).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		Intent cropIntent = shadowOf(grid).getNextStartedActivityForResult().intent;
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
		click(crop, "Save");
		// The crop screen's own result code and data go back to the grid, which then starts the
		// editor with a plain startActivity.
		shadowOf(grid).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		Intent editIntent = shadowOf(grid).getNextStartedActivity();
		final ViewAlbumEditorActivity editor = Robolectric.buildActivity(ViewAlbumEditorActivity.class, editIntent).setup().get();
		Bitmap cropped = shown(editor, R.id.img_albumImage);
		// A width of 20 shows that the crop kept the whole width of the picture.
		assertEquals(20, cropped.getWidth());
		click(editor, "Rotate");
		// Rotate replaces the shown bitmap with another object; only identity is checked, not the
		// pixels.
		assertNotSame(cropped, shown(editor, R.id.img_albumImage));
		click(editor, "Upload");
		// Upload finishes the editor, so the test waits for isFinishing before it reads the
		// server.
		waitFor(editor::isFinishing);
		JSONObject uploaded = album(me).getJSONObject(0);
		// The file is fetched from the user's album folder as ImageName plus .jpg; any bytes at
		// all prove the upload reached storage.
		assertTrue(new java.net.URL(ConstantsData.fileupload_useralbum + jid(me) + "/" + uploaded.getString("ImageName")
				+ ".jpg").openStream().readAllBytes().length > 0);

		// the grid syncs the new picture in when it comes back
		gridScreen.pause().resume();
		// Two cells now: the add cell and the new picture.
		waitFor(() -> cells.getAdapter().getCount() == 2);

		// view: the picture opens in the album screen
		AlbumActivty view = openPicture(grid, cells);
		assertEquals("Manage album", text(view, R.id.textView1));
		assertTrue(text(view, R.id.createddate).startsWith("Created on:"));

		// remove: the cell's remove button, confirmed
		cells.getAdapter().getView(1, null, (ViewGroup) cells).findViewById(R.id.remove).performClick();
		confirm();
		waitFor(() -> cells.getAdapter().getCount() == 1);
		// The server keeps the picture and marks it with IsDelete 1, so the album still has it at
		// index 0.
		assertEquals(1, album(me).getJSONObject(0).getInt("IsDelete"));
	}

	@Test
	public void friendAlbumViewCommentLikeAndApprove() throws Exception {
		String owner = number("15558");
		// The owner gets its own chat connection, so the notices sent by the friend's actions can
		// be read.
		XMPPConnection ownerConnection = connect(owner);
		upload(owner);
		String friend = number("15558");
		signIn(friend);
		// The collector is created before any action, so no notice sent by the friend's screens is
		// missed; each nextResult waits up to 5 seconds.
		PacketCollector notices = ownerConnection.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

		// view, from the owner's contact info
		UserContactInfo info = Robolectric.buildActivity(UserContactInfo.class, ContactsTest.info(owner, "Owner")).setup().get();
		info.openAlbum(null);
		AlbumFrndGridActivity grid = Robolectric.buildActivity(AlbumFrndGridActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		final AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.grid);
		// A friend's grid has no add cell: the single cell is the owner's one picture.
		waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 1);
		cells.performItemClick(null, 0, 0);
		AlbumActivtyFriend view = Robolectric.buildActivity(AlbumActivtyFriend.class,
				shadowOf(grid).getNextStartedActivity()).setup().get();
		assertEquals("Album", text(view, R.id.textView1));

		// comment, with an emoji from the panel
		view.findViewById(R.id.img_btn_newComment).performClick();
		click(view, "Emoji");
		// The emoji is picked by its text from the panel that the Emoji button opens; typed text
		// is then appended after it.
		click(view, "\uD83D\uDE00");
		((EditText) view.findViewById(R.id.edt_new_comment)).append(" nice");
		click(view, "Send");
		final ListView comments = (ListView) view.findViewById(R.id.lv_myAlbumCommentList);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		JSONObject comment = album(owner).getJSONObject(0).getJSONArray("Comments").getJSONObject(0);
		assertEquals(jid(friend), comment.getString("CommentByJid"));
		// The server holds the comment encrypted with Common.EncryptText, and unapproved because a
		// friend wrote it.
		assertEquals(Common.EncryptText("\uD83D\uDE00 nice"), comment.getString("Comment"));
		assertEquals(false, comment.getBoolean("IsApproved"));
		View row = comments.getAdapter().getView(0, null, comments);
		// The row shows what MyService.DecryptText gives back for that stored text.
		assertEquals(MyService.DecryptText(Common.EncryptText("\uD83D\uDE00 nice")),
				((TextView) row.findViewById(R.id.txt_commnet_details)).getText().toString());
		Message notice = (Message) notices.nextResult(5000);
		assertEquals("comment", JivePropertiesManager.getProperty(notice, "CommentOnAlbum"));

		// like, and like again to take it back
		row.findViewById(R.id.img_btn_like).performClick();
		waitFor(() -> album(owner).getJSONObject(0).getJSONArray("Comments").getJSONObject(0).getBoolean("IsLiked"));
		assertEquals(jid(friend), album(owner).getJSONObject(0).getJSONArray("Comments").getJSONObject(0)
				.getJSONArray("Likes").getJSONObject(0).getString("Jid"));
		assertEquals("likecomment", JivePropertiesManager.getProperty(notices.nextResult(5000), "LikeCommentOnAlbum"));
		// The like button's tag ends in ",true" once the list has caught up with the like; only
		// then does the second click take it back.
		waitFor(() -> comments.getAdapter().getView(0, null, comments).findViewById(R.id.img_btn_like).getTag().toString()
				.endsWith(",true"));
		View liked = comments.getAdapter().getView(0, null, comments).findViewById(R.id.img_btn_like);
		assertEquals(View.VISIBLE, liked.getVisibility());
		liked.performClick();
		waitFor(() -> !album(owner).getJSONObject(0).getJSONArray("Comments").getJSONObject(0).getBoolean("IsLiked"));

		// approve: the owner sees the comment waiting in the own album
		Common.setSetting(context, "user", jid(owner));
		MyService.connection = ownerConnection;
		AlbumActivty own = openOwnPicture();
		final ListView ownComments = (ListView) own.findViewById(R.id.lv_myAlbumCommentList);
		View approve = ownComments.getAdapter().getView(0, null, ownComments).findViewById(R.id.img_btn_iAaprove);
		// The approve button is visible on the owner's view of the waiting comment, and gone once
		// the server has it approved.
		assertEquals(View.VISIBLE, approve.getVisibility());
		approve.performClick();
		confirm();
		waitFor(() -> album(owner).getJSONObject(0).getJSONArray("Comments").getJSONObject(0).getBoolean("IsApproved"));
		waitFor(() -> ownComments.getAdapter().getView(0, null, ownComments).findViewById(R.id.img_btn_iAaprove)
				.getVisibility() == View.GONE);
	}

	@Test
	public void albumPictureOpensInTheFullView() throws Exception {
		String me = number("15558");
		signIn(me);
		upload(me);
		final AlbumActivty view = openOwnPicture();
		view.findViewById(R.id.img_albumImage1).performClick();
		// The full view is started after the click's work has run, so the test polls before it
		// takes the intent.
		waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
		SimpleFullImageView full = Robolectric.buildActivity(SimpleFullImageView.class, shadowOf(view).getNextStartedActivity()).setup().get();
		assertEquals("Album", text(full, R.id.textView1));
		// The full view shows the very bitmap object that AlbumActivty keeps in its static
		// imageBitmap.
		assertEquals(AlbumActivty.imageBitmap, shown(full, R.id.imagezoomComponent));
		full.findViewById(R.id.tv_download).performClick();
		assertEquals("Download Completed", lastToast());
	}

	@Test
	public void ownCommentsNeedNoApprovalAndCanBeRemoved() throws Exception {
		String me = number("15558");
		signIn(me);
		upload(me);
		AlbumActivty view = openOwnPicture();
		view.findViewById(R.id.img_btn_newComment).performClick();
		click(view, "Write");
		// Write opens a dialog; its imageView1 starts AlbumEmojiActivity for a result.
		Dialog write = ShadowDialog.getLatestDialog();
		// the emoji screen has no one to send to: its text stays, and the user is told
		write.findViewById(R.id.imageView1).performClick();
		AlbumEmojiActivity emoji = Robolectric.buildActivity(AlbumEmojiActivity.class,
				shadowOf(view).getNextStartedActivityForResult().intent).setup().get();
		((EditText) emoji.findViewById(R.id.msgText)).setText("hello");
		click(emoji, R.string.album_send);
		// With no recipient chosen, album_send shows selectatleastone and keeps the typed text.
		assertEquals(context.getString(R.string.selectatleastone), ShadowToast.getTextOfLatestToast());
		assertEquals("hello", text(emoji, R.id.msgText));
		((EditText) write.findViewById(R.id.edt_new_comment)).setText("mine");
		write.findViewById(R.id.img_btn_dialog_post).performClick();
		// Posting closes the dialog at once, before the comment shows in the list.
		assertFalse(write.isShowing());
		final ListView comments = (ListView) view.findViewById(R.id.lv_myAlbumCommentList);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		JSONObject comment = album(me).getJSONObject(0).getJSONArray("Comments").getJSONObject(0);
		assertTrue(comment.getBoolean("IsApproved"));
		// A comment by the album's owner is stored approved and marked IsOwner, so its row hides
		// the approve button.
		assertTrue(comment.getBoolean("IsOwner"));
		View row = comments.getAdapter().getView(0, null, comments);
		assertEquals(View.GONE, row.findViewById(R.id.img_btn_iAaprove).getVisibility());
		row.findViewById(R.id.img_btn_remove).performClick();
		confirm();
		waitFor(() -> comments.getAdapter().getCount() == 0);
		// Removal marks the comment IsDelete on the server, while the local list drops it.
		assertTrue(album(me).getJSONObject(0).getJSONArray("Comments").getJSONObject(0).getBoolean("IsDelete"));
	}

	@Test
	public void syncBringsInWhatChangedElsewhere() throws Exception {
		String me = number("15558");
		signIn(me);
		upload(me);
		ActivityController<AlbumGridActivity> gridScreen = Robolectric.buildActivity(AlbumGridActivity.class).setup();
		final AdapterView<?> cells = (AdapterView<?>) gridScreen.get().findViewById(R.id.grid);
		waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 2);
		String imageId = album(me).getJSONObject(0).getString("ImageId");
		// After a sync, the grid keeps the picture's UpdatedDate as albumupdateDate.
		assertEquals(album(me).getJSONObject(0).getString("UpdatedDate"), Common.getSetting(context, "albumupdateDate", ""));

		// a friend's new comment marks the picture and the comment as new
		String commentId = AlbumGridActivity.getHttpResponse("SaveComment", "<SaveComment><ImageID>" + imageId
				+ "</ImageID><Comment>" + Common.EncryptText("hi") + "</Comment><JID>" + jid(number("15558")) + "</JID>"
				+ "<IsApprove>0</IsApprove><IsLike>0</IsLike><CommentID>0</CommentID></SaveComment>");
		gridScreen.pause().resume();
		// The next sync lists the comment in AlbumGridActivity's static myupdatedComment and
		// lights update_bulb on the picture's cell.
		waitFor(() -> AlbumGridActivity.myupdatedComment.contains(commentId));
		waitFor(() -> cells.getAdapter().getView(1, null, (ViewGroup) cells).findViewById(R.id.update_bulb)
				.getVisibility() == View.VISIBLE);
		final AlbumActivty view = openPicture(gridScreen.get(), cells);
		ListView comments = (ListView) view.findViewById(R.id.lv_myAlbumCommentList);
		// The opened picture marks the same comment with img_newbulb.
		assertEquals(View.VISIBLE, comments.getAdapter().getView(0, null, comments).findViewById(R.id.img_newbulb)
				.getVisibility());

		// a comment and then the picture removed on another device go here too; the picture can't
		// be opened any more
		AlbumGridActivity.getHttpResponse("RemoveComment", "<RemoveComment><CommentID>" + commentId + "</CommentID></RemoveComment>");
		gridScreen.pause().resume();
		// A removal made on the backend reaches the local comment table on the next sync.
		waitFor(() -> !new AlbumCommentDataSource(context).isCommentExist(commentId));
		AlbumGridActivity.getHttpResponse("RemoveImage", "<RemoveImage><JID>" + jid(me) + "</JID><ImgID>" + imageId + "</ImgID></RemoveImage>");
		view.findViewById(R.id.img_albumImage1).performClick();
		// The tap makes pd show; once pd is gone, no activity has been started, the picture having
		// been removed on the backend.
		assertTrue(view.pd.isShowing());
		waitFor(() -> !view.pd.isShowing());
		assertEquals(null, shadowOf(view).getNextStartedActivity());
		gridScreen.pause().resume();
		waitFor(() -> cells.getAdapter().getCount() == 1);
		// The sync drops the picture: only the add cell is left, and the local album is empty.
		assertTrue(new AlbumCommentDataSource(context).getMyAlbumImages().isEmpty());
	}

	@Test
	public void wrongInputShowsAMessageAndSendsNothing() throws Exception {
		String me = number("15558");
		signIn(me);
		ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = network.getActiveNetworkInfo();
		// With no active network the editor refuses the upload with a toast; the saved info is put
		// back afterwards, so the rest of the test reaches the server.
		shadowOf(network).setActiveNetworkInfo(null);
		ViewAlbumEditorActivity offline = Robolectric.buildActivity(ViewAlbumEditorActivity.class,
				new Intent().putExtra("filePath", picture().getPath())).setup().get();
		click(offline, "Upload");
		assertEquals("No internet connection", lastToast());
		shadowOf(network).setActiveNetworkInfo(up);

		upload(me);
		AlbumActivty view = openOwnPicture();
		view.findViewById(R.id.img_btn_newComment).performClick();
		// Send on an empty comment box shows Please enter message.
		click(view, "Send");
		assertEquals("Please enter message", lastToast());
		// idle runs before the server checks, so nothing from the empty Send is left pending when
		// the album is read.
		idle();
		assertEquals(1, album(me).length());
		assertEquals(0, album(me).getJSONObject(0).getJSONArray("Comments").length());
	}

	// ---- helpers

	/** Another user's own connection, closed after the test. */
	private XMPPConnection connect(String number) throws Exception {
		XMPPConnection connection = peer(number);
		connections.add(connection);
		return connection;
	}

	/** The user's first picture in the album screen, reached through the album grid. */
	private AlbumActivty openOwnPicture() throws Exception {
		// It expects exactly two cells, the add cell and one picture, so it suits albums that hold
		// a single picture.
		AlbumGridActivity grid = Robolectric.buildActivity(AlbumGridActivity.class).setup().get();
		final AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.grid);
		waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 2);
		return openPicture(grid, cells);
	}

	private static AlbumActivty openPicture(AlbumGridActivity grid, AdapterView<?> cells) {
		// Position 1 is the first picture, after the add cell.
		cells.performItemClick(null, 1, 0);
		return Robolectric.buildActivity(AlbumActivty.class, shadowOf(grid).getNextStartedActivity()).setup().get();
	}

	/** A 20x20 picture, red in its top left quarter and blue elsewhere. */
	private File picture() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				bitmap.setPixel(x, y, Color.RED);
			}
		}
		// Saved as picked.png in the cache folder; each call overwrites it.
		File file = new File(context.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Puts a picture into the user's album on the server, as the editor does. */
	private static void upload(String number) throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A blank 8x8 PNG, sent as Base64 without line breaks inside the data element.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		AlbumGridActivity.getHttpResponse("UserImageUpload", "<UserImageUpload><Jid>" + jid(number) + "</Jid><data>"
				+ Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "</data></UserImageUpload>");
	}

	/** The user's album on the server, every picture with its comments. */
	private static JSONArray album(String number) throws Exception {
		return new JSONArray(AlbumGridActivity.getHttpResponse("CheckAlbumUpdates",
				"<CheckAlbumUpdates><Jid>" + jid(number) + "</Jid><UpDate></UpDate></CheckAlbumUpdates>"));
	}

	static void confirm() {
		// Presses the positive button of the latest alert dialog, the confirmation that remove and
		// approve ask for.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static String lastToast() {
		// TestSupport.idle runs first, so a toast posted by a queued task counts as the latest.
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static Bitmap shown(Activity activity, int id) {
		// Assumes the ImageView holds a BitmapDrawable; any other drawable ends in a
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}
}
