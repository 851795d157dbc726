/*
 * Shows a junior account the invitation from its parent and lets it accept or decline. On
 * creation, the saved mobile number and the domain form the account id, and getParentInvitation
 * posts that id to the invitation-list service on a background task. The first entry of the JSON
 * reply fills the name, the parent picture, the radio group's tag and the saved "myParent"
 * setting. Checking a radio button reads that tag back and calls responsToParentRequest, which
 * posts the choice, may set the plan type to "2" and starts SynchService. Both requests share the
 * same connectivity check, blocking progress dialog and failure toast.
 */
package com.bravedex.birdsbeep.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.SynchService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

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

/**
 * Relies on getSetting, setSetting and overrideFonts inherited from Common. The "planType" setting
 * read in onCreate is also written by both requests below.
 */
public class InvitationParenActivity extends Common {

	Context ctx;
	TextView txt_sum = null;

	RadioButton rd_aproove;
	RadioButton rd_decline;

	RadioGroup rd_group;
	RelativeLayout rel_parentInfo;

	AQuery aq;
	/**
	 * Used only by showImage. Each AsyncTask declares its own dialog with the same name, which is
	 * a separate object from this field.
	 */
	public ProgressDialog pd;
	/**
	 * Holds the URL for showImage's worker thread, which reads it when the thread runs rather than
	 * when showImage is called.
	 */
	String _url;

	JSONArray jarray;

	JSONObject jobj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_invitation);

		overrideFonts(this, ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));

		ctx = this;

		TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(ctx.getResources().getString(R.string.parent_invitation));
		aq = new AQuery(ctx);
		String id = getSetting(ctx, "ccmobileNumber", "");
		// For a saved number 5551234, the id becomes 5551234@ followed by ConstantsData.domain.
		id = id + "@" + ConstantsData.domain;
		rel_parentInfo = (RelativeLayout) findViewById(R.id.rel_parentLayout);
		rd_group = (RadioGroup) findViewById(R.id.rd_group);
		rd_decline = (RadioButton) findViewById(R.id.declinew);
		rd_aproove = (RadioButton) findViewById(R.id.acceptw);
		txt_sum = (TextView) findViewById(R.id.txt_sum);

		// Plan type "2" is what an accept sets, so only the summary text shows. The radio group
		// starts hidden in both branches, and only getParentInvitation makes it visible, after
		// setting the tag the listener needs.
		if (getSetting(ctx, "planType", "").equalsIgnoreCase("2")) {
			rd_group.setVisibility(View.GONE);

			txt_sum.setVisibility(View.VISIBLE);
		} else {
			rd_group.setVisibility(View.GONE);
			txt_sum.setVisibility(View.GONE);
		}
		txt_sum.setClickable(false);
		rd_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// tag format: Jid,ParentID,Subscription,id
				String tagedData = group.getTag().toString();
				// StringTokenizer merges empty fields, so each of the four tagged values must be
				// non-empty and free of commas. Otherwise the tokens shift, or a later nextToken
				// throws NoSuchElementException.
				StringTokenizer st = new StringTokenizer(tagedData, ",");
				String Jid = st.nextToken();
				String ParentID = st.nextToken();
				// The third token holds the subscription state at load time and is skipped; the
				// new state comes from which button is checked.
				st.nextToken();
				String id = st.nextToken();

				switch (checkedId) {
				case R.id.acceptw:
					// The subscription value sent is "1" to accept and "2" to decline, as sign-up
					// sends it ("0" is a request still waiting). The last argument is the
					// invitation's "id" field, not the activity id.
					responsToParentRequest(Jid, ParentID, "1", id);
					break;
				case R.id.declinew:
					responsToParentRequest(Jid, ParentID, "2", id);
					break;

				default:
					break;
				}

			}
		});

		// split keeps the text before the first "/", or the whole id when it has none, so an id
		// without a slash is sent unchanged.
		getParentInvitation(id.split("/")[0]);

	}

	/**
	 * Sends the accept or decline choice for one invitation. Without an active, connected network,
	 * it only shows the no-connection toast and sends nothing. Otherwise it runs an AsyncTask
	 * whose non-cancelable dialog stays up until onPostExecute.
	 */
	public void responsToParentRequest(final String jid,
			final String parentID, final String subscription, final String id) {

		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {

			new AsyncTask<String, Void, String>() {
				private ProgressDialog pd;
				private JSONArray jArray;

				@Override
				protected void onPreExecute() {

					pd = new ProgressDialog(ctx);
					pd.setMessage(getResources().getString(
							R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected String doInBackground(String... params) {

					String responseString = null;

					// Builds the ApproveRequest body by string concatenation; the endpoint
					// constant also serves as the SOAPAction header below.
					String soapMessage = "<ApproveRequest xmlns=\"http://tempuri.org/\">";
					soapMessage += "<ParentJID>" + parentID + "</ParentJID>";
					soapMessage += "<JrJid>" + jid + "</JrJid>";
					soapMessage += "<Subscribe>" + subscription
							+ "</Subscribe>";
					soapMessage += "</ApproveRequest>";
					Log.i("TAG", soapMessage);

					HttpPost httpPost = new HttpPost(
							ConstantsData.ApproveRequest);

					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction",
							ConstantsData.ApproveRequest);

					StringEntity entity = null;
					try {
						if (soapMessage != null) {
							entity = new StringEntity(soapMessage, "UTF-8");
							httpPost.setEntity(entity);
							DefaultHttpClient httpClient = new DefaultHttpClient();

							try {
								HttpParams httpParameters = httpClient
										.getParams();
								// Set the timeout in milliseconds until a
								// connection is established.
								int timeoutConnection = 10000;
								HttpConnectionParams.setConnectionTimeout(
										httpParameters, timeoutConnection);
								// Set the default socket timeout
								// (SO_TIMEOUT) in milliseconds which is the
								// timeout for waiting for data.
								int timeoutSocket = 10000;
								HttpConnectionParams.setSoTimeout(
										httpParameters, timeoutSocket);
								// Any exception from here on, including a connect or read timeout
								// after 10 seconds, lands in the inner catch and sets failed.
								HttpResponse response = httpClient
										.execute(httpPost);
								HttpEntity httpEntity = response
										.getEntity();

								// The reply text is only logged, never parsed.
								responseString = EntityUtils
										.toString(httpEntity);
								Log.e("Response", responseString);

								// Accepting makes this account a junior: plan type "2".
								if (subscription.equalsIgnoreCase("1")) {
									setSetting(ctx, "planType", "2");
								}

								// Starts the sync service after every request that completed,
								// whether it was an accept or a decline.
								syncContactToParent(jid);

							} catch (Exception e) {
								e.printStackTrace();
								failed = true;

								pd.dismiss();
								Log.e("errrrror", "errrrror");
							} finally {
								Log.e("errrrror", "finally");
							}

						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					Log.e("errrrror", "return null");
					return null;
				}

				// Written in doInBackground and read in onPostExecute; AsyncTask makes the
				// background write visible on the UI thread.
				private boolean failed;

				@Override
				protected void onPostExecute(String result) {
					pd.dismiss();
					if (failed) {
						ToastUtil.ToastCenter(ctx,
								getResources().getString(R.string.Not_network_connection));
						return;
					}
					// The branch is chosen by the subscription chosen, not by the server response.
					// A failed request is reported above instead.
					if (subscription.equalsIgnoreCase("1")) {
						ToastUtil.ToastCenter(ctx, getResources().getString(R.string.Approved_Successfully));
						
						rd_group.setVisibility(View.GONE);
						txt_sum.setVisibility(View.VISIBLE);

					} else {
						ToastUtil.ToastCenter(ctx, getResources().getString(R.string.Decline_Request));
						rd_group.setVisibility(View.GONE);
						txt_sum.setVisibility(View.GONE);
					}

				}
			}.execute(null, null, null);

		} else {
			ToastUtil.ToastCenter(ctx,
					getResources().getString(R.string.Not_network_connection));
		}
	}

	/**
	 * Starts SynchService with a plain intent, so the service gets no extras from this call.
	 */
	protected void syncContactToParent(String jid) {
		Intent mServiceIntent = new Intent(this, SynchService.class);
		startService(mServiceIntent);
	}

	/**
	 * Fetches the invitations for the given junior id and lays out the screen from the reply,
	 * using the same connectivity check and dialog pattern as responsToParentRequest.
	 */
	private void getParentInvitation(final String id) {

		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {

			new AsyncTask<String, Void, String>() {
				private ProgressDialog pd;
				private JSONArray jArray;

				@Override
				protected void onPreExecute() {

					pd = new ProgressDialog(ctx);
					pd.setMessage(getResources().getString(
							R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected String doInBackground(String... params) {

					String responseString = null;

					String soapMessage = "<InvitationListforJunior xmlns=\"http://tempuri.org/\">";
					soapMessage += "<JuniorJID>" + id + "</JuniorJID>";
					soapMessage += "</InvitationListforJunior>";
					Log.i("TAG", soapMessage);

					HttpPost httpPost = new HttpPost(
							ConstantsData.InviteListForJunior);

					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction",
							ConstantsData.InviteListForJunior);

					StringEntity entity = null;
					try {
						if (soapMessage != null) {
							entity = new StringEntity(soapMessage, "UTF-8");
							httpPost.setEntity(entity);
							DefaultHttpClient httpClient = new DefaultHttpClient();

							try {
								HttpParams httpParameters = httpClient
										.getParams();
								// Set the timeout in milliseconds until a
								// connection is established.
								int timeoutConnection = 10000;
								HttpConnectionParams.setConnectionTimeout(
										httpParameters, timeoutConnection);
								// Set the default socket timeout
								// (SO_TIMEOUT) in milliseconds which is the
								// timeout for waiting for data.
								int timeoutSocket = 10000;
								HttpConnectionParams.setSoTimeout(
										httpParameters, timeoutSocket);
								HttpResponse response = httpClient
										.execute(httpPost);
								HttpEntity httpEntity = response
										.getEntity();

								responseString = EntityUtils
										.toString(httpEntity);
								Log.e("Response", responseString);

								// If the response is not a JSON array, an exception is thrown and
								// jArray stays null. onPostExecute then reports the failure and
								// leaves the settings as they are.
								jArray = new JSONArray(responseString);
							} catch (Exception e) {
								e.printStackTrace();
								failed = true;

								pd.dismiss();
								Log.e("errrrror", "errrrror");
							} finally {
								Log.e("errrrror", "finally");
							}

						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					Log.e("errrrror", "return null");
					return null;
				}

				private boolean failed;

				@Override
				protected void onPostExecute(String result) {
					pd.dismiss();
					if (failed) {
						ToastUtil.ToastCenter(ctx,
								getResources().getString(R.string.Not_network_connection));
						return;
					}
					// Only the first invitation in the array is used; any further entries are
					// ignored.
					if (jArray != null && jArray.length() > 0) {

						try {
							JSONObject jObj = jArray.getJSONObject(0);

							TextView tv_name = (TextView) findViewById(R.id.tv_uname);
							tv_name.setText(jObj.get("Name").toString());

							JSONObject Obj = jObj
									.getJSONObject("Subscription");

							// Keys are read with get, so a missing Name, Subscription, ParentID,
							// Jid or id throws JSONException. Views changed before that point keep
							// their new state, and myParent is not saved.
							String subs = Obj.get("Subscription").toString();

							ImageView image = (ImageView) findViewById(R.id.img_parent);
							// Subscription "1" is the accepted state: the choice is hidden and the
							// summary shown, the same layout responsToParentRequest leaves after
							// an accept.
							if (subs.equalsIgnoreCase("1")) {
								rd_group.setVisibility(View.GONE);
								rd_aproove.setVisibility(View.GONE);
								rd_decline.setVisibility(View.GONE);
								txt_sum.setVisibility(View.VISIBLE);

								// The picture URL is UsersImage, then the part of ParentID before
								// "@", then ".png". A ParentID of p42@host loads UsersImage +
								// "p42.png". The two true flags turn on AQuery's memory and file
								// caches.
								aq.id(image).image(
										ConstantsData.UsersImage
												+ Obj.get("ParentID")
														.toString()
														.split("@")[0]
												+ ".png", true, true, 0, 0, null, -2, 1.0F);

							} else {

								aq.id(image).image(
										ConstantsData.UsersImage
												+ Obj.get("ParentID")
														.toString()
														.split("@")[0]
												+ ".png", true, true, 0, 0, null, -2, 1.0F);
								// Joins Jid, ParentID, Subscription and id with commas, in the
								// order the radio listener tokenizes them. The tag must be set
								// before the group becomes visible below.
								rd_group.setTag(Obj.get("Jid").toString()
										+ ","+ Obj.get("ParentID").toString() + ","
										+ Obj.get("Subscription").toString()
										+ "," + Obj.get("id").toString());

								rd_group.setVisibility(View.VISIBLE);
								rd_aproove.setVisibility(View.VISIBLE);
								rd_decline.setVisibility(View.VISIBLE);
								txt_sum.setVisibility(View.GONE);
							}

							// Saved for every invitation found, whether accepted or not.
							setSetting(InvitationParenActivity.this,
									"myParent", Obj.get("ParentID")
											.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Reached when the reply is an empty array, or when jArray was never
						// assigned and failed is false.
						rd_group.setVisibility(View.GONE);
						rd_aproove.setVisibility(View.GONE);
						rd_decline.setVisibility(View.GONE);
						
						rd_group.setClickable(false);
						rd_aproove.setClickable(false);
						rd_decline.setClickable(false);
						
						// An empty list resets the plan type to "0", the unpaid plan: this account is
						// no longer linked to a parent.
						setSetting(ctx, "planType", "0");

						ToastUtil.ToastCenter(InvitationParenActivity.this,
								getResources()
										.getString(
												R.string.You_have_been_removed_as_a_junior_from_parent));
					}
				}
			}.execute(null, null, null);

		} else {
			ToastUtil.ToastCenter(ctx,
					getResources().getString(R.string.Not_network_connection));
		}

	}

	/**
	 * Downloads an image on a plain thread and shows it in img_parent, touching the view only
	 * inside runOnUiThread. It uses the activity-level pd and _url, so a second call before the
	 * first finishes replaces both.
	 */
	public void showImage(String imageUrl) {
		_url = imageUrl;
		pd = new ProgressDialog(ctx);
		pd.setMessage(getResources().getString(R.string.Please_wait));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

		new Thread(new Runnable() {
			private Bitmap myBitmap;

			@Override
			public void run() {
				try {
					URL url = new URL(_url);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					// decodeStream returns null for data it cannot decode, and that null then
					// clears the image view.
					myBitmap = BitmapFactory.decodeStream(input);

					InvitationParenActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();

							ImageView iv = (ImageView) findViewById(R.id.img_parent);

							iv.setImageBitmap(myBitmap);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

}
