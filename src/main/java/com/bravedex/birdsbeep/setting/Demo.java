/*
 * Lets the user tap the album image to pick a picture from a gallery app or a camera app, copies
 * it into a JPEG file under the birdsbeep/album folder of external storage, sends that file
 * through the crop screen, then shows the cropped image and uploads it. Control passes from
 * openGallery to onActivityResult for REQUEST_PROFILE_GALLERY, then startCropImage, then
 * onActivityResult for REQUEST_CODE_CROP_IMAGE, then sendImageToServer, and on a server reply of
 * "1" to register. mFileTemp, byteArray, totalFileSize and jobj are fields because one step sets
 * them and a later step reads them, including the upload's background thread.
 */
package com.bravedex.birdsbeep.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.adapter.ImportContactAdapter;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.Foreground;
import com.bravedex.birdsbeep.util.ToastUtil;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Demo extends Activity {

	Context			context;
	Activity		act;
	ImportContactAdapter icAdapter;
	/**
	 * Length in bytes of the cropped file on disk, sent as TotalFileSize; it can differ from
	 * byteArray's length because byteArray is a PNG re-encoding of that file.
	 */
	long totalFileSize;
	/**
	 * PNG bytes of the cropped image, set in onActivityResult just before sendImageToServer and
	 * read by the upload's background task.
	 */
	byte[] byteArray;
	
	JSONArray jArray;
	/**
	 * Request fields filled in sendImageToServer on the calling thread and written into the XML
	 * body by the background task.
	 */
	JSONObject jobj;
	
    public static final String TAG = "ManageAlbumActivity";

    /**
     * onActivityResult has cases only for REQUEST_PROFILE_GALLERY, REQUEST_CODE_TAKE_PICTURE and
     * REQUEST_CODE_CROP_IMAGE.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 2;
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	public static final int REQUEST_GROUP_CODE_GALLERY = 4;
	public static final int REQUEST_GROUP_CROP_IMAGE = 6;
	public static final int REQUEST_PROFILE_GALLERY = 7;
    ImageView img_albumImage;
    /**
     * Working image file, given a new random name on each pick; it must be set before
     * startCropImage runs because both the crop screen and the crop result case read it.
     */
    private File mFileTemp;

    ListView	lv_myAlbumCommentList;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_album);
		Common.overrideFonts(this,((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		context = this;
		act		= this;
		lv_myAlbumCommentList	= (ListView)findViewById(R.id.lv_myAlbumCommentList);
		img_albumImage = (ImageView) findViewById(R.id.img_albumImage);
		
		img_albumImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openGallery();
			}
		});
	}
	protected void openGallery()
    {
        // choose source using chooser ie gallery & camera

        Foreground.IS_IMPLICIT=true;
		// The gallery pick is the chooser's main target, and camera apps are added next to it as
		// initial intents below.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");

        PackageManager packageManager = this.getPackageManager();
        List<Intent> yourIntentsList = new ArrayList<Intent>();

        // One explicit copy of this intent is made per activity that can handle it, so each camera
        // app shows as its own chooser entry.
        Intent camIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        camIntent.putExtra("return-data", true);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(
                camIntent, 0);
        for (ResolveInfo res : listCam) {
            final Intent finalIntent = new Intent(camIntent);
            finalIntent.setComponent(new ComponentName(
                    res.activityInfo.packageName, res.activityInfo.name));
            yourIntentsList.add(finalIntent);
        }

        Intent chooserIntent = Intent.createChooser(photoPickerIntent, getResources().getString(R.string.Select_Source));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, yourIntentsList.toArray(new Parcelable[]{}));
        // Gallery and camera results both come back under REQUEST_PROFILE_GALLERY, and
        // onActivityResult tells them apart by whether the result carries a data URI.
        startActivityForResult(chooserIntent, REQUEST_PROFILE_GALLERY);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored entirely, including the super call at the end.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			

			// for gallery
			case REQUEST_PROFILE_GALLERY: {
				try {
					// A random UUID name means repeated picks write to separate files.
					String fileName = UUID.randomUUID().toString();
					// stays null when external storage is not mounted, so that case ends in the catch below
					File storageDirectory = null;
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					{
						File pictureDirectory = new File(
								Environment
										.getExternalStorageDirectory()
										+ "/birdsbeep/album");
						if (!pictureDirectory.exists()) {
						}
						// mkdirs creates any missing parent folders and simply returns false when
						// the folder already exists.
						pictureDirectory.mkdirs();
						mFileTemp = new File(pictureDirectory.getAbsolutePath(), fileName + ".jpg");
					} else {

						mFileTemp = new File(
								storageDirectory.getAbsolutePath(), fileName + ".jpg");

					}

					FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);

					// A data URI means a gallery pick, whose bytes are copied unchanged; otherwise
					// the extras bitmap is saved as JPEG at quality 100.
					if (data.getData() != null) {
						InputStream inputStream = getContentResolver().openInputStream(data.getData());
						copyStream(inputStream, fileOutputStream);
						inputStream.close();
					} else {
						((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
					}

					fileOutputStream.close();

					// Cropping starts only after the file is fully written and closed, since the
					// crop screen opens it by mFileTemp's path.
					startCropImage();

				} catch (Exception e) {
					Log.e(TAG, "Error while creating temp file", e);

				}

			}
				break;
			case REQUEST_CODE_TAKE_PICTURE:

				// Goes straight to cropping whatever file mFileTemp currently names.
				startCropImage();
				break;
			case REQUEST_CODE_CROP_IMAGE:

				String path = data.getStringExtra(CropImage.IMAGE_PATH);

				// A null path means the crop screen returned no image, so nothing is decoded or
				// uploaded.
				if (path == null) {

					return;
				}

				// The image is decoded from mFileTemp; the returned path is only checked for null.
				Bitmap imageBitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect.
				imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byteArray = stream.toByteArray();
				img_albumImage.setImageBitmap(imageBitmap);
				
				totalFileSize = mFileTemp.length(); 
				// The user setting is cut at its first '@', so "12345@host" gives "12345"; a value
				// without '@' is used whole.
				sendImageToServer(Common.getSetting(this, "user", "").split("@")[0], byteArray, totalFileSize, 0);

				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

	}
	
	private void startCropImage() 
    {
        // Aspect 2:2 gives a square crop of the working file, and the result returns under
        // REQUEST_CODE_CROP_IMAGE.
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
        intent.putExtra(CropImage.SCALE, true);

        intent.putExtra(CropImage.ASPECT_X, 2);
        intent.putExtra(CropImage.ASPECT_Y, 2);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
		
	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so callers
	 * close both, as the gallery case does.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {

		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Sends only when a network is connected; otherwise it shows a toast and nothing is retried.
	 * The outcome is shown through the progress dialog, toasts and register.
	 */
	private String sendImageToServer(String number, byte[] imageData, long fileSize, int imgID) {
		
		String returnResponse = null;

		jobj = new JSONObject();
		// check if you are connected or not
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {

			try {
				// For example, number "12345" gives jid "12345@" followed by ConstantsData.domain,
				// and username "12345".
				jobj.put("jid", number + "@" + ConstantsData.domain);
				jobj.put("username", number);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Network work runs in doInBackground, off the main thread, and UI changes from there
			// go through runOnUiThread.
			new AsyncTask<String, Void, String>() {

				String	returnResponse;
				private ProgressDialog pd;

				protected void onPreExecute() {
					// Non-cancelable, so the user stays on this screen until one of the branches
					// below dismisses it.
					pd = new ProgressDialog(context);
					pd.setMessage(getResources().getString(R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected String doInBackground(String... param) {
					HttpPost httpPost;

					Log.d("jsonnnn",jobj.toString());

					String SOAP_ACTION = ConstantsData.UserImageUpload;

					// The body holds the whole jobj JSON text in Jid, the byteArray field in
					// base64 without line breaks in data, the totalFileSize field, and an empty
					// ImgID.
					String soapMessage = "<UserImageUpload xmlns=\"http://tempuri.org/\">";
					soapMessage += "<Jid>";
					soapMessage += jobj.toString();
					soapMessage += "</Jid>";
					soapMessage += "<data>"+Base64.encodeToString(byteArray, Base64.NO_WRAP)+"</data>";
					soapMessage += "<TotalFileSize>"+totalFileSize+"</TotalFileSize>";
					soapMessage += "<ImgID></ImgID>";
					soapMessage += "</UserImageUpload>";
					Log.i(TAG, soapMessage);

					// The same constant serves as both the POST URL and the SOAPAction header.
					httpPost = new HttpPost(ConstantsData.UserImageUpload);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction", SOAP_ACTION);

					try {
						if (soapMessage != null) {
							StringEntity entity = new StringEntity(soapMessage, "UTF-8");
							httpPost.setEntity(entity);
						}

							DefaultHttpClient httpClient = new DefaultHttpClient();

							HttpParams httpParameters = httpClient.getParams();
							// Connecting and reading each time out after 10000 ms, which reaches
							// the IOException branch below.
							HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
							HttpConnectionParams.setSoTimeout(httpParameters, 10000);

							try {

								HttpResponse httpResponse = httpClient.execute(httpPost);
								HttpEntity r_entity = httpResponse.getEntity();
								String xmlString = EntityUtils.toString(r_entity);
								
								Log.e("Response", xmlString);

								// Every double quote is removed, then single quotes become double
								// quotes, so a body "{'Response':'1'}" becomes {"Response":"1"}
								// before parsing.
								JSONObject json = new JSONObject(xmlString.replace("\"", "").replace("'", "\""));
								Log.e("parsed", json.getString("Response"));

								returnResponse = json.getString("Response");
								
								// Only a trimmed Response of "1" counts as success and leads to
								// register; any other value shows a toast.
								if (returnResponse.trim().equals("1")) {

									Log.d("innnnn", "innnn");

									// The dismiss is posted to the UI thread because this code
									// runs in doInBackground.
									runOnUiThread(new Runnable()
								    {
								      public void run()
								      {
								    	  pd.dismiss();
								      }
								    });
									register(returnResponse.trim());

								} else {
									
									runOnUiThread(new Runnable()
								    {
								      public void run()
								      {
								    	  pd.dismiss();
											ToastUtil.ToastCenter(context, "No response from server");
								      }
								    });
									
								}

							} catch (JSONException e) {

								e.printStackTrace();
								pd.dismiss();

								Log.e("errrrror", "errrrror");

							} finally {
								Log.e("errrrror", "finally");
							}

					} catch (ClientProtocolException e) {

						e.printStackTrace();
						pd.dismiss();
						Log.e("errrrror", "ClientProtocolException");

					} catch (IOException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable()
					    {
					      public void run()
					      {
					    	  pd.dismiss();
								ToastUtil.ToastCenter(context, "Server timeout no response from server");
					      }
					    });
						

					}

					Log.e("errrrror", "return null");
					return null;
				}

				protected void onPostExecute(String result) {

				}
			}.execute(null, null, null);

		} else 
		{
			ToastUtil.ToastCenter(context, "Not network connection");
		}
		
		return returnResponse;

	}
	
	/**
	 * Copies response into a field in onPreExecute and compares it in the background. "2" takes
	 * the first log branch, and any other value, such as the "1" passed from the upload, takes the
	 * second; neither branch does more than log.
	 */
	protected void register(final String response) 
	{
		new AsyncTask<Void, Void, Void>()
		{
			Object res;
			private boolean isRegister;

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				res = response;

				Log.d("preexicute", "runns");

			}

			@Override
			protected Void doInBackground(Void... params) {

				if (res.equals("2")) {
					Log.d("searchhhhhh", "runns");

				} else {
					Log.d("registrerer", "runns");

				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

			}

		}.execute(null, null, null);

	}
}
