/*
 * Shows one junior account's details: last known location, pending contact requests and pending
 * group requests, with actions to open the map, add a boundary or remove the junior. When the
 * screen opens and the XMPP connection is authenticated, a vCard lookup fills the location text.
 * After that, two parallel XML POSTs fetch contact requests and groups, and each parses a JSON
 * reply into a static list of string maps. The two tab areas switch one shared ListView between
 * those lists by giving it a new adapter. Removal posts to the server, messages the junior over
 * XMPP and, once a reply arrives, deletes the junior locally and closes the screen.
 */
package com.bravedex.birdsbeep.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.AddBoundaryActivity;
import com.bravedex.birdsbeep.JuniorLocationOnMap;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.adapter.JuniorContactListAdapter;
import com.bravedex.birdsbeep.adapter.JuniorGroupListAdapter;
import com.bravedex.birdsbeep.database.JuniorsDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.GPSTracker;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CutPasteId")
public class JuniorDetail extends FragmentActivity {
	Context ctx;
	Intent intent;
	AQuery aq;
	JSONArray jArray,jArrayGrp;
	JSONObject json;
	/**
	 * Static and shared; it is cleared when the screen opens and refilled when the contact
	 * request reply parses.
	 */
	public static ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	/**
	 * Static: getJuniorPendingGroups clears it before its request starts and refills it from the
	 * reply. The group tab click sorts it in place before showing it.
	 */
	public static ArrayList<HashMap<String, String>> groupList = new ArrayList<HashMap<String, String>>();
	/**
	 * Static, so each onCreate overwrites juniorId with the intent value; the location click and
	 * all three server requests read it. lat and lng come from vCard fields and keep earlier
	 * values if the lookup throws first.
	 */
	public static String juniorId,lat,lng;
	String juniorIdDataSource,parentId,contactPn,contactnm,jName;
	/**
	 * Number of elements in the reply's AllRequest array, whatever their approval status; it is
	 * copied into every contact row as a string.
	 */
	int contactPending = 0;
	boolean fragmetnFlag = false;
	JuniorContactListFragment jclFragment;
	JuniorGroupListFragment jglFragment;
	EditText edtKeyword;
	String imagePath = ConstantsData.UsersImage;
	String address = "";
	JuniorsDataSource juniordatasource = null;

	RelativeLayout rel_contact_listClick,rel_group_listClick;
	ListView listview;
	ImageView img_contact,img_group;
	TextView tv_contactlist,tv_grouplist;
	TextView pending_status, junior_name, tv_location;

	@Override
	@SuppressLint("Recycle")
	@SuppressWarnings("unused")
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juniordetail);
		Common.overrideFonts(this, ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
		ctx = this;

		TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(ctx.getResources().getString(R.string.JuniorDetails));

		aq = new AQuery(ctx);
		intent = getIntent();
		juniordatasource = new JuniorsDataSource(this);
		// juniorId, juniorIdDataSource and parentId must be present, because toString on a missing
		// extra throws NullPointerException. contactPending and juniorname may be absent and then
		// stay null.
		juniorId = intent.getExtras().getString("juniorId").toString();
		juniorIdDataSource = intent.getExtras().getString(
				"juniorIdDataSource").toString();
		parentId = intent.getExtras().getString("parentId").toString();
		contactPn = intent.getExtras().getString("contactPending");
		contactnm = intent.getExtras().getString("juniorname");
		// Clearing here keeps rows from a previously viewed junior out of the contact tab.
		// groupList is cleared later, only when the group fetch starts.
		arrayList.clear();

		junior_name = (TextView) findViewById(R.id.junior_name);
		pending_status = (TextView) findViewById(R.id.pending_status);
		tv_location = (TextView) findViewById(R.id.tv_location);

		jclFragment = new JuniorContactListFragment();
		jglFragment = new JuniorGroupListFragment();

		rel_contact_listClick = (RelativeLayout) findViewById(R.id.rel_contact_listClick);
		rel_group_listClick = (RelativeLayout) findViewById(R.id.rel_group_listClick);

		listview = (ListView) findViewById(R.id.contactList);
		img_contact = (ImageView) findViewById(R.id.img_contact);
		img_group = (ImageView) findViewById(R.id.img_group);

		tv_contactlist = (TextView) findViewById(R.id.tv_contactlist);
		tv_grouplist = (TextView) findViewById(R.id.tv_grouplist);

		// Both tab areas share one listener, which picks the tab by the clicked view's id.
		rel_contact_listClick.setOnClickListener(juniorListOptionClickListner);
		rel_group_listClick.setOnClickListener(juniorListOptionClickListner);
		// Starts as an empty array, so a failed group fetch still reaches the parse step in
		// onPostExecute and leaves groupList empty.
		jArrayGrp = new JSONArray();
		
		tv_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The map screen gets the static juniorId and an empty current_pos string.
				Intent intent = new Intent(JuniorDetail.this, JuniorLocationOnMap.class);
				intent.putExtra("jid", JuniorDetail.juniorId);
				intent.putExtra("current_pos", "");
				startActivity(intent);
			}
		});
		// The vCard lookup and both server fetches start only when the XMPP connection is
		// authenticated. Otherwise only a "connecting" toast is shown, and the group list keeps
		// whatever static data a previous visit left.
		if(MyService.connection != null && MyService.connection.isAuthenticated()){
			
			new AsyncTask<Void, Void, Void>(){
				VCard vCard;
				// The default stays if vCard.load throws. If the load succeeds but the field is
				// absent, getField gives null and onPostExecute shows the notavailable string
				// instead.
				String finalAddress = "Not Available";
				
				protected Void doInBackground(Void... arg0) {
					vCard = new VCard();
					try {
						vCard.load(MyService.connection, JuniorDetail.juniorId);
						vCard.getExtensions();
						finalAddress = (String) vCard.getField("JUNIORADDRESS");
						lat = (String) vCard.getField("JUNIORLATITUDE");
						lng = (String) vCard.getField("JUNIORLONGITUDE");
						
					} catch (final Exception e) {
						e.printStackTrace();
					}
					return null;
				}
		
				protected void onPostExecute(Void result) {
					if(finalAddress != null){
						tv_location.setText(getResources().getString(R.string.lastloca)+": \n"+finalAddress);
					}
					else{
						finalAddress = getResources().getString(R.string.notavailable);
						tv_location.setText(getResources().getString(R.string.lastloca)+": \n"+finalAddress);
					}
					junior_name.setText(contactnm);
					// onPostExecute already runs on the UI thread, so runOnUiThread runs this at
					// once. Both fetches start only after the vCard step ends, then run in
					// parallel on the thread pool, each with its own progress dialog.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							getJuniorDetails();
							getJuniorPendingGroups();
						}
					});
					
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null,null,null);	
		}else{
			
			ToastUtil.ToastCenter(ctx, ctx.getResources().getString(
					R.string.connecting));
		}
		
		
		TextView addBoundary = (TextView) findViewById(R.id.addBoundry);
		addBoundary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the GPS provider is checked. If it is off, the settings alert is shown and
				// the boundary screen is not opened.
				final LocationManager manager = (LocationManager) JuniorDetail.this.getSystemService( Context.LOCATION_SERVICE );
				if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
				{
					GPSTracker gps = new GPSTracker(JuniorDetail.this);
					gps.showSettingsAlert();
				}
				else{
					Intent i = new Intent(ctx, AddBoundaryActivity.class);
					i.putExtra("juniorId", juniorId);
					i.putExtra("parentId", parentId);
					startActivity(i);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Restores the contact tab's highlight (orange text for the selected tab, black for the
		// other) each time the screen returns. The ListView's adapter is not changed here.
		super.onResume();

		rel_contact_listClick.setBackgroundResource(R.drawable.black_border);
		rel_group_listClick.setBackgroundResource(R.drawable.border);
		img_contact.setImageResource(R.drawable.contactlisticon);
		img_group.setImageResource(R.drawable.grouplist);
		tv_contactlist.setTextColor(Color.parseColor("#ECA826"));
		tv_grouplist.setTextColor(Color.parseColor("#000000"));
	}

	@SuppressLint("ResourceAsColor")
	public View.OnClickListener juniorListOptionClickListner = new View.OnClickListener() {

		@SuppressLint("ResourceAsColor")
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.rel_contact_listClick: {
				
				rel_contact_listClick.setBackgroundResource(R.drawable.black_border);
				rel_group_listClick.setBackgroundResource(R.drawable.border);
				img_contact.setImageResource(R.drawable.contactlisticon);
				img_group.setImageResource(R.drawable.grouplist);
				
				tv_contactlist.setTextColor(Color.parseColor("#ECA826"));
				tv_grouplist.setTextColor(Color.parseColor("#000000"));
				
				// A new adapter is built over the static arrayList on each click, so rows parsed
				// since the last click are shown.
				listview.invalidate();
				JuniorContactListAdapter jcAdapter = new JuniorContactListAdapter(ctx, arrayList);
				listview.setAdapter(jcAdapter);
				
			}
				break;
			case R.id.rel_group_listClick: {
				rel_contact_listClick.setBackgroundResource(R.drawable.border);
				rel_group_listClick.setBackgroundResource(R.drawable.black_border);
				img_contact.setImageResource(R.drawable.contactlisticon_unselected);
				img_group.setImageResource(R.drawable.grouplistselected);
				
				tv_contactlist.setTextColor(Color.parseColor("#000000"));
				tv_grouplist.setTextColor(Color.parseColor("#ECA826"));
				
				listview.invalidate();
				// Sorts groupList in place, ignoring case, by the part of roomname before the
				// first comma. For example, "alpha,x" against "Beta" compares "alpha" with "Beta",
				// so alpha comes first.
				if(groupList.size()>0){
					Collections.sort(groupList, new Comparator<HashMap<String,String>>() {
				        @Override
				        public int compare(HashMap<String,String> lhs, HashMap<String,String> rhs){
				        	String firstName = lhs.get("roomname").toString().split(",")[0];
				        	String nameCom = rhs.get("roomname").toString().split(",")[0];
				        
				        	return firstName.compareToIgnoreCase(nameCom);
				        }
					});
				}
				JuniorGroupListAdapter jglAdapter = new JuniorGroupListAdapter(ctx, groupList);
				listview.setAdapter(jglAdapter);
				
			}
				break;
				
			}
		}

	};
	/**
	 * Posts the junior's JID to the pending-request endpoint and turns the JSON reply into contact
	 * rows. It then sorts them, binds them to the ListView and updates the junior's photo and
	 * pending label.
	 */
	private void getJuniorDetails() {
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// With no active connected network, only a toast is shown and no dialog or request is
		// started.
		if (networkInfo != null && networkInfo.isConnected()) {

			new AsyncTask<String, Void, String>() {
				private ProgressDialog pd;

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(JuniorDetail.this);
					pd.setMessage(JuniorDetail.this.getResources().getString(
							R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected String doInBackground(String... params) {
					// The body is built by string concatenation. htmlEncode escapes &, <, > and
					// quotes so the JID cannot break the XML, for example "a&b@host" becomes
					// "a&amp;b@host".
					String soapMessage = "<GetAllPandingRequest"
							+ " xmlns=\"http://tempuri.org/\">";
					soapMessage += "<JID>" + TextUtils.htmlEncode(juniorId) + "</JID>";
					soapMessage += "</GetAllPandingRequest>";

					Log.i("TAG", soapMessage);
					// The same constant serves as the POST URL and the SOAPAction header. The
					// headers name XML, but the reply is parsed as JSON.
					HttpPost httpPost = new HttpPost(
							ConstantsData.GetAllPandingRequest);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction",
							ConstantsData.GetAllPandingRequest);
					try {
						if (soapMessage != null) {
							StringEntity se = new StringEntity(soapMessage,
									HTTP.UTF_8);
							httpPost.setEntity(se);
						}

						HttpClient httpClient = new DefaultHttpClient();
						try {
							String result = null;
							HttpResponse response = null;
							HttpEntity entity = null;
							HttpParams httpParameters = httpClient
									.getParams();
							// 10000 ms connect and read timeouts are set on the client's params
							// before execute, so a stalled server ends in the catch block after
							// about ten seconds.
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, 10000);
							HttpConnectionParams.setSoTimeout(
									httpParameters, 10000);
							response = httpClient.execute(httpPost);
							entity = response.getEntity();
							result = EntityUtils.toString(entity);
							// json and jArray are activity fields written on the worker thread and
							// read in onPostExecute. If AllRequest is missing, getJSONArray throws
							// and jArray keeps its earlier value, which is null on the first call
							// in this instance.
							json = new JSONObject(result);
							Log.e("Jsonobject", json + "");
							if (json != null) {
								jArray = json.getJSONArray("AllRequest");
								contactPending=jArray.length();
							}
						} catch (Exception e) {
							e.printStackTrace();

							// The dialog is dismissed on the UI thread here. onPostExecute still
							// runs afterwards, and its isShowing check stops a second dismiss.
							runOnUiThread(new Runnable() {
								public void run() {
									if (pd != null) {
										if (pd.isShowing()) {
											pd.dismiss();
										}
									}
								}
							});
							Log.e("errrrror", "errrrror");
						} finally {
							Log.e("errrrror", "finally");
						}
					} catch (IOException e) {
						e.printStackTrace();
						((Activity) ctx).runOnUiThread(new Runnable() {
							public void run() {
								if (pd != null) {
									if (pd.isShowing()) {
										pd.dismiss();
									}
								}
								ToastUtil.ToastCenter(ctx, ctx
										.getResources().getString(
												R.string.connecting));
							}
						});
					}
					Log.e("errrrror", "return null");
					return null;
				}

				protected void onPostExecute(String result) {

					if (pd != null) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}

					// A null jArray means no reply was parsed, so the list, the photo and the
					// pending label are left unchanged.
					if (jArray != null) {
						arrayList.clear();
						try {
							// Each request becomes one row with contactId, requestId, status
							// (IsApprove), contactPending, juniorId and name. A JSONException
							// partway through keeps the rows added before it.
							for (int i = 0; i < jArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								hashMap.clear();
								JSONObject jobj = jArray.getJSONObject(i);
	
								hashMap.put("contactId",
										jobj.getString("ContactID"));
								hashMap.put("requestId", jobj.getString("id"));
								hashMap.put("status",
										jobj.getString("IsApprove"));
								hashMap.put("contactPending",contactPending+"");
								hashMap.put("juniorId",juniorId+"");
								// Looks up a contact name for the part of ContactID before "@".
								// For "5551234@host" it looks up "5551234" and shows that number
								// itself if no name is found.
								String uName = Common.getContactName(JuniorDetail.this, jobj.getString("ContactID").split("@")[0]);
								if (uName != null) {
									hashMap.put("name", uName + "");
								} else {
									hashMap.put("name", jobj.getString("ContactID").split("@")[0]);
								}
								arrayList.add(hashMap);
							}
							// If the reply has no JuniorDetail object, this throws and skips the
							// photo step. Rows already added are still sorted and shown below.
							JSONObject juniorDetail = json
									.getJSONObject("JuniorDetail");
							// The photo path is built from the junior's JID before "@" under the
							// external storage root. The layout's image stays as it is when the
							// file does not exist.
							File file = new File(Environment.getExternalStorageDirectory()
									+ "/birdsbeep/profile/" + juniorId.split("@")[0] + ".png");
	
							ImageView img = (ImageView) JuniorDetail.this
									.findViewById(R.id.j_img);
							if (file.exists()) {
								img.setImageURI(Uri.fromFile(file));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if(arrayList.size()>0){
							// Sorts by the part of name before the first comma, ignoring case, the
							// same way the group tab sorts by roomname.
							Collections.sort(arrayList, new Comparator<HashMap<String,String>>() {
						        @Override
						        public int compare(HashMap<String,String> lhs, HashMap<String,String> rhs){
						        	String firstName = lhs.get("name").toString().split(",")[0];
						        	String nameCom = rhs.get("name").toString().split(",")[0];
						        
						        	return firstName.compareToIgnoreCase(nameCom);
						        }
							});
						}
						JuniorContactListAdapter jcAdapter = new JuniorContactListAdapter(ctx, arrayList);
						listview.setAdapter(jcAdapter);
						// The pending count shown comes from the stored setting "totalPending"
						// plus juniorId, defaulting to "0", not from contactPending.
						pending_status.setText(Common.getSetting(JuniorDetail.this, "totalPending"+juniorId, "0")+" "+ JuniorDetail.this.getResources().getString(R.string.Approval_Pending));

					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null,null,null);
		} else {
			ToastUtil.ToastCenter(ctx,
					ctx.getResources().getString(R.string.nointernet));
		}
	}
	
	/**
	 * Takes a View so it can serve as a click handler. Only the positive button calls
	 * removeJunior; the negative button just closes the dialog.
	 */
	public void removeJuniorAccount(View v){
		new AlertDialog.Builder(this)
	    .setMessage("Are you sure you want to remove this junior?")
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	        	removeJunior();
	        	
	        }
	    })
	    .setNegativeButton(android.R.string.no, null).show();
	}
	
	
	public void removeJunior() {
		// Needs a network and an XMPP connection that is connected. Unlike the check in onCreate,
		// it does not require the connection to be authenticated.
		if (Common.isNetworkAvailable(ctx) && MyService.connection!=null && MyService.connection.isConnected()) {

			new AsyncTask<String, Void, String>() {
				private ProgressDialog pd;

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(ctx);
					pd.setMessage(JuniorDetail.this.getResources().getString(
							R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected String doInBackground(String... params) {
					// Stays null unless a reply body is read, and onPostExecute treats null as
					// failure.
					String done = null;
					String soapMessage = "<RemoveJrAccount"
							+ " xmlns=\"http://tempuri.org/\">";
					soapMessage += "<ParentJID>" + TextUtils.htmlEncode(parentId) + "</ParentJID>";
					soapMessage += "<JrJid>" + TextUtils.htmlEncode(juniorId) + "</JrJid>";
					soapMessage += "</RemoveJrAccount>";

					Log.i("TAG", soapMessage);
					HttpPost httpPost = new HttpPost(ConstantsData.RemoveJrAccount);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction",ConstantsData.RemoveJrAccount);
					try {
						if (soapMessage != null) {
							StringEntity se = new StringEntity(soapMessage,HTTP.UTF_8);
							httpPost.setEntity(se);
						}

						HttpClient httpClient = new DefaultHttpClient();
						try {
							String result = null;
							HttpResponse response = null;
							HttpEntity entity = null;
							HttpParams httpParameters = httpClient.getParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
							HttpConnectionParams.setSoTimeout(httpParameters, 10000);
							response = httpClient.execute(httpPost);
							entity = response.getEntity();
							result = EntityUtils.toString(entity);
							Log.e("result", result+"");
							// Any reply body counts here, whatever its content. done is set before
							// the XMPP message is sent, so if sending throws, done is still set
							// and the local removal still happens.
							done = result + "";
							// Sends a chat message to the junior's JID carrying the property
							// removejunior with the value "juniorId" and the body "Remove Junior".
							Message msg = new Message(juniorId,Message.Type.chat);
							JivePropertiesManager.addProperty(msg,"removejunior", "juniorId");
							msg.setBody("Remove Junior");
							MyService.connection.sendPacket(msg);
						} catch (Exception e) {
							e.printStackTrace();
							if (pd != null) {
								if (pd.isShowing()) {
									pd.dismiss();
								}
							}
							Log.e("errrrror", "errrrror");
						} finally {
							Log.e("errrrror", "finally");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					Log.e("errrrror", "return null");
					return done;
				}

				// Runs only after the server call returned: the junior is removed from the local
				// database, the block setting is reset to "0", and the screen closes.
				protected void onPostExecute(String result) {

					if (pd != null) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}
					// With no reply, the connecting toast is shown and the screen stays open with
					// local data untouched.
					if (result == null) {
						ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.connecting));
						return;
					}
					juniordatasource.removeJuniorList(juniorId,parentId);
					Common.setJPCantBlockSetting(ctx, juniorId, "0");
					ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.juniorhasbeenremoved));
					JuniorDetail.this.finish();
					
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null,null,null);
		} else {
			ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.nointernet));
		}
	
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it only closes this screen.
	 */
	public void goBack(View v){
		finish();
	}

	/**
	 * Posts the parent and junior JIDs to the pending-group endpoint and fills groupList from the
	 * JSON array in the reply. The list is neither sorted nor shown here; the group tab does that
	 * when tapped.
	 */
	private void getJuniorPendingGroups() {
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			// Cleared before the request starts, so the group tab shows nothing until the reply is
			// parsed.
			groupList.clear();
			new AsyncTask<String, Void, String>() {
				private ProgressDialog pd;
				private JSONObject json;
				private JSONArray jArray;
				private int contactPending;

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(ctx);
					pd.setMessage(getResources().getString(R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected String doInBackground(String... params) {
					String soapMessage = "<GetPendingGroupList" + " xmlns=\"http://tempuri.org/\">";
					soapMessage += "<ParentJID>"+ TextUtils.htmlEncode(parentId) + "</ParentJID>";
					soapMessage += "<JuniorJID>"+ TextUtils.htmlEncode(juniorId) + "</JuniorJID>";
					soapMessage += "</GetPendingGroupList>";
					
					Log.i("TAG", soapMessage);
					HttpPost httpPost = new HttpPost(ConstantsData.GetPendingGroupList);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction",ConstantsData.GetPendingGroupList);
					try {
						if (soapMessage != null) {
							StringEntity se = new StringEntity(soapMessage,HTTP.UTF_8);
							httpPost.setEntity(se);
						}
							
			            HttpClient httpClient = new DefaultHttpClient();
			            try {
			            	String result = null;
				            HttpResponse response = null;
				            HttpEntity entity = null;
				            HttpParams httpParameters = httpClient.getParams();
				            HttpConnectionParams.setConnectionTimeout( httpParameters, 10000 );
				            HttpConnectionParams.setSoTimeout( httpParameters, 10000 );
			            	response = httpClient.execute(httpPost);
			                entity = response.getEntity();
			                result = EntityUtils.toString(entity);
	                        // The reply must be a top-level JSON array. It is stored in the
	                        // activity field jArrayGrp, which keeps its earlier value if this
	                        // throws.
	                        jArrayGrp = new JSONArray(result);
						} catch (Exception e) {
							e.printStackTrace();
							if (pd != null) {
								if (pd.isShowing()) {
									pd.dismiss();
								}
							}
							Log.e("errrrror", "errrrror");
						} finally {
							Log.e("errrrror", "finally");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					Log.e("errrrror", "return null");
					return null;
				}

				protected void onPostExecute(String result) {
					
					if (pd != null) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}
					
					// jArrayGrp is set in onCreate and only replaced by a parsed array, so it is
					// non-null here, and a failed fetch leaves groupList empty.
					if (jArrayGrp != null) {
						groupList.clear();
						try {
							for (int i = 0; i < jArrayGrp.length(); i++) {
								HashMap<String,String> hashMap = new HashMap<String,String>();
								hashMap.clear();
								JSONObject jOBJ = jArrayGrp.getJSONObject(i);
								// Elements with no Group or a JSON-null Group are skipped.
								// IsApprove is read from the outer element, not from Group, and a
								// missing key throws JSONException, ending the loop with earlier
								// rows kept.
								if(!jOBJ.isNull("Group")){
									JSONObject jobj = jOBJ.getJSONObject("Group");
									if(jobj != null){
										hashMap.put("roomid", jobj.getString("roomid").toString());
										hashMap.put("roomname", jobj.getString("roomname").toString());
										hashMap.put("adminid", jobj.getString("adminid").toString());
										hashMap.put("GroupID", jobj.getString("GroupID").toString());
										hashMap.put("Title", jobj.getString("Title").toString());
										hashMap.put("isApproved", jOBJ.getString("IsApprove"));
										
										groupList.add(hashMap);
									}
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null,null,null);
		} else {
			ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.nointernet));
		}
	}
}
