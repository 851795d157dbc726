/*
 * Shows the signed-in user's album as a grid and keeps it in step with a remote web service. Each
 * resume first fills the grid from the local store through AlbumCommentDataSource. A background
 * request then fetches changed images and comments, writes them into that store and downloads any
 * missing image files, and the grid is rebuilt again. Cell 0 is always the add-image entry: it
 * opens a camera/gallery chooser, and the chosen picture is copied into mFileTemp, cropped and
 * handed to ViewAlbumEditorActivity. The albumImages list and the static updateImagelist and
 * myupdatedComment lists are shared by the grid adapter, the click handlers and the sync
 * callbacks.
 */
package com.bravedex.birdsbeep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bravedex.birdsbeep.adapter.AlbumGridAdapter;
import com.bravedex.birdsbeep.database.AlbumCommentDataSource;
import com.bravedex.birdsbeep.database.AlbumImageModel;
import com.bravedex.birdsbeep.setting.AlbumActivty;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.Foreground;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumGridActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "AlbumGridActivity";
	public static final int REQUEST_CODE_TAKE_PICTURE = 2;
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	public static final int REQUEST_GROUP_CODE_GALLERY = 4;
	public static final int REQUEST_GROUP_CROP_IMAGE = 6;
	/**
	 * Target file for the picked or captured picture; it is replaced on each gallery open and kept
	 * across recreation through onSaveInstanceState.
	 */
	private File mFileTemp;
	public static final int REQUEST_PROFILE_GALLERY = 7;
	Context context;
	GridView image_grid;
	AlbumGridAdapter agAdapter;
	String responseImgUpload;
	/**
	 * Rows backing the grid; index 0 is always the add-image cell and real images start at 1, so
	 * grid position p maps to album index p - 1.
	 */
	ArrayList<HashMap<String, String>> albumImages = new ArrayList<HashMap<String, String>>();
	AlbumCommentDataSource albumCommentDataSource;
	/**
	 * Image ids handed to AlbumGridAdapter; a fresh list is created on every rebuild, so it is
	 * non-null once onResume has run.
	 */
	public static ArrayList<String> updateImagelist;
	/**
	 * Ids of comments first seen during the last sync for images already stored; cleared at each
	 * resume before the sync refills it.
	 */
	public static ArrayList<String> myupdatedComment = new ArrayList<String>();
	public static final int REQUEST_EMOJI = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_album_image);

		context = AlbumGridActivity.this;
		TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(context.getResources().getString(R.string.ManageAlbum));
		image_grid = (GridView) findViewById(R.id.grid);
		// A random name such as "3f2a…-….jpg" keeps each capture from overwriting an earlier temp
		// file.
		String uuid = UUID.randomUUID().toString();
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sd = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/.album");
			if (!sd.exists())
				;
			sd.mkdirs();
			mFileTemp = new File(sd.getAbsolutePath(), uuid + ".jpg");
		} else {
			mFileTemp = new File(getFilesDir(), uuid + ".jpg");
		}
		// After the activity is recreated, the saved path replaces the new random one, so a
		// pending camera or crop result still points at the file it was written to.
		if (savedInstanceState != null && savedInstanceState.getString("mFileTemp") != null) {
			mFileTemp = new File(savedInstanceState.getString("mFileTemp"));
		}
		image_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Adding a picture is only offered while a network is connected, because the
				// editor path that follows depends on it.
				if (position == 0) {
					ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
					if (networkInfo != null && networkInfo.isConnected()) {
						openGallery();
					} else {
						ToastUtil.ToastCenter(context, context.getResources().getString(R.string.nointernet));
					}
				} else {

					// Tapping an image removes its id from the shared list before opening the
					// detail screen; the same list is what AlbumGridAdapter received.
					String imageId = albumImages.get(position).get("imageId");
					if (updateImagelist.size() > 0) {
						updateImagelist.remove(imageId);
					}
					Intent intent = new Intent(context, AlbumActivty.class);
					// Shifts past the add-image cell, so tapping position 3 sends grid_index "2".
					intent.putExtra("grid_index", "" + (position - 1));
					intent.putExtra("imageId", imageId);
					intent.putExtra("jid", Common.getSetting(context, "user", ""));
					startActivity(intent);
				}
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mFileTemp != null) {
			// Paired with the restore in onCreate; without it a process restart during the camera
			// or crop screens would lose the output path.
			outState.putString("mFileTemp", mFileTemp.getAbsolutePath());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag is true only between onResume and onPause, that is, while this grid is in the
		// foreground.
		ConstantsData.isAlbumActivity = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConstantsData.isAlbumActivity = true;
		// Both branches of getAlbumImage end in getMyAlbumFromDB, so the grid and updateImagelist
		// are set up before any click can reach them.
		myupdatedComment.clear();
		// Only the part before the first "/" of the stored user value is sent, so
		// "name@host/phone" becomes "name@host".
		getAlbumImage(Common.getSetting(context, "user", "").split("/")[0], "0");
	}

	/**
	 * Both branches show the local copy at once through getMyAlbumFromDB. When online, the task
	 * started here runs in parallel, and its onPostExecute later clears albumImages and rebuilds
	 * the grid from the synced store.
	 */
	private void getAlbumImage(final String userId, String uploadStatus) {

		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			// fetch data
			new AsyncTask<String, Void, String>() {
				ProgressDialog pd;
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
					// CheckAlbumUpdates ( Jid,UpDate)
					String fnName = "CheckAlbumUpdates";
					String soapMessage = "<" + fnName + " xmlns=\"http://tempuri.org/\">";
					soapMessage += "<Jid>" + userId.split("/")[0] + "</Jid>";
					// The saved sync cutoff is sent so the service can limit its reply; before the
					// first successful sync the fixed default is used.
					soapMessage += "<UpDate>" + Common.getSetting(context, "albumupdateDate", "01/01/2014 14:30:30.420") + "</UpDate>";
					soapMessage += "</" + fnName + ">";
					Log.i("TAG", soapMessage);
					try {
						// A null or non-JSON reply throws here and leaves jArray null, so
						// onPostExecute just reloads from the database.
						jArray = new JSONArray(getHttpResponse(fnName, soapMessage));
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
						// A new list replaces the static one, so any adapter built earlier keeps
						// its own older list.
						updateImagelist = new ArrayList<>();
						updateImagelist.clear();
						// first grid cell is the "add image" entry
						albumImages.add(null);
						if (jArray != null && jArray.length() > 0) {
							for (int i = 0; i < jArray.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject jObj = jArray.getJSONObject(i);
								String imageId = jObj.getString("ImageId");
								map.put("image_id", imageId);
								map.put("image_name", jObj.getString("ImageName"));
								map.put("JID", jObj.getString("JID"));

								// Keeps the text between the first "(" and the next ")":
								// "/Date(1400000000000+0000)/" gives "1400000000000+0000". A value
								// without "(" throws, and the outer catch leaves the earlier
								// database grid showing.
								String cdate_millis_string = jObj.getString("CreationDate").split("\\(")[1].split("\\)")[0];
								albumCommentDataSource = new AlbumCommentDataSource(context);
								// Upserts the image row: known ids are updated and also recorded
								// in updateImagelist, while new ids are inserted.
								if (albumCommentDataSource.isImageExistMyAlbum(imageId)) {
									albumCommentDataSource.updateMyAlbumImages(jObj.getString("ImageId"), jObj.getString("ImageName"),
											cdate_millis_string, jObj.getString("UpdatedDate"), jObj.getString("IsDelete"));
									updateImagelist.add(jObj.getString("ImageId"));

								} else {
									albumCommentDataSource.insertMyAlbumImages(jObj.getString("ImageId"), jObj.getString("ImageName"),
											cdate_millis_string, jObj.getString("UpdatedDate"), jObj.getString("IsDelete"));
								}
								JSONArray commentArray = jObj.getJSONArray("Comments");
								if (commentArray != null && commentArray.length() > 0) {
									for (int j = 0; j < commentArray.length(); j++) {
										JSONObject jO = (JSONObject) commentArray.get(j);
										String comment = jO.getString("Comment").toString();
										String commentByjid = jO.getString("CommentByJid").toString();
										String commentDate = jO.getString("CommentDate").toString();
										String commentId = jO.getString("CommentId").toString();
										String isapprove = jO.getString("IsApproved").toString();
										String isLiked = jO.getString("IsLiked").toString();
										String isOwner = jO.getString("IsOwner").toString();
										String isCmtDelete = jO.getString("IsDelete").toString();
										jO.getJSONArray("Likes");

										// This check runs before the insert or update below, so
										// isCommentExist still reflects the store as it was before
										// this reply.
										if (albumCommentDataSource.isImageExistMyAlbum(imageId)) {
											if (!albumCommentDataSource.isCommentExist(commentId))
												myupdatedComment.add(commentId);
										}

										if (albumCommentDataSource.isCommentExist(commentId)) {
											// A comment flagged "true" (any case) for deletion is
											// removed if stored and never inserted if new; all
											// other values are upserted.
											if (!isCmtDelete.equalsIgnoreCase("true")) {
												albumCommentDataSource.updateCommentDetails(imageId, commentId, commentByjid, isOwner, comment,
														isapprove, commentDate, isLiked);
											} else {
												albumCommentDataSource.deleteCommentDetails(commentId);
											}
										} else {
											if (!isCmtDelete.equalsIgnoreCase("true")) {
												albumCommentDataSource.insertCommentDetails(imageId, commentId, commentByjid, isOwner, comment,
														isapprove, commentDate, isLiked);
											}
										}
									}
								}

								// Deletion is applied after the upsert and comment handling, so an
								// image flagged "1" ends up removed from the store.
								if (jObj.get("IsDelete").toString().equals("1")) {
									AlbumCommentDataSource albumcommentdatasource = new AlbumCommentDataSource(context);
									albumcommentdatasource.deleteImageDetails(imageId);
								}

								final String fileName = jObj.getString("ImageName");
								String filePath = Environment.getExternalStorageDirectory() + "/birdsbeep/.MYALBUM/" + fileName + ".jpg";
								File sdImageStorageDir = new File(filePath);

								// Only missing files are fetched; each download runs as its own
								// pool task and does not delay the grid rebuild below.
								if (!sdImageStorageDir.exists()) {
									new AsyncTask<String, Void, String>() {

										@Override
										protected void onPreExecute() {

										}

										@Override
										protected String doInBackground(String... imgurl) {
											Log.e("IN ASYNCH", "IN_ASYNCH");
											defaultAlbumDownload(fileName, context);
											return null;
										}

										@Override
										protected void onPostExecute(String message) {
										}
									}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
								}

							}
							// The next request's cutoff is the UpdatedDate of the last element in
							// this reply, whatever its position in time. It is saved only when the
							// reply had at least one element and the loop finished without
							// throwing.
							Common.setSetting(context, "albumupdateDate", jArray.getJSONObject(jArray.length() - 1).getString("UpdatedDate"));
							pd.dismiss();
							// getImageFromDataBase appends to albumImages, so it depends on the
							// clear and the leading add-cell row above.
							getImageFromDataBase();
						} else {
							getImageFromDataBase();
						}
						Log.e("ImageGet", "" + albumImages);
						agAdapter = new AlbumGridAdapter(context, albumImages, updateImagelist);
						image_grid.setAdapter(agAdapter);
					} catch (Exception e) {
						pd.dismiss();
						e.printStackTrace();
					}

					pd.dismiss();
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
			// Runs on the UI thread right after the task starts, before the sync result is
			// available.
			getMyAlbumFromDB();
		} else {
			ToastUtil.ToastCenter(context, context.getResources().getString(R.string.nointernet));
			getMyAlbumFromDB();
		}

	}

	/**
	 * Posts soapMessage as UTF-8 text/xml to the service base address plus fnName, sending that
	 * same address in the SOAPAction header. Connect and read timeouts are both 10 seconds. It
	 * returns the response body as a string, or null if sending or reading fails; errors are
	 * logged, not thrown.
	 */
	public static String getHttpResponse(String fnName, String soapMessage) {
		String res = null;
		HttpPost httpPost = new HttpPost(ConstantsData.MyService_svc + fnName);
		httpPost.setHeader("Accept", "text/xml");
		httpPost.setHeader("Content-type", "text/xml");
		httpPost.setHeader("Accept-Charset", "UTF-8");
		httpPost.setHeader("SOAPAction", ConstantsData.MyService_svc + fnName);

		try {
			if (soapMessage != null) {
				// Building the entity declares an encoding exception, which is what the outer
				// IOException catch covers.
				StringEntity Entity = new StringEntity(soapMessage, org.apache.http.protocol.HTTP.UTF_8);
				httpPost.setEntity(Entity);

			}
			DefaultHttpClient httpClient = new DefaultHttpClient();

			try {
				HttpParams httpParameters = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);

				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				res = EntityUtils.toString(entity);
				Log.e("Response", res);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("errrrror", "errrrror");
			} finally {

				Log.e("errrrror", "finally");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.e("errrrror", "return null");
		return res;
	}

	/**
	 * Like onCreate, it makes a fresh temp file. The camera intent is the chooser's main choice
	 * and is told to write into that file, and each activity that can pick an image is added as an
	 * extra explicit choice, except one excluded package. Both sources report back under
	 * REQUEST_PROFILE_GALLERY.
	 */
	public void openGallery() {
		Foreground.IS_IMPLICIT = true;
		String uuid = UUID.randomUUID().toString();
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sd = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/.album");
			if (!sd.exists())
				;
			sd.mkdirs();
			mFileTemp = new File(sd.getAbsolutePath(), uuid + ".jpg");
		} else {
			mFileTemp = new File(getFilesDir(), uuid + ".jpg");
		}
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		Uri outputFileUri = Uri.fromFile(mFileTemp);
		PackageManager packageManager = getPackageManager();
		List<Intent> yourIntentsList = new ArrayList<Intent>();
		Intent camIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		camIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		List<ResolveInfo> listCam = packageManager.queryIntentActivities(photoPickerIntent, 0);
		for (ResolveInfo res : listCam) {
			String packageName = res.activityInfo.packageName;
			System.out.println("************test pack*******" + packageName);
			System.out.println("************activity name*******" + res.activityInfo.name);

			if (packageName.equalsIgnoreCase("com.google.android.apps.plus")) {

			} else {
				Intent finalIntent = new Intent(photoPickerIntent);
				finalIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				yourIntentsList.add(finalIntent);

			}
		}
		Intent chooserIntent = Intent.createChooser(camIntent, getResources().getString(R.string.Select_Source));
		// Explicit per-activity intents let each gallery app show up next to the camera entry in
		// one chooser.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, yourIntentsList.toArray(new Parcelable[] {}));
		startActivityForResult(chooserIntent, REQUEST_PROFILE_GALLERY);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are dropped before the switch and do not reach super.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case REQUEST_PROFILE_GALLERY:

			try {

				// With no result intent, the picture is taken to already be in mFileTemp from the
				// camera's output extra. Otherwise the picked content is copied into mFileTemp so
				// the crop screen always works on a plain file path.
				if (data == null) {
					startCropImage();
				} else {
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					startCropImage();
				}
			} catch (Exception e) {

				// A failed copy is only logged; the crop screen is not opened.
				Log.e(TAG, "Error while creating temp file", e);
			}

			break;
		case REQUEST_CODE_TAKE_PICTURE:
			startCropImage();
			break;
		case REQUEST_CODE_CROP_IMAGE:
			// The crop screen hands back a path; a null path ends the flow without opening the
			// editor.
			String path = data.getStringExtra(CropImage.IMAGE_PATH);
			if (path == null) {
				return;
			}

			Intent i = new Intent(AlbumGridActivity.this, ViewAlbumEditorActivity.class);
			// The editor gets the path of mFileTemp, the same file that was passed to the crop
			// screen.
			i.putExtra("filePath", "" + mFileTemp.toString());
			startActivity(i);
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void startCropImage() {

		Intent intent = new Intent(AlbumGridActivity.this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);

		// Equal aspect values ask the crop screen for a square selection.
		intent.putExtra(CropImage.ASPECT_X, 2);
		intent.putExtra(CropImage.ASPECT_Y, 2);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1: 2500 bytes arrive as writes of 1024, 1024
	 * and 452. Neither stream is flushed or closed here; the caller owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	public void goBackFragment(View v) {
		this.finish();

	}

	@Override
	public void onClick(View v) {
		// The clicked view's tag holds its grid position as a string, such as "2", which indexes
		// albumImages directly.
		final String pos = v.getTag().toString();

		new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.removeimage)).setIcon(R.drawable.logo)
				.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String imageId = albumImages.get(Integer.parseInt(pos)).get("imageId");
						// The server call runs in the background, while the local delete below
						// runs right away without waiting for the server's reply.
						removeImageFromServer(pos, imageId);

						AlbumCommentDataSource albumcommentdatasource = new AlbumCommentDataSource(context);
						albumcommentdatasource.deleteImageDetails(imageId);

					}
				}).setNegativeButton(context.getResources().getString(R.string.no), null).show();

	}

	/**
	 * Needs both an active network and a connected MyService.connection; otherwise it only shows a
	 * toast. When the task completes, the grid is rebuilt from the local store.
	 */
	protected void removeImageFromServer(final String position, final String imageId) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (MyService.connection != null && MyService.connection.isConnected()) {
				// pass user id and image id
				new AsyncTask<String, Void, String>() {
					ProgressDialog pd;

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
						String fnName = "RemoveImage";
						String soapMessage = "<" + fnName + " xmlns=\"http://tempuri.org/\">";
						soapMessage += "<JID>" + Common.getSetting(context, "user", "").split("/")[0] + "</JID>";
						soapMessage += "<ImgID>" + imageId + "</ImgID>";
						soapMessage += "</" + fnName + ">";
						Log.i("TAG", soapMessage);
						try {
							String response = getHttpResponse(fnName, soapMessage);
							// A non-null body counts as success here and triggers a second local
							// delete; the body's content is not inspected.
							if (response != null) {
								AlbumCommentDataSource albumCommentDataSource = new AlbumCommentDataSource(context);
								albumCommentDataSource.deleteImageDetails(imageId);
							}

						} catch (Exception e) {
							pd.dismiss();
							e.printStackTrace();
						}

						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						pd.dismiss();
						getMyAlbumFromDB();

					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
			} else {
				ToastUtil.ToastCenter(context, context.getResources().getString(R.string.connecting));
			}
		} else {
			ToastUtil.ToastCenter(context, context.getResources().getString(R.string.nointernet));
		}

	}

	/**
	 * Builds the download address from the base upload URL, the full stored user value and
	 * filename + ".jpg", then decodes the stream into a Bitmap. It re-encodes the Bitmap as JPEG
	 * at quality 100 into the .MYALBUM folder and returns true only once the file is written. It
	 * does network work and is called from a background task.
	 */
	public static boolean defaultAlbumDownload(String filename, Context ctx) {
		boolean res = false;
		String url_str = "";
		url_str = ConstantsData.fileupload_useralbum + Common.getSetting(ctx, "user", "") + "/" + filename.toString() + ".jpg";
		try {
			URL url = new URL(url_str);
			Bitmap imageData = BitmapFactory.decodeStream(url.openConnection().getInputStream());
			// Content that is not a decodable image gives a null Bitmap, so nothing is written and
			// false is returned.
			if (imageData == null) {
				Log.w("TAG", "Error saving image file: could not decode " + filename);
				return res;
			}
			String ImageStoragePath = Environment.getExternalStorageDirectory() + "/birdsbeep/.MYALBUM";
			File sdImageStorageDir = new File(ImageStoragePath);
			String filePath;

			FileOutputStream fileOutputStream;

			if (!sdImageStorageDir.exists()) {
				sdImageStorageDir.mkdirs();
			}

			filePath = sdImageStorageDir.toString() + "/" + filename + ".jpg";
			// Rejects names that resolve outside the album folder, for example "../x", before any
			// file is created.
			if (!isInsideDirectory(sdImageStorageDir, new File(filePath))) {
				Log.w("TAG", "Error saving image file: invalid file name " + filename);
				return res;
			}
			fileOutputStream = new FileOutputStream(filePath);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			imageData.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			fileOutputStream.write(baos.toByteArray());
			baos.flush();
			baos.close();
			fileOutputStream.flush();
			fileOutputStream.close();

			res = true;

		} catch (FileNotFoundException e) {
			Log.w("TAG", "Error saving image file: " + e.getMessage());
		} catch (IOException e) {
			Log.w("TAG", "Error saving image file: " + e.getMessage());
		}

		return res;
	}

	/**
	 * Compares canonical paths after appending a separator to the folder. Because of that,
	 * "/s/birdsbeep/.MYALBUM2/a.jpg" does not count as inside "/s/birdsbeep/.MYALBUM", while
	 * "/s/birdsbeep/.MYALBUM/a.jpg" does.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Appends one row per stored image to albumImages without clearing it. The row keys match
	 * those of getMyAlbumFromDB, so the click and remove handlers read "imageId" the same way for
	 * both builders.
	 */
	public void getImageFromDataBase() {
		albumCommentDataSource = new AlbumCommentDataSource(context);
		ArrayList<AlbumImageModel> albumImagemodel = albumCommentDataSource.getMyAlbumImages();

		for (int i = 0; i < albumImagemodel.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();

			albumImagemodel.get(i).getId();
			String imageId = albumImagemodel.get(i).getImageId();
			String imageName = albumImagemodel.get(i).getImageName();
			String createdDate = albumImagemodel.get(i).getCreatedDate();
			String updateDate = albumImagemodel.get(i).getUpdateDate();
			String isdelete = albumImagemodel.get(i).getIsDelete();

			map.put("imageId", imageId);
			map.put("image_name", imageName);
			map.put("createdDate", createdDate);
			map.put("updateDate", updateDate);
			map.put("isdelete", isdelete);
			albumImages.add(map);

		}
	}

	/**
	 * Rebuilds the grid from the store alone: it clears the rows, adds the "0"-valued add-image
	 * row at index 0, and starts a fresh, empty updateImagelist. It then attaches a new adapter,
	 * so no ids reach the adapter from this path.
	 */
	public void getMyAlbumFromDB() {
		albumImages.clear();
		updateImagelist =  new ArrayList<>();
		updateImagelist.clear();
		AlbumCommentDataSource albumCommentDataSource=new AlbumCommentDataSource(context);
		ArrayList<AlbumImageModel> albumImagemodel = albumCommentDataSource.getMyAlbumImages();

		HashMap<String, String> mp = new HashMap<String, String>();
		mp.put("imageId", "0");
		mp.put("image_name", "0");
		mp.put("createdDate", "0");
		mp.put("updateDate", "0");
		mp.put("isdelete", "0");
		albumImages.add(mp);

		for (int i = 0; i < albumImagemodel.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();

			albumImagemodel.get(i).getId();
			String imageId = albumImagemodel.get(i).getImageId();
			String imageName = albumImagemodel.get(i).getImageName();
			String createdDate = albumImagemodel.get(i).getCreatedDate();
			String updateDate = albumImagemodel.get(i).getUpdateDate();
			String isdelete = albumImagemodel.get(i).getIsDelete();

			map.put("imageId", imageId);
			map.put("image_name", imageName);
			map.put("createdDate", createdDate);
			map.put("updateDate", updateDate);
			map.put("isdelete", isdelete);

			albumImages.add(map);

		}
		agAdapter = new AlbumGridAdapter(context, albumImages, updateImagelist);
		image_grid.setAdapter(agAdapter);

	}

	public void goBack(View v) {
		this.finish();

	}
}
