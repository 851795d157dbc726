/*
 * Shows one album picture at a time from a list built out of the local album database, moves
 * through that list with previous and next buttons, and lists the locally stored comments for the
 * picture at currentPos. currentPos indexes allImage, allImagesData and albumImages together, so
 * reloadAlbumImages has to fill them before any stepping or comment loading. The comment actions
 * (post, like, approve, reject, remove) build an XML body, send it through getHttpResponse on a
 * background task, write the outcome into the local comment table in most cases, and then call
 * getCommentFun on the UI thread to rebuild the list. When opened from an album notification, it
 * first pulls album changes from the server, merges images and comments into the database and
 * reloads the lists. Emoji picked in a separate activity are put into the comment box as inline
 * images resolved by imageGetter.
 */
package com.bravedex.birdsbeep.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.AlbumGridActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.SimpleFullImageView;
import com.bravedex.birdsbeep.adapter.AlbumCommentAdapter;
import com.bravedex.birdsbeep.database.AlbumCommentDataSource;
import com.bravedex.birdsbeep.database.AlbumImageModel;
import com.bravedex.birdsbeep.database.CommentModel;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.Foreground;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;
import com.bravedex.birdsbeep.util.TransparentPanel;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three interfaces let the embedded emoji fragment type into and delete from edt_new_comment,
 * and let comment-row buttons send their clicks to onClick, which reads an "id,likeState" tag from
 * the clicked view.
 */
@SuppressLint("SimpleDateFormat")
public class AlbumActivty extends FragmentActivity implements
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener,
		View.OnClickListener {
	Context context;
	/**
	 * Both bitmaps are static, so they outlive this activity instance; imageBitmap is written by
	 * getBitmapFromURLImage just before SimpleFullImageView is started, and that intent carries no
	 * image bytes of its own.
	 */
	public static Bitmap myBitmap, imageBitmap;
	/**
	 * Album owner id from the "jid" extra; compared case-insensitively with the "user" setting to
	 * pick the header text, and copied into the JID of every albumImages entry.
	 */
	public static String jID;
	public Bitmap bitmap;
	public static final String TAG = "AlbumActivity";
	Activity act;
	AQuery aq;
	public static ArrayList<HashMap<String, String>> album = new ArrayList<HashMap<String, String>>();
	public EditText edt_new_comment;
	Fragment emojiFragment;
	private String listId;
	boolean albumcount;
	/**
	 * Like state, "true" or "false", derived from the requested IsLike value in likeComment's
	 * background task and written to the local comment row.
	 */
	String statusflage = "false";

	private Dialog dialog;
	/**
	 * onActivityResult switches on these request codes, so each value has to stay distinct from
	 * the others.
	 */
	public static final int REQUEST_PROFILE_GALLERY = 7;
	public static final int REQUEST_EMOJI = 9;
	public static final int REQUEST_GROUP_CODE_GALLERY = 4;
	public static final int REQUEST_GROUP_CROP_IMAGE = 6;
	public static final int REQUEST_CODE_TAKE_PICTURE = 2;
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	String[] imagesString = { "R.drawable.albumimg", "R.drawable.icon_addphoto",
			"R.drawable.blocklist_imgthumb", "R.drawable.user",
			"R.drawable.settinguserimg" };
	ArrayList<String> imageLsit = new ArrayList<String>();
	ArrayList<HashMap<String, Object>> albumImages = new ArrayList<HashMap<String, Object>>();

	public Animation animShow, animHide;
	/**
	 * Shared index into allImage, allImagesData and albumImages; it starts from the "grid_index"
	 * extra, and the step methods undo any move that would leave the range 0 to size minus one.
	 */
	public int currentPos = 0;
	byte[] byteData;
	ImageView img_albumImage1;
	boolean emojflag = false;
	boolean smilyflag = true;
	/**
	 * Map of the picture most recently passed to a download method, read again inside its UI
	 * callback.
	 */
	HashMap<String, Object> mp = null;
	ListView lv_myAlbumCommentList = null;
	ArrayList<HashMap<String, Object>> commentList;
	/**
	 * Rebuilt by every getCommentFun call; cancleClick uses its size to decide whether the comment
	 * list stays visible.
	 */
	ArrayList<HashMap<String, Object>> commentLists;
	String imageId = "";
	/**
	 * Source string of the most recently picked emoji; together with rid it is the only pair
	 * imageGetter can resolve, so each new pick replaces the previous one.
	 */
	static String strKey = null;
	public String Comment = "";
	public String loadingFlag = "1";
	/**
	 * One dialog field shared by most network actions: each onPreExecute replaces it and each
	 * completion callback dismisses whatever it holds at that moment.
	 */
	public ProgressDialog pd;
	ImageButton img_privious, img_next;
	TextView img_btn_newComment = null;
	TextView tv_albumName = null;

	LinearLayout listParent;
	LinearLayout linear_slide;
	TransparentPanel popup;

	ArrayList<HashMap<String, Object>> likeList;

	/**
	 * The order matters: views and the emoji fragment are bound first, the intent extras set
	 * currentPos and jID, reloadAlbumImages fills the lists before the last-index check reads
	 * allImage.size(), and only then are comments and the picture shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_album);
		Common.overrideFonts(this, ((ViewGroup) this
				.findViewById(android.R.id.content)).getChildAt(0));

		context = this;
		act = this;
		TextView tv_header = (TextView) findViewById(R.id.textView1);
		albumcount = true;
		aq = new AQuery(context);
		// One scratch file on external storage is shared by the gallery copy, the camera output
		// and the crop step.
		mFileTemp = new File(Environment.getExternalStorageDirectory(),
				"temp_album_photo.jpg");

		listParent = (LinearLayout) findViewById(R.id.listParent);
		listParent.setVisibility(View.VISIBLE);

		edt_new_comment = (EditText) findViewById(R.id.edt_new_comment);
		img_btn_newComment = (TextView) findViewById(R.id.img_btn_newComment);
		lv_myAlbumCommentList = (ListView) findViewById(R.id.lv_myAlbumCommentList);

		img_privious = (ImageButton) findViewById(R.id.img_privious);
		img_next = (ImageButton) findViewById(R.id.img_next);
		img_albumImage1 = (ImageView) findViewById(R.id.img_albumImage1);

		linear_slide = (LinearLayout) findViewById(R.id.linear_slide);

		img_next.setOnClickListener(imageSlideer);
		img_privious.setOnClickListener(imageSlideer);

		emojiFragment = (Fragment) getSupportFragmentManager()
				.findFragmentById(R.id.emojicons);
		// The emoji panel starts hidden; showEmoji toggles it.
		emojiFragment.getView().setVisibility(View.GONE);

		// The extra arrives as a string, so a missing or non-decimal "grid_index" makes parseInt
		// throw and the activity fails to start.
		currentPos = Integer.parseInt(getIntent().getStringExtra("grid_index"));
		jID = getIntent().getStringExtra("jid");

		// Viewing one's own album (jID equal to the "user" setting, ignoring case) gives the
		// ManageAlbum title; any other owner gives the plain Album title.
		if (jID.equalsIgnoreCase(Common
				.getSetting(context, "user", ""))) {
			tv_header.setText(context.getResources()
					.getString(R.string.ManageAlbum));
		} else {

			tv_header.setText(context.getResources().getString(R.string.Album));
		}

		// Position 0 has no earlier picture, so the previous button is hidden from the start.
		if (currentPos == 0) {
			img_privious.setVisibility(View.INVISIBLE);
		}
		if (currentPos == 0) {
			img_privious.setVisibility(View.INVISIBLE);
		}

		img_albumImage1.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// albumImages holds the owner, id and name of each picture, in allImage's order.
				if (albumImages.size() > 0) {
					HashMap<String, Object> map = albumImages.get(currentPos);
					// An empty owner id disables the full-size view; each entry gets its JID from
					// jID in reloadAlbumImages.
					if (!map.get("JID").toString().equalsIgnoreCase("")) {
						// The tag records the tapped position as a decimal string, e.g. "3" for
						// currentPos 3.
						img_albumImage1.setTag(currentPos + "");
						getBitmapFromURLImage(map, "0");
					}
				}
			}
		});

		initPopup();
		// The data source must exist before reloadAlbumImages, which reads the album table through
		// it.
		albumCommentDataSource = new AlbumCommentDataSource(context);
		allImagesData = new ArrayList<AlbumImageModel>();
		allImagesData.clear();
		reloadAlbumImages();
		// With five pictures and currentPos 4 the next button is hidden, since 4 equals the size
		// minus one.
		if (currentPos == allImage.size() - 1) {
			img_next.setVisibility(View.INVISIBLE);
		}
		// Coming from an album notification, a server sync starts for the logged-in user, using
		// the part of the "user" setting before the first slash ("name@host/res" gives
		// "name@host"); the sync runs asynchronously, so the two calls below still work on the
		// data loaded above.
		if (getIntent().getBooleanExtra("isAlbumNotification", false)) {
			getAlbumImage(Common
					.getSetting(context, "user", "").split("/")[0],
					"0");
		} else {
			// This shares the grid's list object rather than copying it, so ids added through
			// either reference are seen by both.
			myupdatedComment = AlbumGridActivity.myupdatedComment;
		}
		getCommentFun();
		getImageFun();
	}

	/**
	 * Hides the compose popup at start and wires the new-comment button to slide it in while
	 * hiding the comment list and the button itself; cancleClick, send and the back key reverse
	 * these steps.
	 */
	private void initPopup() {
		popup = (TransparentPanel) findViewById(R.id.popup_window);
		popup.setVisibility(View.GONE);
		animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
		animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
		img_btn_newComment.setVisibility(View.VISIBLE);
		img_btn_newComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listParent.setVisibility(View.GONE);
				popup.setVisibility(View.VISIBLE);
				popup.startAnimation(animShow);
				img_btn_newComment.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The image is downloaded into the static imageBitmap on a worker thread, and
	 * SimpleFullImageView is opened on the UI thread. A flag of "0" shows a blocking progress
	 * dialog, and that dialog is dismissed in the UI callback. On an IOException it is dismissed
	 * and nothing is opened.
	 */
	protected void getBitmapFromURLImage(final HashMap<String, Object> map,
			String flag) {
		// The static JID and _url are written here and _url is read later by the worker thread, so
		// a second call before that thread runs would change the address it opens.
		JID = map.get("JID").toString();
		imageId = map.get("ImageID").toString();
		mp = map;
		// The address joins the upload base, the owner id and the image name, e.g. owner
		// "name@host" and image "abc" give base + "name@host/abc.jpg".
		_url = ConstantsData.fileupload_useralbum + mp.get("JID").toString()
				+ "/" + mp.get("Image").toString() + ".jpg";

		if (flag.equalsIgnoreCase("0")) {
			pd = new ProgressDialog(context);
			pd.setMessage(getResources().getString(R.string.Please_wait));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		// The download runs on a plain thread because network access is not allowed on the main
		// thread; only the UI work is posted back with runOnUiThread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(_url);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					// decodeStream returns null when the data is not a decodable image, and the
					// full view is still opened in that case.
					imageBitmap = BitmapFactory.decodeStream(input);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The only call in this class passes "0", so pd here is the dialog
							// shown above.
							pd.dismiss();
							Intent intent = new Intent(AlbumActivty.this,
									SimpleFullImageView.class);
							intent.putExtra("photo", "");
							intent.putExtra("profile_img_flag", "1");
							startActivity(intent);
						}
					});

				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * Moves one picture back by decrementing first and checking the range after; if the new index
	 * falls outside allImage, the else branch increments it again, so a press at position 0 leaves
	 * currentPos at 0.
	 */
	public void showPreviousImage(LinearLayout relative_slide) {
		try {

			currentPos--;
			Log.e(" allImage ", allImage.size() + "_ _  _ _" + currentPos);
			if (currentPos >= 0 && currentPos < allImage.size()) {
				String imageName = "", createdDate = "";

				imageName = allImage.get(currentPos).get("imageName");

				ImageView imgView = (ImageView) findViewById(R.id.img_albumImage1);

				// createdDate holds epoch milliseconds already shifted by the offset in
				// reloadAlbumImages; it is formatted in the device's default time zone with the
				// pattern below.
				String createdDateStrmillis = allImage.get(currentPos).get(
						"createdDate");
				long createdmillis = Long.parseLong(createdDateStrmillis);

				Calendar cal = Calendar.getInstance();
				TimeZone tz = cal.getTimeZone();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				sdf.setTimeZone(tz);

				createdDate = sdf.format(new Date(createdmillis));

				TextView tv_createDate = (TextView) findViewById(R.id.createddate);
				tv_createDate.setText(context.getResources().getString(
						R.string.createddate)
						+ createdDate + "");

				// A copy under the hidden .MYALBUM folder on external storage is preferred; the
				// network is used only when that file is missing.
				String imagePath = Environment.getExternalStorageDirectory()
						+ "/birdsbeep/.MYALBUM/" + imageName.toString()
						+ ".jpg";

				File imgfile = new File(imagePath);

				if (imgfile.exists()) {
					aq.id(imgView).image(imagePath);
				} else {
					ConnectivityManager connMgr = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isConnected()) {

						// The remote address uses the logged-in user's id from settings, not jID.
						String url = ConstantsData.fileupload_useralbum
								+ Common.getSetting(context,
										"user", "") + "/"
								+ imageName.toString() + ".jpg";
						aq.id(imgView).image(url);

					} else {
						// Without a connection a placeholder icon is shown instead.
						aq.id(imgView).image(R.drawable.icon_addphoto);
					}
				}

				// Comments are reloaded for the new position, and then the buttons are adjusted:
				// previous is hidden at 0, next is shown whenever a later picture exists.
				getCommentFun();
				if (currentPos == 0) {
					img_privious.setVisibility(View.INVISIBLE);
				}
				if (currentPos < allImage.size() - 1) {
					img_next.setVisibility(View.VISIBLE);
				}

			} else {
				currentPos++;
			}

		} catch (Exception e) {
			// Any exception, such as a non-numeric createdDate, is only logged; since the
			// decrement came first, currentPos keeps its new value in that case.
			e.printStackTrace();
			Log.e("showPreviousImage", ">>>>>>>>>>>" + e);
		}
	}

	/**
	 * Written by both download methods just before they start their worker threads, which read it
	 * when they run.
	 */
	static String _url = "";

	/**
	 * Mirror of showPreviousImage: currentPos is incremented first and decremented back when it
	 * passes the end, and AQuery's clear() runs before the new image is requested.
	 */
	public void showNextImage(LinearLayout relative_slide) {
		try {
			currentPos++;
			aq.clear();
			Log.e(" imagelist ", allImage.size() + "_ _  _ _" + currentPos);
			if (currentPos >= 0 && currentPos < allImage.size()) {
				img_next.setVisibility(View.VISIBLE);
				String imageName = "", createdDate = "";

				imageName = allImage.get(currentPos).get("imageName");

				ImageView imgView = (ImageView) findViewById(R.id.img_albumImage1);

				String createdDateStrmillis = allImage.get(currentPos).get(
						"createdDate");
				long createdmillis = Long.parseLong(createdDateStrmillis);

				Calendar cal = Calendar.getInstance();
				TimeZone tz = cal.getTimeZone();

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				sdf.setTimeZone(tz);
				createdDate = sdf.format(new Date(createdmillis));

				TextView tv_createDate = (TextView) findViewById(R.id.createddate);
				tv_createDate.setText(context.getResources().getString(
						R.string.createddate)
						+ createdDate + "");

				String imagePath = Environment.getExternalStorageDirectory()
						+ "/birdsbeep/.MYALBUM/" + imageName.toString()
						+ ".jpg";

				File imgfile = new File(imagePath);

				if (imgfile.exists()) {
					aq.id(imgView).image(imagePath);
				} else {
					ConnectivityManager connMgr = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isConnected()) {

						String url = ConstantsData.fileupload_useralbum
								+ Common.getSetting(context,
										"user", "") + "/"
								+ imageName.toString() + ".jpg";

						aq.id(imgView).image(url);
					} else {
						aq.id(imgView).image(R.drawable.icon_addphoto);
					}
				}
				// After a successful forward step there is always an earlier picture, so previous
				// is shown; next is hidden when the new position is the last.
				img_privious.setVisibility(View.VISIBLE);
				if (currentPos > 0) {
					img_privious.setVisibility(View.VISIBLE);
				}
				if (currentPos == allImage.size() - 1) {
					img_next.setVisibility(View.INVISIBLE);
				}

				getCommentFun();

			} else {
				currentPos--;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("showNextImage", ">>>>>>>>>>>" + e);
		}

	}

	/**
	 * Owner id of the picture most recently passed to a download method.
	 */
	public static String JID = "";
	/**
	 * Ids of comments that arrived in a sync but were not yet stored locally; the list is handed
	 * to every AlbumCommentAdapter built in getCommentFun.
	 */
	public ArrayList<String> myupdatedComment = new ArrayList<String>();

	/**
	 * Downloads the picture like getBitmapFromURLImage but shows it in img_albumImage1 through the
	 * static myBitmap instead of opening the full view; it shows no progress dialog of its own and
	 * dismisses the current pd once the image arrives, while an IOException is only logged.
	 */
	public void getBitmapFromURL(final HashMap<String, Object> map, String flag) {

		JID = map.get("JID").toString();
		imageId = map.get("ImageID").toString();
		mp = map;
		_url = ConstantsData.fileupload_useralbum + mp.get("JID").toString()
				+ "/" + mp.get("Image").toString() + ".jpg";
		img_btn_newComment.setVisibility(View.VISIBLE);
		if (flag.equalsIgnoreCase("0")) {
		}

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(_url);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					myBitmap = BitmapFactory.decodeStream(input);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							img_albumImage1.setImageBitmap(myBitmap);
							ArrayList list = (ArrayList) mp.get("comment");
						}
					});

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Every slide click empties the compose box and closes an open popup and emoji panel before
	 * moving, so a draft never stays attached to another picture.
	 */
	public View.OnClickListener imageSlideer = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			edt_new_comment.setText("");
			if (popup.getVisibility() == View.VISIBLE) {
				popup.startAnimation(animHide);
				popup.setVisibility(View.GONE);
				emojiFragment.getView().setVisibility(View.GONE);
			}
			img_btn_newComment.setVisibility(View.VISIBLE);
			switch (v.getId()) {
			case R.id.img_privious:
				showPreviousImage(linear_slide);
				break;

			case R.id.img_next:
				showNextImage(linear_slide);
				break;
			}
		}
	};

	/**
	 * Builds a separate compose dialog; edt_new_comment is rebound to the dialog's field, so send,
	 * emoji input and backspace then act on that field instead of the one in the activity layout.
	 */
	public void sendNewComment(View view) {
		dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_new_commnet);
		edt_new_comment = (EditText) dialog.findViewById(R.id.edt_new_comment);
		dialog.findViewById(R.id.img_btn_dialog_post).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// send reads the text before the dialog is dismissed.
						send(v);
						dialog.dismiss();
					}
				});

		dialog.findViewById(R.id.img_btn_dialog_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		// The emoji icon opens AlbumEmojiActivity, whose result arrives in onActivityResult under
		// REQUEST_EMOJI.
		dialog.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								AlbumEmojiActivity.class);
						startActivityForResult(intent, REQUEST_EMOJI);
					}
				});
		dialog.show();
	}

	/**
	 * Saves a new comment on the picture at currentPos; the server call runs on the thread pool,
	 * and only a non-null response, taken as the new comment id, is stored locally, so a failed
	 * request leaves the local table unchanged before the list is reloaded.
	 */
	public void postComment(final String data, final String jID) {
		if (checkNetwork()) {
			new AsyncTask<String, Void, String>() {
				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(context);
					pd.setMessage(getResources().getString(
							R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected String doInBackground(String... params) {
					// The body is the bare SaveComment element without an envelope; currentPos is
					// read when the background task runs, so the comment goes to the picture shown
					// at that moment.
					String soapMessage = "<SaveComment xmlns=\"http://tempuri.org/\">";
					soapMessage = soapMessage
							+ "<ImageID>"
							+ allImage.get(currentPos).get("imageId")
							+ "</ImageID>";
					soapMessage = soapMessage + "<Comment>"
							+ Common.EncryptText(data) + "</Comment>";
					soapMessage = soapMessage
							+ "<JID>"
							+ Common.getSetting(context,
									"user", "")
							+ "</JID>";
					// A new comment is sent already approved, not liked, and with CommentID 0.
					soapMessage = soapMessage + "<IsApprove>1</IsApprove>";
					soapMessage = soapMessage + "<IsLike>0</IsLike>";
					soapMessage = soapMessage + "<CommentID>0</CommentID>";
					soapMessage = soapMessage + "</SaveComment>";
					Log.e("CommentSOAP", "" + soapMessage);
					try {
						String responseCommentId = getHttpResponse(
								"SaveComment", soapMessage);
						Log.e("COMMENT_RESPONSE", "" + responseCommentId);
						if (responseCommentId != null) {
							// The local row copies the server's "/Date(millis+offset)" form, e.g.
							// millis 1000 gives "/Date(1000+0)", stores the text encrypted, and
							// marks the comment as owned "true", approved "true" and liked
							// "false".
							long curretnmillis = System.currentTimeMillis();
							albumCommentDataSource = new AlbumCommentDataSource(
									context);
							albumCommentDataSource.insertCommentDetails(
									allImage.get(currentPos).get("imageId"),
									responseCommentId,
									Common.getSetting(context,
											"user", ""), "true",
									Common.EncryptText(data), "true", "/Date("
											+ curretnmillis + "+0)", "false");
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {

					// onPostExecute already runs on the UI thread, so runOnUiThread executes the
					// block at once.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								pd.dismiss();
								getCommentFun();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
					null, null, null });
		} else {
			ToastUtil.ToastCenter(context, context.getResources()
					.getString(R.string.nointernet));
		}
	}

	/**
	 * POSTs the XML body to MyService_svc plus the operation name and returns the response body,
	 * or null when building the entity or the request fails; callers check for null or let the
	 * JSON parse of it fail.
	 */
	protected String getHttpResponse(String fnName, String soapMessage) {
		String result = null;

		String url = ConstantsData.MyService_svc + fnName;

		HttpPost httpPost = new HttpPost(url);

		httpPost.setHeader("Accept", "text/xml");
		httpPost.setHeader("Content-type", "text/xml");
		httpPost.setHeader("Accept-Charset", "UTF-8");
		// The SOAPAction header repeats the full request address, e.g. operation "SaveComment"
		// gives MyService_svc + "SaveComment" in both places.
		httpPost.setHeader("SOAPAction", ConstantsData.MyService_svc + fnName);

		if (soapMessage != null) {
			try {
				// StringEntity throws on an unsupported charset, which cannot happen for UTF-8
				// since every Java platform supports it.
				HttpEntity entity = new StringEntity(soapMessage, "UTF-8");
				httpPost.setEntity(entity);
			} catch (IOException e) {
				e.printStackTrace();
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.dismiss();
						ToastUtil.ToastCenter(
								context,
								getResources().getString(
										R.string.Connecting_to_server));
					}
				});
				Log.e("errrrror", "return null");
				return result;
			}

		}

		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpParams httpParams = httpClient.getParams();
			// Connecting and waiting for data each give up after 10000 ms, so a stalled server
			// fails within about ten seconds per phase.
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			result = EntityUtils.toString(httpEntity);
			Log.e("Response", result);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure pd is dismissed here and null is returned.
			pd.dismiss();
			Log.e("errrrror", "errrrror");
			return result;
		} finally {
			Log.e("errrrror", "finally");
		}
		Log.e("errrrror", "return null");
		return result;
	}

	/**
	 * One string map per picture with keys id, imageId, imageName, createdDate (shifted epoch
	 * milliseconds as a decimal string), updateDate and isDelete.
	 */
	ArrayList<HashMap<String, String>> allImage;
	/**
	 * Database models in the same order as allImage; getCommentFun reads the image id from here.
	 */
	ArrayList<AlbumImageModel> allImagesData;
	AlbumCommentDataSource albumCommentDataSource;

	/**
	 * Handles the comment-row buttons; the clicked view's tag must be "id,likeState", e.g.
	 * "42,false" gives id "42" and a like request with "1", while "42,true" sends "0"; a tag with
	 * fewer than two tokens throws.
	 */
	@Override
	public void onClick(View v) {
		String tagedData = v.getTag().toString();
		StringTokenizer st = new StringTokenizer(tagedData, ",");
		final String id = st.nextToken();
		String likeType = st.nextToken();
		// Every action needs both an active network and a connected MyService.connection;
		// otherwise only a toast is shown.
		if (checkNetwork()) {
			if (MyService.connection != null
					&& MyService.connection.isConnected()) {
				switch (v.getId()) {
				case R.id.img_btn_like:
					if (likeType.equalsIgnoreCase("false")) {
						likeComment(id, "1");
					} else {
						likeComment(id, "0");
					}
					break;
				// Approval and removal ask for confirmation first; rejection goes straight to
				// commentStatus with "0", which deletes the comment locally.
				case R.id.img_btn_iAaprove:
					new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(
									getResources().getString(
											R.string.Approve_comment))
							.setMessage(
									getResources()
											.getString(
													R.string.Do_you_realy_want_to_approve_this_commnet))

							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											commentStatus(id, "1");
										}
									}).setNegativeButton(R.string.no, null)
							.show();
					break;
				case R.id.img_btn_rejection:
					commentStatus(id, "0");
					break;
				case R.id.img_btn_remove:
					new AlertDialog.Builder(context)
							.setMessage(
									context.getResources().getString(
											R.string.removecomment))
							.setIcon(R.drawable.logo)
							.setPositiveButton(
									context.getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											removeComment(id);
										}
									}).setNegativeButton(
									context.getResources().getString(R.string.no),
									null).show();
					break;
				default:
					break;
				}

			} else {
				ToastUtil.ToastCenter(context, context.getResources()
						.getString(R.string.connecting));
			}
		} else {
			ToastUtil.ToastCenter(context, context.getResources()
					.getString(R.string.nointernet));
		}
	}

	/**
	 * Closes the compose popup without posting; commentLists is never null here because
	 * getCommentFun assigns it before anything else and onCreate calls it.
	 */
	public void cancleClick(View v) {
		smilyflag = true;
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(edt_new_comment.getWindowToken(), 0);

		if (commentLists.size() > 0) {
			listParent.setVisibility(View.VISIBLE);
		} else {
			listParent.setVisibility(View.GONE);
		}

		edt_new_comment.setText("");
		emojiFragment.getView().setVisibility(View.GONE);
		popup.startAnimation(animHide);
		popup.setVisibility(View.GONE);
		img_btn_newComment.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Toggles the emoji panel; emojflag is set when the panel opens and is cleared only by the
	 * back key, so back closes the popup even after the panel was toggled shut.
	 */
	public void showEmoji(View v) {
		if (smilyflag == true) {
			smilyflag = false;
			emojflag = true;
			emojiFragment.getView().setVisibility(View.VISIBLE);
		} else {
			smilyflag = true;
			emojiFragment.getView().setVisibility(View.GONE);
		}
	}

	/**
	 * Posts the trimmed compose text; an empty text shows a toast and leaves the popup open,
	 * otherwise the popup closes and the comment list is shown before the request starts.
	 */
	public void send(View v) {
		smilyflag = false;
		String Comment = edt_new_comment.getText().toString().trim();
		edt_new_comment.setText("");
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt_new_comment.getWindowToken(), 0);

		if (Comment.equals("")) {
			ToastUtil.ToastCenter(act, R.string.Please_enter_message);
		} else {
			emojiFragment.getView().setVisibility(View.GONE);
			popup.startAnimation(animHide);
			popup.setVisibility(View.GONE);
			img_btn_newComment.setVisibility(View.VISIBLE);
			listParent.setVisibility(View.VISIBLE);

			// Text containing ".png" is cut at its last dot, e.g. "nice.png" becomes "nice" and
			// "a.b.png" becomes "a.b".
			if (Comment.contains(".png")) {
				Comment = Comment.substring(0, Comment.lastIndexOf("."));

			}
			// Both branches pass the logged-in user's id, differing at most in letter case, since
			// the first runs only when jID equals it ignoring case.
			if (jID.equalsIgnoreCase(Common.getSetting(context,
					"user", ""))) {
				postComment(Comment, jID);
			} else {
				postComment(Comment,
						Common.getSetting(context, "user", ""));
			}
		}
	}

	/**
	 * Sets or clears the like on a comment: params are {null, id, status}, with "1" liking and "0"
	 * unliking; after a non-null response the local row is updated only if that comment is already
	 * stored, then the list is reloaded. It runs on AsyncTask's serial executor, unlike
	 * postComment and removeComment.
	 */
	private void likeComment(String id, final String status) {
		if (checkNetwork()) {
			new AsyncTask<String, Void, String>() {
				private JSONArray jArray;

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(context);
					pd.setMessage(getResources().getString(
							R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected String doInBackground(String... params) {
					String soapMessage = "<ChangeCommentLikeStatus xmlns=\"http://tempuri.org/\">";
					soapMessage = soapMessage + "<CommentID>" + params[1]
							+ "</CommentID>";
					soapMessage = soapMessage
							+ "<Jid>"
							+ Common.getSetting(context,
									"user", "") + "</Jid>";
					soapMessage = soapMessage + "<IsLike>" + params[2]
							+ "</IsLike>";
					soapMessage = soapMessage
							+ "</ChangeCommentLikeStatus>";
					try {
						String response = getHttpResponse(
								"ChangeCommentLikeStatus", soapMessage);
						if (response != null) {
							AlbumCommentDataSource albumCommentDataSource = new AlbumCommentDataSource(
									context);
							// "1" maps to "true" and any other value to "false", the same strings
							// postComment stores for a new comment's like state.
							if (params[2].equalsIgnoreCase("1")) {
								statusflage = "true";
							} else {
								statusflage = "false";
							}

							Common.getSetting(context, "user", "");
							if (albumCommentDataSource.isCommentExist(params[1])) {
								albumCommentDataSource.updateCommentLike(
										params[1], statusflage);
							}
							jArray = new JSONArray(response);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								pd.dismiss();
								getCommentFun();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}.execute(new String[] { null, id, status });
		} else {
			ToastUtil.ToastCenter(context, context.getResources()
					.getString(R.string.nointernet));
		}
	}

	/**
	 * Approves with "1" or rejects with another value; the id is kept in listId, which the body
	 * and the local update read when they run. The local change happens after the request whether
	 * or not the server answered: approval marks the row "true", anything else deletes it.
	 */
	public void commentStatus(String id, final String status) {
		this.listId = id;
		if (checkNetwork()) {
			new AsyncTask<String, Void, String>() {
				private JSONArray jArray;

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(context);
					pd.setMessage(getResources().getString(
							R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected String doInBackground(String... params) {
					String soapMessage = "<ChangeApproveStatus xmlns=\"http://tempuri.org/\">";
					soapMessage = soapMessage + "<CommentID>" + listId
							+ "</CommentID>";
					soapMessage = soapMessage + "<IsApprove>" + params[2]
							+ "</IsApprove>";
					soapMessage = soapMessage + "</ChangeApproveStatus>";
					try {
						String response = getHttpResponse(
								"ChangeApproveStatus", soapMessage);
						if (response != null) {
							jArray = new JSONArray(response);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {

					runOnUiThread(new Runnable() {
						public void run() {
							try {
								pd.dismiss();
								AlbumCommentDataSource albumcommentdatasorce = new AlbumCommentDataSource(
										context);
								if (status.equalsIgnoreCase("1")) {
									String isApprove = "true";
									albumcommentdatasorce.updateCommentApprove(
											listId, isApprove);
								} else {
									albumcommentdatasorce
											.deleteCommentDetails(listId);
								}
								getCommentFun();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}.execute(new String[] { null, null, status });
		} else {
			ToastUtil.ToastCenter(context, context.getResources()
					.getString(R.string.nointernet));
		}
	}

	/**
	 * Removes a comment on the server and then deletes it locally whatever the response; it has no
	 * network check of its own, the check being in onClick, its only caller here.
	 */
	private void removeComment(String id) {
		this.listId = id;
		new AsyncTask<String, Void, String>() {
			private JSONArray jArray;

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(context);
				pd.setMessage(getResources().getString(R.string.Please_wait));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String soapMessage = "<RemoveComment xmlns=\"http://tempuri.org/\">";
				soapMessage = soapMessage + "<CommentID>" + listId
						+ "</CommentID>";
				soapMessage = soapMessage + "</RemoveComment>";
				try {
					getHttpResponse("RemoveComment", soapMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							pd.dismiss();
							AlbumCommentDataSource albumcommentdatasorce = new AlbumCommentDataSource(
									context);
							albumcommentdatasorce.deleteCommentDetails(listId);
							getCommentFun();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
				null, null, null });

	}

	/**
	 * Offers a chooser of gallery pickers plus one explicit intent per camera app; each camera
	 * intent writes its photo to mFileTemp, and both kinds of result come back under
	 * REQUEST_PROFILE_GALLERY.
	 */
	public void openGallery() {
		// The Foreground flag is set before handing control to an outside activity.
		Foreground.IS_IMPLICIT = true;
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

		final Uri outputFileUri = Uri.fromFile(mFileTemp);

		PackageManager packageManager = getPackageManager();
		List<Intent> yourIntentsList = new ArrayList<Intent>();

		Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		List<ResolveInfo> listCam = packageManager
				.queryIntentActivities(camIntent, 0);
		for (ResolveInfo res : listCam) {
			Intent finalIntent = new Intent(camIntent);
			finalIntent.setComponent(new ComponentName(
					res.activityInfo.packageName, res.activityInfo.name));
			yourIntentsList.add(finalIntent);
		}
		Intent chooserIntent = Intent.createChooser(photoPickerIntent,
				getResources().getString(R.string.Select_Source));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				yourIntentsList.toArray(new Parcelable[] {}));

		startActivityForResult(chooserIntent, REQUEST_PROFILE_GALLERY);
	}

	private File mFileTemp;
	int rid ;

	/**
	 * Only successful results are handled, and super.onActivityResult is also reached only then.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PROFILE_GALLERY:
				try {
					InputStream inputStream = null;
					// Picked content is copied into mFileTemp; with no data, as from a camera that
					// wrote to EXTRA_OUTPUT, the photo is taken to be there already, and either
					// way cropping starts on that file.
					if (data != null) {
						inputStream = getContentResolver().openInputStream(
								data.getData());// getting New Gallery Image
						FileOutputStream fileOutputStream = new FileOutputStream(
								mFileTemp);
						copyStream(inputStream, fileOutputStream);
						fileOutputStream.close();
						inputStream.close();
						startCropImage();
					} else {
						startCropImage();
					}
				} catch (Exception e) {
					Log.e(TAG, "Error while creating temp file", e);
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE:
				startCropImage();
				break;

			case REQUEST_CODE_CROP_IMAGE:
				String path = data.getStringExtra(CropImage.IMAGE_PATH);
				// A crop result without a path ends the method here, so super is skipped.
				if (path == null) {
					return;
				}
				Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());

				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					bitmap = null;
					System.gc();
				}

				img_albumImage1.setImageBitmap(bitmap);
				img_next.setVisibility(View.VISIBLE);
				img_privious.setVisibility(View.VISIBLE);

				if (mFileTemp.exists()) {
					byteData = new byte[(int) mFileTemp.length()];

					InputStream is = null;
					try {
						is = new FileInputStream(mFileTemp);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}

					// read the file's bytes into a buffer
					byte[] temp = new byte[8 * 1024];
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try {
						int i;
						while ((i = is.read(temp)) != -1) {
							bos.write(temp, 0, i);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					bos.toByteArray();
				}
				break;

			// The chosen emoji is inserted as an inline image whose source must equal strKey for
			// imageGetter to resolve it through rid.
			case REQUEST_EMOJI:
				if (data.getExtras().containsKey("widthInfo")) {
					Log.e("smily", "" + data.getStringExtra("widthInfo"));
					// strKey and rid must be set before Html.fromHtml, because fromHtml calls
					// imageGetter for the img tag while it parses.
					strKey = data.getStringExtra("widthInfo");
					rid = data.getIntExtra("ridInfo", 0);
					CharSequence cs = Html.fromHtml("<img src='"
							+ data.getStringExtra("widthInfo") + "'/>",
							imageGetter, null);
					edt_new_comment.append(cs);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * CropImage reads from and writes to the same mFileTemp path; equal aspect values of 2 and 2
	 * request a square crop.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra(CropImage.ASPECT_X, 2);
		intent.putExtra(CropImage.ASPECT_Y, 2);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; neither stream is closed here, so the caller
	 * closes both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	public void goBack(View v) {
		finish();
	}

	public void goBackFragment(View view) {
		smilyflag = true;
		finish();
	}

	/**
	 * True only when an active network exists and reports connected; it does not test whether the
	 * service is reachable.
	 */
	public boolean checkNetwork() {
		ConnectivityManager connMgr = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resolves only the source equal to strKey, returning drawable rid sized to its intrinsic
	 * bounds, so only the most recently picked emoji can be rendered.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		public Drawable getDrawable(String source) {
			Drawable d = null;

			if (source.equals("" + strKey)) {
				d = context.getResources().getDrawable(rid);
			}
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	/**
	 * Both emoji callbacks act on whatever edt_new_comment currently points to, which is the
	 * dialog's field after sendNewComment.
	 */
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(edt_new_comment);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(edt_new_comment, emojicon);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Back first closes an emoji session and restores the list, consuming the key; only when
	 * emojflag is false does it finish. Other keys go to super, and true is returned whenever back
	 * was handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (emojflag) {
				emojflag = false;
				smilyflag = true;
				emojiFragment.getView().setVisibility(View.GONE);
				img_btn_newComment.setVisibility(View.VISIBLE);
				popup.startAnimation(animHide);
				popup.setVisibility(View.GONE);
				listParent.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Rebuilds the comment list for the picture at currentPos from the local table and sets a new
	 * adapter; with no pictures commentLists is still reset to empty, but the list view keeps its
	 * old adapter.
	 */
	public void getCommentFun() {
		commentLists = new ArrayList<HashMap<String, Object>>();
		commentLists.clear();
		albumCommentDataSource = new AlbumCommentDataSource(context);
		if (allImagesData.size() > 0) {
			ArrayList<CommentModel> commentList = albumCommentDataSource
					.getAllCommentByImgID(allImagesData.get(currentPos)
							.getImageId());
			ArrayList<String> imgCmmtlocal = new ArrayList<String>();
			for (int i = 0; i < commentList.size(); i++) {
				HashMap<String, Object> commentMap = new HashMap<String, Object>();
				CommentModel commentmodel = commentList.get(i);

				// Each stored field is dereferenced with toString, so a comment row with any null
				// field throws here.
				commentmodel.getSrNo().toString();
				String comment = commentmodel.getComment().toString();
				String CommentByJid = commentmodel.getCommentByJid().toString();
				String CommentDate = commentmodel.getCommentDate().toString();
				String CommentId = commentmodel.getCommentId().toString();
				String IsApproved = commentmodel.getIsApproved().toString();
				String IsLiked = commentmodel.getIsLiked().toString();
				commentmodel.getImage_Id().toString();
				String IsOwner = "";

				commentMap.put("Comment", comment);
				commentMap.put("CommentByJid", CommentByJid);
				commentMap.put("CommentDate", CommentDate);
				commentMap.put("CommentId", CommentId);
				commentMap.put("IsApproved", IsApproved);
				commentMap.put("IsLiked", IsLiked);
				// IsOwner is always stored as an empty string in these maps.
				commentMap.put("IsOwner", IsOwner);
				commentLists.add(commentMap);
				imgCmmtlocal.add(CommentId);
			}

			if (commentLists.size() > 0) {
				listParent.setVisibility(View.VISIBLE);
			} else {
				listParent.setVisibility(View.GONE);
			}
			// "0" and myupdatedComment are passed to a fresh adapter on every rebuild.
			AlbumCommentAdapter acAdapter = new AlbumCommentAdapter(context,
					commentLists, "0",myupdatedComment);
			lv_myAlbumCommentList.setAdapter(acAdapter);
			acAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the date and picture at currentPos on first display; allImage must hold that index, so
	 * an empty album throws here. Unlike the step methods, with no file and no network the view is
	 * left as it is.
	 */
	public void getImageFun() {

		HashMap<String, String> map = allImage.get(currentPos);

		String imageId = map.get("imageId");

		String imageName = map.get("imageName"), createdDate = "";

		String createdDateStrmillis = map.get("createdDate");

		long createdmillis = Long.parseLong(createdDateStrmillis);

		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);

		createdDate = sdf.format(new Date(createdmillis));
		TextView tv_createDate = (TextView) findViewById(R.id.createddate);
		tv_createDate.setText(context.getResources().getString(
				R.string.createddate)
				+ createdDate + "");

		String imagePath = Environment.getExternalStorageDirectory()
				+ "/birdsbeep/.MYALBUM/" + imageName.toString() + ".jpg";

		File imgfile = new File(imagePath);
		ImageView imgView = (ImageView) findViewById(R.id.img_albumImage1);

		if (imgfile.exists()) {
			aq.id(imgView).image(imagePath);
		} else {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {

				String url = ConstantsData.fileupload_useralbum
						+ Common.getSetting(context, "user", "")
						+ "/" + imageName.toString() + ".jpg";

				aq.id(imgView).image(url);
			}
		}

	}

	/**
	 * Fills allImagesData, allImage and albumImages from the local database, in the same order.
	 */
	private void reloadAlbumImages() {
		albumImages.clear();
		allImagesData = albumCommentDataSource.getMyAlbumImages();

		allImage = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < allImagesData.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();

			String id = allImagesData.get(i).getId();
			String imageId = allImagesData.get(i).getImageId();
			String imageName = allImagesData.get(i).getImageName();
			String createdDateStrmillis = allImagesData.get(i)
					.getCreatedDate();
			String updateDate = allImagesData.get(i).getUpdateDate();
			String isDelete = allImagesData.get(i).getIsDelete();

			// Splits the creation value at its sign: "1000+0530" gives "1000" and "0530"; the
			// offset is divided by 100 with integer division, so 530 becomes 5 hours, i.e.
			// 18000000 ms, and the minutes are dropped.
			String[] spliteddate = createdDateStrmillis.split("[+-]");
			long servertimestamp = Long.parseLong(spliteddate[0]);
			long timedelipmeter = Long.parseLong(spliteddate[1]) / 100l
					* 60l * 60l * 1000l;
			long createdmillis;

			// A "+" adds the offset ("1000+0530" gives 18001000) and otherwise it is subtracted; a
			// value with neither sign has no second part and throws above.
			if (createdDateStrmillis.contains("+")) {
				createdmillis = servertimestamp + timedelipmeter;
			} else {
				createdmillis = servertimestamp - timedelipmeter;
			}

			map.put("id", id);
			map.put("imageId", imageId);
			map.put("imageName", imageName);
			map.put("createdDate", createdmillis + "");
			map.put("updateDate", updateDate);
			map.put("isDelete", isDelete);
			allImage.add(map);

			HashMap<String, Object> imageMap = new HashMap<String, Object>();
			// Every entry gets jID as its owner, whatever image it holds.
			imageMap.put("JID", jID);
			imageMap.put("ImageID", imageId);
			imageMap.put("Image", imageName);
			albumImages.add(imageMap);
		}
	}

	/**
	 * Syncs the logged-in user's album from the server: it sends the id and the last saved
	 * albumupdateDate, merges returned images and comments into the local tables, saves the last
	 * returned UpdatedDate for the next call, and rebuilds the lists with reloadAlbumImages. It
	 * needs a network and a connected MyService.connection, otherwise it only shows a toast.
	 */
	private void getAlbumImage(final String userId, String uploadStatus) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (MyService.connection != null
					&& MyService.connection.isConnected()) {

				new AsyncTask<String, Void, String>() {
					// This dialog belongs to the task and hides the activity's pd inside it.
					ProgressDialog pd;
					private JSONArray jArray;

					@Override
					protected void onPreExecute() {
						pd = new ProgressDialog(context);
						pd.setMessage(getResources().getString(
								R.string.Please_wait));
						pd.setCancelable(false);
						pd.setIndeterminate(true);
						pd.show();
					}

					@Override
					protected String doInBackground(String... params) {
						String soapMessage = "<CheckAlbumUpdates xmlns=\"http://tempuri.org/\">";
						soapMessage = soapMessage + "<Jid>"
								+ userId.split("/")[0] + "</Jid>";
						// Without a saved albumupdateDate the fixed default string is sent.
						soapMessage = soapMessage
								+ "<UpDate>"
								+ Common.getSetting(context,
										"albumupdateDate",
										"01/01/2014 14:30:30.420")
								+ "</UpDate>";
						soapMessage = soapMessage + "</CheckAlbumUpdates>";
						Log.i("TAG", soapMessage);
						try {
							// A null or non-array response makes the JSONArray constructor throw;
							// jArray then stays null and onPostExecute skips the merge.
							jArray = new JSONArray(getHttpResponse(
									"CheckAlbumUpdates", soapMessage));
							Log.e("JArray", "" + jArray);

						} catch (Exception e) {
							pd.dismiss();
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						try {
							pd.dismiss();
							albumImages.clear();
							if (jArray != null && jArray.length() > 0) {
								for (int i = 0; i < jArray.length(); i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject jObj = jArray.getJSONObject(i);
									String imageId = jObj.getString("ImageId");
									map.put("image_id", imageId);
									map.put("image_name",
											jObj.getString("ImageName"));
									map.put("JID", jObj.getString("JID"));
									// CreationDate arrives as "/Date(1000+0530)/"; splitting at
									// "(" and then ")" keeps "1000+0530", the form
									// reloadAlbumImages later parses.
									String cdate_millis_string = jObj.getString(
											"CreationDate").split("\\(")[1]
											.split("\\)")[0];
									albumCommentDataSource = new AlbumCommentDataSource(
											context);

									// Known images are updated and new ones inserted, so a
									// repeated sync does not duplicate image rows.
									if (albumCommentDataSource
											.isImageExistMyAlbum(imageId)) {
										albumCommentDataSource.updateMyAlbumImages(
												jObj.getString("ImageId"),
												jObj.getString("ImageName"),
												cdate_millis_string,
												jObj.getString("UpdatedDate"),
												jObj.getString("IsDelete"));
									} else {
										albumCommentDataSource.insertMyAlbumImages(
												jObj.getString("ImageId"),
												jObj.getString("ImageName"),
												cdate_millis_string,
												jObj.getString("UpdatedDate"),
												jObj.getString("IsDelete"));
									}

									JSONArray commentArray = jObj
											.getJSONArray("Comments");
									if (commentArray != null
											&& commentArray.length() > 0) {
										for (int j = 0; j < commentArray
												.length(); j++) {
											JSONObject jO = (JSONObject) commentArray
													.get(j);
											String comment = jO.getString(
													"Comment").toString();
											String commentByjid = jO
													.getString("CommentByJid")
													.toString();
											String commentDate = jO.getString(
													"CommentDate").toString();
											String commentId = jO.getString(
													"CommentId").toString();
											String isapprove = jO.getString(
													"IsApproved").toString();
											String isLiked = jO.getString(
													"IsLiked").toString();
											String isOwner = jO.getString(
													"IsOwner").toString();
											String isCmtDelete = jO.getString(
													"IsDelete").toString();
											jO.getJSONArray("Likes");

											// The new-comment check must come before the insert
											// below, since afterwards the comment would already
											// exist; ids not yet stored are recorded in
											// myupdatedComment.
											if (albumCommentDataSource
													.isImageExistMyAlbum(imageId)) {
												if (!albumCommentDataSource
														.isCommentExist(commentId))
													myupdatedComment
															.add(commentId);
											}

											if (albumCommentDataSource
													.isCommentExist(commentId)) {
												// Comments with IsDelete "true" are removed if
												// stored and skipped if new; the rest are updated or
												// inserted.
												if (!isCmtDelete
														.equalsIgnoreCase("true")) {
													albumCommentDataSource.updateCommentDetails(
															imageId,
															commentId,
															commentByjid,
															isOwner, comment,
															isapprove,
															commentDate,
															isLiked);
												} else {
													albumCommentDataSource
															.deleteCommentDetails(commentId);
												}

											} else {
												if (!isCmtDelete
														.equalsIgnoreCase("true")) {
													albumCommentDataSource.insertCommentDetails(
															imageId, commentId,
															commentByjid,
															isOwner, comment,
															isapprove,
															commentDate,
															isLiked);

												}
											}
										}
										// The visible list is rebuilt after each image that
										// carried comments.
										getCommentFun();
									}
									// Image deletion compares IsDelete with "1", while comment
									// deletion above compares with "true"; a deleted image is
									// removed after being written above.
									if (jObj.get("IsDelete").toString()
											.equals("1")) {
										AlbumCommentDataSource albumcommentdatasource = new AlbumCommentDataSource(
												context);
										albumcommentdatasource
												.deleteImageDetails(imageId);

									}
									String fileName = jObj
											.getString("ImageName");
									String filePath = Environment
											.getExternalStorageDirectory()
											+ "/birdsbeep/.MYALBUM/"
											+ fileName + ".jpg";
									if (!new File(filePath).exists()) {
										new AsyncTask<String, Void, String>() {
											@Override
											protected void onPreExecute() {
											}

											@Override
											protected String doInBackground(
													String... params) {
												Log.e("IN ASYNCH", "IN_ASYNCH");
												return null;
											}

											@Override
											protected void onPostExecute(
													String result) {
											}
										}.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												new String[] { null, null,
														null });
									}
								}
								// The last element's UpdatedDate is saved and becomes UpDate in
								// the next request.
								Common.setSetting(
										context,
										"albumupdateDate",
										jArray.getJSONObject(jArray.length() - 1)
												.getString("UpdatedDate"));
								pd.dismiss();
							}
							// reloadAlbumImages runs even when nothing came back, rebuilding all
							// three lists; currentPos is not changed here.
							reloadAlbumImages();
							Log.e("ImageGet", "" + albumImages);
						} catch (Exception e) {
							pd.dismiss();
							e.printStackTrace();
						}
						pd.dismiss();
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { null, null, null });
			} else {
				ToastUtil.ToastCenter(context, context.getResources()
						.getString(R.string.connecting));
			}
		} else {
			ToastUtil.ToastCenter(context, context.getResources()
					.getString(R.string.nointernet));
		}

	}
}
