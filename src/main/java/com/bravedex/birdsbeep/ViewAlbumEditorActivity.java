package com.bravedex.birdsbeep;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * The picture picked and cropped for the user's album (the "filePath" extra of AlbumGridActivity):
 * it can be turned a quarter at a time, then is uploaded into the album as a Base64 JPEG
 * (UserImageUpload, the body Demo sends) and the screen closes. The album grid syncs the new
 * picture in when it resumes.
 */
public class ViewAlbumEditorActivity extends Common {

	ImageView img_albumImage;
	Bitmap bitmap;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_album_editor);
		img_albumImage = (ImageView) findViewById(R.id.img_albumImage);
		// decodeFile gives null when the file cannot be read or decoded. The screen then closes at
		// once, so rotate and upload can rely on bitmap being set.
		bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("filePath"));
		if (bitmap == null) {
			ToastUtil.ToastCenter(ctx, R.string.album_cannot_read);
			finish();
			return;
		}
		img_albumImage.setImageBitmap(bitmap);
	}

	/** The rotate button: a quarter turn clockwise. */
	public void rotate(View v) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Each turn builds a new bitmap from the current one, swapping width and height, so four
		// turns bring back the starting orientation. The true flag filters the resampled pixels.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		img_albumImage.setImageBitmap(bitmap);
	}

	/** The upload button. */
	public void upload(View v) {
		if (!checkNetwork(ctx)) {
			ToastUtil.ToastCenter(ctx, R.string.nointernet);
			return;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// This uses JPEG quality 90 of 100. TotalFileSize below is the length of these JPEG bytes,
		// not of the Base64 text.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		final byte[] data = stream.toByteArray();
		// The stored user setting is cut at the first '/' to give the jid. An empty setting gives
		// an empty jid.
		final String user = getSetting(ctx, "user", "").split("/")[0];

		// This runs on the thread pool rather than the default serial executor, so the upload does
		// not queue behind other AsyncTasks.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				pd = new ProgressDialog(ctx);
				pd.setMessage(getResources().getString(R.string.Please_wait));
				// The dialog cannot be dismissed, so rotate and upload cannot be pressed again
				// while the request runs.
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					JSONObject jid = new JSONObject();
					jid.put("jid", user);
					// The username is the jid up to '@'. A jid without '@' is used whole.
					jid.put("username", user.split("@")[0]);
					String soapMessage = "<UserImageUpload xmlns=\"http://tempuri.org/\">";
					soapMessage += "<Jid>" + jid + "</Jid>";
					// NO_WRAP keeps the Base64 on one line, with no line breaks inside the data
					// element.
					soapMessage += "<data>" + Base64.encodeToString(data, Base64.NO_WRAP) + "</data>";
					soapMessage += "<TotalFileSize>" + data.length + "</TotalFileSize>";
					soapMessage += "<ImgID></ImgID>";
					soapMessage += "</UserImageUpload>";
					String response = AlbumGridActivity.getHttpResponse("UserImageUpload", soapMessage);
					// Any failure, including a reply that is not JSON or has no "Response",
					// returns null and is reported as a failed upload.
					return new JSONObject(response).getString("Response");
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				pd.dismiss();
				// Only a Response of "1" closes the screen. On anything else it stays open with
				// the picture, so the user can try again.
				if ("1".equals(result)) {
					ToastUtil.ToastCenter(ctx, R.string.album_uploaded);
					finish();
				} else {
					ToastUtil.ToastCenter(ctx, R.string.album_upload_failed);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
