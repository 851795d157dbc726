/*
 * Lists the contacts saved for import and, when one is tapped, posts a SOAP request for the
 * devices registered to that number. onCreate loads the stored contacts from
 * ManageImportContactDataSource into a list that backs both the adapter and the click handler.
 * getDevices checks connectivity, then runs an AsyncTask that posts the request off the UI thread
 * with a progress dialog showing. A reply that parses as a non-empty JSON array is passed as a
 * string to ShowDevicesActivity.
 */
package com.bravedex.birdsbeep.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.adapter.ImportContactAdapter;
import com.bravedex.birdsbeep.adapter.ImportContactDeviceAdapter;
import com.bravedex.birdsbeep.database.ManageImportContactDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.ManageImportContactModel;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class ImportContactActivity extends Common implements View.OnClickListener {
	public final static String TAG = "ImportContactActivity";
	Context context;
	ListView lv_myAlbumCommentList;
	ImportContactAdapter icAdapter;
	ImportContactDeviceAdapter icDeviceAdapter;
	String mob_no;
	ManageImportContactDataSource manageimpdata;
	JSONArray jArray;
	/**
	 * Loaded once in onCreate; the adapter shows this same list, so list view positions index
	 * straight into it.
	 */
	List<ManageImportContactModel> ImportContactList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_contact);

		overrideFonts(ImportContactActivity.this, ((ViewGroup) this
				.findViewById(android.R.id.content)).getChildAt(0));
		context = ImportContactActivity.this;
		manageimpdata = new ManageImportContactDataSource(ctx);

		TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header
				.setText(context.getResources().getString(R.string.ImportContact));

		lv_myAlbumCommentList = (ListView) findViewById(R.id.lv_myAlbumCommentList);

		ImportContactList = manageimpdata.getAllManageImportContacts();
		for (int i = 0; i < ImportContactList.size(); i++) {
			ManageImportContactModel mobile_pw_model = ImportContactList
					.get(i);
		}
		icAdapter = new ImportContactAdapter(context, ImportContactList);

		lv_myAlbumCommentList.setAdapter(icAdapter);

		lv_myAlbumCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position picks the stored contact whose mobile number is sent to
				// getDevices.
				String MobileNumber = ImportContactList.get(position)
						.getImportMobileNumber();
				String VerificationCode = ImportContactList.get(position)
						.getImportVerificationCode();
				String Status = ImportContactList.get(position)
						.getImportStatus();
				getDevices(MobileNumber, Status);
			}
		});

	}

	public void back(View v) {
		finish();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Without an active connected network it only shows a toast; otherwise the request runs in a
	 * background task.
	 */
	public void getDevices(final String mobileNumber, final String status) {

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {

			AsyncTask<String, Void, String> loadContent = new AsyncTask<String, Void, String>() {
				private ProgressDialog pd;

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(context);
					pd.setMessage(context.getResources().getString(
							R.string.Please_wait));
					// Not cancelable and indeterminate, so the user waits until onPostExecute
					// dismisses it.
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected String doInBackground(String... params) {

					HttpResponse response = null;
					DefaultHttpClient httpClient = null;
					String result = null;
					try {

						// SOAP request asking for the devices registered to this JID
						String soapMessage = "<GetDevices xmlns=\"http://tempuri.org/\">";
						soapMessage += "<JID>";
						// The JID joins the contact's number and the configured domain, for
						// example "5551234" becomes "5551234@" followed by the domain.
						soapMessage += mobileNumber + "@" + ConstantsData.domain;
						soapMessage += "</JID>";
						soapMessage += "</GetDevices>";

						Log.i(TAG, soapMessage);
						HttpPost httppost1 = new HttpPost(ConstantsData.GetDevices);

						httppost1.setHeader("Accept", "text/xml");
						httppost1.setHeader("Content-type", "text/xml");
						httppost1.setHeader("Accept-Charset", "UTF-8");
						// The SOAPAction header carries the same value as the endpoint URL.
						httppost1.setHeader("SOAPAction", ConstantsData.GetDevices);

						if (soapMessage != null) {
							StringEntity se = new StringEntity(soapMessage, HTTP.UTF_8);
							httppost1.setEntity(se);
						}
						httpClient = new DefaultHttpClient();
						try {
							HttpParams httpParams = httpClient.getParams();

							// Both the connect and the socket read timeouts are 10000 ms, so a
							// silent server fails after about 10 seconds per phase.
							HttpConnectionParams.setConnectionTimeout(httpParams,
									10000);
							HttpConnectionParams.setSoTimeout(httpParams, 10000);
							response = httpClient.execute(httppost1);

							HttpEntity entity = response.getEntity();
							// The whole body is read into a string, which onPostExecute parses as
							// a JSON array, not as XML.
							result = EntityUtils.toString(entity);
							Log.e("Response", result);
						} catch (Exception e) {
							e.printStackTrace();
							pd.dismiss();
							Log.e("errrrror", "errrrror");
						} finally {

							Log.e("errrrror", "finally");
						}
					} catch (IOException e) {
						e.printStackTrace();
						// doInBackground runs off the UI thread, so the dialog and toast are
						// handled through runOnUiThread; this path covers IOExceptions raised
						// outside the inner try, such as from building the StringEntity.
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								ToastUtil.ToastCenter(
										context,getResources().getString(R.string.Server_timeout_no_response_from_server));

							}
						});

					}
					Log.e("errrrror", "return null");
					return result;
				}

				@Override
				protected void onPostExecute(String result) {

					pd.dismiss();
					// Cleared first so an array from an earlier tap can't be reused when this
					// reply fails or doesn't parse.
					jArray = null;
					if (result != null) {
						try {
							// A body that isn't a JSON array throws JSONException and leaves
							// jArray null.
							jArray = new JSONArray(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Only a non-empty array opens ShowDevicesActivity; a null, unparsable or "[]"
					// reply leaves the user on this screen.
					if (jArray != null && jArray.length() > 0) {

						Intent i = new Intent(ImportContactActivity.this,
								ShowDevicesActivity.class);
						// The array is passed back out as its JSON text under the "DeviceList"
						// extra.
						i.putExtra("DeviceList", jArray.toString());
						startActivity(i);

					}
					System.out.println("Response" + result);

				}
			};
			// The three null params are not read; doInBackground uses the captured final
			// mobileNumber.
			loadContent.execute(new String[] { null, null, null });

		} else {
			ToastUtil.ToastCenter(context, getResources().getString(R.string.Not_network_connection));
		}

	}

}
