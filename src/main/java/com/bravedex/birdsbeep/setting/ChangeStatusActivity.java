/*
 * Shows the user's saved profile status messages and lets them pick one or type a new one.
 * onCreate rebuilds the list from the numbered settings "smil_data0", "smil_data1" and so on, adds
 * the status from the app's preferences file, and removes duplicates. Tapping a list item sets the
 * chosen status. The Done button stores the typed text, sends an XMPP presence and calls
 * saveStatusOnServer, which posts an XML body through getHttpResponse on a background thread while
 * the shared ProgressDialog pd is shown. The emoji panel is shown or hidden through emojflag,
 * which showEmoji, the text-field touch listener and the Done button all read and reset.
 */
package com.bravedex.birdsbeep.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.adapter.SmileAdapter;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;

public class ChangeStatusActivity extends FragmentActivity implements
		EmojiconGridFragment.OnEmojiconClickedListener,EmojiconsFragment.OnEmojiconBackspaceClickedListener{
	Context ctx;
	TextView doneButton;
	ListView lv_myAlbumCommentList;
	SmileAdapter icAdapter;
	public ProgressDialog pd;
	/**
	 * Cursor for the slot-loading loop in onCreate; it is set to -1 to end that loop.
	 */
	int i = 0;
	ArrayList<String> smillyList = new ArrayList<String>();
	/**
	 * Index of the last filled "smil_data" slot; -1 means no slot is filled, so the first new
	 * status goes to slot 0.
	 */
	int count = -1;
	EditText ed_editText;
	/**
	 * True while the emoji panel is visible; it must match the fragment view's visibility, because
	 * each toggle reads it.
	 */
	private boolean emojflag=false;
	Fragment emojiFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_status);
		ctx = this;
		TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(ctx.getResources().getString(R.string.profileStatus));

		smillyList.clear();

		lv_myAlbumCommentList = (ListView) findViewById(R.id.lv_myAlbumCommentList);
		ed_editText = (EditText) findViewById(R.id.ed_editText);
		ed_editText.setText(Common.getSetting(ctx,"my_status", ""));

		doneButton = (TextView) findViewById(R.id.DoneProfile);

		doneButton.setVisibility(View.VISIBLE);
		doneButton.setClickable(true);
		emojiFragment = getSupportFragmentManager().findFragmentById(R.id.emojicons);
		// The panel starts hidden, which matches emojflag starting false.
		emojiFragment.getView().setVisibility(View.GONE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The list, its adapter and its click listener are set up only when "smil_key" is
		// non-empty; otherwise icAdapter stays null, which is why later code checks it before
		// notifying.
		if (!Common.getSetting(ctx, "smil_key", "").equalsIgnoreCase("")) {
			// load saved statuses until the first empty slot; count ends at the last used index
			while (i >= 0) {

				if (!Common.getSetting(ctx, "smil_data" + i,
								"").equalsIgnoreCase("")) {
					smillyList.add(Common.getSetting(ctx, "smil_data" + i, ""));
					i++;
				} else {
					// Example: if slots 0, 1 and 2 hold text and slot 3 is empty, count becomes 2
					// and setting i to -1 ends the loop.
					count = i - 1;
					i = -1;
				}
			}
			SharedPreferences pref = getApplicationContext().getSharedPreferences("com.bravedex.birdsbeep",0); // 0 - for private mode
			// The status kept in the "com.bravedex.birdsbeep" preferences file joins the list; if it is
			// missing, an empty string is added as an entry.
			smillyList.add(pref.getString("status", ""));
			
			// The HashSet removes duplicates, such as a preference status that equals a saved
			// slot, but it does not keep order, so list positions need not match slot numbers.
			HashSet hs = new HashSet();
			hs.addAll(smillyList);
			smillyList.clear();
			smillyList.addAll(hs);
			
			icAdapter = new SmileAdapter(ctx, smillyList);
			lv_myAlbumCommentList.setAdapter(icAdapter);

			lv_myAlbumCommentList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							if (Common
									.checkNetwork(ctx)) {
								String selectdText = smillyList.get(position).toString();
								// A "status_flag" of "0", or no flag at all, means the status
								// option is off, and nothing is applied.
								if (Common.getSetting(ctx,"status_flag", "0").equalsIgnoreCase("0")) {
									ToastUtil.ToastCenter(ctx, "Please switch on status option from settings");

								} else {
								ed_editText.setText(selectdText);
									// The status is pushed only over a connected, authenticated
									// XMPP session; otherwise only the text field changes.
									if(MyService.connection!=null && MyService.connection.isConnected()
											&& MyService.connection.isAuthenticated()){

											Common.setStatusMessage(ctx, selectdText);
									}
								}
							} else {
							ToastUtil.ToastCenter(ctx,getResources().getString(R.string.No_Internet_Connection_Available));
							}
						}
					});
		}

		ed_editText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false below lets the EditText still handle the touch itself, so the
				// keyboard can open while the emoji panel closes.
				if(event.getAction() == MotionEvent.ACTION_UP)
				    ed_editText.setFocusable(true);
				if(emojflag){
					emojiFragment.getView().setVisibility(View.GONE);
					emojflag = false;
				}
				
				
				return false;
			}
		});
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if(emojflag){
					emojiFragment.getView().setVisibility(View.GONE);
					emojflag = false;
				}
				if (Common.getSetting(ctx, "status_flag", "0").equalsIgnoreCase("0")) {
					ToastUtil.ToastCenter(ctx, "Please switch on status option from settings");
				} else {
				String changbleString = ed_editText.getText().toString();
				// The text counts as new only when its trimmed form is non-empty and not already
				// listed; the untrimmed text is what gets stored.
				if ((!changbleString.trim().equalsIgnoreCase(""))
						&& (!smillyList.contains(changbleString.trim()))) {
					Log.e("count", count + "");

					// With count at 2, the text goes to "smil_data3", which keeps the slots
					// contiguous so the loading loop in onCreate finds it on the next start.
					count++;

					Log.e("count++++", count + "");
					smillyList.add(changbleString);

					Common.setSetting(ctx, "smil_data"+ count, changbleString);
					
					Log.e("countfhdhdf", Common.getSetting(ctx, "smil_data"+ count, ""));
					Common.setSetting(ctx, "my_status", changbleString);

					if (icAdapter != null)
						icAdapter.notifyDataSetChanged();

					org.jivesoftware.smack.packet.Presence presence = null;
						 presence = new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.available);

					presence.setStatus(changbleString);
					// If there is no authenticated connection, the presence is skipped but the
					// status is still saved locally and on the server; a NotConnectedException is
					// only printed.
					if(MyService.connection!=null && MyService.connection.isConnected()
							&& MyService.connection.isAuthenticated()){
						try {
							MyService.connection.sendPacket(presence);
						} catch (SmackException.NotConnectedException e) {
							e.printStackTrace();
						}
					}
					Common.setSetting(ChangeStatusActivity.this,"message_status",changbleString);
					saveStatusOnServer(changbleString);

				} else if (smillyList.contains(changbleString.trim())) {
					Common.setSetting(ctx, "my_status", changbleString);
					if (icAdapter != null)
						icAdapter.notifyDataSetChanged();
					saveStatusOnServer(changbleString);

				} else {
					Toast.makeText(ctx, R.string.no_status_found,
							Toast.LENGTH_SHORT).show();
				}
				}

			}
		});

		
	}

	public void showEmoji(View v)
	{
		// Opening the panel hides the soft keyboard first, so the two do not overlap; a second
		// call closes the panel.
		if(!emojflag){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ed_editText.getWindowToken(), 0);
			emojflag=true;
			emojiFragment.getView().setVisibility(View.VISIBLE);
		}else if(emojflag){
			emojflag = false;
			emojiFragment.getView().setVisibility(View.GONE);
		}
		
	}

	public void saveStatusOnServer(final String data) {
		// Without a network, only a toast is shown and no request is made.
		if (Common.checkNetwork(ctx)) {
			new AsyncTask<String, Void, String>() {

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(ctx);
					pd.setMessage(ChangeStatusActivity.this.getResources().getString(R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected String doInBackground(String... params) {

					String response = null;

					String soapMessage = "<SaveStatus xmlns=\"http://tempuri.org/\">";
					soapMessage += "<JID>"
							+ Common.getSetting(ctx, "user", "").split("/")[0]
							+ "</JID>";
					// htmlEncode escapes characters such as < and & so the status cannot break the
					// XML; a null status is concatenated as the text "null".
					soapMessage += "<Status>" + (data != null ? TextUtils.htmlEncode(data) : data) + "</Status>";
					soapMessage += "</SaveStatus>";

					try {
						response = getHttpResponse("SaveStatus", soapMessage);

						if (response != null){
							Log.e("upload status ", response);

						}
					} catch (Exception e1) {
						e1.printStackTrace();
						// The dialog must be closed on the UI thread; the finally block clears pd,
						// so onPostExecute's null check skips a second dismiss.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								try {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
								} catch (IllegalArgumentException e) {
								} catch (Exception e) {
								} finally {
									pd = null;
								}
							}
						});

					}
					// Returns the response, which is null when the request failed.
					return response;
				}

				@Override
				protected void onPostExecute(String result) {

					try {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
					} catch (IllegalArgumentException e) {
					} catch (Exception e) {
					} finally {
						pd = null;
					}

					// Any non-null body counts as saved, whatever the server put in it.
					if (result != null) {
						ToastUtil.ToastCenter(ctx, R.string.Saved);
					} else {
						ToastUtil.ToastCenter(ctx, ChangeStatusActivity.this.getResources().getString(R.string.Connecting_to_server));
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, null, null});
		} else {
			ToastUtil.ToastCenter(ctx, R.string.Not_network_connection);

		}
	}

	/**
	 * Both the URL and the SOAPAction header are the service base plus fnName. It returns the
	 * response body, or null when the request fails.
	 */
	protected String getHttpResponse(String fnName, String soapMessage) {
		String result = null;
		HttpPost httpPost = new HttpPost(ConstantsData.MyService_svc + fnName);
		httpPost.setHeader("Accept", "text/xml");
		httpPost.setHeader("Content-type", "text/xml");
		httpPost.setHeader("Accept-Charset", "UTF-8");
		httpPost.setHeader("SOAPAction", ConstantsData.MyService_svc + fnName);

		try {
			if (soapMessage != null) {
				StringEntity stringEntity = new StringEntity(soapMessage, "UTF-8");

				httpPost.setEntity(stringEntity);
			}
			DefaultHttpClient httpClient = new DefaultHttpClient();

			try {
				HttpParams p = httpClient.getParams();
				// Connecting and waiting for data are each limited to 10 seconds.
				HttpConnectionParams.setConnectionTimeout(p, 10000);
				HttpConnectionParams.setSoTimeout(p, 10000);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				result = EntityUtils.toString(httpEntity);
				Log.e("Response", result);
			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();
				Log.e("errrrror", "errrrror");
				// Here result is still null, so the caller sees a failed request.
				return result;
			} finally {
				Log.e("errrrror", "finally");
			}

		} catch (IOException e1) {
			e1.printStackTrace();
			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pd.dismiss();
					ToastUtil.ToastCenter(ctx, getResources().getString(R.string.Connecting_to_server));
				}
			});

		}
		Log.e("errrrror", "return null");
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap that reaches the activity, rather than a child view, closes the keyboard; the
		// event still goes to super.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ed_editText.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	public void goBackActivity(View view) {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// The emoji library edits ed_editText directly, removing the character before the cursor.
		EmojiconsFragment.backspace(ed_editText);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// Inserts the chosen emoji into ed_editText at the cursor.
		EmojiconsFragment.input(ed_editText, emojicon);
	}

	public void goBack(View v){
		finish();
	}
}
