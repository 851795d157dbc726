/*
 * Shows the devices passed in the "DeviceList" JSON extra, asks the server for data from the
 * chosen device, and opens ShowResultActivity with the reply. A row tap stores that row's JID and
 * DeviceIdentifier in fields and opens a dialog. Its four buttons call getData with option 0
 * (All), 1 (Contact), 2 (Album) or 3 (Profile). getData checks for a connected network, then an
 * AsyncTask posts an XML body built from the saved "user" setting, the chosen JID, the device
 * identifier and the option. onPostExecute unpacks the JSON reply into intent extras.
 */
package com.bravedex.birdsbeep.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.adapter.ImportContactDeviceAdapter;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowDevicesActivity extends Common{
	ListView lv_myAlbumCommentList;
	String DestinationJid = "",DeviceIdentifier = "";
	String DeviceId;
	ImportContactDeviceAdapter icDeviceAdapter;
	/**
	 * Stays null when the extra does not parse; the parse error is only printed.
	 */
	JSONArray jsonArray = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_devices); 

		overrideFonts(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));

		// ctx is used again by the failure toast in onPostExecute.
		ctx = this;
		TextView tv_header = (TextView)findViewById(R.id.textView1);
		tv_header.setText(getResources().getString(R.string.Select_Device));

		lv_myAlbumCommentList = (ListView)findViewById(R.id.listView1);


		
		final String deviceList = getIntent().getStringExtra("DeviceList");
		try {
			
			jsonArray = new JSONArray(deviceList);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		icDeviceAdapter = new ImportContactDeviceAdapter(ShowDevicesActivity.this, jsonArray);
		lv_myAlbumCommentList.setAdapter(icDeviceAdapter);

		lv_myAlbumCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The dialog buttons read these fields when tapped, so each button sends
					// whichever device was tapped last. DeviceIdentifier, not DeviceID, is the
					// value placed in the request.
					JSONObject jObj = jsonArray.getJSONObject(position);
					DestinationJid = jObj.getString("JID");
					DeviceId = jObj.getString("DeviceID");
					DeviceIdentifier = jObj.getString("DeviceIdentifier");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final Dialog dialog = new Dialog(ShowDevicesActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.WHITE));
				dialog.setContentView(R.layout.select_item_import);
				dialog.findViewById(R.id.All).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getData(DeviceIdentifier,DestinationJid,0);
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.Contact).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getData(DeviceIdentifier,DestinationJid,1);
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.Album).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getData(DeviceIdentifier,DestinationJid,2);
						dialog.dismiss();
					}
				});
				dialog.findViewById(R.id.Profile).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getData(DeviceIdentifier,DestinationJid,3);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

	}
	public void getData(final String deviceIdentifier,final String destinationJid, final int option)
	{
		// Without a connected active network, no request is made and only a toast is shown.
		ConnectivityManager connMgr = (ConnectivityManager) 
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			new AsyncTask<String, Void, String>() {
				private ProgressDialog pd;

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(ShowDevicesActivity.this);
					pd.setMessage(getResources().getString(R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				};

				@Override
				protected String doInBackground(String... params) {
					String result = null;
					// Values are concatenated as they are; for example, option 1 becomes
					// <source>1</source>.
					String soapMessage = "<ImportData xmlns=\"http://tempuri.org/\">" +
							"<SourceJid>";
					soapMessage += getSetting(ShowDevicesActivity.this, "user", "");
					soapMessage+="</SourceJid>";
					soapMessage+="<DestinationJid>";
					soapMessage+= destinationJid;
					soapMessage+="</DestinationJid>";
					soapMessage+="<DeviceID>";
					soapMessage+=deviceIdentifier;
					soapMessage+="</DeviceID>";
					soapMessage+="<source>";
					soapMessage+=option;
					soapMessage+="</source>";
					soapMessage+="</ImportData>";

					System.out.println("soapMessage"+soapMessage);
					HttpPost httpPost = new HttpPost(ConstantsData.ImportData);
					httpPost.setHeader("Accept","text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					// The SOAPAction header reuses the same ConstantsData.ImportData value as the
					// post target.
					httpPost.setHeader("SOAPAction",ConstantsData.ImportData);

					try {
						if (soapMessage != null) 
							httpPost.setEntity(new StringEntity(soapMessage, "UTF-8"));
					}catch(IOException e){
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								ToastUtil.ToastCenter(ShowDevicesActivity.this,getResources().getString(R.string.Server_timeout_no_response_from_server));
							}
						});
						// A null result makes onPostExecute dismiss the dialog and do nothing
						// else.
						return result;
					}

					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpParams httpParameters = httpClient.getParams();
						// Connecting and waiting for data are each limited to 10000 ms.
						HttpConnectionParams.setConnectionTimeout(httpParameters,10000); // Timeout Limit
						HttpConnectionParams.setSoTimeout(httpParameters,10000); // Timeout Limit
						HttpResponse httpResponse = httpClient.execute(httpPost);
						HttpEntity httpEntity = httpResponse.getEntity();
						result = EntityUtils.toString(httpEntity);
						Log.e("Response", result);

					}catch(Exception e) {
						e.printStackTrace();
						pd.dismiss();
						Log.e("errrrror", "errrrror");
					} finally {
						Log.e("errrrror", "finally");
					}
					return result;
				}

				protected void onPostExecute(String result) {
					pd.dismiss();
					try {
						if(result!=null){
							final JSONObject jsona = new JSONObject(result);
							String AlbumImportResult = jsona.getString("AlbumImportResult");
							String BBContacts = "";
							// isNull is true for a missing key or a JSON null, and in either case
							// BBContacts keeps its initial value. Otherwise the array is passed on
							// as JSON text, which SaveContactsActivity parses.
							if (!jsona.isNull("BBContacts")) {
								BBContacts = jsona.getJSONArray("BBContacts").toString();
							}
							// getString throws when any of these keys is missing, which sends
							// control to the catch below, its toast and finish.
							String PhoneBookContacts = jsona.getString("PhoneBookContacts");
							String ReturnResult = jsona.getString("ReturnResult");
							String profileImportResult = jsona.getString("profileImportResult");

							Intent i = new Intent(ShowDevicesActivity.this,ShowResultActivity.class);
							// The option code goes along so the next screen knows which import was
							// requested.
							i.putExtra("option", option);
							i.putExtra("AlbumImportResult", AlbumImportResult);
							i.putExtra("BBContacts", BBContacts);
							i.putExtra("PhoneBookContacts", PhoneBookContacts);
							i.putExtra("ReturnResult", ReturnResult);
							i.putExtra("profileImportResult", profileImportResult);
							i.putExtra("jid", destinationJid);
							startActivity(i);
							// Closing this screen after starting the next one keeps it out of the
							// back stack.
							finish();

							System.out.println("Response"+result);
						}
					} catch (JSONException e1) {
						// Any malformed reply or missing key ends here with the same fixed
						// message, and the screen closes.
						e1.printStackTrace();
						ToastUtil.ToastCenter(ctx,"Import was unsuccessfull as the autobackup setting is disabled for this device");
						finish();
					}
				};
			}.execute(null, null, null);
		}else{
			ToastUtil.ToastCenter(ShowDevicesActivity.this, getResources().getString(R.string.Not_network_connection));
		}
	}
}
