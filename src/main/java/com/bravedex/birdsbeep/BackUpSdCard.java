/*
 * Copies the app's contacts database to a backup folder on external storage and uploads that
 * backup copy to a web service. backup() checks that storage is mounted, creates the folder if
 * needed and copies the file there. uploadingBackup() reads the file back from the same path,
 * Base64-encodes all its bytes into a field and calls uploadBackupFile. That method posts an XML
 * body from a background task while a progress dialog blocks the screen. The upload therefore only
 * has something to send after backup() has written the file, and the shared fields carry the file
 * name and encoded data into the task.
 */
package com.bravedex.birdsbeep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.FileUtils;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class BackUpSdCard {
	/**
	 * Used for the database path, resources, toasts and the progress dialog; the failure path
	 * casts it to Activity, so it must be an Activity whenever an upload fails.
	 */
	Context ctx;
	 /**
	  * Base64 text of the whole backup file, set by uploadingBackup and read later by the
	  * background task when it builds the request body.
	  */
	 String encodedString;
	 String jid;
	  File file_to_send;
	 long fileSize;
	 String fileName;
	byte[] data;
	private String appName = "";
	private String packageName = "";

	public BackUpSdCard(Context c, String _appName) {
		appName = _appName;
		packageName = c.getPackageName();
		ctx = c;
	}

	/**
	 * Returns true only when storage is mounted, the database file exists and the copy finishes
	 * without an exception. A missing database returns false with no message, while unmounted
	 * storage also shows a toast.
	 */
	public boolean backup() {
		boolean rc = false;
		boolean writeable = isSDCardWriteable();
		if (writeable) {
			File file = ctx.getDatabasePath("contacts.db");
			File fileBackupDir = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/backup");
			// mkdirs creates every missing folder on the path, so the copy target's parent exists
			// before createNewFile runs.
			if (!fileBackupDir.exists()) {
				fileBackupDir.mkdirs();
			}
			if (file.exists()) {
				File fileBackup = new File(fileBackupDir, "contacts.db");

				try {
					// The result of createNewFile is not checked, so an already existing backup
					// file does not stop the copy.
					fileBackup.createNewFile();
					FileUtils.copyFile(file, fileBackup);
					rc = true;
				} catch (IOException e) {

				} catch (Exception e) {

				}
			}

		} else {
			ToastUtil.ToastCenter(ctx, ctx.getResources().getString(
					R.string.sdcard_not_writable));
			rc = false;
		}

		return rc;
	}

	/**
	 * Returns true once the upload has been handed to uploadBackupFile, not when it succeeds; the
	 * request runs later and its outcome only shows as a toast or a log line. It also returns true
	 * when there is no network. Returns false when no file exists at the path backup() writes.
	 */
	public boolean uploadingBackup() {
		boolean started = false;
		 // Keeps only the part before the first slash, e.g. "alice@host/phone" becomes
		 // "alice@host".
		 jid = Common.getSetting(ctx, "user", "").split("/")[0];
		file_to_send = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/backup/contacts.db");
		fileName = "contacts.db";
		if (file_to_send.exists()) {
			fileSize = file_to_send.length();
			data = new byte[(int) file_to_send.length()];
			Base64.encode(data, Base64.DEFAULT);
			InputStream input = null;
			try {
				input = new FileInputStream(file_to_send);

			} catch (FileNotFoundException e1) {

				e1.printStackTrace();

			}
			// Reads in 8 KB chunks until read returns -1, so the whole file ends up in memory as
			// one array.
			byte[] buffer = new byte[8192];
			int bytesRead;
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			try {
				while ((bytesRead = input.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
				}
			} catch (IOException e) {

				e.printStackTrace();
			}

			byte[] output_bytes = output.toByteArray();

			// Base64.DEFAULT adds a line break every 76 output characters; the encoded text is
			// about 4/3 the file size, e.g. 3,000 bytes become 4,000 characters plus breaks.
			encodedString = Base64.encodeToString(output_bytes,
					Base64.DEFAULT);
			uploadBackupFile("");
			started = true;
		}
		return started;
	}

	/**
	 * Only MEDIA_MOUNTED counts as writable; a read-only mount or absent storage gives false.
	 */
	private boolean isSDCardWriteable() {
		boolean rc = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			rc = true;
		}
		return rc;
	}

	
	/**
	 * With no connected active network this only shows a toast. Otherwise it starts a one-off
	 * AsyncTask whose dialog cannot be cancelled by the user and is closed by the failure runnable
	 * or by onPostExecute.
	 */
	private void uploadBackupFile(final String number) {

		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			new AsyncTask<String, Void, String>() {

				private ProgressDialog pd;
				// Closes the dialog and tells the user that the upload did not go through.
				private final Runnable failed = new Runnable() {

					@Override
					public void run() {
						pd.dismiss();
						ToastUtil.ToastCenter(ctx, ctx
								.getResources()
								.getString(R.string.connecting));
					}
				};

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(ctx);
					pd.setMessage(ctx.getResources()
							.getString(R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();

				}

				@Override
				protected String doInBackground(String... paramss) {
					String SOAP_ACTION = ConstantsData.Uploadbackupfile;
					String METHOD_NAME = "Uploadbackupfile";
					String NAMESPACE = "http://tempuri.org/";
					String URL = ConstantsData.Uploadbackupfile;

					// Builds the body by string concatenation: Jid carries the whole stored user
					// setting, and fileName and encodedString are the fields set by
					// uploadingBackup.
					String soapMessage = "<" + METHOD_NAME + " xmlns=\""
							+ NAMESPACE + "\">";
					soapMessage += "<Jid>"
							+ Common.getSetting(ctx,
									"user", "") + "</Jid>";
					soapMessage += "<fileName>" + fileName + "</fileName>";
					soapMessage += "<data>" + encodedString + "</data>";
					soapMessage += "<flage>0</flage>";
					soapMessage += "</" + METHOD_NAME + ">";
					Log.i("TAG", soapMessage);
					HttpPost httppost = new HttpPost(URL);

					httppost.setHeader("Accept", "text/xml");
					httppost.setHeader("Content-type", "text/xml");
					httppost.setHeader("Accept-Charset", "UTF-8");
					httppost.setHeader("SOAPAction", SOAP_ACTION);
					StringEntity sEntity;
					try {
						if (soapMessage != null) {
							sEntity = new StringEntity(soapMessage, "UTF-8");
							httppost.setEntity(sEntity);

							DefaultHttpClient httpClient = new DefaultHttpClient();
							try {
								HttpParams httpParameters = httpClient
										.getParams();
								// Set the timeout in milliseconds until a
								// connection is established.
								int timeoutConnection = 10000;
								HttpConnectionParams.setConnectionTimeout(
										httpParameters, timeoutConnection);
								// Set the default socket timeout (SO_TIMEOUT)
								// in milliseconds which is the timeout for
								// waiting for data.
								int timeoutSocket = 10000;
								HttpConnectionParams.setSoTimeout(
										httpParameters, timeoutSocket);

								// The response body is only logged; any exception from execute or
								// from reading the response posts the failure runnable to the UI
								// thread.
								HttpResponse response = httpClient
										.execute(httppost);
								HttpEntity httpEntity = response.getEntity();
								String res = EntityUtils.toString(httpEntity);
								Log.e("Response", res);
							} catch (Exception e) {
								e.printStackTrace();
								((Activity) ctx).runOnUiThread(failed);
								Log.e("errrrror", "errrrror");
							} finally {
								Log.e("errrrror", "finally");
							}
						}
					} catch (final IOException e) {

						e.printStackTrace();
						((Activity) ctx).runOnUiThread(failed);

					}

					Log.e("errrrror", "return null");
					// Always returns null, so onPostExecute has no result to check and only closes
					// the dialog.
					return null;
				}

				@Override
				protected void onPostExecute(String res) {
					pd.dismiss();
				}
			}.execute(null, null, null);
		} else {
			ToastUtil.ToastCenter(ctx, ctx.getResources().getString(
					R.string.nointernet));
		}

	}
}
