/*
 * Fetches sticker data and downloads sticker images. onCreate needs a network connection and then
 * starts two requests together. The first request gets a JSON array of sticker categories, caches
 * it as emoji.txt in private storage, then reads it back and logs each category's items. The
 * second request gets an update list, collects the image names of active entries into urls and
 * hands them to GetXMLTask. GetXMLTask downloads each image into the private "sticker" directory
 * behind a progress dialog, saves the response's date under "updateDate" and then opens
 * ProfileActivity. If the update request returns nothing, ProfileActivity is opened straight away.
 */
package com.bravedex.birdsbeep;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerUpdateActivity extends Common {

	Context ctx;

	AQuery aq = null;

	ProgressDialog progressDialog = null;

	/**
	 * Set from the update response's UpdatedDate and read in onPostExecute, which saves it only
	 * when it is not null.
	 */
	String lastUdateDate = null;
	/**
	 * Cleared and refilled on each update response, then passed to GetXMLTask as its download
	 * list.
	 */
	ArrayList<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_sticker_update);

		Common.overrideFonts(this, ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));
		aq = new AQuery(this);
		ctx = this;

		if (checkNetwork(ctx)) {
			asyncJson();
			getUpdateStickers();
		} else {
			Toast.makeText(this.getApplicationContext(),
					this.getResources().getString(R.string.No_Internet_Connection_Available), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Caches the category response to a file and parses it back only to log it; nothing else here
	 * uses the parsed values.
	 */
	public void asyncJson() {

		String url = ConstantsData.GetSmileiesWithCategory;
		aq.ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray json, AjaxStatus status) {

				if (json != null) {

					try {
						// MODE_PRIVATE replaces any earlier emoji.txt with this response.
						OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
								openFileOutput("emoji.txt", Context.MODE_PRIVATE));
						outputStreamWriter.write(json.toString());
						outputStreamWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					Log.v("dataaa", "" + readFromFile());
					JSONArray jarray;
					JSONObject jobj;
					JSONObject child = new JSONObject();
					JSONArray nJarray;
					JSONObject obj = new JSONObject();

					try {
						// The array is parsed from the file, not from json. If the write above
						// failed, readFromFile returns "" and the JSONArray constructor throws
						// JSONException, which the catch below takes.
						jarray = new JSONArray(readFromFile());
						for (int i = 0; i < jarray.length(); i++) {
							jobj = jarray.getJSONObject(i);
							Log.v("category", "" + jobj.getString("<Category>k__BackingField"));
							Log.v("items", "" + jobj.getString("<Items>k__BackingField"));
							// The Items value is read as text and parsed again. getString returns
							// a nested array as its JSON text, so this works whether the server
							// sends an array or a string holding one.
							nJarray = new JSONArray(jobj.getString("<Items>k__BackingField"));

							for (int j = 0; j < nJarray.length(); j++) {
								child = nJarray.getJSONObject(j);
								Log.v("image", child.getString("ImageName"));
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					Toast.makeText(aq.getContext(), "Error:" + status.getCode(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Asks the server for stickers changed after a fixed date and queues every active image for
	 * download.
	 */
	public void getUpdateStickers() {
		aq.ajax(ConstantsData.updateStickers + "Date=" + "12/12/2012 00:00:00.223", JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {

						if (json != null) {
							Log.v("update stickers", "" + json.length());

							JSONArray sArray = null;

							try {
								// If Imagelist is missing, sArray stays null, the loop below is
								// skipped and the task runs with an empty list. If only
								// UpdatedDate is missing, sArray is kept and lastUdateDate stays
								// null.
								sArray = json.getJSONArray("Imagelist");
								lastUdateDate = json.getString("UpdatedDate");
							} catch (JSONException ex) {
								ex.printStackTrace();
							}
							urls.clear();
							for (int i = 0; sArray != null && i < sArray.length(); i++) {
								try {
									Log.v("imagessss", sArray.getString(i));
									JSONObject stickerJSon = sArray.getJSONObject(i);
									// An entry without an Active field throws here and is skipped
									// by the catch, so one bad entry does not stop the rest.
									if (stickerJSon.getBoolean("Active")) {
										urls.add(stickerJSon.getString("ImageName"));
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							GetXMLTask task = new GetXMLTask(StickerUpdateActivity.this, urls);
							// From Honeycomb on, plain execute runs tasks one after another, so
							// the thread pool executor is named explicitly.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
							else
								task.execute(urls);

						} else {
							// With no update response there is nothing to download, so the user
							// goes straight on to the profile screen.
							Intent i = new Intent(StickerUpdateActivity.this, ProfileActivity.class);
							i.putExtra("fromActivity", "registration");
							startActivity(i);
							finish();
						}

					}
				});

	}

	/**
	 * Joins the file's lines with no separators and returns "" when the file is missing or cannot
	 * be read.
	 */
	private String readFromFile() {

		String ret = "";

		try {
			InputStream inputStream = openFileInput("emoji.txt");

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sticker_update, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class GetXMLTask extends AsyncTask<ArrayList<String>, Integer, ArrayList<String>> {
		ArrayList<String> url;

		/**
		 * Bytes read for the current image. onProgressUpdate resets it to 0 when progress reaches
		 * 100, so each file's percentage starts again.
		 */
		long total = 0;
		int urlSize;
		int noOfURLs;
		List<File> rowItems;

		public GetXMLTask(Activity context, ArrayList<String> url) {
			this.url = url;
			// Captured here so onPreExecute can show the total before any download starts.
			this.urlSize = url.size();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(StickerUpdateActivity.this);
			progressDialog.setTitle(getResources().getString(R.string.In_progress));
			progressDialog.setMessage(getResources().getString(R.string.Loading) + "0/" + urlSize);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setProgress(1);
			// The bar counts the percent of the current file, not the number of files.
			progressDialog.setMax(100);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected ArrayList<String> doInBackground(ArrayList<String>... urls) {
			// Only the first list passed to execute is used.
			ArrayList<String> urlss = urls[0];
			noOfURLs = urlss.size();

			rowItems = new ArrayList<File>();
			for (int i = 0; i < urlss.size(); i++) {
				// The network is checked before every file; an image is skipped when the
				// connection is down at that moment.
				if (Common.checkNetwork(ctx)) {
					File f = downloadImage(ConstantsData.fileUploadsmilies + urlss.get(i), urlss.get(i));
					if (f != null)
						rowItems.add(f);
				}
			}

			return null;
		}

		@SuppressLint("SdCardPath")
		private File downloadImage(String url, String imageName) {
			InputStream is = null;
			BufferedOutputStream outstream = null;
			int lenghtOfFile;

			File file = null;
			try {

				if (!Common.checkNetwork(ctx)) {
					Toast.makeText(getApplicationContext(), R.string.No_Internet_Connection_Available,
							Toast.LENGTH_LONG).show();
					return null;
				}

				/* Open a connection to that URL. */
				URL stickerUrl = new URL(url);
				// The length comes from this connection, while the bytes come from a second stream
				// that openStream opens below.
				URLConnection connection = stickerUrl.openConnection();
				lenghtOfFile = connection.getContentLength();

				is = new BufferedInputStream(stickerUrl.openStream());
				ByteArrayOutputStream byteout = new ByteArrayOutputStream();
				outstream = new BufferedOutputStream(byteout);

				// getDir creates the directory in app-private storage if it does not exist yet.
				File dir = StickerUpdateActivity.this.getDir("sticker", Context.MODE_PRIVATE);

				if (!dir.exists()) {
					dir.mkdir();
					file = resolveInDir(dir, imageName);
					if (file == null)
						return null;
					FileOutputStream output = new FileOutputStream(file);

					byte data[] = new byte[1024];
					int count;
					while ((count = is.read(data)) != -1) {
						// For example, after 512 bytes of a 2048-byte image, the task publishes
						// 512 * 100 / 2048 = 25.
						total += count;
						// publishing the progress....
						publishProgress((int) (total * 100 / lenghtOfFile));
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
				} else {
					file = resolveInDir(dir, imageName);
					if (file == null)
						return null;
					FileOutputStream output = new FileOutputStream(file);

					byte data[] = new byte[1024];
					int count;
					while ((count = is.read(data)) != -1) {
						total += count;
						// publishing the progress....
						publishProgress((int) (total * 100 / lenghtOfFile));
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
				}

				return file;
			} catch (MalformedURLException urle) {
				urle.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				com.bravedex.birdsbeep.util.FileUtils.close(is);
				com.bravedex.birdsbeep.util.FileUtils.close(outstream);
			}
			return file;
		}

		/**
		 * Returns null when the name resolves outside dir after canonicalisation. For example,
		 * "a.png" gives dir/a.png, while "../x.png" resolves to dir's parent and yields null.
		 */
		private File resolveInDir(File dir, String name) throws IOException {
			File candidate = new File(dir, name);
			String base = dir.getCanonicalPath() + File.separator;
			if (!candidate.getCanonicalPath().startsWith(base)) {
				return null;
			}
			return candidate;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			// rowItems.size() counts only images already finished and added in doInBackground.
			if (rowItems != null && rowItems.size() <= noOfURLs) {
				progressDialog.setProgress(progress[0]);
				// At 100 the message shows how many images are finished so far, and total is reset
				// for the next image.
				if (progressDialog.getProgress() == 100) {
					progressDialog.setMessage("Loading " + rowItems.size() + "/" + noOfURLs);
					total = 0;
				}

			}
		}

		@Override
		protected void onPostExecute(ArrayList<String> rowItems) {

			// Runs after all downloads, even if some failed; only the update date depends on the
			// earlier response.
			Log.d("last updated date", "" + lastUdateDate);
			if (lastUdateDate != null)
				Common.setSetting(StickerUpdateActivity.this, "updateDate", lastUdateDate);

			Toast.makeText(getApplicationContext(), getResources().getString(R.string.loadingcompleted),
					Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();

			// The same route as a missing update response, so both paths end on the profile screen
			// in registration mode.
			Intent i = new Intent(StickerUpdateActivity.this, ProfileActivity.class);
			i.putExtra("fromActivity", "registration");
			startActivity(i);
			finish();
		}

	}

}
