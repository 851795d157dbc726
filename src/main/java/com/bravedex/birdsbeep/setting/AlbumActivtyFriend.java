/*
 * Shows one person's album one picture at a time. The pictures come from the local database, keyed
 * by the JID passed in the intent, and each picture's stored comments are listed below it, with a
 * popup for writing new ones. Posting, liking, approving and removing comments each build a SOAP
 * body by string concatenation and send it through getHttpResponse on an AsyncTask. On a non-null
 * reply, post, like and remove update the local database, post and like also send a chat packet
 * over MyService.connection when it is connected, and these three then reload the list with
 * getCommentFun. currentPos indexes allFrndsImagesDB, and getFrndImage and getCommentFun both read
 * at that index, so navigation must keep it in range. Each task replaces the shared ProgressDialog
 * pd in onPreExecute and dismisses it in onPostExecute.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.bravedex.birdsbeep.AlbumFrndGridActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.SimpleFullImageView;
import com.bravedex.birdsbeep.adapter.FriendAlbumCommentAdapter;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.json.JSONArray;

/**
 * Besides the emoji picker callbacks, the class is its own OnClickListener for comment-row
 * buttons, and onClick expects each such view's tag to be the text "id,flag".
 */
@SuppressLint("ResourceAsColor")
public class AlbumActivtyFriend extends FragmentActivity implements
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener, OnClickListener {

	/**
	 * Request codes given to startActivityForResult; onActivityResult handles the gallery, camera,
	 * crop and emoji codes.
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	public static final int REQUEST_GROUP_CODE_GALLERY = 0x4;
	public static final int REQUEST_GROUP_CROP_IMAGE = 0x6;
	public static final int REQUEST_PROFILE_GALLERY = 0x7;
	public static final int REQUEST_EMOJI = 0x9;
	/**
	 * Key of the emoji last returned by AlbumEmojiActivity; imageGetter only produces a drawable
	 * for an img source equal to this key.
	 */
	static String strKey = null;
	public EditText edt_new_comment;

	String[] imagesString = { "R.drawable.albumimg",
			"R.drawable.icon_addphoto", "R.drawable.blocklist_imgthumb",
			"R.drawable.user", "R.drawable.settinguserimg" };

	public static final String TAG = "AlbumActivity";
	Context context;
	Activity act;
	public static ArrayList<HashMap<String, String>> album = new ArrayList<HashMap<String, String>>();

	ArrayList<String> imageLsit = new ArrayList<String>();
	/**
	 * Static field written by the download thread in getBitmapFromURLImage before
	 * SimpleFullImageView is started with profile_img_flag "3".
	 */
	public static Bitmap imageBitmap;
	public Bitmap bitmap;
	private File mFileTemp;

	/**
	 * Owner of the album being viewed, read from the "jid" extra; it is the database key for the
	 * pictures and the recipient of the comment and like chat packets.
	 */
	public static String jID;

	ImageView img_albumImage1;
	ImageButton img_privious, img_next;
	/**
	 * One map per picture, with keys JID, ImageID and Image, built in onCreate in the same order
	 * as allFrndsImagesDB, so the same currentPos addresses both lists.
	 */
	ArrayList<HashMap<String, Object>> albumImages = new ArrayList<HashMap<String, Object>>();
	/**
	 * Index of the picture on screen; starts from the "grid_index" extra and only moves through
	 * showPreviousImage and showNextImage, which keep it inside allFrndsImagesDB.
	 */
	public int currentPos = 0;
	/**
	 * Static holder for the last picture decoded by getBitmapFromURL; the UI-thread runnable reads
	 * it after the download thread sets it.
	 */
	public static Bitmap myBitmap;
	// Album Animation
	public Animation animShow, animHide;
	// emoji
	byte[] byteData;
	/**
	 * Emoji picker fragment from the layout; its view is hidden and shown by toggling visibility
	 * rather than by adding or removing the fragment.
	 */
	Fragment emojiFragment;
	LinearLayout linear_slide;
	boolean albumcount = false;
	/**
	 * Set true when showEmoji opens the picker; onKeyDown reads it to decide whether back closes
	 * the picker or leaves the screen.
	 */
	boolean emojflag = false;
	/**
	 * True means the next showEmoji call opens the picker and false means it closes it;
	 * cancleClick and the back key reset it to true.
	 */
	boolean smilyflag = true;

	/**
	 * One dialog shared by every task and download; each starter assigns a new instance, so a
	 * dismiss acts on whichever dialog was assigned last.
	 */
	public ProgressDialog pd;
	/**
	 * Static copy of the JID of the picture last opened through getBitmapFromURL or
	 * getBitmapFromURLImage.
	 */
	public static String JID = "";
	HashMap<String, Object> mp = null;
	ListView lv_myAlbumCommentList = null;
	TransparentPanel popup;
	ArrayList<HashMap<String, Object>> commentList;
	/**
	 * Rebuilt on each getCommentFun call; onCreate calls getCommentFun, so the list exists by the
	 * time cancleClick reads its size.
	 */
	ArrayList<HashMap<String, Object>> commentLists;
	ArrayList<HashMap<String, Object>> likeList;
	FriendAlbumCommentAdapter acAdapter;
	/**
	 * Id of the picture on screen, set by getFrndImage and by the getBitmapFromURL methods;
	 * PostCommentTask sends it as ImageID when its background step runs.
	 */
	String imageId = "";

	public String Comment = "";

	ArrayList<AlbumImageModel> allFrndsImagesDB;
	AlbumCommentDataSource albumCommentDataSource;
	private Dialog dialog;
	/**
	 * Drawable resource id returned with the last emoji pick; imageGetter loads it when the source
	 * matches strKey.
	 */
	int rid;
	AQuery aq;
	// add for Run Time Image Url

	static String _url = "";
	LinearLayout listParent;

	public String loadingFlag = "1";
	TextView img_btn_newComment = null;
	TextView tv_albumName = null;

	/**
	 * Expects a "grid_index" extra holding a decimal number and a non-null "jid" extra. parseInt
	 * throws on anything else, and equalsIgnoreCase is called on the jid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_album);
		// Runs the shared font helper over the first child of the content view, the root of
		// activity_manage_album.
		Common.overrideFonts(this,
				((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		context = this;
		act = this;
		TextView tv_header = (TextView) findViewById(R.id.textView1);
		albumcount = true;
		aq = new AQuery(context);
		listParent = (LinearLayout) findViewById(R.id.listParent);

		edt_new_comment = (EditText) findViewById(R.id.edt_new_comment);
		img_btn_newComment = (TextView) findViewById(R.id.img_btn_newComment);
		lv_myAlbumCommentList = (ListView) findViewById(R.id.lv_myAlbumCommentList);
		img_privious = (ImageButton) findViewById(R.id.img_privious);
		img_next = (ImageButton) findViewById(R.id.img_next);
		img_albumImage1 = (ImageView) findViewById(R.id.img_albumImage1);
		linear_slide = (LinearLayout) findViewById(R.id.linear_slide);

		// listner Declaration
		img_next.setOnClickListener(imageSlideer);
		img_privious.setOnClickListener(imageSlideer);

		emojiFragment = (Fragment) getSupportFragmentManager()
				.findFragmentById(R.id.emojicons);
		// The picker starts hidden; the layout must contain the emojicons fragment, or getView()
		// here fails.
		emojiFragment.getView().setVisibility(View.GONE);
		currentPos = Integer.parseInt(getIntent().getStringExtra("grid_index"));
		jID = getIntent().getStringExtra("jid");
        // The header reads ManageAlbum when the album belongs to the logged-in user, stored under
        // the "user" setting, and Album otherwise; case is ignored in the comparison.
        if(jID.equalsIgnoreCase(Common.getSetting(context, "user", ""))){
        	tv_header.setText(context.getResources().getString(R.string.ManageAlbum));
        }else{
        	tv_header.setText(context.getResources().getString(R.string.Album));
        }
		// At index 0 there is no earlier picture, so the previous button is hidden from the start.
		if (currentPos == 0) {
			img_privious.setVisibility(View.INVISIBLE);
		}

		// Tapping the picture downloads it at full size and opens the full-screen viewer.
		img_albumImage1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// albumImages holds the owner, id and name of each picture, in allFrndsImagesDB's
				// order.
				if (albumImages.size() > 0) {
					HashMap<String, Object> map = albumImages.get(currentPos);
					// Every map gets jID as its JID, so this check only fails when the intent's
					// jid was empty.
					if (!map.get("JID").toString().equalsIgnoreCase("")) {
						img_albumImage1.setTag(currentPos + "");
						getBitmapFromURLImage(map, "0");
					}
				}
			}
		});

		// Must run after img_btn_newComment is found above, since initPopup makes it visible and
		// attaches its listener.
		initPopup();

		albumCommentDataSource = new AlbumCommentDataSource(context);
		allFrndsImagesDB = new ArrayList<AlbumImageModel>();
		allFrndsImagesDB.clear();
		// Replaces the list with the rows the database holds for this album owner, in the order it
		// returns them.
		allFrndsImagesDB = albumCommentDataSource.getFrndAlbumImages(jID);
		for (AlbumImageModel image : allFrndsImagesDB) {
			HashMap<String, Object> imageMap = new HashMap<String, Object>();
			imageMap.put("JID", jID);
			imageMap.put("ImageID", image.getImageId());
			imageMap.put("Image", image.getImageName());
			albumImages.add(imageMap);
		}
		// Both calls index allFrndsImagesDB at currentPos. An empty album, or a grid_index at or
		// beyond its size, throws here and stops onCreate.
		getFrndImage();
		getCommentFun();

	}

	/**
	 * Prepares the comment popup, which starts hidden. The new-comment button hides the list,
	 * slides the popup in with animShow and hides itself. cancleClick, send, imageSlideer and the
	 * back key undo these steps.
	 */
	private void initPopup() {

		popup = (TransparentPanel) findViewById(R.id.popup_window);
		popup.setVisibility(View.GONE);
		animShow = AnimationUtils.loadAnimation(this, R.anim.popup_show);
		animHide = AnimationUtils.loadAnimation(this, R.anim.popup_hide);
		img_btn_newComment.setVisibility(View.VISIBLE);

		img_btn_newComment.setOnClickListener(new OnClickListener() {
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
	 * Builds the URL as the album base, then the JID, "/", the Image name and ".jpg"; for JID "a"
	 * and Image "p1" that is base + "a/p1.jpg". The progress dialog is only created when loadFlag
	 * is "0", which is what the picture tap passes.
	 */
	protected void getBitmapFromURLImage(HashMap<String, Object> map,
			String loadFlag) {
		JID = map.get("JID").toString();
		imageId = map.get("ImageID").toString();
		mp = map;
		_url = ConstantsData.fileupload_useralbum + mp.get("JID").toString()
				+ "/" + mp.get("Image").toString() + ".jpg";
		if (loadFlag.equalsIgnoreCase("0")) {
			pd = new ProgressDialog(context);
			pd.setMessage(getResources().getString(R.string.Please_wait));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		// The download runs on its own thread because Android forbids network I/O on the main
		// thread. Only the dialog dismissal and the activity start go back through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(_url);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					// decodeStream returns null for data it cannot decode, and the viewer is still
					// started in that case.
					imageBitmap = BitmapFactory.decodeStream(input);

					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Intent i = new Intent(AlbumActivtyFriend.this,
									SimpleFullImageView.class);
							i.putExtra("photo", "");
							i.putExtra("profile_img_flag", "3");
							startActivity(i);
						}
					});
				} catch (IOException e) {
					// Log exception
					e.printStackTrace();
					// On an IOException the wait dialog is closed and no message is shown.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Moves back one picture by decrementing first and undoing the step when the index leaves the
	 * list. From 0 it tries -1, fails the check and returns to 0. The previous button is hidden
	 * again whenever the index ends at 0.
	 */
	public void showPreviousImage(LinearLayout relative_slide) {
		try {
			currentPos -= 1;
			img_next.setVisibility(View.VISIBLE);
			// Only a valid index reloads the picture, date and comments, so currentPos never stays
			// outside the list.
			if (currentPos >= 0 && currentPos < allFrndsImagesDB.size()) {
				img_privious.setVisibility(View.VISIBLE);
				getFrndImage();
				getCommentFun();
			} else {
				currentPos += 1;
			}
			if (currentPos == 0) {
				img_privious.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("showPreviousImage", ">>>>>>>>>>>" + e);
		}
	}

	/**
	 * Moves forward one picture by incrementing first and rolling back when out of range. With 3
	 * pictures and currentPos 2, it tries 3, rejects it and restores 2. The next button is hidden
	 * once the index is the last one.
	 */
	public void showNextImage(LinearLayout relative_slide) {
		try {
			currentPos += 1;
			if (currentPos > 0 && currentPos < allFrndsImagesDB.size()) {
				img_next.setVisibility(View.VISIBLE);
				img_privious.setVisibility(View.VISIBLE);
				getFrndImage();
				getCommentFun();
			} else {
				currentPos -= 1;

			}
			// Runs after any rollback, so reaching or staying on the last picture always hides the
			// next button.
			if (currentPos == allFrndsImagesDB.size() - 1) {
				img_next.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the previous and next buttons. Before moving it drops the draft, closes an open
	 * popup and the emoji picker, and shows the new-comment button again, so no draft carries over
	 * to another picture.
	 */
	public OnClickListener imageSlideer = new OnClickListener() {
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
			default:
				break;
			}
		}

	};

	private void getContact(String number) {

	}

	/**
	 * Html.fromHtml calls this for each img tag when an emoji is inserted. A source equal to
	 * strKey resolves to drawable rid, bounded to its intrinsic size so it renders at its natural
	 * dimensions inside the text.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@SuppressWarnings("deprecation")
		public Drawable getDrawable(String source) {
			Drawable d = null;
			if (source.equals(strKey + "")) {
				d = context.getResources().getDrawable(rid);
			}
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	/**
	 * Same download and URL scheme as getBitmapFromURLImage, but the result goes into the album
	 * ImageView here. The comment list then comes from the map's "comment" entry, which must be an
	 * ArrayList of comment maps.
	 */
	public void getBitmapFromURL(HashMap<String, Object> map, String loadFlag) {
		JID = map.get("JID").toString();
		imageId = map.get("ImageID").toString();
		mp = map;
		_url = ConstantsData.fileupload_useralbum + mp.get("JID").toString()
				+ "/" + mp.get("Image").toString() + ".jpg";
		img_btn_newComment.setVisibility(View.VISIBLE);
		if (loadFlag.equalsIgnoreCase("0")) {
			pd = new ProgressDialog(context);
			pd.setMessage(getResources().getString(R.string.Please_wait));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}

		new Thread(new Runnable() {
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
						public void run() {
							pd.dismiss();
							img_albumImage1.setImageBitmap(myBitmap);
							ArrayList<HashMap<String, Object>> comList = (ArrayList<HashMap<String, Object>>) mp.get("comment");
							// The list container is shown only when the picture has comments.
							if (comList.size() > 0) {
								listParent.setVisibility(View.VISIBLE);
							} else {
								listParent.setVisibility(View.GONE);
							}
							// Each load builds a new adapter over the picture's comment list, with
							// mode "0" and the grid activity's shared frndUpdateComment value.
							acAdapter = new FriendAlbumCommentAdapter(context, comList, "0",AlbumFrndGridActivity.frndUpdateComment);
							lv_myAlbumCommentList.setAdapter(acAdapter);
							acAdapter.notifyDataSetChanged();
						}
					});
				} catch (IOException e) {
					// Log exception
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds a title-less, transparent comment dialog. The edt_new_comment field is re-pointed at
	 * the dialog's EditText, so send, emoji picks and the emoji callbacks all write to the
	 * dialog's field afterwards.
	 */
	public void sendNewComment(View view) {
		dialog = new Dialog(act);
		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_new_commnet);
		edt_new_comment = (EditText) dialog
				.findViewById(R.id.edt_new_comment);
		dialog.findViewById(R.id.img_btn_dialog_post).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// send reads edt_new_comment, which at this point is the dialog's field,
						// before the dialog is dismissed.
						send(v);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.img_btn_dialog_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromInputMethod(
								edt_new_comment.getApplicationWindowToken(), 0);
					}
				});
		dialog.findViewById(R.id.imageView1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edt_new_comment.getWindowToken(), 0);
						// The keyboard is hidden first; the pick comes back through
						// onActivityResult under REQUEST_EMOJI and is appended to edt_new_comment.
						Intent intent = new Intent(context, AlbumEmojiActivity.class);
			    		startActivityForResult(intent, REQUEST_EMOJI);
					}
				});
		dialog.show();
	}

	/**
	 * Starts PostCommentTask only when a network is active; otherwise a toast is shown and nothing
	 * is sent.
	 */
	public void postComment(String data, String jid) {
		if (checkNetwork()) {
			PostCommentTask postCommentTast = new PostCommentTask(data, jid);
			// From Honeycomb on, AsyncTasks run one at a time by default, so the thread pool
			// executor is used to let this task run alongside others; older versions only have
			// execute().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				postCommentTast.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				postCommentTast.execute();
			}
		} else {
			ToastUtil.ToastCenter(context, getResources().getString(R.string.Not_network_connection));
		}
	}

	/**
	 * POSTs soapMessage to the service base URL plus fnName, using the same URL as the SOAPAction
	 * header, with 10 second connect and read timeouts. Because the finally block returns
	 * strResults, a failed request returns null after the UI thread has dismissed pd and shown a
	 * toast. Any reply body is returned whatever its HTTP status, and callers treat every non-null
	 * result as success.
	 */
	protected String getHttpResponse(String fnName, String soapMessage) {
		String strResults = null;

		HttpPost httppost = new HttpPost(ConstantsData.MyService_svc + fnName);
		httppost.setHeader("Accept", "text/xml");
		httppost.setHeader("Content-type", "text/xml");
		httppost.setHeader("Accept-Charset", "UTF-8");
		httppost.setHeader("SOAPAction", ConstantsData.MyService_svc + fnName);
		StringEntity postEntity;
		try {
			// A null message sends the POST with no body.
			if (soapMessage != null) {
				postEntity = new StringEntity(soapMessage, "UTF-8");

				httppost.setEntity(postEntity);
			}

			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();

				HttpParams params = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				HttpConnectionParams.setSoTimeout(params, 10000);
				HttpResponse response = httpClient.execute(httppost);
				HttpEntity entity = response.getEntity();
				strResults = EntityUtils.toString(entity);
				Log.e("Response", strResults);
				return strResults;
			} catch (Exception e) {
				e.printStackTrace();
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
						ToastUtil.ToastCenter(context, getResources().getString(R.string.Connecting_to_server));
					}
				});
				Log.e("errrrror", "errrrror");
			} finally {
				Log.e("errrrror", "finally");
				return strResults;
			}

		} catch (IOException e) {
				e.printStackTrace();
				((Activity) context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						pd.dismiss();
						ToastUtil.ToastCenter(context, getResources().getString(R.string.Connecting_to_server));
					}
				});
			
		}
		Log.e("errrrror", "return null");
		return null;
	}

	/**
	 * Comment id for CommentStatusTast and RemoveCommentTast. It is set just before each task
	 * starts and read when the task's background step runs, so a second start in between changes
	 * what the first task sends.
	 */
	private String listId;

	/**
	 * Escapes the five XML special characters so values cannot break the SOAP markup, e.g. a<b
	 * becomes a&lt;b. A null argument becomes the text "null".
	 */
	private static String xmlText(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * Splits the tag on commas; for "42,false" the id is "42" and the flag is "false", so a like
	 * click sends "true". A tag without a comma throws NoSuchElementException. Every action needs
	 * both an active network and a connected chat connection, and each missing one gives its own
	 * toast.
	 */
	@Override
	public void onClick(View v) {
		String tagedData = v.getTag().toString();
		String id;
		StringTokenizer st = new StringTokenizer(tagedData, ",");
		id = st.nextToken();
		String likeType = st.nextToken();
		if (checkNetwork()) {
			if (null != MyService.connection && MyService.connection.isConnected() == true) {
				switch (v.getId()) {
				case R.id.img_btn_like:
					// The flag holds the current like state, so the request always asks for the
					// opposite.
					if (likeType.equalsIgnoreCase("false")) {
						likeComment(id, "true");
					} else {
						likeComment(id, "false");
					}
					break;
				case R.id.img_btn_iAaprove:
					commentStatus(id, "1");
					break;
				case R.id.img_btn_rejection:
					commentStatus(id, "0");
					break;
				case R.id.img_btn_remove:
					// Removal only runs after the user confirms; "no" just closes the dialog.
					new AlertDialog.Builder(context)
							.setMessage(context.getResources().getString(R.string.removecomment))
							.setIcon(R.drawable.logo)
							.setPositiveButton(context.getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											removeComment(id);
										}
									})
							.setNegativeButton(
									context.getResources().getString(R.string.no),
									null).show();
					break;

				default:
					break;
				}
			} else {
				ToastUtil.ToastCenter(context, context.getResources().getString(R.string.connecting));
			}
		} else {
			ToastUtil.ToastCenter(context, context.getResources().getString(R.string.nointernet));
		}

	}

	/**
	 * Closes the comment popup without posting. It hides the keyboard and emoji picker, clears the
	 * draft, resets the picker toggle and shows the comment list only if the current picture has
	 * comments.
	 */
	public void cancleClick(View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt_new_comment.getWindowToken(), 0);
		smilyflag = true;
		if(commentLists.size() > 0){
			listParent.setVisibility(View.VISIBLE);
		}else{
			listParent.setVisibility(View.GONE);
		}
		edt_new_comment.setText("");
		emojiFragment.getView().setVisibility(View.GONE);
		popup.startAnimation(animHide);
		popup.setVisibility(View.GONE);
		img_btn_newComment.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Toggles the emoji picker using smilyflag. Opening it also sets emojflag, so the back key
	 * closes the picker first.
	 */
	public void showEmoji(View v) {
		if (smilyflag) {
			smilyflag = false;
			emojflag = true;
			emojiFragment.getView().setVisibility(View.VISIBLE);
		} else {
			smilyflag = true;
			emojiFragment.getView().setVisibility(View.GONE);
		}
	}

	/**
	 * Takes the trimmed draft and clears the field. An empty draft gives a toast and leaves the
	 * popup open. Otherwise the popup closes and the comment is posted.
	 */
	public void send(View v) {
		smilyflag = false;
		String Comment = edt_new_comment.getText().toString().trim();
		edt_new_comment.setText("");
		InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt_new_comment.getWindowToken(), 0);
		if (Comment.equals("")) {
			ToastUtil.ToastCenter(act, R.string.Please_enter_message);
		} else {
			emojiFragment.getView().setVisibility(View.GONE);
			popup.startAnimation(animHide);
			popup.setVisibility(View.GONE);
			img_btn_newComment.setVisibility(View.VISIBLE);
			listParent.setVisibility(View.VISIBLE);
			// Text containing ".png" loses everything from its last dot on. "nice pic.png" becomes
			// "nice pic", and "a.png b.c" becomes "a.png b".
			if (Comment.contains(".png")) {
				Comment = Comment.substring(0, Comment.lastIndexOf("."));
			}
			// On one's own album the owner's jID is sent as author; otherwise the logged-in user's
			// JID is sent. The two match ignoring case.
			if(jID.equalsIgnoreCase(Common.getSetting(context, "user", ""))){
				postComment(Comment, jID);
			}else{
				postComment(Comment, Common.getSetting(context, "user", ""));
			}
		}

	}

	/**
	 * Params are used as [1] = comment id and [2] = "true" or "false"; [0] is ignored. The request
	 * sets IsLIke to 1 or 0. On a non-null reply the local like is updated, if the comment row
	 * exists, and the owner is sent a chat packet.
	 */
	class LikeCommentTast extends AsyncTask<String, String, String> {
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
			String isLikeFlage = "0";
			if (params[2].equalsIgnoreCase("true")) {
				isLikeFlage = "1";
			}

			String soapMessage = "<ChangeCommentLikeStatus xmlns=\"http://tempuri.org/\">";
			soapMessage += "<CommentID>" + xmlText(params[1]) + "</CommentID>";
			soapMessage += "<JID>" + xmlText(Common.getSetting(context, "user", "")) + "</JID>";
			soapMessage += "<IsLIke>" + isLikeFlage + "</IsLIke>";
			soapMessage += "</ChangeCommentLikeStatus>";
			Log.e("ChangeCommentLikeStatus", soapMessage);
			try {
				String response = getHttpResponse("ChangeCommentLikeStatus",
						soapMessage);
				if (response != null) {

					AlbumCommentDataSource albumCommentDataSource = new AlbumCommentDataSource(context);
					if (albumCommentDataSource.isCommentExist(params[1])) {
						albumCommentDataSource.updateCommentLike(params[1],params[2]);
					}
					org.jivesoftware.smack.packet.Message newMessage = new org.jivesoftware.smack.packet.Message(jID, Message.Type.chat);
					// The body is a fixed string; the packet's JiveProperties carry the event
					// type.
					String strMsg = "srZ0wjyBs/58+sLkdhmkTzoH30OcTIzpW4pS1ERZfOo=";
					newMessage.setBody(strMsg);
					JivePropertiesManager.addProperty(newMessage,"NoChatMessage", "likecomment");
					JivePropertiesManager.addProperty(newMessage,"LikeCommentOnAlbum", "likecomment");
					// When the chat connection is down, the notice is skipped and the server
					// update stands alone.
					if (null != MyService.connection && MyService.connection.isConnected() == true) {
						MyService.connection.sendPacket(newMessage);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {

			// onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
			// once. getCommentFun rebuilds the list from the database the background step just
			// updated.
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
	}

	/**
	 * A null first argument fills params[0], so the id and status land at params[1] and params[2]
	 * as LikeCommentTast reads them.
	 */
	private void likeComment(String id, String status) {
		if (checkNetwork()) {
			LikeCommentTast likeTast = new LikeCommentTast();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				likeTast.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null, id, status);
			} else {
				likeTast.execute(null, id, status);
			}
		} else {
			ToastUtil.ToastCenter(context, getResources().getString(R.string.Not_network_connection));
		}
	}

	/**
	 * Sends ChangeApproveStatus for the comment in listId, with params[2] as IsApprove ("1"
	 * approve, "0" reject). The reply is parsed as a JSON array, and a non-JSON reply throws
	 * inside the try and is only printed.
	 */
	class CommentStatusTast extends AsyncTask<String, String, String> {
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
			String soapMessage = "<ChangeApproveStatus xmlns=\"http://tempuri.org/\">";
			soapMessage += "<CommentID>" + xmlText(listId) + "</CommentID>";
			soapMessage += "<IsApprove>" + xmlText(params[2]) + "</IsApprove>";
			soapMessage += "</ChangeApproveStatus>";
			try {
				String response = getHttpResponse("ChangeApproveStatus",
						soapMessage);
				if (response != null) {
					jArray = new JSONArray(response);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Nothing else is done after the approve call; the progress dialog shown in onPreExecute is
		 * dismissed here.
		 */
		protected void onPostExecute(String result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pd.dismiss();
				}
			});
		}
	}

	/**
	 * Stores the id in listId before the task starts, because the task reads the field, not a
	 * parameter; both nulls keep status at params[2].
	 */
	public void commentStatus(String id, String status) {
		listId = id;
		if (checkNetwork()) {
			CommentStatusTast commentStatusTask = new CommentStatusTast();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				commentStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null, null, status);
			} else {
				commentStatusTask.execute(null, null, status);
			}
		} else {
			ToastUtil.ToastCenter(context, getResources().getString(R.string.Not_network_connection));
		}
	}

	/**
	 * Sends RemoveComment for listId and deletes the local row only when the reply text contains
	 * "Response". Any other non-null reply leaves the row, and the reload shows it again.
	 */
	class RemoveCommentTast extends AsyncTask<String, String, String> {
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
			soapMessage += "<CommentID>" + xmlText(listId) + "</CommentID>";
			soapMessage += "</RemoveComment>";
			try {
				String response = getHttpResponse("RemoveComment", soapMessage);
				if (response != null) {
					if (response.contains("Response")) {
						AlbumCommentDataSource albumCommentDataSource = new AlbumCommentDataSource(context);
						albumCommentDataSource.deleteCommentDetails(listId);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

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
	}

	/**
	 * No network check is made here; the onClick path that calls this has already checked both the
	 * network and the chat connection.
	 */
	private void removeComment(String id) {
		listId = id;
		RemoveCommentTast removeTast = new RemoveCommentTast();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			removeTast.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			removeTast.execute();
		}
	}

	/**
	 * Opens a chooser for picking an image, with each camera app added as an extra entry that
	 * writes its photo to mFileTemp's URI.
	 */
	public void openGallery() {

		Foreground.IS_IMPLICIT = true;

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");

		Uri outputFileUri = Uri.fromFile(mFileTemp);
		final PackageManager packageManager = getPackageManager();
		List<Intent> yourIntentsList = new ArrayList<Intent>();
		Intent camIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		camIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		List<ResolveInfo> listCam = packageManager.queryIntentActivities(
				camIntent, 0);
		// One explicit copy of the capture intent is made per resolving camera activity, so each
		// appears as its own entry in the chooser.
		for (ResolveInfo res : listCam) {
			final Intent finalIntent = new Intent(camIntent);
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

	/**
	 * Only RESULT_OK results are handled, and the superclass call is also made only in that case.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case REQUEST_PROFILE_GALLERY:
				try {
					// With data, the picked content is copied into mFileTemp. Without data, the
					// camera has already written to that file through EXTRA_OUTPUT, so cropping
					// starts straight away.
					if (data != null) {
						InputStream inputStream = getContentResolver()
								.openInputStream(data.getData());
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

				// The crop screen reports its output under "image-path"; a missing path ends
				// handling before the picture or buttons change.
				String path = data.getStringExtra("image-path");

				if (path == null) {

					return;
				}

				Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());

				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();// recycle it and free the memory
					bitmap = null;
					System.gc();
				}
				img_albumImage1.setImageBitmap(bitmap);
				img_next.setVisibility(View.VISIBLE);
				img_privious.setVisibility(View.VISIBLE);

				// Reads the cropped file into an in-memory stream in 8 KB chunks.
				if (mFileTemp.exists()) {
					long size = mFileTemp.length();
					// byteData is sized from the file length cast to int.
					byteData = new byte[(int) mFileTemp.length()];
					FileInputStream fileInputStream = null;

					try {
						fileInputStream = new FileInputStream(mFileTemp);
					} catch (FileNotFoundException e1) {

						e1.printStackTrace();
					}
					byte[] buffer = new byte[8192];
					int bytesRead;
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					try {
						while ((bytesRead = fileInputStream.read(buffer)) != -1) {
							output.write(buffer, 0, bytesRead);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					output.toByteArray();
				}

				break;

			case REQUEST_EMOJI:
				// The pick carries its key in "widthInfo" and its drawable in "ridInfo". strKey
				// and rid are set before fromHtml so imageGetter matches the key and returns that
				// drawable, and the resulting span is appended at the end of the draft.
				if (data.getExtras().containsKey("widthInfo")) {
					Log.e("smily", data.getStringExtra("widthInfo") + "");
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
	 * Opens the crop screen on mFileTemp with scaling on and a 2:2 ratio, which means a square
	 * crop; the result returns as REQUEST_CODE_CROP_IMAGE.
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
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so callers close
	 * both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	public void goBack(View v) {
		finish();
	}

	@SuppressLint("NewApi")
	public void goBackFragment(View view) {
		// Resets the picker toggle before closing the screen.
		smilyflag = true;
		finish();
	}

	/**
	 * True only when an active network exists and reports itself connected; with no active
	 * network, getActiveNetworkInfo returns null and the result is false.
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

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Acts on whatever EditText edt_new_comment points to now, which is the dialog's field
		// once sendNewComment has run.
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

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed because flag stays true; other keys go to the default handling.
		boolean flag = true;
		// With the emoji panel open, back closes the panel and popup instead of leaving the
		// screen.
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
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Shows the created date and loads the picture at currentPos. The stored date is millis plus a
	 * signed offset, such as "1000+0530". Splitting on + or - gives 1000 and "0530", and 530 / 100
	 * = 5 gives 5 hours = 18000000 ms, added for "+" and subtracted for "-". Offset minutes are
	 * dropped by the integer division. A date without a sign has no second part and throws.
	 */
	public void getFrndImage() {
		imageId = allFrndsImagesDB.get(currentPos).getImageId();
		String imageName = allFrndsImagesDB.get(currentPos).getImageName();
		String createdDateStrmillis = allFrndsImagesDB.get(currentPos)
				.getCreatedDate();
		String[] spliteddate = createdDateStrmillis.split("[+-]");
		long servertimestamp = Long.parseLong(spliteddate[0]);
		long timedelipmeter = (Long.parseLong(spliteddate[1]) / 100) * 3600000;
		long createdmillis;
		if (createdDateStrmillis.contains("+")) {
			createdmillis = servertimestamp + timedelipmeter;
		} else {
			createdmillis = servertimestamp - timedelipmeter;
		}
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();

		/* date formatter in local timezone */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdf.setTimeZone(tz);
		String createdDate = sdf.format(new Date(createdmillis));
		TextView tv_createDate = (TextView) findViewById(R.id.createddate);
		tv_createDate.setText(context.getResources().getString(R.string.createddate) + createdDate + "");
		ImageView imgView = (ImageView) findViewById(R.id.img_albumImage1);
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Without a network only a toast is shown, while the date label above is already updated.
		if (networkInfo != null && networkInfo.isConnected()) {
			String url = ConstantsData.fileupload_useralbum + jID + "/"
					+ imageName.toString() + ".jpg";
			// AQuery fetches the URL and sets it on the view asynchronously, so the method returns
			// before the picture appears.
			aq.id(imgView).image(url);
		} else {
			ToastUtil.ToastCenter(context, context.getResources().getString(R.string.nointernet));
		}

	}

	/**
	 * Rebuilds the comment list for the picture at currentPos from the database, copying each
	 * model into a map the adapter reads by key. Each getter's value has toString called on it, so
	 * a null field throws. The container is shown only when comments exist, and a new adapter
	 * replaces the old one on each call.
	 */
	public void getCommentFun() {
		commentLists = new ArrayList<HashMap<String, Object>>();
		commentLists.clear();
		albumCommentDataSource = new AlbumCommentDataSource(context);
		ArrayList<CommentModel> commentList =albumCommentDataSource.getAllCommentByImgID(allFrndsImagesDB.get(currentPos).getImageId());
		for (int i = 0; i < commentList.size(); i++) {
			HashMap<String, Object> commentMap = new HashMap<String, Object>();
			CommentModel commentmodel =commentList.get(i);
			String SrNo = commentmodel.getSrNo().toString();
			String comment =commentmodel.getComment().toString();
			String CommentByJid = commentmodel.getCommentByJid().toString();
			String CommentDate = commentmodel.getCommentDate().toString();
			String CommentId = commentmodel.getCommentId().toString();
			String IsApproved = commentmodel.getIsApproved().toString();
			String IsLiked =commentmodel.getIsLiked().toString();
			String Image_Id =commentmodel.getImage_Id().toString();
			commentMap.put("Comment", comment);
			commentMap.put("CommentByJid", CommentByJid);
			commentMap.put("CommentDate", CommentDate);
			commentMap.put("CommentId", CommentId);
			commentMap.put("IsApproved", IsApproved);
			commentMap.put("IsLiked", IsLiked);
			// IsOwner is always empty on this screen.
			commentMap.put("IsOwner", "");
			commentLists.add(commentMap);
		}
		
		
		if(commentLists.size() > 0){
			listParent.setVisibility(View.VISIBLE);
		}else{
			listParent.setVisibility(View.GONE);
		}
		final FriendAlbumCommentAdapter acAdapter = new FriendAlbumCommentAdapter(
				context, commentLists, "0",AlbumFrndGridActivity.frndUpdateComment);
		lv_myAlbumCommentList.setAdapter(acAdapter);
		acAdapter.notifyDataSetChanged();
	}

	/**
	 * Posts one comment for the picture whose id is in imageId when doInBackground runs. The text
	 * is encrypted with Common.EncryptText, then XML-escaped. The flags and CommentID go as fixed
	 * zeros.
	 */
	class PostCommentTask extends AsyncTask<String, String, String> {

		String data = "";
		String jid = "";
		public PostCommentTask(String data, String jid) {
			this.data= data;
			this.jid = jid;
		}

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

			String soapMessage = "<SaveComment xmlns=\"http://tempuri.org/\">";
			soapMessage += "<ImageID>" + xmlText(imageId) + "</ImageID>";
			soapMessage += "<Comment>" + xmlText(Common.EncryptText(data)) + "</Comment>";
			soapMessage += "<JID>" + xmlText(jid) + "</JID>";
			soapMessage += "<IsApprove>0</IsApprove>";
			soapMessage += "<IsLike>0</IsLike>";
			soapMessage += "<CommentID>0</CommentID>";
			soapMessage += "</SaveComment>";
			try {
				String responseCommentId = getHttpResponse("SaveComment",soapMessage);
				// The reply body is taken as the new comment's id. The local row is stamped with
				// the current time in the "/Date(millis+0)" form, such as "/Date(1000+0)", and a
				// chat notice goes to the owner.
				if (responseCommentId != null) {
					long currentmillis = System.currentTimeMillis();
					AlbumCommentDataSource albumCommentDataSource = new AlbumCommentDataSource(context);
					albumCommentDataSource.insertCommentDetails(allFrndsImagesDB.get(currentPos).getImageId(),responseCommentId, Common.getSetting(context, "user", ""),"true", Common.EncryptText(data),"true", "/Date("+ currentmillis + "+0)","false");
					org.jivesoftware.smack.packet.Message newMessage = new org.jivesoftware.smack.packet.Message(jID,Message.Type.chat);
					// The body is a fixed string; the CommentOnAlbum property marks the packet as
					// a comment notice.
					String strMsg = "CQlNlRSE716WsUoUA/nI4V8hyB/Iikz6mmC48UfOuKHb3E9MNfrsj6282khoxdpX";
					newMessage.setBody(strMsg);
					JivePropertiesManager.addProperty(newMessage,"NoChatMessage", "NoChatMessage");
					JivePropertiesManager.addProperty(newMessage,"CommentOnAlbum", "comment");
					if (null != MyService.connection
							&& MyService.connection.isConnected() == true) {
						MyService.connection.sendPacket(newMessage);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs whether or not the post succeeded; the reload only shows the new comment if the
		 * insert above ran.
		 */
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
	}
}
