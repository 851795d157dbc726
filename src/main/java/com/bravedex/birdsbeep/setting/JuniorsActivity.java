/*
 * Runs the screen where the signed-in user manages juniors: it shows juniors from the local
 * database, filters them by name prefix, sends invitations by phone number, and resends or cancels
 * pending requests. onCreate takes the user's bare JID from settings, starts invitedJuniorList to
 * sync the server's invited-junior list into the local store, loads country names and calling
 * codes from an asset into a spinner, and binds the list. An invite builds a JID from calling
 * code, typed number and domain, posts an XML request, and chooses a toast, an SMS/email choice or
 * an XMPP notice from the returned code. The progress dialog pd, the number/mobno/cCode fields and
 * res are shared state between the UI thread, background tasks and onActivityResult. cCode must be
 * set by the spinner and pJid by onCreate before any request is sent.
 */
package com.bravedex.birdsbeep.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.adapter.JuniorAdapter;
import com.bravedex.birdsbeep.database.JuniorsDataModel;
import com.bravedex.birdsbeep.database.JuniorsDataSource;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpEntity;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for per-row resend and cancel buttons; those views carry a
 * comma-separated tag whose second part is the junior JID and third part a parent id.
 */
public class JuniorsActivity extends Common implements android.view.View.OnClickListener
{
	Activity act;
	Context ctx;
	EditText search, edt_number, countryCode;
	int textlength;
	String search_text;
	ImageView iv_search;
	TextView btn_invite;
	ListView listView;
	/**
	 * pJid is the user's JID with any resource part removed; number is calling code plus local
	 * number, reused by onActivityResult after an SMS or email invite.
	 */
	String pJid, number;
	/**
	 * pd is shared by the invite and sync tasks and by onPause; whichever task started last owns
	 * the field.
	 */
	public ProgressDialog pd;
	RelativeLayout rel_juniorList;
	LinearLayout linearTwo;
	JuniorAdapter juniorAdapter;
	/**
	 * res receives the server's Response code on the invite background thread and is read later in
	 * onPostExecute on the UI thread; mobno is the typed local number, also used as the SMS
	 * address.
	 */
	String res = null, mobno,mobnotwo;
	ImageButton reffresh;
	JuniorsDataSource juniordatasource;
	/**
	 * cName and codes are parallel lists filled from the same asset entries, so spinner position i
	 * maps to codes.get(i).
	 */
	ArrayList<String> cName = new ArrayList<String>();
	ArrayList<String> codes = new ArrayList<String>();
	/**
	 * Set only in the spinner's onItemSelected callback; onInviteClick puts it in front of the
	 * typed number.
	 */
	String cCode;
	/**
	 * Full local junior list; it is the source that the search filter scans.
	 */
	List<JuniorsDataModel> juniorList = new ArrayList<JuniorsDataModel>();
	List<JuniorsDataModel> checkjuniorList = new ArrayList<JuniorsDataModel>();

	/**
	 * Pending group count plus pending contact count for the server entry most recently processed
	 * by invitedJuniorList.
	 */
	int totalpending = 0;
	/**
	 * Holds the juniors whose names start with the search text; it is rebuilt on every keystroke.
	 */
	List<JuniorsDataModel> array_sort = new ArrayList<JuniorsDataModel>();
	JSONArray jArray;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is inflated first so that overrideFonts can reach the first child of the
		// content root.
		setContentView(R.layout.activity_junior1);
		overrideFonts(this, ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));
		super.onCreate(savedInstanceState);
		act = this;
		ctx = this;
		juniordatasource = new JuniorsDataSource(ctx);
		TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(ctx.getResources().getString(R.string.Junior));

		rel_juniorList = (RelativeLayout) findViewById(R.id.rel_juniorList);
		listView = (ListView) findViewById(R.id.junior_listview);
		linearTwo = (LinearLayout) findViewById(R.id.linearTwo);
		search = (EditText) findViewById(R.id.et_search);
		edt_number = (EditText) findViewById(R.id.edt_numberone);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		btn_invite = (TextView) findViewById(R.id.btn_invite1);
		iv_search.setOnClickListener(commonClick);
		btn_invite.setOnClickListener(commonClick);
		reffresh = (ImageButton) findViewById(R.id.reffresh);
		reffresh.setVisibility(View.VISIBLE);
		reffresh.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A refresh repeats the startup work: server sync, reloading the country lists and
				// rebuilding the adapter from the database.
				Log.e("user list ", Common.getSetting(ctx, "user", "").split("/")[0]);
				pJid = Common.getSetting(ctx, "user", "").split("/")[0];
				invitedJuniorList();
				countryCode = (EditText) findViewById(R.id.countryCode1);
				countryCode.setKeyListener(null);
				countryCode.setText(Common.getSetting(JuniorsActivity.this, "countryCode", ""));

				String bufferString = "";
				try
				{
					// Reads the whole asset into one buffer sized by available(); if this throws,
					// bufferString stays empty and the JSON parse below fails.
					InputStream is = getAssets().open("countries.json");
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();
					bufferString = new String(buffer);

				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}

				try
				{
					// Each element needs "name" and "callingCode". The lists are cleared only
					// after a successful parse, so repeat refreshes do not duplicate entries, and
					// a failed parse keeps whatever the lists held before.
					JSONArray jarray = new JSONArray(bufferString);
					cName.clear();
					codes.clear();
					for (int i = 0; i < jarray.length(); i++)
					{
						JSONObject jobj = jarray.getJSONObject(i);
						cName.add(jobj.getString("name"));
						codes.add(jobj.getString("callingCode"));
					}
				}
				catch (JSONException e1)
				{
					e1.printStackTrace();
				}

				// The cleared list is replaced by a fresh one from the data source, so the adapter
				// is rebuilt around the new list.
				juniorList.clear();
				juniorList = juniordatasource.getAllJuniorList();

				if (listView != null)
				{
					// Fewer than two rows wrap their content; otherwise the list gets a fixed
					// height of 300 pixels and scrolls. For example, 1 junior wraps, while 5
					// juniors are held to 300 pixels.
					if (juniorList.size() < 2)
					{
						listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					}
					else
						listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 300));
				}
				juniorAdapter = new JuniorAdapter(act, juniorList);
				listView.setAdapter(juniorAdapter);
			}
		});

		Log.e("user list ", Common.getSetting(ctx, "user", "").split("/")[0]);
		// Splitting on "/" drops the XMPP resource, so a stored "12345@host/res" gives
		// "12345@host".
		pJid = Common.getSetting(ctx, "user", "").split("/")[0];
		invitedJuniorList();
		countryCode = (EditText) findViewById(R.id.countryCode1);
		countryCode.setKeyListener(null);
		countryCode.setText(Common.getSetting(this, "countryCode", ""));

		String bufferString = "";
		try
		{
			InputStream is = getAssets().open("countries.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			bufferString = new String(buffer);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			JSONArray jarray = new JSONArray(bufferString);
			cName.clear();
			codes.clear();
			for (int i = 0; i < jarray.length(); i++)
			{
				JSONObject jobj = jarray.getJSONObject(i);
				cName.add(jobj.getString("name"));
				codes.add(jobj.getString("callingCode"));
			}
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		// code for getting country code
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The network ISO country code becomes a Locale whose display name is looked up among the
		// asset names. For example, "fr" gives "France" under an English default locale; only an
		// exact name match preselects an entry, and otherwise getPosition returns -1.
		String countryCode1 = tel.getNetworkCountryIso();

		Locale loc = new Locale("", countryCode1);

		final Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		int spinnerPosition = adapter.getPosition(loc.getDisplayCountry());
		spinner.setAdapter(adapter);
		spinner.setSelection(spinnerPosition);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The selection listener is the only place that fills the read-only code field and
				// cCode.
				countryCode.setText(codes.get(arg2));
				cCode = codes.get(arg2).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		juniorList.clear();
		juniorList = juniordatasource.getAllJuniorList();

		if (listView != null)
		{
			if (juniorList.size() < 2)
			{
				listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			else
				listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 300));
		}

		juniorAdapter = new JuniorAdapter(act, juniorList);
		listView.setAdapter(juniorAdapter);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Dismissing the dialog here stops a shown dialog from outliving the paused window;
		// nulling it makes later task callbacks skip it.
		if (pd != null && pd.isShowing())
		{
			pd.dismiss();
			pd = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Reloads rows on every resume, for example after returning from an SMS or mail app. This
		// needs the adapter created in onCreate.
		juniorAdapter.swapItems(juniordatasource.getAllJuniorList());

		search.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Case-insensitive prefix match against each user name; names shorter than the
				// typed text are skipped. For example, with "Anna", "Andrew" and "Bob", typing
				// "an" compares "an" with "An", "An" and "Bo", so array_sort becomes [Anna,
				// Andrew]. The text is trimmed for comparison, but textlength counts the untrimmed
				// length.
				textlength = search.getText().length();
				array_sort.clear();
				for (int i = 0; i < juniorList.size(); i++)
				{

					if (textlength <= juniorList.get(i).getUserName().toString().length())
					{
						if (search.getText().toString().trim().equalsIgnoreCase((String) juniorList.get(i).getUserName().toString().subSequence(0, textlength)))
						{
							try
							{
								array_sort.add(juniorList.get(i));

							}

							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							// A row that does not match reapplies the height rule and either
							// restores the full list when the box is empty or just redraws.
							if (juniorList.size() < 2)
							{
								listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
							}
							else
								listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 300));
							if (textlength == 0)
							{
								juniorAdapter = new JuniorAdapter(act, juniorList);
								listView.setAdapter(juniorAdapter);
								listView.setFastScrollEnabled(true);

							}
							else
							{
								listView.invalidateViews();
							}

						}
					}
				}

				if (juniorList.size() < 2)
				{
					listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				else
					listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 300));
				// With matches, the adapter shows array_sort; with no matches and non-empty text,
				// only a redraw happens, so the earlier adapter stays on screen. An empty box
				// matches every name against the empty prefix.
				if (array_sort.size() > 0)

				{
					juniorAdapter = new JuniorAdapter(
							act, array_sort);
					listView.setAdapter(juniorAdapter);
					listView.setFastScrollEnabled(true);

				}
				else
				{
					if (textlength == 0)
					{
						juniorAdapter = new JuniorAdapter(
								act, juniorList);
						listView.setAdapter(juniorAdapter);
						listView.setFastScrollEnabled(true);
					}
					else
					{
						listView.invalidateViews();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	/**
	 * Sends clicks from the search icon and the invite button to their handlers by view id.
	 */
	OnClickListener commonClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.iv_search:
					onSearchClick();
					break;

				case R.id.btn_invite1:
					onInviteClick();
					break;
			}
		}
	};

	public void onSearchClick()
	{
		// Only stores the text; the actual filtering happens in the TextWatcher added in onResume.
		search_text = search.getText().toString();

	}

	public void onInviteClick()
	{
		mobno = edt_number.getText().toString();
		// Concatenates without separators. For example, code "44" and typed "7000000000" give
		// number "447000000000" and JID "447000000000@" followed by the domain.
		number = cCode + mobno;
		String jrJId = number + "@" + ConstantsData.domain;
		invite(jrJId, mobno, number);
	}

	/**
	 * Takes the JID, the local number and the full number; the background task reads jrJId from
	 * here, while onPostExecute rebuilds the JID from the number field.
	 */
	public void invite(String jrJId, String mobno, String number)
	{
		// A stored is_block of "1" or "2" stops the invite with the allowed-list dialog. The
		// separate block setting of "1" is checked only when is_block is non-null and is neither
		// of those values.
		String isblock = new UsersDataSource(ctx).getValue(jrJId, "is_block");
		String isIamBlicked = Common.getSimpleBlockSetting(ctx, jrJId, "");
		if (isblock!=null){
			if(isblock.equalsIgnoreCase("1") || isblock.equalsIgnoreCase("2")){

				showDialogBox(ctx,getResources().getString(R.string.allowedlist));
				return;
			}else if(isIamBlicked!=null && isIamBlicked.equalsIgnoreCase("1")){
				showDialogBox(ctx,"Unable to send parental request");
				return;
			}
		}
		// Rejects an empty number, and also a number equal to the part of the user's own JID
		// before "@".
		if (mobno.equals(""))
		{
			ToastUtil.ToastCenter(ctx, R.string.Please_Enter_Number_To_Invite);
		}
		else if (number.equalsIgnoreCase(Common.getSetting(ctx, "user", "").split("@")[0]))
		{
			ToastUtil.ToastCenter(ctx, getResources().getString(R.string.You_cant_send_invite_junior_request_to_yourself));
		}
		else
		{
			// Checks connectivity before starting the task, so an offline device gets only a
			// toast.
			ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected())
			{
				// Runs on the thread-pool executor so it does not wait behind serial AsyncTasks.
				// The three null params are ignored, because values come from the enclosing method
				// and fields.
				new AsyncTask<String, Void, String>()
				{
					@Override
					protected void onPreExecute()
					{
						pd = new ProgressDialog(ctx);
						pd.setMessage(getResources().getString(R.string.Please_wait));
						pd.setCancelable(false);
						pd.setIndeterminate(true);
						pd.show();
					}

					@Override
					protected String doInBackground(String... params)
					{
						try
						{
							String soapMessage = "<MakeJuniorRequest xmlns=\"http://tempuri.org/\">";
							soapMessage += "<ParentJID>" + pJid + "</ParentJID>";
							// Only the junior JID is HTML-encoded to escape XML-significant
							// characters; pJid is inserted as it is.
							soapMessage += "<JrJid>" + TextUtils.htmlEncode(jrJId) + "</JrJid>";
							soapMessage += "<Subscribe>" + 0 + "</Subscribe>";
							soapMessage += "</MakeJuniorRequest>";
							Log.i("TAG", soapMessage);
							HttpPost httpPost = new HttpPost(ConstantsData.MakeJuniorRequest);
							httpPost.setHeader("Accept", "text/xml");
							httpPost.setHeader("Content-type", "text/xml");
							httpPost.setHeader("Accept-Charset", "UTF-8");
							httpPost.setHeader("SOAPAction", ConstantsData.MakeJuniorRequest);
							try
							{
								if (soapMessage != null)
								{
									StringEntity entity = new StringEntity(soapMessage, "UTF-8");
									httpPost.setEntity(entity);

									DefaultHttpClient httpClient = new DefaultHttpClient();
									try
									{
										HttpParams httpParams = httpClient.getParams();
										// Both connect and read time out after 20 seconds.
										HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
										HttpConnectionParams.setSoTimeout(httpParams, 20000);
										HttpResponse response = httpClient.execute(httpPost);
										HttpEntity result = response.getEntity();
										String str = EntityUtils.toString(result);
										Log.e("Response", str);
										// The reply body is parsed as a JSON object whose
										// "Response" string becomes res. A failure in the request
										// or the parse leaves res unchanged.
										JSONObject json = new JSONObject(str);
										res = json.getString("Response").toString();
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
										if (pd != null)
										{
											if (pd.isShowing())
											{
												pd.dismiss();
												pd = null;
											}
										}
										Log.e("errrrror", "errrrror");
									}
									finally
									{
										Log.e("errrrror", "finally");
									}
								}
							}
							catch (IOException e)
							{
								e.printStackTrace();
								((Activity) ctx).runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										if (pd != null)
										{
											if (pd.isShowing())
											{
												pd.dismiss();
												pd = null;
											}
										}
										ToastUtil.ToastCenter(ctx, getResources().getString(R.string.Server_timeout_no_response_from_server));
									}
								});
							}
							Log.e("errrrror", "return null");
							// The task always returns null; the outcome reaches onPostExecute only
							// through the res field.
							return null;
						}
						finally
						{

						}
					}

					@Override
					protected void onPostExecute(String result)
					{
						if (pd != null)
						{
							if (pd.isShowing())
							{
								pd.dismiss();
								pd = null;
							}
						}

						Log.e("RESSS", "" + res);
						// Codes handled: "0" offers SMS or email invitation, "1" confirms the
						// request and notifies the junior, and "2" to "5" show their own toasts.
						// Null or any other value shows the response-not-found toast.
						if (res != null && res.equals("0"))
						{
							new AlertDialog.Builder(act).setTitle("Junior Invitaion").setMessage("Are you sure you want to send invitaion?").setPositiveButton("Invite by SMS", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									composeMsg();
								}
							}).setNeutralButton("Invite by EMAIL", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// The mail chooser uses request code 1, the same as
									// composeMsg, so onActivityResult reports the invite to the
									// server afterwards.
									Intent intent = new Intent(Intent.ACTION_SEND);
									intent.putExtra(Intent.EXTRA_SUBJECT, "Join Birdsbeep");
									intent.setType("text/html");
									intent.putExtra(Intent.EXTRA_TEXT, ctx.getResources().getString(R.string.Hey_join_me_on_Birdsbeep_Multiplatform_chatting_app_for_all_smart_users) + ". Please visite https://play.google.com/store/apps\n");
									startActivityForResult(Intent.createChooser(intent, "Send mail"), 1);
								}
							}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).setIcon(android.R.drawable.ic_dialog_email).show();
						}
						else if (res != null && res.equals("1"))
						{
							ToastUtil.ToastCenter(act, R.string.Request_has_been_sent_successfully);
							String jrJId = number + "@" + ConstantsData.domain;

							// Marks the junior JID as one that cannot be blocked; removeJunior
							// sets it back to "0".
							Common.setJPCantBlockSetting(ctx, jrJId, "1");
							if (MyService.connection!= null){
								// Sent only when the shared XMPP connection exists. The encrypted
								// body carries properties that mark it as a parental request and
								// not a chat message; a NotConnectedException is only logged
								// before the screen closes.
								Message message = new Message(jrJId, Message.Type.chat);
								message.setBody(Common.EncryptText("Sent you parental request"));
								JivePropertiesManager.addProperty(message, "NoChatMessage", "");
								JivePropertiesManager.addProperty(message, "ParentalRequest", "ParentalRequest");

								try
								{
									MyService.connection.sendPacket(message);
								}
								catch (SmackException.NotConnectedException e)
								{
									e.printStackTrace();
								}
							}

							finish();

						}
						else if (res != null && res.equals("2"))
						{
							ToastUtil.ToastCenter(act, R.string.Requested_number_has_already_a_request);
						}
						else if (res != null && res.equals("3"))
						{
							ToastUtil.ToastCenter(act, getResources().getString(R.string.Server_Error_Found));
						}
						else if (res != null && res.equals("4"))
						{
							ToastUtil.ToastCenter(act, R.string.Requested_number_already_exist);
						}
						else if (res != null && res.equals("5"))
						{
							ToastUtil.ToastCenter(act, R.string.Already_someone_Junior);
						}
						else
						{
							ToastUtil.ToastCenter(act, getResources().getString(R.string.Response_not_Found));
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]
						{
								null, null, null
						});
			}
			else
			{
				ToastUtil.ToastCenter(ctx, getResources().getString(R.string.Not_network_connection));
			}
		}
	}

	/**
	 * Fetches the invited-junior list for pJid and merges it into the local database, then
	 * refreshes the adapter. Without a network it shows a toast, and if the executor rejects the
	 * task the sync is skipped without notice.
	 */
	private void invitedJuniorList()
	{
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
		{
			try
			{
				new AsyncTask<String, Void, String>()
				{
					@Override
					protected void onPreExecute()
					{
						pd = new ProgressDialog(JuniorsActivity.this);
						pd.setCancelable(false);
						pd.setIndeterminate(true);
						pd.show();
					}

					@Override
					protected String doInBackground(String... params)
					{
						try
						{
							// The reply is expected as a JSON array with one object per junior,
							// each holding the pending counts, a Name and a nested Subscription
							// object.
							String soapMessage = "<GetInvitedJuniorList  xmlns=\"http://tempuri.org/\">";
							soapMessage += "<ParentJID>" + pJid + "</ParentJID>";
							soapMessage += "</GetInvitedJuniorList>";
							Log.i("TAG", soapMessage);
							HttpPost httpPost = new HttpPost(ConstantsData.GetInvitedJuniorList);
							httpPost.setHeader("Accept", "text/xml");
							httpPost.setHeader("Content-type", "text/xml");
							httpPost.setHeader("Accept-Charset", "UTF-8");
							httpPost.setHeader("SOAPAction", ConstantsData.GetInvitedJuniorList);
							try
							{
								if (soapMessage != null)
								{
									StringEntity entity = new StringEntity(soapMessage, "UTF-8");
									httpPost.setEntity(entity);

									DefaultHttpClient httpClient = new DefaultHttpClient();
									try
									{
										HttpParams httpParams = httpClient.getParams();
										HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
										HttpConnectionParams.setSoTimeout(httpParams, 20000);
										HttpResponse response = httpClient.execute(httpPost);
										HttpEntity result = response.getEntity();
										String str = EntityUtils.toString(result);

										jArray = new JSONArray(str);
										if (jArray != null)
										{
											for (int i = 0; i < jArray.length(); i++)
											{
												Map<String, String> hashMap = new HashMap<String, String>();
												hashMap.clear();
												JSONObject jsonObject = new JSONObject();
												// Both counts must parse as integers. For example,
												// "2" and "3" store "5" under "totalPending" plus
												// the JID. A NumberFormatException or JSONException
												// jumps to the catch below and leaves the remaining
												// entries unprocessed.
												String count_group = jArray.getJSONObject(i).getString("PendingGroupCount");
												String count_contact = jArray.getJSONObject(i).getString("PendingContactsCount");
												totalpending = Integer.parseInt(count_group) + Integer.parseInt(count_contact);
												jsonObject = jArray.getJSONObject(i).getJSONObject("Subscription");
												Common.setSetting(ctx, "totalPending" + jsonObject.getString("Jid"), totalpending + "");

												checkjuniorList.clear();

												// The database list is reloaded for each entry to
												// test by case-insensitive JID whether the junior is
												// already stored.
												checkjuniorList = juniordatasource.getAllJuniorList();
												boolean checked = false;
												for (int j = 0; j < checkjuniorList.size(); j++)
												{
													if (checkjuniorList.get(j).getJuniorId().equalsIgnoreCase(jsonObject.getString("Jid")))
													{
														checked = true;
													}
												}

												// A known junior only gets its subscription updated;
												// a new one is inserted with the pending total,
												// name, JID, an image name of the JID's local part
												// plus ".png", ParentID, Subscription and id.
												if (checked)
												{
													juniordatasource.upddateSubscription(jsonObject.getString("Subscription"), jsonObject.getString("Jid"));
												}
												else
												{
													juniordatasource.createJuniorList(totalpending + "",
																	"" + jArray.getJSONObject(i).getString("Name"),
																	"" + jsonObject.getString("Jid"),
																	jsonObject.getString("Jid").split("@")[0]+ ".png",
																	"" + jsonObject.getString("ParentID"),
																	"" + jsonObject.getString("Subscription"),
																	"" + jsonObject.getString("id"));
												}
											}
										}
									}
									catch (Exception ex)

									{
										ex.printStackTrace();
										if (pd != null)
										{
											if (pd.isShowing())
											{
												pd.dismiss();
											}
										}
										Log.e("errrrror", "errrrror");
									}
									finally
									{
										Log.e("errrrror", "finally");
									}
								}
							}
							catch (IOException e)
							{
								e.printStackTrace();
								if (pd != null)
								{
									if (pd.isShowing())
									{
										pd.dismiss();
									}
								}
							}
							Log.e("errrrror", "return null");
							return null;
						}
						finally
						{

						}
					}

					@Override
					protected void onPostExecute(String result)
					{

						// The list is swapped only while the dialog is still showing, so when an
						// error path or onPause dismissed it first, the rows update on the next
						// resume instead.
						if (pd != null)
						{
							if (pd.isShowing())
							{
								pd.dismiss();

								juniorAdapter.swapItems(juniordatasource.getAllJuniorList());
							}
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]
						{
								null, null, null
						});
			}
			catch (RejectedExecutionException rx)
			{

			}

		}
		else
		{
			ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.nointernet));
		}
	}

	/**
	 * Deletes depth-first, removing children before their directory, because File.delete does not
	 * remove a non-empty directory.
	 */
	public void DeleteRecursive(File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory())
		{
			for (File child : fileOrDirectory.listFiles())
			{
				DeleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	public void composeMsg()
	{
		try
		{
			// Opens an SMS composer addressed to mobno with the invitation text. The request code
			// is 1, like the email route. When no app handles the intent, the thrown exception is
			// caught and a compatibility toast is shown.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("address", mobno);
			sendIntent.setType("vnd.android-dir/mms-sms");
			sendIntent.putExtra("sms_body", ctx.getResources().getString(R.string.Hey_join_me_on_Birdsbeep_Multiplatform_chatting_app_for_all_smart_users) + ". Please visite https://play.google.com/store/apps\n");
			startActivityForResult(sendIntent, 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			ToastUtil.ToastCenter(act, R.string.Device_is_not_Compatible_SMS_Sending);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 reports the invite whatever resultCode is, so a cancelled SMS or mail
		// still reaches the server.
		if (requestCode == 1)
		{
			String jrJId = number + "@" + ConstantsData.domain;
			InviteNonBBJunior(Common.getSetting(act, "user", ""), jrJId, 0);
		}
	}

	/**
	 * Reports an invitation sent outside the app. The message uses the pJid field, not the
	 * ParentJID argument, and always sends Subscribe as 0; the parsed reply stays inside the task.
	 */
	public void InviteNonBBJunior(final String ParentJID, final String JrJid, final int Subscribe)
	{
		if (checkNetwork(act))
		{
			new AsyncTask<String, String, String>()
			{
				private JSONArray jArray;

				@Override
				protected void onPreExecute()
				{
				}

				@Override
				protected String doInBackground(String... arg0)
				{
					try
					{
						String soapMessage = "<InviteNonBBJunior xmlns=\"http://tempuri.org/\">";
						soapMessage += "<ParentJID>" + pJid + "</ParentJID>";
						soapMessage += "<JrJid>" + TextUtils.htmlEncode(JrJid) + "</JrJid>";
						soapMessage += "<Subscribe>" + 0 + "</Subscribe>";
						soapMessage += "</InviteNonBBJunior>";
						try
						{

							// getHttpResponse returns null on failure, so the JSONArray
							// constructor throws and the exception is only logged.
							String serverResponse = getHttpResponse("InviteNonBBJunior", soapMessage);
							jArray = null;
							jArray = new JSONArray(serverResponse);

						}
						catch (Exception e)
						{
							e.printStackTrace();
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{

								}
							});
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(String result)
				{
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]
					{
							null, null, null
					});
		}
		else
		{

			ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.nointernet));
		}
	}

	/**
	 * Posts soapMessage to the service base URL plus fnName, which is also used as the SOAPAction,
	 * with 10-second timeouts. It returns the response body, or null after posting a timeout toast
	 * to the UI thread.
	 */
	protected String getHttpResponse(String fnName, String soapMessage)
	{
		String result = null;
		HttpPost httpPost = new HttpPost(ConstantsData.MyService_svc + fnName);
		httpPost.setHeader("Accept", "text/xml");
		httpPost.setHeader("Content-type", "text/xml");
		httpPost.setHeader("Accept-Charset", "UTF-8");
		httpPost.setHeader("SOAPAction", ConstantsData.MyService_svc + fnName);

		try
		{
			if (soapMessage != null)
			{
				StringEntity entity = new StringEntity(soapMessage, "UTF-8");
				httpPost.setEntity(entity);
			}
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try
			{
				HttpParams httpParams = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 10000);
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity objresult = response.getEntity();
				result = EntityUtils.toString(objresult);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();

				((Activity) ctx).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						ToastUtil.ToastCenter(ctx, R.string.Server_timeout_no_response_from_server);
					}
				});
				// Returns early with null on any request failure; the finally block still logs
				// before the return.
				return result;
			}
			finally
			{
				Log.e("errrrror", "finally");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			((Activity) ctx).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					ToastUtil.ToastCenter(ctx, R.string.Server_timeout_no_response_from_server);
				}
			});
		}
		Log.e("errrrror", "return null");
		return result;
	}

	@Override
	public void onClick(View v)
	{
		// The tag must have at least three comma-separated parts, or the split indexes below
		// throw.
		final String rJId = v.getTag().toString();
		switch (v.getId())
		{
			case R.id.resendBtn:
				AlertDialog.Builder alertbox1 = new AlertDialog.Builder(ctx);
				alertbox1.setTitle(getResources().getString(R.string.warning));
				alertbox1.setMessage(ctx.getResources().getString(R.string.resendRequest));
				alertbox1.setPositiveButton(getResources().getString(R.string.resendreq), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						// For a tag such as "a,12345@host,7", number and mobno both become
						// "12345", and the invite goes to "12345@host".
						number = rJId.split(",")[1].split("@")[0];
						mobno = number;
						invite(rJId.split(",")[1], mobno, number);
					}
				});
				alertbox1.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
					}
				});
				alertbox1.show();
				break;
			case R.id.cancelReqBtn:
				AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);
				alertbox.setTitle("Warning");
				alertbox.setMessage(ctx.getResources().getString(R.string.removeRequest));
				alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						// The third tag part is passed as parentId and the second as juniorId.
						removeJunior(rJId.split(",")[2], rJId.split(",")[1]);
					}
				});
				alertbox.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
					}
				});
				alertbox.show();
				break;
		}
	}

	public void removeJunior(final String parentId, final String juniorId)
	{
		// Needs both general connectivity and a connected shared XMPP connection; otherwise only
		// the no-internet toast appears.
		if (Common.isNetworkAvailable(ctx) && MyService.connection!=null && MyService.connection.isConnected())
		{
			new AsyncTask<String, Void, String>()
			{
				// A task-local dialog that hides the activity field, so onPause does not dismiss
				// it.
				private ProgressDialog pd;

				@Override
				protected void onPreExecute()
				{
					pd = new ProgressDialog(ctx);
					pd.setMessage(getResources().getString(R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected String doInBackground(String... params)
				{
					try
					{
						String soapMessage = "<RemoveJrAccount xmlns=\"http://tempuri.org/\">";
						soapMessage += "<ParentJID>" + parentId + "</ParentJID>";
						soapMessage += "<JrJid>" + juniorId + "</JrJid>";
						soapMessage += "</RemoveJrAccount>";
						Log.i("TAG", soapMessage);
						HttpPost httpPost = new HttpPost(ConstantsData.RemoveJrAccount);
						httpPost.setHeader("Accept", "text/xml");
						httpPost.setHeader("Content-type", "text/xml");
						httpPost.setHeader("Accept-Charset", "UTF-8");
						httpPost.setHeader("SOAPAction", ConstantsData.RemoveJrAccount);
						try
						{
							if (soapMessage != null)
							{
								StringEntity entity = new StringEntity(soapMessage, "UTF-8");
								httpPost.setEntity(entity);

								DefaultHttpClient httpClient = new DefaultHttpClient();
								try
								{
									HttpParams httpParams = httpClient.getParams();
									HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
									HttpConnectionParams.setSoTimeout(httpParams, 10000);
									HttpResponse response = httpClient.execute(httpPost);
									HttpEntity result = response.getEntity();
									String str = EntityUtils.toString(result);
									// The server reply is only logged and never checked.
									Log.e("result", "" + str);
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
									if (pd != null)
									{
										if (pd.isShowing())
										{
											pd.dismiss();
										}
									}
									Log.e("errrrror", "errrrror");
								}
								finally
								{
									Log.e("errrrror", "finally");
								}
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						Log.e("errrrror", "return null");
						return null;
					}
					finally
					{

					}
				}

				@Override
				protected void onPostExecute(String result)
				{

					if (pd != null)
					{
						if (pd.isShowing())
						{
							pd.dismiss();
						}
					}

					// Runs whatever the server returned: removes the junior locally, sets its
					// can't-block flag back to "0", shows a confirmation and closes the screen.
					juniordatasource.removeJuniorList(juniorId, parentId);
					Common.setJPCantBlockSetting(ctx, juniorId, "0");
					ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.juniorhasbeenremoved));
					finish();
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]
					{
							null, null, null
					});
		}
		else
		{
			ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.nointernet));
		}
	}
}
