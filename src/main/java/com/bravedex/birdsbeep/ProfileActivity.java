/*
 * Lets the user edit a chat profile (names, birth date, location, status, public or private mode)
 * and change or remove the profile photo, then pushes the result to the XMPP server and to SOAP
 * web services. onCreate and getProfile fill the form from two SharedPreferences files. The Done
 * view calls editProfile, which runs updateProfileTask to save a vCard over MyService.connection
 * and then make a SOAP call. Photos flow from openGallery through onActivityResult and the crop
 * screen into getProgressProfile and UploadImageTast, which uploads, notifies contacts and stores
 * the image locally. A fromActivity of "registration" changes navigation, status editing and
 * back-press cleanup throughout.
 */
package com.bravedex.birdsbeep;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.bravedex.birdsbeep.database.UserModel;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.setting.ChangeStatusActivity;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.DatePickerFrag;
import com.bravedex.birdsbeep.util.Foreground;
import com.bravedex.birdsbeep.util.ImageLoader;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONArray;

/**
 * State shared across methods lives in fields: the views found in onCreate, the two preference
 * files, the crop target mFileTemp, and the progress dialog pd that background tasks dismiss
 * through runOnUiThread.
 */
public class ProfileActivity extends FragmentActivity {
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult. Camera and
	 * gallery picks both come back under REQUEST_CODE_GALLERY, because openGallery launches one
	 * chooser with that code.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	public static final String TAG = "ProfileActivity";
	/**
	 * File name used both by mFileTemp and by saveAvatar, so with external storage mounted the
	 * crop source and the saved avatar are the same file under /birdsbeep/profile.
	 */
	public static final String PROFILEIMAGE = ".nomedia";
	/**
	 * Static gate read by getProgressProfile: an upload starts only while this is true. It is set
	 * to true just before the remove-photo upload and the crop-result upload.
	 */
	public static boolean isCropingDone = false;
	/**
	 * Set from the "fromActivity" intent extra. The value "registration" hides the back view,
	 * keeps the status field editable, routes skip through the server, and makes back press wipe
	 * the sign-up settings and end the process.
	 */
	String fromActivity = "";
	
	/**
	 * Crop target chosen in onCreate: external /birdsbeep/profile/.nomedia when storage is
	 * mounted, otherwise the same name in the app files directory.
	 */
	private File mFileTemp;
	AQuery aq;
	Context ctx;
	EditText firstName, lastName, dob, location;
	String realPath;
	ProgressDialog pd;
	RadioButton rButton, privRadip, pubRadio;
	RadioGroup radioGroup;
	EditText status;
	LinearLayout removeProfile;
	Dialog dialog;
	/**
	 * Becomes "1" after a crop result is handled, and updateProfileTask puts it back to "0" on
	 * save.
	 */
	String newProfileImg = "0";
	/**
	 * Visible from UploadImageTast.onPreExecute until the upload finishes or fails.
	 */
	ProgressBar uploadProgress = null;
	/**
	 * Assigned in onCreate and again in getProfile; worker threads in UploadImageTast and
	 * updateProfileTask write to it.
	 */
	SharedPreferences pref;
	TextView done;
	SharedPreferences.Editor edit;
	/**
	 * Written by openGallery and read by getProfile only when pref holds no value for that field.
	 */
	SharedPreferences prefs;
	ImageButton share;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile);
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getActionBar().hide();
		// Applies the DIN typefaces to every text view in the layout according to its tag. It runs
		// again after the fields are looked up, with the same effect.
		overrideFonts(this, ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));
		final TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(getResources().getString(R.string.Profile));
		if (getIntent().getStringExtra("fromActivity") != null) {
			fromActivity = getIntent().getStringExtra("fromActivity");
		}
		// "com.bravedex.birdsbeep" holds the saved profile (names, dob, location, image path);
		// "birdsbeepFieldManaging" holds only form drafts kept while the picker is open.
		pref = getApplicationContext().getSharedPreferences("com.bravedex.birdsbeep", 0); // 0-for private mode
		TextView back = (TextView) findViewById(R.id.button1);
		// During registration the back view is hidden and the skip view stays; on other screens
		// back is shown and skip is removed.
		if (fromActivity.equals("registration")) {
			back.setVisibility(View.INVISIBLE);
		} else {
			back.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.skipBtn)).setVisibility(View.GONE);
		}
		aq = new AQuery(this);
		ctx = this;
		overrideFonts(this, ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));
		firstName = (EditText) findViewById(R.id.firstName);
		lastName = (EditText) findViewById(R.id.lastName);
		dob = (EditText) findViewById(R.id.dob);
		status = (EditText)findViewById(R.id.status);
		location = (EditText) findViewById(R.id.location);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);

		privRadip = (RadioButton) findViewById(R.id.radio0);
		pubRadio = (RadioButton) findViewById(R.id.radio1);
		done = (TextView) findViewById(R.id.DoneProfile);
		removeProfile = (LinearLayout) findViewById(R.id.removeProfile);
		done.setVisibility(View.VISIBLE);
		done.setClickable(true);

		share = (ImageButton) findViewById(R.id.reffresh);
		share.setVisibility(View.INVISIBLE);
		share.setBackgroundResource(R.drawable.ic_action_share);
		// Shares the saved avatar file whose path UploadImageTast stored under "userImage"; an
		// empty value means no avatar has been saved yet.
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String img_path = pref.getString("userImage", "");
				if(!img_path.equalsIgnoreCase("")) {
					startActivity(shareImage(ctx, img_path, "image/*"));
				} else {
					ToastUtil.ToastCenter(ctx, "You have no image to share");
				}
			}
		});
		// Removing the photo uploads the bundled no_image drawable as the new avatar with type
		// "remove", so the server and local copies hold that placeholder rather than nothing.
		removeProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(ProfileActivity.this);
				builder1.setTitle("Are you sure you want to remove profile photo?");
				builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.no_image);
						// getProgressProfile does nothing unless this flag is true.
						isCropingDone = true;
						getProgressProfile(largeIcon, "remove");
						dialog.dismiss();
					}
				});
				builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				dialog = builder1.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});

		uploadProgress = (ProgressBar) findViewById(R.id.uploadProgress);
		// editProfile branches on the Done view's tag, "save" or "skip".
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editProfile(v);
			}
		});

		// All three callbacks are empty, so typing in the first name triggers nothing.
		firstName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		LinearLayout privateContainer = (LinearLayout)findViewById(R.id.privateContainer);
		// A "planType" setting of "2" hides the whole private/public selector, so the radio state
		// restored below is kept unchanged.
		String planType = Common.getSetting(ctx, "planType", "");
		if(planType.equals("2")) {
			privateContainer.setVisibility(View.GONE);
		}

		// Restores the radio buttons from the "userProfile" setting that updateProfileTask writes.
		// Any value other than "private", including empty, selects public.
		if (Common.getSetting(ProfileActivity.this, "userProfile", "").equals("private")) {
			privRadip.setChecked(true);
			pubRadio.setChecked(false);
		} else {
			pubRadio.setChecked(true);
			privRadip.setChecked(false);
		}

		prefs = getApplicationContext().getSharedPreferences("birdsbeepFieldManaging", 0); // 0 - for private mode

		// Picks the folder for mFileTemp. mkdirs also creates /birdsbeep itself, which getTempFile
		// relies on because it creates only the last folder level.
		final String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sd = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/profile");
			if (!sd.exists()) {
			}
			sd.mkdirs();
			mFileTemp = new File(sd.getAbsolutePath(), PROFILEIMAGE);
		} else {
			mFileTemp = new File(getFilesDir(), PROFILEIMAGE);
		}
		// permitAll lets the disk work done on the main thread here, such as the bitmap decoding
		// below, run without StrictMode penalties; it is guarded by an API level check.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// The birth date is chosen through DatePickerFrag rather than typed.
		dob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;//decode size only

		// Avatar sources, in order: the Base64 image stored under "<bare JID>_images", then the
		// file path under "userImage", then the placeholder. For a "user" setting of
		// "name@host/res" the key is "name@host_images"; a missing setting decodes to an empty
		// array and falls through to the next source.
		byte[] imgArr = Base64.decode(Common.getSetting(ctx, Common.getSetting(ctx, "user", "").split("/")[0] + "_images", ""), Base64.DEFAULT);
		if(imgArr.length > 0) {
			Bitmap bmp = BitmapFactory.decodeByteArray(imgArr, 0, imgArr.length);
			aq.id(R.id.profileImage).image(bmp);
		} else {
			String img_path = pref.getString("userImage", "");
			if(!img_path.equalsIgnoreCase("")) {
				// AQuery loads the file scaled for a target width of 200.
				aq.id(R.id.profileImage).image(new File(img_path), 200);
			} else {
				aq.id(R.id.profileImage).image(R.drawable.no_image);
			}
		}

		// Only triggers the runtime request. The boolean is ignored here, and the answer arrives
		// in onRequestPermissionsResult with request code 8.
		isCameraPermissionGranted();

		// Fills the text fields once all views and both preference files are ready.
		getProfile();
	}

	/**
	 * On API 23 and up, returns whether CAMERA is granted and, if it is not, asks for it and
	 * returns false. Below 23 permissions are granted at install time, so it returns true.
	 */
	public boolean isCameraPermissionGranted() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				return true;
			} else {
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},8 );
				return false;
			}
		} else {
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// Checks the first grant result but takes no action either way.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

		}
	}

	@Override
	protected void onResume() {
		// Also runs after returning from ChangeStatusActivity, so the status shown follows the
		// "message_status" setting. Outside registration the field is read-only, and tapping it
		// opens that screen instead.
		super.onResume();
		if (!fromActivity.equals("registration")) {
			status.setText(Common.getSetting(ctx, "message_status", "Available"));
			status.setFocusable(false);
			status.setFocusableInTouchMode(false);
			status.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.block_arrow, 0);
			status.setOnClickListener(new View.OnClickListener() {
    			
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ctx, ChangeStatusActivity.class);
					startActivity(i);
				}
			});
		}
	}

	public void editProfile(View v) {
		// A "skip" tag outside registration just closes the screen. Every other case needs both a
		// network and a connected MyService.connection. For "save", first name, last name and
		// birth date are checked in that order, and the first empty one stops with a toast. Any
		// other tag, including "skip" during registration, runs updateProfileTask("skip"), which
		// sends the phone number as the name.
		final String type = v.getTag().toString();
		if (type.equals("skip") && !fromActivity.equals("registration")) {
			finish();
			return;
		} else {
			if (checknetwork()) {
				if (MyService.connection != null && MyService.connection.isConnected()) {
					// check empty fields
					if (type.equals("save")) {
						if (firstName.getText().toString().equals("")) {
							ToastUtil.ToastCenter(ProfileActivity.this, R.string.Please_Enter_fn);
							return;
						} else if (lastName.getText().toString().equals("")) {
							ToastUtil.ToastCenter(ProfileActivity.this, R.string.Please_Enter_ln);
							return;
						} else if (dob.getText().toString().equals("")) {
							ToastUtil.ToastCenter(ProfileActivity.this, R.string.Please_Enter_DOB);
							return;
						}else{
							
							 // Each press creates a new pool (60 core threads, 80 maximum, an
							 // 80-slot queue, a 10-second keep-alive) for this one task.
							 int NUMBER_OF_CORES =60;
						        int KEEP_ALIVE_TIME = 10;
						        int MAXIMUM_POOL_SIZE = 80;
						        BlockingQueue<Runnable> taskQueue =
						                new LinkedBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);
						        Executor threadPoolExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES,
						                MAXIMUM_POOL_SIZE,
						                KEEP_ALIVE_TIME,
						                TimeUnit.SECONDS,
						                taskQueue);
						    	updateProfileTask task = new updateProfileTask("save");
								task.executeOnExecutor(threadPoolExecutor);
						}
					}else{
						 // Same pool setup as the save branch, used for the skip task.
						 int NUMBER_OF_CORES =60;
					        int KEEP_ALIVE_TIME = 10;
					        int MAXIMUM_POOL_SIZE = 80;
					        BlockingQueue<Runnable> taskQueue =
					                new LinkedBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);
					        Executor threadPoolExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES,
					                MAXIMUM_POOL_SIZE,
					                KEEP_ALIVE_TIME,
					                TimeUnit.SECONDS,
					                taskQueue);
					    	updateProfileTask task = new updateProfileTask("skip");
							task.executeOnExecutor(threadPoolExecutor);
					}
					
					return;
				} else {
					ToastUtil.ToastShort(ctx, R.string.Connection_unavailable);
					return;
				}
			} else {
				ToastUtil.ToastShort(ctx, R.string.Connection_unavailable);
				return;
			}
		}
	}


	/*
	 * Get profile to show on profile screen
	 */
	public void getProfile() {
		// Once the photo has been removed ("isProfileRemoved" is "1", set by UploadImageTast), the
		// remove option stays hidden until a new photo is uploaded.
		if (Common.getSetting(ProfileActivity.this, "isProfileRemoved", "").equals("1")) {
			removeProfile.setVisibility(View.GONE);
		}
		pref.getString("userImage", "notFound");
		// Default used during registration; other callers overwrite it from "message_status" just
		// below.
		status.setText("Available");
		if (!fromActivity.equals("registration")) {
			status.setText(Common.getSetting(ctx,"message_status", "Available"));
			status.setFocusable(false);
			status.setFocusableInTouchMode(false);
			status.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.block_arrow, 0);
			status.setOnClickListener(new View.OnClickListener() {
    			
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ctx, ChangeStatusActivity.class);
					startActivity(i);
				}
			});
		}
		prefs = getApplicationContext().getSharedPreferences("birdsbeepFieldManaging", 0); // 0 - for private mode
		pref = getApplicationContext().getSharedPreferences("com.bravedex.birdsbeep", 0); // 0 - for private mode
		// Each field prefers the saved value in pref and falls back to the draft in prefs only
		// when the saved value is empty, so a draft never overrides a saved profile.
		String fName = pref.getString("firstName", "");
		if (fName.equalsIgnoreCase("")) {
			firstName.setText(prefs.getString("fName", ""));
		} else {
			// A saved first name equal to the text before "@" in the "user" setting is shown as
			// empty. For "12345@host/res", a saved name "12345" leaves the field blank.
			if (fName.equalsIgnoreCase(Common.getSetting(ctx, "user","").split("@")[0])) {
				firstName.setText("");
			} else {
				firstName.setText(fName);
			}
		}
		String llName = pref.getString("lastName", "");
		if (llName.equalsIgnoreCase("")) {
			lastName.setText(prefs.getString("lName", ""));
		} else {
			lastName.setText(llName);
		}
		String dobs = pref.getString("dob", "");
		if (dobs.equalsIgnoreCase("")) {
			dob.setText(prefs.getString("dobName", ""));
		} else {
			dob.setText(dobs);
		}
		// Location has no draft fallback; with nothing saved, the field shows "abc".
		location.setText(pref.getString("location", "abc"));

	}

	public void cancel(View v) {
		finish();
	}

	/*
	 * Intent when select image and return with result
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the chooser, the camera and the crop screen all arrive here. The first name
		// is read and written back before the switch, so the field text stays as it was.
		String phoneNm = firstName.getText().toString();
		if (firstName.getText().toString().equals(firstName.getText().toString())) {
			firstName.setText(phoneNm);
		}
		// REQUEST_CODE_GALLERY covers both gallery and camera, because openGallery puts them in
		// one chooser. The crop screen's answer then returns as REQUEST_CODE_CROP_IMAGE.
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:

			// An intent with a data Uri is a gallery pick: its file path is resolved and cropped
			// in place. Without a Uri, the camera wrote to getTempFile's file through
			// EXTRA_OUTPUT, so that file is decoded, inserted into MediaStore, copied into
			// mFileTemp and cropped from there.
			if (data != null) {
				try {
					onlyGallaryUri = data.getData();
					if (onlyGallaryUri != null) {
						realPath = Common.getPath(ctx, onlyGallaryUri);
						startCropGallary();

					} else {
						// A camera result delivered with an intent but no Uri is handled the same
						// way as a null intent below.
						File file1 = getTempFile(ProfileActivity.this);
						Bitmap bmp1 = BitmapFactory.decodeFile(file1.getPath());
						try {

							InputStream inputStream = getContentResolver().openInputStream(getImageUri(ProfileActivity.this, bmp1));
							FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
							copyStream(inputStream, fileOutputStream);
							fileOutputStream.close();
							inputStream.close();
							startCropImage();

						} catch (Exception e) {
							Log.e(TAG, "Error while creating temp file", e);

						}

					}

				} catch (Exception e) {
				}
			} else {
				File file1 = getTempFile(ProfileActivity.this);
				Bitmap bmp1 = BitmapFactory.decodeFile(file1.getPath());
				try {

					// The copy goes through getImageUri and the content resolver, so mFileTemp
					// receives the photo as a MediaStore JPEG. Any failure is logged and no crop
					// starts.
					InputStream inputStream = getContentResolver().openInputStream(getImageUri(ProfileActivity.this,bmp1));
					FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
					copyStream(inputStream,fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					startCropImage();

				} catch (Exception e) {
					Log.e(TAG, "Error while creating temp file", e);

				}
			}

			break;
		case REQUEST_CODE_TAKE_PICTURE:
			// Crops whatever mFileTemp already holds.
			startCropImage();
			
			break;
		case REQUEST_CODE_CROP_IMAGE:
			// Only an OK result with an "image-path" extra continues; the early returns also skip
			// super.onActivityResult.
			if (resultCode == RESULT_OK) {
				if ("image-path" != null) {
					String path = data.getStringExtra("image-path");
					if (path != null) {
						// The bitmap is decoded from mFileTemp, not from the returned path. A file
						// that does not decode skips the upload, but the path is still recorded
						// below.
						android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
						newProfileImg = "1";
						if (bitmap != null) {
							final android.graphics.Bitmap avtar_map = bitmap;
							isCropingDone = true;
							getProgressProfile(avtar_map, "photo");
						}
						SharedPreferences.Editor edtitor = pref.edit();
						// The returned path is stored in pref under the bare JID as its key, for
						// example "name@host".
						edtitor.putString("" + Common.getSetting(ctx, "user", "").split("/")[0], path);
						// Commit the edits!
						edtitor.commit();
					} else {
						return;
					}
				}
			} else {
				return;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static String saveAvatar(Bitmap bitmap, String filename) {
		// Writes the bitmap as PNG to external /birdsbeep/profile/<filename>, creating the folder
		// first. It returns that path even when writing failed, because the exception is only
		// printed.
		FileOutputStream out = null;
		File sd = Environment.getExternalStorageDirectory();
		File imgDir = new File((sd.getAbsoluteFile() + "/birdsbeep/profile"));
		File dest = new File(imgDir, filename);
		if (!imgDir.exists()) {
			imgDir.mkdirs();
		}
		try {
			out = new FileOutputStream(dest);
			// PNG is a lossless format, the compression factor (100) is ignored
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("FILEPATHHHHH", dest.toString());
		return dest.toString();

	}

	public static byte[] convertFileToByteArray(File f) {
		// Reads the whole file into memory in 8 KB chunks, and returns null when reading throws an
		// IOException.
		byte[] byteArray = null;
		try {
			InputStream inputStream = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024 * 8];
			int bytesRead = 0;

			while ((bytesRead = inputStream.read(b)) != -1) {
				bos.write(b, 0, bytesRead);
			}

			byteArray = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArray;
	}

	public static Bitmap ShrinkBitmap(String file, int width, int height) {

		// Two-pass decode: the first pass reads only the size, and the second decodes with a
		// sample size so the result is roughly no larger than width by height. For a 1200×900 file
		// and 30×30, heightRatio = ceil(900/30) = 30 and widthRatio = ceil(1200/30) = 40, so
		// inSampleSize becomes 40. Returns null when the file does not decode.
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, bmpFactoryOptions);

		int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) height);
		int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) width);

		// Subsampling is applied only when the image is larger than the target on at least one
		// side; the larger ratio wins, so both sides fit.
		if (heightRatio > 1 || widthRatio > 1) {
			if (heightRatio > widthRatio) {
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}

		bmpFactoryOptions.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file, bmpFactoryOptions);
	}

	/*
	 * Select image from gallery
	 */
	public void openGallery(View v) {
		// A network is required even though picking is local. The current first name, last name
		// and birth date are saved as drafts first, so getProfile can restore them when no saved
		// profile value exists.
		if (checknetwork()) {
			// Flag on Foreground, set before control passes to another app.
			Foreground.IS_IMPLICIT = true;
			try {
				prefs = getApplicationContext().getSharedPreferences("birdsbeepFieldManaging", 0); // 0 - for private mode
				SharedPreferences.Editor editors = prefs.edit();
				editors.putString("fName", firstName.getText().toString());
				editors.putString("lName", lastName.getText().toString());
				editors.putString("dobName", dob.getText().toString());
				editors.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);


			PackageManager packageManager = this.getPackageManager();
			List<Intent> yourIntentsList = new ArrayList<>();
			Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);


			// The camera writes to getTempFile's file through a FileProvider URI. The authority
			// "<package>.provider" must match a provider declared for the app, or getUriForFile
			// throws.
			Uri outputUri = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".provider", getTempFile(ProfileActivity.this));
			camIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			// Each activity that handles ACTION_PICK for images becomes its own explicit intent,
			// except the one package filtered out below.
			List<ResolveInfo> listCam = packageManager.queryIntentActivities(photoPickerIntent, 0);


			for (ResolveInfo res : listCam) {
				if (!res.activityInfo.packageName.equalsIgnoreCase("com.google.android.apps.plus")) {
					final Intent finalIntent = new Intent(photoPickerIntent);
					finalIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
					yourIntentsList.add(finalIntent);
				}
			}
			// The camera intent is the chooser's main target and the gallery intents are added as
			// EXTRA_INITIAL_INTENTS, so every choice returns under REQUEST_CODE_GALLERY.
			Intent chooserIntent = Intent.createChooser(camIntent, getResources().getString(R.string.Select_Source));
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, yourIntentsList.toArray(new Parcelable[]{}));
			startActivityForResult(chooserIntent, REQUEST_CODE_GALLERY);


		} else {
			ToastUtil.ToastCenter(ctx, "Please check your internet connection");
		}
	}

	public static void copyStream(InputStream input, OutputStream output) throws IOException {

		// Copies in 1 KB chunks until read returns -1; the caller owns both streams and closes
		// them.
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	private void startCropImage() {
		// Crops mFileTemp with aspectX and aspectY both set to 3, which gives a square crop; the
		// result comes back as REQUEST_CODE_CROP_IMAGE.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	private void startCropGallary() {
		// Same square crop as startCropImage, but on the gallery file at realPath. mFileTemp's
		// path goes along under an empty extra key, and IsProfileActivity is set for CropImage.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", realPath);
		intent.putExtra("", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		intent.putExtra("IsProfileActivity", true);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Uri from the latest gallery result, set in onActivityResult.
	 */
	Uri onlyGallaryUri = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears AQuery's cache in the background, but only when this activity is the root of its
		// task.
		if (isTaskRoot()) {

			// app is getting closed --- clean up here

			AQUtility.cleanCacheAsync(this);
		}
	}

	public static void overrideFonts(final Context context, final View v) {
		// Recurses through the view tree. Each TextView (which covers EditText and Button too)
		// gets a font asset chosen by its tag, and DIN-Regular for any other tag. A TextView with
		// no tag throws inside its own call and the empty catch swallows it, so that view keeps
		// its font while its siblings are still visited.
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child);
				}
			} else if (v instanceof TextView) {
				if ((((TextView) v).getTag().equals("dinbold"))) {
					((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "DIN-BOLD_0.OTF"));
				} else if ((((TextView) v).getTag().equals("dinblack"))) {
					((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "DIN-BLACK_0.OTF"));
				} else if ((((TextView) v).getTag().equals("dinlight"))) {
					((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "DIN-LIGHT_0.OTF"));
				} else {
					((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "DIN-Regular.OTF"));
				}
			}
		} catch (Exception e) {
		}
	}

	public void showDatePickerDialog() {
		// Shown through the support fragment manager under the tag "datePicker".
		DialogFragment newFragment = new DatePickerFrag();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	/**
	 * H E A D E R F O O T E R S T A R T--->>>>> D O N ' T T O U C H
	 * FUNCTION
	 * 
	 */
	public void getProfile(View v) {
		// Click handler taking a View, separate from the no-argument getProfile; it opens a new
		// ProfileActivity on top of this one.
		Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
		startActivity(i);
	}

	public void getContact(View v) {
		Intent i = new Intent(getApplicationContext(), SearchContactAcitvity.class);
		startActivity(i);
	}

	public void getSettingActivity(View v) {

	}

	public void getGrpupActivity(View v) {

	}

	public void goBack(View v) {

		finish();
	}

	/**
	 * H E A D E R F O O T E R S T O P--------->>>>>>
	 */
	public int getAge(int _year, int _month, int _day) {

		// Compares today's date with the given one. _month is 0-based, as Calendar.set expects,
		// while m is 1-based and compared with cal.get(MONTH) + 1. When the birth month and day
		// fall later in the year than today, one year is subtracted: today month 6 day 10 and a
		// birth on month 6 day 20 thirty years back give a = 30, then 29.
		GregorianCalendar cal = new GregorianCalendar();
		int y, m, d, a;

		y = cal.get(Calendar.YEAR);
		m = cal.get(Calendar.MONTH) + 1;
		d = cal.get(Calendar.DAY_OF_MONTH);
		Log.d("month", "" + m);
		cal.set(_year, _month, _day);
		a = y - cal.get(Calendar.YEAR);
		// The a > 0 guard keeps a birth later in the current year at 0 instead of -1.
		if (((m < (cal.get(Calendar.MONTH) + 1)) || ((m == (cal.get(Calendar.MONTH) + 1)) && (d < cal.get(Calendar.DAY_OF_MONTH)))) && a > 0) {
			a--;
		}
		// A birth year after the current one gives a negative difference and throws.
		if (a < 0) {
			throw new IllegalArgumentException("Age < 0");
		}
		return a;
	}


	public Bitmap getRegionBitmapFromSdcard(String filePath) {

		// Decodes the whole image: the first pass reads only its size, then BitmapRegionDecoder
		// decodes the rectangle from (0,0) to that size, with the stream opened through
		// getParent()'s content resolver. Returns null when the file is missing or any step
		// throws.
		Bitmap bitmap = null;
		File file = new File(filePath);
		if (file != null && file.exists()) {

			try {

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(file), null, o);
				BitmapRegionDecoder decoder;
				decoder = BitmapRegionDecoder
						.newInstance(getParent().getContentResolver().openInputStream(Uri.fromFile(file)), false);
				bitmap = decoder.decodeRegion(new Rect(0, 0, o.outWidth, o.outHeight), null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return bitmap;
	}

	public void registerProfileDetails(final String userType, final String type) {

		// Registration SOAP call "saveuserdetails". It runs from updateProfileTask's inner
		// AsyncTask on a worker thread, which is why errors reach the UI through runOnUiThread.
		// The body is built by string concatenation, and only the names and birth date go through
		// htmlEncode.
		final String methodName = "saveuserdetails";
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String soapMessage = "<" + methodName + " " + "xmlns=\"http://tempuri.org/\">";
			soapMessage += "<countrycode>" + Common.getSetting(ProfileActivity.this, "countryCode", "")+ "</countrycode>";
			soapMessage += "<mobile>" + Common.getSetting(ProfileActivity.this, "ccmobileNumber", "") + "</mobile>";
			// "save" sends the typed names. Any other type sends the phone number as first name
			// and an empty last name, matching the vCard that the skip path stores.
			if (type.equalsIgnoreCase("save")) {
				soapMessage += "<firstname>" + TextUtils.htmlEncode(firstName.getText().toString()) + "</firstname>";
				soapMessage += "<lastname>" + TextUtils.htmlEncode(lastName.getText().toString()) + "</lastname>";
			} else {
				soapMessage += "<firstname>" + Common.getSetting(ProfileActivity.this, "ccmobileNumber", "") + "</firstname>";
				soapMessage += "<lastname>" + "" + "</lastname>";
			}

			soapMessage += "<password></password>";
			soapMessage += "<dob>" + TextUtils.htmlEncode(dob.getText().toString()) + "</dob>";
			soapMessage += "<city></city>";
			soapMessage += "<email></email>";
			soapMessage += "<statausmessage></statausmessage>";
			soapMessage += "<currentstatus>1</currentstatus>";
			soapMessage += "<SocialUserID></SocialUserID>";
			soapMessage += "<AccessToken></AccessToken>";
			soapMessage += "<Social></Social>";
			// userType is "2" for private and "1" for public, as chosen by updateProfileTask.
			soapMessage += "<UserType>"+userType+"</UserType>";
			soapMessage += "<DeviceID >"+ Common.getSetting(ctx, "regid", "") + "</DeviceID>";
			soapMessage += "<DeviceType >"+"ANDROID"+"</DeviceType >";
			// Bare JID: the "user" setting cut at the first "/".
			soapMessage += "<JID>"+ Common.getSetting(ctx,"user", "").split("/")[0]+"</JID>";
			
			
			soapMessage += "</" + methodName + ">";
			Log.d("save user details", soapMessage);
			HttpPost httpPost = new HttpPost(ConstantsData.setProfileDetails);
			httpPost.setHeader("Accept", "text/xml");
			httpPost.setHeader("Content-type", "text/xml");
			httpPost.setHeader("Accept-Charset", "UTF-8");
			httpPost.setHeader("SOAPAction", ConstantsData.setProfileDetails);
			try {
				if (soapMessage != null) {
					StringEntity entity = new StringEntity(soapMessage, org.apache.http.protocol.HTTP.UTF_8);
					httpPost.setEntity(entity);
				}

				DefaultHttpClient httpClient = new DefaultHttpClient();

				try {
					HttpParams httpParams = httpClient.getParams();
					// Connect and read timeouts are both 50,000 ms.
					HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
					HttpConnectionParams.setSoTimeout(httpParams, 50000);
					HttpResponse result = httpClient.execute(httpPost);
					// The response is only logged. Whatever the server answered, the typed names
					// are then stored under "FirstName" and "LastName", which are different keys
					// from the "firstName" and "lastName" that getProfile reads.
					String resonse = EntityUtils.toString(result.getEntity());
					Log.e("saveuserdetail Response", resonse);
					
					SharedPreferences pref = getApplicationContext().getSharedPreferences("com.bravedex.birdsbeep", 0); // 0 - for private mode
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("FirstName", firstName.getText().toString());
					editor.putString("LastName", lastName.getText().toString());
					editor.commit();
				} catch (IOException e) {
					// On a network error the progress dialog is closed, a timeout toast is shown
					// and, during registration, the stored phone number is cleared.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							ToastUtil.ToastCenter(ProfileActivity.this, R.string.Server_timeout_no_response_from_server);
							if (fromActivity.equals("registration")) {
								Common.setSetting(ProfileActivity.this, "ccmobileNumber", "");
							}
						}
					});
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.ToastCenter(ProfileActivity.this, R.string.Not_network_connection);
		}

	}
	

	public void updateProfileDetails(final String userType) {
		// Update SOAP call "UpdateUserDetail" for existing users. The body matches
		// registerProfileDetails minus the device and JID fields, and always carries the typed
		// names.
		final String methodName = "UpdateUserDetail";
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String soapMessage = "<" + methodName + " " + "xmlns=\"http://tempuri.org/\">";
			soapMessage += "<countrycode>" + Common.getSetting(ProfileActivity.this, "countryCode", "")+ "</countrycode>";
			soapMessage += "<mobile>" + Common.getSetting(ProfileActivity.this, "ccmobileNumber", "") + "</mobile>";
			soapMessage += "<firstname>" + TextUtils.htmlEncode(firstName.getText().toString()) + "</firstname>";
			soapMessage += "<lastname>" + TextUtils.htmlEncode(lastName.getText().toString()) + "</lastname>";
			soapMessage += "<password></password>";
			soapMessage += "<dob>" + TextUtils.htmlEncode(dob.getText().toString()) + "</dob>";
			soapMessage += "<city></city>";
			soapMessage += "<email></email>";
			soapMessage += "<statausmessage></statausmessage>";
			soapMessage += "<currentstatus>1</currentstatus>";
			soapMessage += "<SocialUserID></SocialUserID>";
			soapMessage += "<AccessToken></AccessToken>";
			soapMessage += "<Social></Social>";
			soapMessage += "<UserType>"+userType+"</UserType>";
			
			soapMessage += "</" + methodName + ">";

			Log.e("soup message", soapMessage);
			HttpPost httpPost = new HttpPost(ConstantsData.updateProfiel);
			httpPost.setHeader("Accept", "text/xml");
			httpPost.setHeader("Content-type", "text/xml");
			httpPost.setHeader("Accept-Charset", "UTF-8");
			httpPost.setHeader("SOAPAction", ConstantsData.updateProfiel);

			try {
				if (soapMessage != null) {
					StringEntity entity = new StringEntity(soapMessage, org.apache.http.protocol.HTTP.UTF_8);
					httpPost.setEntity(entity);
				}

				DefaultHttpClient httpClient = new DefaultHttpClient();

				try {
					HttpParams httpParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
					HttpConnectionParams.setSoTimeout(httpParams, 50000);
					HttpResponse result = httpClient.execute(httpPost);

					String resonse = EntityUtils.toString(result.getEntity());
					Log.e("Response", resonse);
					SharedPreferences pref = getApplicationContext().getSharedPreferences("com.bravedex.birdsbeep", 0); // 0 - for private mode
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("FirstName", firstName.getText().toString());
					editor.putString("LastName", lastName.getText().toString());
					editor.commit();
					
					// Any response text containing the character 1 counts as success and triggers
					// a notice to contacts.
					if(resonse!= null && resonse.contains("1")){
						
						// Each unblocked contact other than the current user gets a chat message
						// with an encrypted body, the birth date in a "birthday" property and a
						// "NoChatMessage" marker. Sends are spaced 30 ms apart.
						if (MyService.connection != null && MyService.connection.isConnected()) {
							 UsersDataSource userData=new UsersDataSource(ctx.getApplicationContext());
							 List<UserModel> list = userData.getAllUnblockUsers();
							 for (int i = 0; i < list.size(); i++) {
									String toJID = list.get(i).getJid();
									if (toJID != null && !toJID.equalsIgnoreCase(Common.getSetting(ctx,"user", ""))) {
										Message message = new Message(list.get(i).getJid(), Message.Type.chat);
										message.setType(Message.Type.chat);
										message.setBody(Common.EncryptText("Profile image changed"));
										JivePropertiesManager.addProperty(message, "birthday", dob.getText().toString() + "");
										JivePropertiesManager.addProperty(message, "NoChatMessage", "NoChatMessage");
										
										try {
											MyService.connection.sendPacket(message);
										} catch (SmackException.NotConnectedException e) {
											e.printStackTrace();
										}catch (NullPointerException e) {
											e.printStackTrace();
										}
										try {
											Thread.sleep(30);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
								 
							}
					}
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							ToastUtil.ToastCenter(ProfileActivity.this, getResources().
							getString(R.string.Server_timeout_no_response_from_server));
							
							if (fromActivity.equals("registration")) {
								Common.setSetting(ProfileActivity.this, "ccmobileNumber", "");
							}
						}
					});
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.ToastCenter(ProfileActivity.this,  getResources().getString(R.string.Network_not_available));
		}

	}
		

	public void uploadUserImage(final String mobNm, final String data) {
		// Uploads an image the caller has already Base64-encoded. Unlike the profile calls, it
		// sets no timeouts, so the client defaults apply.
		final String methodName = "UploaduserImageInBytes";
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String soapMessage = "<" + methodName + " " + "xmlns=\"http://tempuri.org/\">";
			soapMessage += "<mobileno>" + mobNm + "</mobileno>";
			soapMessage += "<data>" + data + "</data>";
			soapMessage += "</" + methodName + ">";
			Log.e("soup message", soapMessage);
			HttpPost httpPost = new HttpPost(ConstantsData.uploadUserImage);
			httpPost.setHeader("Accept", "text/xml");
			httpPost.setHeader("Content-type", "text/xml");
			httpPost.setHeader("Accept-Charset", "UTF-8");
			httpPost.setHeader("SOAPAction", ConstantsData.uploadUserImage);

			try {
				if (soapMessage != null) {
					StringEntity entity = new StringEntity(soapMessage, org.apache.http.protocol.HTTP.UTF_8);
					httpPost.setEntity(entity);
				}

				DefaultHttpClient httpClient = new DefaultHttpClient();

				try {
					HttpResponse result = httpClient.execute(httpPost);

					String resonse = EntityUtils.toString(result.getEntity());
					Log.e("Response", resonse);

					// Once the upload answers, a presence with a "changeAvtar" property is sent.
					// Its mode is do-not-disturb when "cheked_freeze" is "1", and available
					// otherwise.
					Presence presence = new Presence(Presence.Type.available);
					JivePropertiesManager.addProperty(presence, "changeAvtar", "changeAvtar");
					if (Common.getSetting(ctx,"cheked_freeze", "0").equals("1")) {
						presence.setMode(Presence.Mode.dnd);
					} else {
						presence.setMode(Presence.Mode.available);
					}
					
					if (MyService.connection != null && MyService.connection.isConnected()) {
						MyService.connection.sendPacket(presence);
						 
					}
					// Redraws the avatar from the same sources, in the same order, as onCreate.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;//decode size only

							byte[] imgArr = Base64.decode(Common.getSetting(ctx, Common.getSetting(ctx, "user","").split("/")[0] + "_images", ""), Base64.DEFAULT);
							if(imgArr.length > 0) {
								Bitmap bmp = BitmapFactory.decodeByteArray(imgArr, 0, imgArr.length);
								aq.id(R.id.profileImage).image(bmp);
							} else {
								String img_path = pref.getString("userImage", "");
								if(!img_path.equalsIgnoreCase("")) {
									ImageLoader loader = new ImageLoader(ProfileActivity.this);
									Bitmap bitmap = loader.decodeFile(new File(img_path));
									aq.id(R.id.profileImage).image(bitmap);
								} else {
									aq.id(R.id.profileImage).image(R.drawable.no_image);
								}
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							ToastUtil.ToastCenter(ProfileActivity.this, R.string.Server_timeout_no_response_from_server);
							if (fromActivity.equals("registration")) {
								Common.setSetting(ProfileActivity.this, "ccmobileNumber", "");
							}
							uploadProgress.setVisibility(View.GONE);
						}
					});
				} catch (Exception e){
					// Any other failure only hides the progress bar, without a toast.
					hideUploadProgressOnUi();
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				hideUploadProgressOnUi();
			} catch (Exception e){
				hideUploadProgressOnUi();
			}
		} else {
			// This method is called from a worker thread, so even the no-network toast goes
			// through runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.ToastCenter(ProfileActivity.this, R.string.Not_network_connection);
					uploadProgress.setVisibility(View.GONE);
				}
			});
		}

	}

	private void hideUploadProgressOnUi() {
		// Posts the hide to the UI thread so worker threads can call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				uploadProgress.setVisibility(View.GONE);
			}
		});
	}

	public boolean checknetwork() {
		// True only when there is an active network reporting connected; it does not show whether
		// the server is reachable.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;

	}

	@Override
	public void onPause() {
		// Closes the dialog and nulls pd, so later callbacks that check pd != null skip it.
		super.onPause();
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		pd = null;
	}

	@Override
	public void onBackPressed() {
		// The first super call finishes the activity. During registration it also clears the
		// "vcode", "countryCode", "mobileNumber", "ccmobileNumber" and "user" settings, then ends
		// the process, so registration starts over from the beginning.
		super.onBackPressed();
		if (fromActivity.equals("registration")) {
			super.onBackPressed();
			Common.setSetting(ProfileActivity.this, "vcode", "");
			Common.setSetting(ProfileActivity.this, "countryCode", "");
			Common.setSetting(ProfileActivity.this, "mobileNumber", "");
			Common.setSetting(ProfileActivity.this, "ccmobileNumber", "");
			Common.setSetting(ProfileActivity.this, "user", "");
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	public static Uri getImageUri(Context inContext, Bitmap inImage) {
		// Inserts the bitmap into MediaStore as a new image titled "Title" and returns the content
		// URI parsed from the returned string. Each call adds one more entry to the device's image
		// store.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}

	private Bitmap resizeA(String fullUrl) {
		// Scales the image to fit inside 500 wide by 800 high, keeping the aspect ratio by using
		// the smaller factor; small images are scaled up. For 1000×1000, factorH is 0.8 and
		// factorW is 0.5, so the result is 500×500.
		Bitmap bitmap_Source = BitmapFactory.decodeFile(fullUrl);

		float factorH = 800 / (float) bitmap_Source.getHeight();
		float factorW = 500 / (float) bitmap_Source.getWidth();
		float factorToUse = (factorH > factorW) ? factorW : factorH;
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap_Source, (int) (bitmap_Source.getWidth() * factorToUse),
				(int) (bitmap_Source.getHeight() * factorToUse), false);

		return scaledBitmap;
	}

	public static String tobase64(android.graphics.Bitmap immagex) {
		// Encodes as JPEG at quality 100, then as Base64 with DEFAULT flags, which inserts line
		// breaks into the output.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
		return imageEncoded;
	}

	/**
	 * Uploads a new avatar and, only if no exception occurred, stores it locally and updates the
	 * screen. mobNm is the phone number, data the Base64 JPEG, bmp the same image as a bitmap, and
	 * type is "photo" or "remove".
	 */
	class UploadImageTast extends AsyncTask<Void, Void, Bitmap> {
		String mobNm, data;
		/**
		 * Set by any exception in doInBackground; onPostExecute then only hides the progress bar.
		 */
		boolean excep = false;
		Bitmap bmp = null;
		String type;
		
		public UploadImageTast(String mobileNumber, String imgData, Bitmap bitmap, String type) {
			mobNm = mobileNumber;
			data = imgData;
			bmp = bitmap;
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			uploadProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Same SOAP upload as uploadUserImage. After the reply it sends the "changeAvtar"
			// presence, then a "display_pic" chat notice to every unblocked contact other than the
			// user, with no pause between sends.
			final String methodName = "UploaduserImageInBytes";
			String soapMessage = "<" + methodName + " " + "xmlns=\"http://tempuri.org/\">";
			soapMessage += "<mobileno>" + mobNm + "</mobileno>";
			soapMessage += "<data>" + data + "</data>";
			soapMessage += "</" + methodName + ">";
			Log.e("soup message", soapMessage);
			HttpPost httpPost = new HttpPost(ConstantsData.uploadUserImage);
			httpPost.setHeader("Accept", "text/xml");
			httpPost.setHeader("Content-type", "text/xml");
			httpPost.setHeader("Accept-Charset", "UTF-8");
			httpPost.setHeader("SOAPAction", ConstantsData.uploadUserImage);

			try {
				if (soapMessage != null) {
					StringEntity entity = new StringEntity(soapMessage, org.apache.http.protocol.HTTP.UTF_8);
					httpPost.setEntity(entity);
				}
				
				DefaultHttpClient httpClient = new DefaultHttpClient();

				try {
					HttpResponse result = httpClient.execute(httpPost);

					String resonse = EntityUtils.toString(result.getEntity());
					Log.e("Response", resonse);

					Presence presence = new Presence(Presence.Type.available);
					JivePropertiesManager.addProperty(presence, "changeAvtar", "changeAvtar");
					if (Common.getSetting(ctx,"cheked_freeze", "0").equals("1")) {
						presence.setMode(Presence.Mode.dnd);
					} else {
						presence.setMode(Presence.Mode.available);
					}
					
					// Contact notices go out only while the XMPP connection is up; otherwise the
					// upload still counts as done.
					if (MyService.connection != null && MyService.connection.isConnected()) {
						MyService.connection.sendPacket(presence);
						 UsersDataSource userData=new UsersDataSource(ctx.getApplicationContext());
						 List<UserModel> list = userData.getAllUnblockUsers();
						 for (int i = 0; i < list.size(); i++) {
								String toJID = list.get(i).getJid();
								if (toJID != null && !toJID.equalsIgnoreCase(Common.getSetting(ctx,"user", ""))) {
									Message message = new Message(list.get(i).getJid(), Message.Type.chat);
									message.setType(Message.Type.chat);
									message.setBody(Common.EncryptText("Profile image changed"));
									JivePropertiesManager.addProperty(message, "display_pic", "Profile image changed");
									MyService.connection.sendPacket(message);
								}
							}
							 
						}
					
				} catch (IOException e) {
					excep = true;
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							
							ToastUtil.ToastCenter(ProfileActivity.this, R.string.Server_timeout_no_response_from_server);
							if (fromActivity.equals("registration")) {
								Common.setSetting(ProfileActivity.this, "ccmobileNumber", "");
							}
							uploadProgress.setVisibility(View.GONE);
						}
					});
				} catch (Exception e){
					excep = true;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				excep = true;
			} catch (Exception e){
				excep = true;
			}
			
			// Returns the input bitmap unchanged; success is signalled through excep, not through
			// the return value.
			return bmp;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			
			// Local copies are written only after a reply without exceptions, so a failed upload
			// leaves the previous local avatar in place.
			if(!excep){
				if(result != null){
					new Thread(new Runnable() {
						@Override
						public void run() {

							// Off the UI thread, saveAvatar writes the PNG and its path goes into
							// "userImage". The same image is also stored as Base64 PNG under
							// "<bare JID>_images", which is the first source onCreate reads.
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("userImage", saveAvatar(result, PROFILEIMAGE));
							editor.commit();
							
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							result.compress(Bitmap.CompressFormat.PNG, 100, stream);
							byte[] byteArray = stream.toByteArray();
							String baseImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
							Common.setSetting(ProfileActivity.this.ctx,Common.getSetting(ctx, "user","").split("/")[0] + "_images", baseImage);

						}
					}).start();

					aq.id(ProfileActivity.this.findViewById(R.id.profileImage)).image(result);
					
					// "remove" hides the remove option and sets "isProfileRemoved" to "1"; a photo
					// upload shows the option again and sets "0".
					if(type.equals("remove")){
						ToastUtil.ToastCenter(ProfileActivity.this, "Image removed successfully");
						removeProfile.setVisibility(View.GONE);
						Common.setSetting(ProfileActivity.this, "isProfileRemoved", "1");
					} else {
						removeProfile.setVisibility(View.VISIBLE);	
						ToastUtil.ToastCenter(ProfileActivity.this, "Image updated successfully");
						Common.setSetting(ProfileActivity.this, "isProfileRemoved", "0");
					}
					uploadProgress.setVisibility(View.GONE);
				} else {
					// With no bitmap, the avatar is redrawn from the saved file or the
					// placeholder.
					String img_path = pref.getString("userImage", "");
					if(!img_path.equalsIgnoreCase("")) {
						ImageLoader loader = new ImageLoader(ProfileActivity.this);
						Bitmap bitmap = loader.decodeFile(new File(img_path));
						aq.id(R.id.profileImage).image(bitmap);
					} else {
						aq.id(R.id.profileImage).image(R.drawable.no_image);
					}
					uploadProgress.setVisibility(View.GONE);
				}
			} else {
				uploadProgress.setVisibility(View.GONE);
			}
		}

	}

	private void getProgressProfile(android.graphics.Bitmap bitmap, String type) {
		// Starts UploadImageTast only when there is a network, isCropingDone is set and the bitmap
		// is not null; otherwise nothing happens, and only the no-network case shows a toast. The
		// JPEG Base64 is built here, on the calling thread.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (isCropingDone) {
				if (bitmap != null) {
					UploadImageTast profileImage = new UploadImageTast(Common.getSetting(ProfileActivity.this, "ccmobileNumber", ""), tobase64(bitmap), bitmap, type);
					try {
						// Runs on the shared AsyncTask pool so it can overlap other tasks.
						// doInBackground ignores the params, and a rejected task is dropped
						// silently.
						profileImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null,null,null});
					} catch (RejectedExecutionException e) {
					}
				}
			}
		} else {
			ToastUtil.ToastCenter(ProfileActivity.this, R.string.Not_network_connection);
		}		
	}
	
	public static File getTempFile(Activity actContext2) {
   		// Returns the fixed file image_abc.jpg used as the camera output, so each photo replaces
   		// the previous one. With storage mounted the file sits in external /birdsbeep/temp/;
   		// otherwise it is in a private app directory named after the package. mkdir creates only
   		// the last folder level.
   		File path = null;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = new File(Environment.getExternalStorageDirectory(), "/birdsbeep/temp/");
        } else {
            ContextWrapper cw = new ContextWrapper(actContext2);
            path = cw.getDir(actContext2.getPackageName(), Context.MODE_PRIVATE);
        }
        if(!path.exists()) {
            path.mkdir();
        }
        String fileName = "image_abc.jpg";
        File file = new File(path, fileName);
        return file;
    }
	
	 private void makeUserPublic() {
			
			// Runs on a new thread because it sends several stanzas and sleeps between them.
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					 
					 /*** Unblock the Users P2P */
						IQ iq = new IQ() {
							@Override
							public String getChildElementXML() {
								return "<unblock xmlns='urn:xmpp:blocking'/>";
							}
						};
						// The IQ carries an unblock element in the urn:xmpp:blocking namespace
						// with no items, and is sent as a SET.
						iq.setType(IQ.Type.SET);
						if (com.bravedex.birdsbeep.util.MyService.connection != null && com.bravedex.birdsbeep.util.MyService.connection.isConnected()) {
							try {
								com.bravedex.birdsbeep.util.MyService.connection.sendPacket(iq);
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} catch (SmackException.NotConnectedException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								Log.e("unblock message", "" + e.getMessage());
								e.printStackTrace();
							}
						}
					    
						UsersDataSource userDataSource = new UsersDataSource(getApplicationContext());
						// Walks every row of getAllBlockedStatus2. A contact whose "is_block" is
						// "1" is blocked again through Common.blockUser, followed by a 100 ms
						// pause. Any other non-null value adds the JID to jData, and a null value
						// does neither.
						Cursor cursor = userDataSource.getAllBlockedStatus2();
						cursor.moveToFirst();
						JSONArray jData = new JSONArray();
						while (!cursor.isAfterLast()) {
							String jid = cursor.getString(cursor.getColumnIndex("jid"));
							String userIdBlocked = userDataSource.getValue(jid, "is_block");
							
							if (userIdBlocked != null) {
								if (userIdBlocked.equals("1")) {
									Common.blockUser(ctx, jid);
									try {
										Thread.sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								} else {
									jData.put(jid);
								}
							}
							
							// Every row, whatever its is_block value, also gets an encrypted chat
							// message carrying "NoChatMessage" and "UnBlockedYou" properties.
							if (com.bravedex.birdsbeep.util.MyService.connection != null && com.bravedex.birdsbeep.util.MyService.connection.isConnected()) {
								try {
									Message message = new Message(jid, Message.Type.chat);
									message.setBody(Common.EncryptText("un block you"));
									JivePropertiesManager.addProperty(message, "NoChatMessage", "Group");
									JivePropertiesManager.addProperty(message, "UnBlockedYou", "UnBlock");
									com.bravedex.birdsbeep.util.MyService.connection.sendPacket(message);
								} catch (SmackException.NotConnectedException e) {
									e.printStackTrace();
								} catch (NullPointerException e) {
									Log.e("unblock message", "" + e.getMessage());
									e.printStackTrace();
								}
							}
							cursor.moveToNext();
						}
						cursor.close();
						// After the cursor is closed, the collected JIDs go to
						// Common.updatePrivacyList with "1".
						Common.updatePrivacyList(jData, "1", ProfileActivity.this);
				}
			}).start();
		}

	public static Intent shareImage(Context context, String pathToImage, String mimeType){
		// Builds an ACTION_SEND intent for the file at pathToImage. Before API 21 it uses
		// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, and from 21 FLAG_ACTIVITY_NEW_DOCUMENT, which names
		// the same flag bit.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		if(android.os.Build.VERSION.SDK_INT < 21) {
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		} else {
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		}
		shareIntent.setType(mimeType);
		// pathToImage is a plain file path turned into a file URI.
		Uri imageUri = Uri.fromFile(new File(pathToImage));
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		return shareIntent;
	}

	/**
	 * Saves the profile: it snapshots the form on the UI thread, writes the vCard and preferences
	 * in the background, then picks the next screen. Type "save" uses the form values; any other
	 * type stores empty fields and sends the phone number as the name.
	 */
	class updateProfileTask extends AsyncTask<Void, Void, Void>{
		String fName;
		String lName;
		String dOb;
		String loaction;
		String stat;
		String radioButtonText;
		
		 String type="";
		 public updateProfileTask(String type) {
			 this.type=type;
		}

		
		 @Override
		protected void onPreExecute() {
				super.onPreExecute();
				
				pd = new ProgressDialog(ProfileActivity.this);
				// rButton is the checked radio button. It stays in the field because the runnables
				// and onPostExecute read its tag later.
				int selectedId = radioGroup.getCheckedRadioButtonId();
				rButton = (RadioButton) findViewById(selectedId);

				pd.setMessage(getResources().getString(R.string.Saving_profile_data));
				pd.setCancelable(false);
				pd.setIndeterminate(false);
				pd.show();
				// For a non-save run only the checked button's label changes; its tag, which
				// decides the profile type, stays as it was.
				if(!type.equalsIgnoreCase("save")){
					rButton.setText("Public");	
				}
				
				// The field values are copied here, on the UI thread, so doInBackground works on
				// plain strings.
				fName = firstName.getText().toString();
				 lName = lastName.getText().toString();
				 dOb = dob.getText().toString();
				 loaction = location.getText().toString();
				 stat = status.getText().toString();
				 radioButtonText = rButton.getTag().toString();
			}
		 
			protected Void doInBackground(Void... params) {
				// Nothing is saved unless MyService.connection exists and is connected;
				// onPostExecute still runs afterwards.
				if (MyService.connection != null) {
					boolean connected = MyService.connection.isConnected();
					try {
						if (connected) {
							// The current time is formatted in UTC down to seconds and parsed
							// back, which drops the milliseconds: a time at 12.345 s becomes
							// 12.000 s. The result's epoch millis become FREEZTIME.
							SimpleDateFormat f = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
							f.setTimeZone(TimeZone.getTimeZone("UTC"));
							System.out.println(f.format(new Date()));
							Date date1=null;
							try {
								date1 = f.parse(f.format(new Date()));
							} catch (ParseException e2) {
								e2.printStackTrace();
							}
							
							VCard me = new VCard();
							
							if(type.equalsIgnoreCase("save")){
								me.setFirstName(fName);
								me.setLastName(lName);
								me.setField("BDAY", dOb);
								me.setField("LOCATION", loaction);
								me.setField("STATUS", stat);
							}else{
								me.setFirstName(Common.getSetting(ProfileActivity.this, "ccmobileNumber", ""));
								me.setLastName("");
								me.setField("BDAY", "");
								me.setField("LOCATION", "");
								me.setField("STATUS", "");	
							}
							
							me.setField("FREEZ",Common.getSetting(ProfileActivity.this, "cheked_freeze", "0"));
							me.setField("FREEZTIME",""+ date1.getTime());
							me.setField("LASTSEENSTATUS",Common.getSetting(ProfileActivity.this, "status_last_seen", "1"));
							// Tag "Private" maps to PROFILETYPE "2", and any other tag to "1".
							if (radioButtonText.equals("Private")) {
								me.setField("PROFILETYPE", "2");
							} else {
								me.setField("PROFILETYPE", "1");

							}
							me.setJabberId(Common.getSetting(ProfileActivity.this, "user", "").split("/")[0]);
							
							// During registration a first presence is sent, with its mode taken
							// from "cheked_freeze", and the typed status becomes "message_status".
							if (fromActivity.equals("registration")) {
								Presence presence = new Presence(Presence.Type.available);
								if (Common.getSetting(ctx,"cheked_freeze", "0").equals("1")) {
									presence.setMode(Presence.Mode.dnd);
								} else {
									presence.setMode(Presence.Mode.available);
								}
								
								if (MyService.connection != null && MyService.connection.isConnected()) {
									try {
										MyService.connection.sendPacket(presence);
									} catch (SmackException.NotConnectedException e) {
										e.printStackTrace();
									}
								}
								Common.setSetting(ProfileActivity.this, "message_status", stat);
							}
							
							SharedPreferences.Editor editor = pref.edit();
							if(type.equalsIgnoreCase("save")){
								editor.putString("firstName", fName);
								editor.putString("lastName", lName);
								editor.putString("dob", dOb);
								editor.putString("status", stat);
								editor.putString("location", loaction);
								
								// When a crop file exists and decodes at about 30×30, the avatar
								// is uploaded again from its own thread. That upload sends the
								// Base64 image already stored under "<bare JID>_images", not the
								// bytes of mFileTemp.
								if (mFileTemp.exists()) {
									Bitmap bmp = ShrinkBitmap(mFileTemp.toString(), 30, 30);
									if (bmp != null) {
										ByteArrayOutputStream stream = new ByteArrayOutputStream();
										bmp.compress(Bitmap.CompressFormat.PNG, 30, stream);
										if (newProfileImg.equalsIgnoreCase("1")) {
											newProfileImg = "0";
											
										}
										
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												try {
													FileUtils.readFileToByteArray(mFileTemp);
												} catch (IOException e) {
													
													e.printStackTrace();
												}
												String encodedImage = Common.getSetting(ctx, Common.getSetting(ctx, "user","").split("/")[0] + "_images", "");

												uploadUserImage(Common.getSetting(ProfileActivity.this, "ccmobileNumber", ""),encodedImage);
												
												
											}
										}).start();

									}
								}
							}else{
								// Skip blanks every saved profile field, so getProfile then falls
								// back to the drafts.
								editor.putString("firstName", "");
								editor.putString("lastName", "");
								editor.putString("dob", "");
								editor.putString("status", "");
								editor.putString("location", "");
							}
							editor.commit();
							
							if (checknetwork()) {
								// The vCard is saved only over an authenticated connection.
								// Otherwise a toast reports that the server is not connected, and
								// the privacy step below still runs.
								if (MyService.connection != null && MyService.connection.isConnected() && MyService.connection.isAuthenticated()) {
									try {
										me.save(MyService.connection);
									} catch (SmackException.NoResponseException e) {
										e.printStackTrace();
									} catch (SmackException.NotConnectedException e) {
										e.printStackTrace();
									}
								} else {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(ctx, R.string.server_not_connected,
													Toast.LENGTH_SHORT).show();
										}
									});
								}

								// On the UI thread the checked tag sets "userProfile" and starts a
								// SOAP call in a new AsyncTask. It calls updateProfileDetails for
								// existing users and registerProfileDetails while
								// SignUp1Activity.isNewRegis is true, passing "2" for private and
								// "1" for public.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (rButton.getTag().toString().equals("Private")) {

											Common.setSetting(ProfileActivity.this, "userProfile", "private");
											new AsyncTask<Void, Void, Void>() {

												protected Void doInBackground(Void... params) {
													if (!SignUp1Activity.isNewRegis) {
														updateProfileDetails("2");

													} else {
														registerProfileDetails("2",type);

													}
													return null;
												}

											}.execute();
										} else {
											Common.setSetting(ProfileActivity.this, "userProfile", "public");
											new AsyncTask<Void, Void, Void>() {

												protected Void doInBackground(Void... params) {
													if (!SignUp1Activity.isNewRegis) {
														updateProfileDetails("1");
													} else {
														registerProfileDetails("1",type);
													}
													return null;
												}

											}.execute();

										}
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(ctx, R.string.Connecting_to_server, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			
			@Override
			protected void onPostExecute(Void result) {
				// Closes the dialog and shows the Saved toast whatever doInBackground did. A
				// private profile goes to ChooseRosterActivity with fromActivity passed on, in
				// both branches. A public one runs makeUserPublic and resets "is_block" through
				// updateAllBlockedList; during registration it then opens ContactListActivity and
				// finishes.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				ToastUtil.ToastShort(ctx, R.string.Saved);
				if (rButton.getTag().toString().equals("Private") && fromActivity.equals("registration")) {
					Intent i = new Intent(getApplicationContext(), ChooseRosterActivity.class);
					i.putExtra("fromActivity", fromActivity);
					startActivity(i);
				} else if (rButton.getTag().toString().equals("Private") && !fromActivity.equals("registration")) {
					Intent i = new Intent(getApplicationContext(), ChooseRosterActivity.class);
					i.putExtra("fromActivity", fromActivity);
					startActivity(i);
				} else {
					if(fromActivity.equals("registration")){
						UsersDataSource userSource=new UsersDataSource(ctx.getApplicationContext());
						makeUserPublic();
						userSource.updateAllBlockedList("is_block", "2","0");
						Intent i = new Intent(getApplicationContext(), ContactListActivity.class);
						startActivity(i);
						finish();
						return;
					}
					UsersDataSource userSource=new UsersDataSource(ctx.getApplicationContext());
					makeUserPublic();
					userSource.updateAllBlockedList("is_block", "2","0");
					
				}
			
				
			}

	 }
	
	}
