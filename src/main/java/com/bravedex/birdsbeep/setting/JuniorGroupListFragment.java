/*
 * Shows the pending groups for a junior, fetched from a remote service. onCreateView reads "pid"
 * and "jid" from the fragment arguments and passes them to getJuniorDetails. getJuniorDetails
 * checks for a connected network, then runs an AsyncTask. Its background step posts an XML body
 * and parses the reply as a JSON array. onPostExecute keeps entries whose IsApprove is "0" and
 * that carry a Group object, copies five Group fields into maps, and hands them to the list
 * adapter through the static arrayList, which every instance shares.
 */
package com.bravedex.birdsbeep.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.adapter.JuniorGroupListAdapter;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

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

public class JuniorGroupListFragment extends Fragment {

	View v;
	ListView listView;
	Activity act;
	JuniorGroupListAdapter jglAdapter;
	/**
	 * Static, so the list outlives the fragment and is shared by all instances; onPostExecute
	 * clears and refills it on each fetch that yields an array.
	 */
	public static ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_junior_group, container, false);
		listView = (ListView) v.findViewById(R.id.lv_fragmentGroup);
		act = getActivity();
		Bundle args = getArguments();
		// getArguments() must return a Bundle here or this line throws; a missing "pid" or "jid"
		// key yields null.
		final String pId = args.getString("pid");
		final String jId = args.getString("jid");
		getJuniorDetails(pId, jId);
		return v;
	}

	private void getJuniorDetails(final String pId, final String jId) {
		ConnectivityManager connMgr = (ConnectivityManager) act
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// With no connected network no task starts and only a toast is shown.
		if (networkInfo != null && networkInfo.isConnected()) {
			new AsyncTask<String, Void, String>() {
				ProgressDialog pd;
				private String juniorId;
				private JSONObject json;
				private int contactPending;
				// Written on the worker thread and read in onPostExecute; it stays null when the
				// request or parsing fails, which makes onPostExecute skip the list update.
				private JSONArray jArray;

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(act);
					pd.setMessage(getResources().getString(
							R.string.Please_wait));
					// Not cancelable, so the user waits until the task dismisses it.
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				protected String doInBackground(String... urls) {

					// The ids are XML-escaped so they cannot alter the SOAP body
					String soapMessage = "<GetPendingGroupList xmlns=\"http://tempuri.org/\">";
					// A null id is concatenated as the text "null"; otherwise characters such as <
					// and & become entities.
					soapMessage += "<ParentJID>" + (pId == null ? null : TextUtils.htmlEncode(pId)) + "</ParentJID>";
					soapMessage += "<JuniorJID>" + (jId == null ? null : TextUtils.htmlEncode(jId)) + "</JuniorJID>";
					soapMessage += "</GetPendingGroupList>";
					Log.i("TAG", soapMessage);

					// The same constant serves as both the request URL and the SOAPAction header.
					HttpPost httpPost1 = new HttpPost(ConstantsData.GetPendingGroupList);

					httpPost1.setHeader("Accept", "text/xml");
					httpPost1.setHeader("Content-type", "text/xml");
					httpPost1.setHeader("Accept-Charset", "UTF-8");
					httpPost1.setHeader("SOAPAction",ConstantsData.GetPendingGroupList);
					try {
						if (soapMessage != null) {
							StringEntity rsEntity = new StringEntity(soapMessage, "UTF-8");
							httpPost1.setEntity(rsEntity);
						}
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {

							HttpParams httpParameters = httpClient.getParams();
							// 10000 ms gives a 10 second limit each for connecting and for waiting
							// on data.
							HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
							HttpConnectionParams.setSoTimeout(httpParameters, 10000);

							HttpResponse response = httpClient.execute(httpPost1);
							HttpEntity entity = response.getEntity();
							String json_string = EntityUtils.toString(entity);
							// The body must be a top-level JSON array; anything else throws
							// JSONException, caught below, and jArray stays null.
							jArray = new JSONArray(json_string);
							contactPending = jArray.length();

						} catch (IOException ex) {
							// IOException, including timeouts, goes on to the outer catch, which
							// shows a timeout toast; other exceptions are only logged here.
							throw ex;
						} catch (Exception ex) {
							ex.printStackTrace();
							pd.dismiss();
							Log.e("errrrror", "errrrror");
						} finally {
							Log.e("errrrror", "finally");
						}
					}

					catch (IOException e) {
						e.printStackTrace();
						// doInBackground runs on a worker thread, so the toast is posted to the UI
						// thread.
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();
								ToastUtil.ToastCenter(act,"Server timeout no response from server");
							}
						});
					}
					Log.e("errrrror", "return null");
					// The result is always null; onPostExecute reads the jArray field instead.
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					pd.dismiss();

					if (jArray != null) {
						// A failed fetch skips this block, so arrayList keeps its earlier rows.
						arrayList.clear();

						try {

							for (int i = 0; i < jArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.clear();
								JSONObject jOBJ = jArray.getJSONObject(i);
								// A missing IsApprove or Group field throws JSONException, which
								// ends the loop before the adapter is set, leaving the rows added
								// so far. Example:
								// [{"IsApprove":"0","Group":{...}},{"IsApprove":"1",...}] yields
								// one row.
								if (jOBJ.getString("IsApprove").equalsIgnoreCase("0")) {
									// isNull is true both for an absent key and for a JSON null
									// value.
									if (!jOBJ.isNull("Group")) {
										JSONObject jobj = jOBJ.getJSONObject("Group");

										if (jobj != null) {
											hashMap.put("roomid", jobj .getString("roomid").toString());
											hashMap.put("roomname", jobj.getString("roomname").toString());
											hashMap.put("adminid",jobj.getString("adminid").toString());
											hashMap.put("GroupID",jobj.getString("GroupID").toString());
											hashMap.put("Title",jobj.getString("Title").toString());


											arrayList.add(hashMap);
										}
									}
								}
							}

							// A new adapter is built on each fetch over the shared list.
							jglAdapter = new JuniorGroupListAdapter(act, arrayList);
							listView.setAdapter(jglAdapter);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}
			}.execute(null, null, null);
		} else {
			ToastUtil.ToastCenter(act, "Not network connection");
		}
	}
}
