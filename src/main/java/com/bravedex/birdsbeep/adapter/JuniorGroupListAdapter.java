/*
 * Lists group requests as rows with accept and decline controls, sends each decision to a SOAP web
 * service, then announces it over XMPP. getView binds each entry's "roomname" and "isApproved"
 * state and tags both controls with "roomid,position". When the shared MyService connection is up,
 * a click parses that tag and hands it to updateStatus. updateStatus posts the request on an
 * AsyncTask behind a modal progress dialog; on a non-null reply it stores the new status in
 * JuniorDetail.groupList, messages JuniorDetail.juniorId, decrements the stored pending count and
 * refreshes the list. The same position indexes itemList when binding and JuniorDetail.groupList
 * after the reply.
 */
package com.bravedex.birdsbeep.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.database.JuniorsDataSource;
import com.bravedex.birdsbeep.setting.JuniorDetail;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

public class JuniorGroupListAdapter extends BaseAdapter {

	Context ctx;
	ArrayList<HashMap<String, String>> itemList;
	JuniorsDataSource juniorDataSource;
	LayoutInflater inflator;
	/**
	 * These hold the views of the row most recently bound by getView; each call overwrites them.
	 */
	RadioGroup rd_groupGroup;
	ImageButton btn_accept, btn_reject;
	LinearLayout acceptContainer, rejectContainer;

	/**
	 * Besides storing the list, the constructor logs its size and that of JuniorDetail.arrayList,
	 * and opens the data source that accept clicks update.
	 */
	public JuniorGroupListAdapter(Context ctx,
			ArrayList<HashMap<String, String>> itemList) {
		this.ctx = ctx;
		this.itemList = itemList;
		Log.e("itemListLength", "" + itemList.size());
		Log.e("ArrayListLength", "" + JuniorDetail.arrayList.size());
		juniorDataSource = new JuniorsDataSource(ctx);

	}

	@Override
	public int getCount() {

		return itemList.size();
	}

	/**
	 * getItem returns null and getItemId returns 0, so row data is always read from itemList by
	 * position.
	 */
	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		inflator = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is ignored, so the disabled
		// containers and yellow dots set below never carry over to another entry.
		View vi = inflator.inflate(R.layout.item_juniors_list, null);

		final HashMap<String, String> item = itemList.get(position);

		TextView tv_uname = (TextView) vi.findViewById(R.id.tv_uname);

		btn_accept = (ImageButton) vi.findViewById(R.id.acceptw);
		btn_reject = (ImageButton) vi.findViewById(R.id.declinew);
		acceptContainer = (LinearLayout) vi.findViewById(R.id.acceptContainer);
		rejectContainer = (LinearLayout) vi.findViewById(R.id.rejectContainer);

		TextView acceptText = (TextView) vi.findViewById(R.id.acceptText);
		TextView declinedText = (TextView) vi.findViewById(R.id.declineText);

		// "1" shows the row as approved and disables accept; "2" shows it as declined and disables
		// reject; any other value leaves both controls clickable.
		if (item.get("isApproved").equalsIgnoreCase("1")) {

			acceptText.setText("Approved");
			btn_accept.setImageResource(R.drawable.yellowdot);
			acceptContainer.setClickable(false);
			acceptContainer.setEnabled(false);
		} else if (item.get("isApproved").equalsIgnoreCase("2")) {
			declinedText.setText("Declined");
			btn_reject.setImageResource(R.drawable.yellowdot);
			rejectContainer.setClickable(false);
			rejectContainer.setEnabled(false);
		}

		tv_uname.setText(item.get("roomname"));

		final String GroupID = item.get("roomid").toString();

		// The tag packs group id and position, e.g. "17,3", which the click handler splits on the
		// comma into gId "17" and pstn "3".
		acceptContainer.setTag(GroupID + "," + position);
		acceptContainer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The click only acts while the XMPP connection exists and is connected, because
				// the reply step sends a packet on it.
				if (MyService.connection != null
						&& MyService.connection.isConnected()) {

					String data = v.getTag().toString();
					StringTokenizer st = new StringTokenizer(data, ",");
					String gId = st.nextToken();
					String pstn = st.nextToken();

					updateStatus(gId, pstn, "1");
					// Only accept updates the pending data source, and it does so right after
					// starting the request, before any reply arrives.
					juniorDataSource
							.upddatePending(item.get("contactPending"),
									item.get("juniorId"));
					// This redraws at once; onPostExecute calls it again after the status has been
					// stored.
					notifyDataSetChanged();
				} else {

					ToastUtil.ToastCenter(ctx,
							"Something went wrong.Please try again later");

				}
			}
		});

		rejectContainer.setTag(GroupID + "," + position);
		rejectContainer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (MyService.connection != null
						&& MyService.connection.isConnected()) {

					String data = v.getTag().toString();
					StringTokenizer st = new StringTokenizer(data, ",");
					String gId = st.nextToken();
					String pstn = st.nextToken();

					updateStatus(gId, pstn, "2");
					notifyDataSetChanged();
				} else {

					ToastUtil.ToastCenter(ctx,
							"Something went wrong.Please try again later");

				}
			}
		});
		return vi;
	}

	/**
	 * rId is the group id, pstn the position as a decimal string, and sts "1" for accept; any
	 * other value takes the decline branch after the reply.
	 */
	private void updateStatus(final String rId, final String pstn,
			final String sts) {

		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// With no active, connected network only a toast is shown and nothing is sent.
		if (networkInfo != null && networkInfo.isConnected()) {

			new AsyncTask<String, Void, String>() {
				private ProgressDialog pd;

				protected void onPreExecute() {
					// The dialog cannot be cancelled, so the user waits until onPostExecute
					// dismisses it.
					pd = new ProgressDialog(ctx);
					pd.setMessage(ctx.getResources().getString(
							R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				};

				@Override
				protected String doInBackground(String... params) {
					// rId is HTML-escaped so characters such as < or & cannot break the XML; sts
					// is not escaped and comes only from the "1" and "2" callers.
					String soapMessage = "<GroupApproval xmlns=\"http://tempuri.org/\">";
					soapMessage += "<GroupId>" + TextUtils.htmlEncode(rId) + "</GroupId>";
					soapMessage += "<IsApproval>" + sts + "</IsApproval>";
					soapMessage += "<isResend>0</isResend>";
					soapMessage += "</GroupApproval>";

					Log.i("TAG", soapMessage);
					// The same constant is used both as the request URL and as the SOAPAction
					// header.
					HttpPost httpPost = new HttpPost(ConstantsData.GroupApproval);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction",
							ConstantsData.GroupApproval);

					// Build the message to be sent as post data
					try {
						
						if (soapMessage != null) {
							// StringEntity's constructor declares UnsupportedEncodingException, an
							// IOException, which the outer catch handles; failures of the request
							// itself are caught by the inner catch and fall through to return
							// null.
							StringEntity stringEntity = new StringEntity(
									soapMessage, "UTF-8");
							httpPost.setEntity(stringEntity);
						}

						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {
							HttpParams params1 = httpClient.getParams();
							// Connect and read timeouts are 10 seconds each; when either expires,
							// execute throws and the task returns null, which onPostExecute
							// reports with a connection toast.
							HttpConnectionParams.setConnectionTimeout(params1,
									10000);
							HttpConnectionParams.setSoTimeout(params1, 10000);

							HttpResponse response = httpClient.execute(httpPost);
							String responseString = EntityUtils.toString(response
									.getEntity());
							Log.e("Response", responseString);
							// The raw body is returned; later code only checks whether it is null.
							return responseString;
						} catch (Exception ex) {
							ex.printStackTrace();
							pd.dismiss();
							Log.e("errrrror", "errrrror");
						} finally {
							Log.e("errrrror", "finally");
						}

					} catch (IOException ex) {
						ex.printStackTrace();
						((Activity) ctx).runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								ToastUtil.ToastCenter(
										ctx,
										ctx.getResources().getString(
												R.string.connecting));

							}
						});
					}

					Log.e("errrrror", "return null");
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// Runs only once the request has completed; the response body is logged, never checked.
					pd.dismiss();
					// A null result means the request failed, so no local state changes.
					if (result == null) {
						ToastUtil.ToastCenter(ctx, ctx.getResources()
								.getString(R.string.connecting));
						return;
					}
					if (sts.equalsIgnoreCase("1")) {
						ToastUtil.ToastCenter(ctx, ctx.getResources()
								.getString(R.string.Group_Accepted));

						HashMap<String, String> iSData = new HashMap<>();
						// The map at the parsed position is updated in place and set back, e.g.
						// pstn "3" marks index 3 of JuniorDetail.groupList as "1".
						iSData = JuniorDetail.groupList.get(Integer
								.parseInt(pstn));
						iSData.put("isApproved", "1");
						JuniorDetail.groupList.set(Integer.parseInt(pstn),
								iSData);

						// The chat message to juniorId carries the group id under "GroupApproved"
						// and "NoChatMessage"; if sending throws NotConnectedException, it is only
						// printed and the local update stays.
						Message newMessage = new Message(JuniorDetail.juniorId,
								Message.Type.chat);
						newMessage.setBody("Group Approved");
						JivePropertiesManager.addProperty(newMessage,
								"GroupApproved", rId);
						JivePropertiesManager.addProperty(newMessage,
								"NoChatMessage", rId);
						try {
							MyService.connection.sendPacket(newMessage);
						} catch (SmackException.NotConnectedException e) {
							e.printStackTrace();
						}

					} else {
						ToastUtil.ToastCenter(ctx, ctx.getResources()
								.getString(R.string.Request_Decline));

						HashMap<String, String> iSData = new HashMap<>();
						iSData = JuniorDetail.groupList.get(Integer
								.parseInt(pstn));
						iSData.put("isApproved", "2");
						JuniorDetail.groupList.set(Integer.parseInt(pstn),
								iSData);

						// The decline notice mirrors the accept one, using the "GroupDecline"
						// property.
						Message newMessage = new Message(JuniorDetail.juniorId,
								Message.Type.chat);
						newMessage.setBody("Group Decline");
						JivePropertiesManager.addProperty(newMessage,
								"GroupDecline", rId);
						JivePropertiesManager.addProperty(newMessage,
								"NoChatMessage", rId);
						try {
							MyService.connection.sendPacket(newMessage);
						} catch (SmackException.NotConnectedException e) {
							e.printStackTrace();
						}
					}

					// The pending count is stored per junior under "totalPending" plus juniorId,
					// defaults to "0", and drops by one for both accept and decline but never
					// below zero: "3" becomes "2", "0" stays "0".
					String pendings = Common.getSetting(ctx, "totalPending"
							+ JuniorDetail.juniorId, "0");
					if (pendings != null) {
						int pendingsApp = Integer.parseInt(pendings);
						if (pendingsApp > 0) {
							Common.setSetting(ctx, "totalPending"
									+ JuniorDetail.juniorId, ""
									+ (pendingsApp - 1));
						}
					}
					notifyDataSetChanged();
				}
			}.execute(null, null, null);
		} else {
			ToastUtil.ToastCenter(ctx,
					ctx.getResources().getString(R.string.Not_network_connection));
		}
	}

	/**
	 * This resolves a phone number to the first contact display name in localized name order. It
	 * falls back to the number itself when the resolver or cursor is null, nothing matches, or any
	 * exception is thrown.
	 */
	@SuppressWarnings("unused")
	private String retrieveContactRecord(String phoneNo) {

		String contactName = phoneNo;
		try {
			Uri lookupUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNo));
			String[] projection = new String[] { ContactsContract.PhoneLookup._ID,
					ContactsContract.PhoneLookup.DISPLAY_NAME };
			String selection = null;
			String[] selectionArgs = null;
			String sortOrder = ContactsContract.PhoneLookup.DISPLAY_NAME
					+ " COLLATE LOCALIZED ASC";

			ContentResolver cr = this.ctx.getContentResolver();

			if (cr == null)
				return contactName;

			Cursor resultCur = cr.query(lookupUri, projection, selection,
					selectionArgs, sortOrder);

			if (resultCur == null)
				return contactName;

			if (resultCur.moveToNext()) {
				contactName = resultCur.getString(resultCur
						.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
				Log.e("Info", "Contact Display Name : " + contactName);
			}

			resultCur.close();
		} catch (Exception ex) {
			Log.e("Error", "Error in loadContactRecord : " + ex.toString());
		}

		return contactName;

	}

}
