/*
 * Lets the user search groups by keyword and join one of the results. The search click posts a
 * SOAP request holding the escaped keyword on an AsyncTask, and the JSON array reply is shown
 * through SearchGroupAdapter. A join click goes from onClick through joinGroup to data. data first
 * posts a participant record to the update service. If that reply parses and an XMPP connection
 * exists, it fetches the group details on a separate thread, joins the multi-user chat and sends a
 * join message. The progress dialog pd is shared by the AsyncTask and that thread, and stays up
 * until the details are stored or the request fails.
 */
package com.bravedex.birdsbeep;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.adapter.SearchGroupAdapter;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.DefaultUserStatusListener;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindGroupActivity extends Common implements View.OnClickListener
{

	Activity activity;
	ListView lv_search_group;

	SearchGroupAdapter sgAdapter;
	Context ctx;
	AQuery aq;
	String edit_text;
	EditText ed_editText;
	TextView ib_search;
	ProgressDialog pDialog;
	String jid;
	RoomDataSource roomDataSource = null;
	RoomMemberDataSource roomMemberDataSource = null;
	Chat newChat;
	/**
	 * Built by data() and read by its background task; each call replaces the "roomParticipants"
	 * key, so the body sent carries the latest room only.
	 */
	JSONObject jobj = new JSONObject();
	/**
	 * Written on the search task's worker thread and read in onPostExecute; it is the real result
	 * of the search, since doInBackground returns null.
	 */
	JSONArray jArray = null;
	/**
	 * Shown by data()'s task and dismissed either by the detail thread, by the posted finally
	 * check, or by the failure branch in onPostExecute.
	 */
	public ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_search);
		// Passes the first child of the content frame, which is the root of the inflated
		// group_search layout, to Common's overrideFonts.
		overrideFonts(this, (((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0)));
		activity = this;
		ctx = this;
		TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(activity.getResources().getString(R.string.find_group));
		ed_editText = (EditText) findViewById(R.id.ed_editText);
		ib_search = (TextView) findViewById(R.id.ib_search);
		lv_search_group = (ListView) findViewById(R.id.group_list);
		roomDataSource = new RoomDataSource(getApplicationContext());
		roomMemberDataSource = new RoomMemberDataSource(this);
		ib_search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				edit_text = ed_editText.getText().toString();
				// Input that trims to nothing, such as "   ", gets a toast and sends no request.
				if (!edit_text.trim().equalsIgnoreCase(""))
				{
					if (Common.checkNetwork(ctx))
					{
						// The execute arguments are nulls and go unused; the keyword reaches the
						// task through the edit_text field.
						new AsyncTask<String, String, String>()
						{

							@Override
							protected void onPreExecute()
							{
								pDialog = new ProgressDialog(FindGroupActivity.this);
								pDialog.setMessage(getResources().getString(R.string.Please_wait));
								// Because the dialog cannot be cancelled, it stays up until
								// onPostExecute dismisses it, whatever the outcome of the request.
								pDialog.setCancelable(false);
								pDialog.setIndeterminate(true);
								pDialog.show();
							}

							@Override
							protected String doInBackground(String... params)
							{
								// The keyword from the text box is escaped on the next line; "a<b"
								// becomes "a&lt;b" inside the Keyword element.
								String soap = "<SearchGroup xmlns=\"http://tempuri.org/\"><Keyword>";
								// the keyword is user input, so it is escaped before going into the XML body
								soap += TextUtils.htmlEncode(edit_text);
								soap += "</Keyword></SearchGroup>";

								HttpPost httpPost = new HttpPost(ConstantsData.searchGroupUrl);
								httpPost.setHeader("Accept", "text/xml");
								httpPost.setHeader("Content-type", "text/xml");
								httpPost.setHeader("Accept-Charset", "UTF-8");
								// The SOAPAction header carries the same URL as the endpoint.
								httpPost.setHeader("SOAPAction", ConstantsData.searchGroupUrl);

								try
								{
									if (soap != null)
									{
										StringEntity stringEntity = new StringEntity(soap, HTTP.UTF_8);
										httpPost.setEntity(stringEntity);
									}

									DefaultHttpClient httpClient = new DefaultHttpClient();
									try
									{
										HttpResponse response = httpClient.execute(httpPost);
										HttpEntity entity = response.getEntity();
										// The response body is parsed directly as a JSON array,
										// not read out of a SOAP envelope.
										String jstring = EntityUtils.toString(entity);

										// Cleared before parsing, so a reply that is not a JSON
										// array leaves it null and the list keeps its old adapter.
										jArray = null;

										jArray = new JSONArray(jstring);
										Log.e("search group", jArray.toString());
									}
									catch (Exception e)
									{

										e.printStackTrace();
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

								return null;
							}

							@Override
							protected void onPostExecute(String result)
							{
								
								if (pDialog != null && pDialog.isShowing())
								{
									pDialog.dismiss();
								}

								// A null or empty result leaves the previous results on screen,
								// and no message is shown.
								if (jArray != null && jArray.length() > 0)
								{
									
									sgAdapter = new SearchGroupAdapter(activity, jArray);
									lv_search_group.setAdapter(sgAdapter);
									sgAdapter.notifyDataSetChanged();
								}

							}
						}.execute(null, null, null);
					}
					else
					{
						ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.nointernet));
					}
				}
				else
				{
					ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.pleaseentertext));
				}
			}
		});
		lv_search_group.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@SuppressLint("SimpleDateFormat")
	public void share(View v)
	{
	}

	/**
	 * Hides the join button inside the clicked view, then joins the room whose id is the view's
	 * tag. The button is hidden before the join result is known, so it stays hidden if the join
	 * fails. A tag of exactly one space is treated as no room.
	 */
	@Override
	public void onClick(View v)
	{
		
		if (checkNetwork(ctx))
		{
			Button btn_join_group =(Button) v.findViewById(R.id.btn_groupJoin);
			btn_join_group.setVisibility(View.GONE);
			if (!v.getTag().toString().equalsIgnoreCase(" "))
				joinGroup(v.getTag().toString());
		}
		else
		{
			ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.nointernet));
		}
	}

	/**
	 * Checks the network once more before handing the room id to data.
	 */
	public void joinGroup(String room)
	{
		if(checkNetwork(ctx)){
			data(room);
		}else{
			ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.nointernet));
		}
	}
	/**
	 * Sends a participant record for the current user and this room, then joins the room over
	 * XMPP. The detail fetch and the join message run after that record is accepted; nothing waits
	 * for the detail fetch to finish.
	 */
	public void data(final String rID)
	{
		final String roomID = rID;

		final JSONArray membersValArrauy = new JSONArray();

		try
		{
			JSONObject membersVal = new JSONObject();
			membersVal.put("roomid", roomID);
			membersVal.put("jid",
					Common.getSetting(activity, "user", "").split("/")[0]);
			membersVal.put("isadmin", "0");
			membersVal.put("isdeleted", "1");
			membersValArrauy.put(membersVal);
			jobj.put("roomParticipants", membersValArrauy);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// A further network check, done here through ConnectivityManager; with no connected
		// network only a toast appears and no task runs.
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(ctx.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
		{
			new AsyncTask<String, String, String>()
			{
				@Override
				protected void onPreExecute()
				{

					pd = new ProgressDialog(activity);
					pd.setMessage(getResources().getString(R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected String doInBackground(String... params)
				{

					Log.d("jsonnnnxxxx", jobj.toString());
					String soap = "<UpdateGroupParticipant xmlns=\"http://tempuri.org/\"><JData>";
					// The JSON text of jobj becomes the content of the JData element.
					soap += jobj.toString();
					soap += "</JData> </UpdateGroupParticipant>";

					HttpPost httpPost = new HttpPost(ConstantsData.updateParticipants);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction", ConstantsData.updateParticipants);

					try
					{
						if (soap != null)
						{
							StringEntity stringEntity = new StringEntity(soap, HTTP.UTF_8);
							httpPost.setEntity(stringEntity);
						}

						DefaultHttpClient httpClient = new DefaultHttpClient();
						try
						{
							HttpResponse response = httpClient.execute(httpPost);
							HttpEntity entity = response.getEntity();
							String results = EntityUtils.toString(entity);
							Log.e("Response", results);
							// the service answers with single-quoted JSON wrapped in double quotes
							String outp = results.replace("\"", "");
							outp = outp.replace("'", "\"");
							// The parse only checks that the rewritten text is JSON, and the
							// parsed object is dropped. For example, "{'ok':1}" wrapped in double
							// quotes becomes {"ok":1} and is returned; text that does not parse
							// leads to a null return.
							JSONObject jobj = new JSONObject(outp);
							return outp;
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

					}
					catch (ClientProtocolException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

					// Null here means a network or parse failure, which onPostExecute reports as a
					// server error.
					return null;
				}

				@Override
				protected void onPostExecute(String result)
				{
					try
					{
						// Without an answer to the participant update, or without a live XMPP
						// connection, nothing is joined: the wait is taken away and the user told.
						if (result != null && MyService.connection != null)
						{
							// The room object is built on the UI thread from the shared service
							// connection. The detail thread and the join below both run from this
							// point without waiting for each other.
							final MultiUserChat muc = new MultiUserChat(MyService.connection, rID);
							Thread th = new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									// The room id is placed into the RID element as given.
									String soap = "<Groupdetail xmlns=\"http://tempuri.org/\"><RID>";
									soap += rID;
									soap += "</RID> </Groupdetail>";
									HttpPost httpPost = new HttpPost(ConstantsData.feetchGroup);
									httpPost.setHeader("Accept", "text/xml");
									httpPost.setHeader("Content-type", "text/xml");
									httpPost.setHeader("Accept-Charset", "UTF-8");
									httpPost.setHeader("SOAPAction", ConstantsData.feetchGroup);
									try
									{
										if (soap != null)
										{
											StringEntity stringEntity = new StringEntity(soap,
													HTTP.UTF_8);
											httpPost.setEntity(stringEntity);
										}
										DefaultHttpClient httpClient = new DefaultHttpClient();
										String result = EntityUtils.toString(httpClient.execute(
												httpPost).getEntity());
										try
										{

											JSONObject jobj = new JSONObject(result);

											JSONObject room = jobj.getJSONObject("room");
											// store the group and its members only if it is not known locally yet
											if (roomDataSource.getRoom(room.getString("roomid")) == 0)
											{
												// A maxuser value that is not a number throws
												// NumberFormatException, which none of the catches
												// here handle; the finally block still posts its
												// dialog check.
												roomDataSource.insertRoom(
														room.getString("roomid"),
														room.getString("roomname"),
														room.getString("createdate"),
														room.getString("modificationdate"),
														Integer.parseInt(room
																.getString("maxuser")),
														room.getString("changesub"),
														room.getString("roomstatus"),
														room.getString("adminid"),
														room.getString("Isprivate"),
														room.getString("Rating"), "");

												JSONArray member = jobj
														.getJSONArray("roomParticipants");
												for (int i = 0; i < member.length(); i++)
												{
													JSONObject jobj1 = null;
													jobj1 = member.getJSONObject(i);
													// A fresh data source on the application context is
													// made for each member row before it is inserted.
													roomMemberDataSource = new RoomMemberDataSource(
															getApplicationContext());
													roomMemberDataSource.insertRoomMember(
															jobj1.getString("roomid"),
															jobj1.getString("jid"),
															jobj1.getString("isadmin"),
															jobj1.getString("isdeleted"));
												}
												// The joined status is reported only for a room that
												// was new locally; when the room was already stored,
												// no status update is sent.
												String soap1 = "<UpdateGroupJoinedStatus xmlns=\"http://tempuri.org/\">";
												soap1 += "<roomID>" + rID + "</roomID>";
												soap1 += "<JID>"
														+ Common.getSetting(ctx,
																"user", "")
																.split("/")[0] + "</JID>";
												soap1 += " </UpdateGroupJoinedStatus>";

												HttpPost httpPost1 = new HttpPost(
														ConstantsData.updateGroupJoinedStatus);
												httpPost1.setHeader("Accept", "text/xml");
												httpPost1.setHeader("Content-type", "text/xml");
												httpPost1.setHeader("Accept-Charset", "UTF-8");
												httpPost1.setHeader("SOAPAction",
														ConstantsData.updateGroupJoinedStatus);

												if (soap1 != null)
												{
													StringEntity stringEntity1 = new StringEntity(
															soap1, HTTP.UTF_8);
													httpPost1.setEntity(stringEntity1);
												}

												DefaultHttpClient httpClient1 = new DefaultHttpClient();
												// The reply to the joined-status update is read but
												// not checked.
												String result1 = EntityUtils
														.toString(httpClient1
																.execute(httpPost1).getEntity());
											}

											// This dismiss runs on the worker thread, and only
											// when the reply parsed as JSON; the finally below
											// takes the dialog away otherwise.
											if (pd != null && pd.isShowing())
											{
												pd.dismiss();
											}
										}
										catch (JSONException e)
										{
											e.printStackTrace();
										}

									}
									catch (ClientProtocolException e)
									{
										e.printStackTrace();
									}
									catch (IOException e)
									{
										e.printStackTrace();
									}
									finally
									{
										// Posted after the dismiss above: a dialog still up means
										// the details did not come.
										runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												if (pd != null && pd.isShowing())
												{
													pd.dismiss();
													ToastUtil.ToastCenter(ctx, R.string.Server_Error_Found);
												}
											}
										});
									}
								}
							});
							th.start();

							muc.addUserStatusListener(new DefaultUserStatusListener()
							{

								@Override
								public void voiceGranted()
								{
									super.voiceGranted();
									Log.e("voice", "granted");
								}

								@Override
								public void voiceRevoked()
								{
									super.voiceRevoked();
									Log.e("voice", "revoked");
								}

							});
							DiscussionHistory history = new DiscussionHistory();
							// Zero seconds of history asks the room to replay no earlier messages
							// on join.
							history.setSeconds(0);
							// The nickname is the bare address of the connected user, e.g.
							// "bob@host/res" gives "bob@host"; with no user the join is skipped.
							if (MyService.connection.getUser() != null)
							{
								try
								{
									muc.join(StringUtils.parseBareAddress(MyService.connection
											.getUser().split("/")[0]), null, history,
											SmackConfiguration.getDefaultPacketReplyTimeout());
								}
								catch (SmackException.NoResponseException e)
								{
									e.printStackTrace();
								}
								catch (SmackException.NotConnectedException e)
								{
									e.printStackTrace();
								}
							}

							// The join message is sent even when the join above was skipped or
							// timed out.
							Message message = new Message(rID, Message.Type.groupchat);
							message.setBody(Common.EncryptText("join room"));

							// The "join" property carries the bare jid taken from the stored user
							// setting, so receivers can tell who joined.
							JivePropertiesManager.addProperty(message, "join",
									Common.getSetting(activity, "user", "").split(
											"/")[0]);
							
							try
							{
								muc.sendMessage(message);
							}
							catch (SmackException.NotConnectedException e)
							{
								e.printStackTrace();
							}

						}
						else
						{
							// Reached when the update reply was null (server error) or the XMPP
							// connection is missing (not connected); the dialog is taken away here
							// because no detail thread was started.
							pd.dismiss();
							ToastUtil.ToastCenter(ctx, result == null ? R.string.Server_Error_Found
									: R.string.server_not_connected);
						}
					}
					catch (XMPPException e)
					{
						// An XMPPException from the join skips the join message. The detail
						// thread, already running, still deals with the dialog.
						e.printStackTrace();
						Log.e("abc", "join room failed!");
					}

				}

			}.execute(null, null, null);

		}
		else
		{
			ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.nointernet));
		}
	}

}
