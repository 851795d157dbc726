/*
 * Shows a group room's detail screen, from which the user can rate the room with stars and a
 * comment, or leave it. The room id comes from the launching intent's "roomid" extra and is used
 * by both actions. The rating dialog's star bar reports to this activity through onRatingChanged,
 * which stores the value in rat; posting sends it with the comment through rateToGroup.
 * deleteParticipants posts a record marking the current user as deleted, and only when the server
 * answers "1" does it remove the room, the membership row and the recent entry locally and
 * announce the departure over XMPP.
 */
package com.bravedex.birdsbeep;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;

import com.bravedex.birdsbeep.database.RecentDataSource;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends Common implements OnRatingBarChangeListener{
	/**
	 * Room id read once in onCreate; it is the group id in both requests and the address of the
	 * multi-user chat room.
	 */
	String roomid;
Button btn_rates;
Context context;
RatingBar ratingbar;
int numStars;
/**
 * Last rating reported by onRatingChanged; it stays 0.0 if the user never touches the stars, so
 * posting then sends "0.0".
 */
float rat;
RoomDataSource roomDataSource;
/**
 * Only created inside the successful leave path of deleteParticipants, so it is null until a leave
 * has been confirmed.
 */
RoomMemberDataSource roomMemberDataSource;
RecentDataSource recentDataSource;
/**
 * Progress dialog for the leave request; it is replaced on each call and dismissed in
 * onPostExecute.
 */
ProgressDialog pd;
/**
 * Request body shared across leave calls; each call overwrites its "roomParticipants" key rather
 * than adding to it.
 */
JSONObject jobj = new JSONObject();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		 View viewGroup = ((ViewGroup) this
	                .findViewById(android.R.id.content)).getChildAt(0);
	        overrideFonts(this, viewGroup);
		roomid = getIntent().getStringExtra("roomid");
		btn_rates = (Button) findViewById(R.id.btn_rates);
		// context is this activity, which implements OnRatingBarChangeListener, so the cast below
		// succeeds.
		context=this;
		roomDataSource=new RoomDataSource(GroupDetailActivity.this);
		recentDataSource=new RecentDataSource(getApplicationContext());
		btn_rates.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(GroupDetailActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setContentView(R.layout.layput_rating);
				ratingbar=(RatingBar) dialog.findViewById(R.id.ratingBar1);
				// Star changes in the dialog go to onRatingChanged, which keeps the latest value
				// in rat for the post button.
				ratingbar.setOnRatingBarChangeListener((OnRatingBarChangeListener) context);
				final EditText edt_new_comment=(EditText) dialog.findViewById(R.id.edt_new_comment);
				dialog.findViewById(R.id.img_btn_dialog_post).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								String Comment = edt_new_comment.getText()
										.toString();
								// A blank or whitespace-only comment only shows a toast and leaves
								// the dialog open for another try.
								if (Comment.trim().equalsIgnoreCase("")) {
									ToastUtil.ToastCenter(context, context.getResources()
											.getString(R.string.pleaseentertext));
								} else {
									dialog.dismiss();
									 // The jid is the "user" setting up to its first '/', e.g.
									 // "a@host/Smack" becomes "a@host", and a rating of 3.5 is
									 // sent as "3.5".
									 rateToGroup(roomid,""+rat,Common.getSetting(context, "user", "").split("/")[0],Comment);
								}
							}
						});
				dialog.findViewById(R.id.img_btn_dialog_cancel).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group_detail, menu);
		return true;
	}
	
	public void deleteParticipants(View v){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Without an active connected network, only the no-internet toast is shown and no request
		// starts.
		if (networkInfo != null && networkInfo.isConnected()) {

			new AsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(GroupDetailActivity.this);
					pd.setMessage(GroupDetailActivity.this.getResources().getString(R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					
					// Runs on the UI thread before the background work, so jobj is complete before
					// doInBackground reads it.
					JSONObject membersVal=null;
					JSONArray membersValArrauy = new JSONArray();
					try {
						membersVal=new JSONObject();
						membersVal.put("roomid", roomid);
						// Here the jid is the "user" setting with "/Smack" removed rather than cut
						// at '/', which differs when the resource has another name.
						membersVal.put("jid", Common.getSetting(GroupDetailActivity.this, "user", "").replace("/Smack", ""));
						membersVal.put("isadmin", "0");
						membersVal.put("isdeleted", "1");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
						// If a put above failed, the partly filled object is still added and sent.
						membersValArrauy.put(membersVal);
					try {
						jobj.put("roomParticipants", membersValArrauy);
					} catch (JSONException e3) {
						e3.printStackTrace();
					}
					pd.show();
				};

				@Override
				protected String doInBackground(String... urls) {
					Log.d("jsonnnnxxxx", jobj.toString());
					String soapMessage = "<DeleteGroupParticipant xmlns=\"http://tempuri.org/\"><JData>";
					// The JSON text is placed directly as the content of the JData element.
					soapMessage += jobj.toString();
					soapMessage += "</JData> </DeleteGroupParticipant>";
					HttpPost httpPost = new HttpPost(ConstantsData.deleteParticipants);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction", ConstantsData.deleteParticipants);
					try {
						StringEntity se = null;
						if (soapMessage != null) {
							se = new StringEntity(soapMessage, HTTP.UTF_8);
							httpPost.setEntity(se);
						}
						HttpResponse httpResponse = null;
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {
							httpResponse = httpClient.execute(httpPost);
							String result = EntityUtils.toString(httpResponse
									.getEntity());
							Log.e("Response leave room", result);
							
							// All double quotes are removed and single quotes become double, e.g.
							// "{'Response':'1'}" with its outer quotes becomes {"Response":"1"},
							// which JSONObject can parse.
							JSONObject o = new JSONObject(result.replace("\"", "").replace("'", "\""));
							Log.e("parsed", o.getString("Response"));
							// Any value other than "1", or a parse failure, falls through to
							// return null, so no deleted toast is shown and local data is kept.
							if(o.getString("Response").equals("1")){
								roomDataSource.deleteRoom(roomid);
								roomMemberDataSource = new RoomMemberDataSource(getApplicationContext());
								roomMemberDataSource.deleteMember(roomid, Common.getSetting(GroupDetailActivity.this, "user", "").replace("/Smack", ""));
								// The room is told of the departure with an encrypted group
								// message whose "leave" property carries the user's bare jid.
								MultiUserChat muc = new MultiUserChat(MyService.connection, roomid);
								Message message = new Message(roomid, Message.Type.groupchat);
								message.setBody(Common.EncryptText("leave room"));
								JivePropertiesManager.addProperty(message, "leave", Common.getSetting(GroupDetailActivity.this, "user", "").replace("/Smack", ""));
								try {
									try {
										muc.sendMessage(message);
									} catch (SmackException.NotConnectedException e) {
										e.printStackTrace();
									}
									 // The unavailable presence goes to room/nickname, where the
									 // nickname is the "user" setting before its first '/'.
									 Presence leavePresence = new Presence(Presence.Type.unavailable);
									 leavePresence.setTo(roomid + "/"
												+ Common.getSetting(getApplicationContext(), "user", "").split("/")[0]);
									 try {
										// Each send catches its own NotConnectedException, so the
										// presence is still attempted, and the recent entry still
										// removed, after a failed message send.
										MyService.connection.sendPacket(leavePresence);
									} catch (SmackException.NotConnectedException e) {
										e.printStackTrace();
									}
									// Skipped if sendMessage throws XMPPException, yet "1" is
									// still returned and the toast still shows.
									recentDataSource.deleteRecent(roomid);
								} catch (XMPPException e1) {
									e1.printStackTrace();
								}
								return "1";
							}

						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(String result) {
					// This runs after every request; the deleted message is shown only when the
					// server confirmed the deletion.
					if (result != null) {
						ToastUtil.ToastCenter(context, context.getResources().getString(R.string.groupdeleted));
					}
					// Dismissed whatever the outcome, so the non-cancelable dialog never stays on
					// screen after the request.
					pd.dismiss();
				}
			}.execute(null, null, null);
		}
		else {
			ToastUtil.ToastCenter(context, context.getResources().getString(R.string.nointernet));
			}
	}

	/**
	 * Sends the request in the background and returns at once; the server reply is only logged, so
	 * the returned value does not reflect it.
	 */
	public String rateToGroup(String groupID, String isRate, String jID,
			String comment) {
		String result = null;
		// Both the rating text and the comment must be non-blank, otherwise nothing happens and no
		// message is shown; "0.0" counts as non-blank.
		if (!isRate.trim().equalsIgnoreCase("")&&!comment.trim().equalsIgnoreCase(""))
		{
			if (checkNetwork(context)) {
			new AsyncTask<String, String, String>() {
				private ProgressDialog pDialog;
				@Override
				protected void onPreExecute() {
					pDialog = new ProgressDialog(GroupDetailActivity.this);
					pDialog.setMessage(GroupDetailActivity.this.getResources().getString(R.string.Please_wait));
					pDialog.setCancelable(false);
					pDialog.setIndeterminate(true);
					pDialog.show();
				};

				@Override
				protected String doInBackground(String... urls) {
					String soapMessage = "<RateGroup xmlns=\"http://tempuri.org/\"><GroupID>";
					// groupID, isRate and jID are inserted as they are, unlike the comment.
					soapMessage += groupID;
					soapMessage += "</GroupID>";
					soapMessage += "<IsRate>" + isRate + "</IsRate>";
					soapMessage += "<Jid>" + jID + "</Jid>";
					// the comment is user text, so it is escaped before going into the XML body
					soapMessage += "<Comment>" + TextUtils.htmlEncode(comment) + "</Comment></RateGroup>";
					HttpPost httpPost = new HttpPost(ConstantsData.rategroupUrl);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					// As in the leave request, the SOAPAction header repeats the endpoint URL.
					httpPost.setHeader("SOAPAction", ConstantsData.rategroupUrl);
					try {
						StringEntity se = null;
						if (soapMessage != null) {
							se = new StringEntity(soapMessage, HTTP.UTF_8);
							httpPost.setEntity(se);
						}
						HttpResponse httpResponse = null;
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {
							httpResponse = httpClient.execute(httpPost);
							String result = EntityUtils.toString(httpResponse
									.getEntity());
							Log.e("rate group", result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					pDialog.dismiss();
				}
			}.execute(null, null, null);
		
		}
		else {
			ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.nointernet));
		}
	}
		return result;
	}
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// numStars is recorded but only rat is read when posting.
		numStars = ratingBar.getNumStars();
		rat= rating;
	}
}
