/*
 * Runs the first sign-up screen. On create it resets notification and status preferences to their
 * defaults and wipes the app's external image folder. It loads a country list from a bundled JSON
 * asset into a spinner, preselects the network's country, and starts a permission chain that asks
 * for contacts, then storage, then audio. Tapping the button normalizes the typed number, checks
 * it with libphonenumber and looks up the user's JID on a web service in the background, saving
 * names, plan type and, for plan "2", vCard location fields. The lookup then starts device
 * registration (DradeNexTask, then SaveTag) and goes to sendSMS, or to openDialog when the account
 * status is not "1". The click handler and the background tasks share mobNumber, phoneNotoCheck,
 * CurrentStatus and pd.
 */
package com.bravedex.birdsbeep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.dradenex.webservice.CustomException;
import com.dradenex.webservice.Webservices;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.GPSTracker;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.SyncLocalService;
import com.bravedex.birdsbeep.util.TaskService;
import com.bravedex.birdsbeep.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUp0Activity extends Common
{
	/**
	 * countryCode is read-only because onCreate removes its key listener, so only the spinner and
	 * the saved setting fill it; mobileNumber holds the number as typed.
	 */
	EditText mobileNumber,countryCode;
	/**
	 * Shown during the JID lookup; getHttpResponse also dismisses it on its error paths, so it
	 * must be set before that method runs.
	 */
	ProgressDialog pd;
	Button create_btn;
	/**
	 * Account status from the lookup. It starts as "1", so a missing value or a failed lookup
	 * leads straight to sendSMS rather than to the confirmation dialog.
	 */
	String CurrentStatus = "1";
	String android_id;
	String deviceType;

	TelephonyManager tm;
	/**
	 * cName, codes and countryCodeLtr are filled together from countries.json, so index i in each
	 * describes the same country and a spinner position indexes all three.
	 */
	ArrayList<String> cName = new ArrayList<String>();
	ArrayList<String> codes = new ArrayList<String>();
	ArrayList<String> countryCodeLtr = new ArrayList<String>();
	Context ctx;
	AQuery aq;public static String SENDER_ID = "YOUR_SENDER_ID";
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	String regid;
	/**
	 * Typed number after one or two leading zeros are stripped; sendSMS, openDialog and the
	 * status-reset request read it.
	 */
	String mobNumber = "";
	/**
	 * Calling code followed by the stripped number; this is the text PhoneNoCheck parses.
	 */
	String phoneNotoCheck;
	AtomicInteger msgId = new AtomicInteger();
	/**
	 * Application context, used for settings written in onCreate and for reading "regid" in
	 * DradeNexTask.
	 */
	Context context;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_step0);
	
		// The contacts sync service starts only when both read and write contacts are granted.
		// Otherwise the request begins the chain handled in onRequestPermissionsResult: code 2 for
		// contacts, then 3 for storage, then 111 for audio.
		if(isReadContactAllowed()){
			Intent mServiceIntent = new Intent(SignUp0Activity.this,SyncLocalService.class);
			startService(mServiceIntent);
			
		}else{
			requestContactPermission();
		}

		 aq = new AQuery(this);

        ctx = this;
		// ANDROID_ID is the device id later sent to the registration, configuration and tag calls.
		android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        long timeout = System.currentTimeMillis();
        // Saves the current time in milliseconds as a decimal string.
        Common.setSetting(ctx,"muteTimeOut",timeout+"");

        // Each time this screen is created, these flags are overwritten with their enabled values
        // ("1" or "ok" as written), replacing any earlier user choice.
        setSetting(ctx, "cb_notification", "1");
        setSetting(ctx,"iv_grpnotification","1");
        setSetting(ctx,"iv_albmnotification","1");
        setSetting(ctx,"iv_othernotification","1");

        setSetting(ctx,"cb_newmsg","1");
        setSetting(ctx,"cb_showpreview","1");
        setSetting(ctx,"status_flag","1");

        setSetting(ctx, "status_last_seen", "1");

        setSetting(ctx,"beepsound","1");
        setSetting(ctx,"group_beepsound","1");

        setSetting(ctx,"message_vibrate","ok");
        setSetting(ctx,"group_message_vibrate","ok");

        setSetting(ctx,"message_alert","ok");
        setSetting(ctx,"group_message_alert","ok");
        context = getApplicationContext();
        countryCode=(EditText)findViewById(R.id.countryCode);
        create_btn=(Button)findViewById(R.id.create_btn);
        countryCode.setKeyListener(null);
        mobileNumber=(EditText)findViewById(R.id.mobileNumber);
        // Restores the code and number saved by the button handler or sendSMS, so coming back to
        // this screen shows the last input.
        countryCode.setText(Common.getSetting(SignUp0Activity.this, "countryCode", ""));
        mobileNumber.setText(Common.getSetting(SignUp0Activity.this, "mobileNumber", ""));
   	    setSetting(context, "chkPos","4");
   	    setSetting(context, "finalPos", "4");
   	    File sd = Environment.getExternalStorageDirectory();
   		File imgDir = new File(sd.getAbsoluteFile() + "/birdsbeep");
   	   // Any exception while deleting the "birdsbeep" folder is ignored, so a missing permission
   	   // or unreadable folder does not stop onCreate.
   	   if(imgDir != null && imgDir.isDirectory())
   				{
   			        try
   			        {
   			      	deleteDirectory(imgDir);
   			        }
   			        catch(Exception e){}
   				}
   	
   		String bufferString = "";

        try {
            InputStream is = getAssets().open("countries.json");

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            /* Read the entire asset into a local byte buffer. */
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Decodes with the platform default charset. If opening the asset failed, bufferString
            // stays empty, the JSONArray constructor below throws, and the lists and spinner stay
            // empty.
            bufferString = new String(buffer);

        } catch (IOException e1) {
            e1.printStackTrace();
        }  
        
        /* Loading data from JSON String
		 * into the country lists
		 * */
        try {
            JSONArray jarray = new JSONArray(bufferString);

            cName.clear();codes.clear();

            // Entries are added in file order, which keeps the three lists index-aligned.
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jobj = jarray.getJSONObject(i);
                cName.add(jobj.getString("name"));
                codes.add(jobj.getString("callingCode"));
                countryCodeLtr.add(jobj.getString("cca2"));
            }


        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getNetworkCountryIso gives a two-letter region code. A Locale built from it turns that
		// into the display name of the country in the device language.
		String countryCode1 = tm.getNetworkCountryIso();
		Locale loc = new Locale("", countryCode1);
	
        
        final Spinner spinner = (Spinner) findViewById(R.id.spinner1);

		// Creating adapter for spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, cName);
        // Drop down layout style
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        int spinnerPosition = 0;
		// Matches that localized name against cName and returns -1 when it is absent, for example
		// when there is no network country (an empty ISO code gives an empty name) or when the
		// device language spells the country differently from countries.json.
		spinnerPosition = adapter.getPosition(loc.getDisplayCountry());
		
        
        // attaching data adapter to spinner
        spinner.setAdapter(adapter);
        spinner.setSelection(spinnerPosition);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Copies the selected calling code into the read-only field and saves the name and
                // two-letter code; PhoneNoCheck later uses "countryCodeLtr" as the parsing region.
                countryCode.setText(codes.get(arg2));
                Common.setSetting(ctx, "Country", cName.get(arg2).toString());
				Common.setSetting(ctx, "countryCodeLtr", countryCodeLtr.get(arg2) .toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        Log.i("MANUFACTURER", android.os.Build.BRAND);


		deviceType = Build.MODEL;
		Log.i("MODEL", deviceType);
		create_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mobNumber = mobileNumber.getText().toString().trim();

				// The code is saved before any check, so it survives an invalid number or a lack
				// of network.
				Common.setSetting(SignUp0Activity.this, "countryCode", countryCode.getText().toString());
				// Strip a leading "00" or "0" from the number
				if (!mobNumber.equals("") && mobNumber.length() > 0) {
					// Example: "0012345" loses both zeros and becomes "12345", while "012345"
					// loses one and becomes "12345". Only one pass is made, so "00012" becomes
					// "012".
					if (mobNumber.length() > 1 && mobNumber.charAt(0) == '0' && mobNumber.charAt(1) == '0') {
						mobNumber = mobNumber.substring(2);
					} else if (mobNumber.charAt(0) == '0') {
						mobNumber = mobNumber.substring(1);
					}
				}

				 // Example: code "44" and number "12345" give "4412345".
				 phoneNotoCheck = countryCode.getText().toString()+mobNumber;
                Common.setSetting(ctx, "callIDForSinch", phoneNotoCheck);

				// The service starts on every tap, before the network and number checks.
				Intent myIntent = new Intent(SignUp0Activity.this, TaskService.class);
				startService(myIntent);

				// JID of the account: code, stripped number, "@" and the configured domain. It is
				// used for the lookup and for getParentInvitation.
				final String number = countryCode.getText().toString()+mobNumber+"@"+ConstantsData.domain;
				if (Common.checkNetwork(ctx)) {
				// An invalid number only shows the notvalidmob toast; no request is made.
				if (PhoneNoCheck())
				{
					new AsyncTask<String, Void, String>() {
						@Override
						protected void onPreExecute() {
							// Non-cancelable, so the user waits until onPostExecute dismisses it.
							pd = new ProgressDialog(ctx);
							pd.setMessage(getResources().getString(R.string.Please_wait));
							pd.setCancelable(false);
							pd.setIndeterminate(true);
							pd.show();
						}

						@Override
						protected String doInBackground(String... params) {

							String soapMessage = "<GetUserDetailByJid xmlns=\"http://tempuri.org/\">";

							soapMessage += "<JID>" + number + "</JID>";

							soapMessage += "</GetUserDetailByJid>";
							try {
								// getHttpResponse returns the raw body or null. A null, empty or
								// "[]" reply counts as no existing account and falls to the last
								// else, which stores planType "0".
								String resAccStatus = getHttpResponse("GetUserDetailByJid", soapMessage);
								if (resAccStatus != null && !resAccStatus.equals("") && !resAccStatus.equals("[]")) {
									JSONObject jobj = new JSONObject(resAccStatus);
									// The constant "\/Date(n)\/" string goes through
									// NetDateTimeAdapter, which keeps only its digits as epoch
									// milliseconds. The result is what gets stored as "dob"; the
									// response itself does not supply the date.
									String json = "\"\\/Date(736032869080)\\/\"";
									Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new NetDateTimeAdapter()).create();
									System.out.println("Date="+gson.fromJson(json, Date.class));


									// Date.toString output is parsed back with this pattern.
									// Locale.US makes its English day and month names parse on
									// devices with other default locales, and the second formatter
									// turns the result into MM/dd/yyyy.
									SimpleDateFormat parser = new SimpleDateFormat( "EEE MMM d HH:mm:ss zzz yyyy", Locale.US );
									Date date = parser.parse(gson.fromJson(json, Date.class)+"");

									SimpleDateFormat formatter = new SimpleDateFormat( "MM/dd/yyyy" );
									String formattedDate = formatter.format(date);


									// Names and dob go to the "com.bravedex.birdsbeep" preference
									// file; getHttpResponse writes the same names to the separate
									// "com.status.birdsbeep" file.
									SharedPreferences.Editor   editor = ctx.getApplicationContext().getSharedPreferences("com.bravedex.birdsbeep", ctx.MODE_PRIVATE).edit();
									editor.putString("firstName", jobj.getString("FirstName"));
									editor.putString("lastName", jobj.getString("LastName"));
									editor.putString("dob",formattedDate+"");
									editor.commit();

									// A missing or JSON-null field keeps the current value, which
									// starts as "1".
									if (!jobj.isNull("CurrentStatus"))
									{
										CurrentStatus = jobj.getString("CurrentStatus");
										Log.e("CurrentStatus  ",CurrentStatus);
									}

									// subscription plan
									String planType = jobj.getString("SubscriptionPlan").toString();

									// Only the "1" comparison trims the value. "0" and any other
									// value, such as "3", store "0", and the other value also logs
									// an incomplete registration. A missing SubscriptionPlan
									// throws into the outer catch, and no plan type is saved.
									if (planType.trim().equalsIgnoreCase("1")) {
										Common.setSetting(ctx,"planType","1");
									}
									else if (planType.equalsIgnoreCase("2")) {
										GPSTracker gps = new GPSTracker(ctx);
                                        setSetting(ctx,"planType","2");
										// When location is unavailable, the settings alert is
										// shown; the vCard below is still built from whatever
										// coordinates the tracker reports.
										if (!gps.canGetLocation()) {
											gps.showSettingsAlert();
										}

										// Runs only with an authenticated shared XMPP connection.
										// It loads the current vCard and reads each field and sets
										// it back, so the save keeps it. It then adds the junior
										// address, latitude, longitude and broadcast flag "1".
										if (MyService.connection != null && MyService.connection.isAuthenticated()) {
											VCard me;
											try {
												me = new VCard();
												me.getExtensions();
												try {
													// Load failures are only printed; the fields read
													// next then come from an unloaded card.
													me.load(MyService.connection);
												} catch (SmackException.NoResponseException e) {
													e.printStackTrace();
												} catch (SmackException.NotConnectedException e) {
													e.printStackTrace();
												}
												String firstName=me.getFirstName();
												String lastName =me.getLastName();
												String bDay=me.getField("BDAY");

												String lLocation=me.getField("LOCATION");
												String status=me.getField("STATUS");

												String vFreez=me.getField("FREEZ");
												String vFreezTime=me.getField("FREEZTIME");
												String vLastSeen=me.getField("LASTSEENSTATUS");

												me.setFirstName(firstName);
												me.setLastName(lastName);

												me.setField("BDAY", bDay);
												me.setField("LOCATION",lLocation);
												me.setField("STATUS",status);


												me.setField("FREEZ", vFreez);
												me.setField("FREEZTIME", vFreezTime);
												me.setField("LASTSEENSTATUS", vLastSeen);

												me.setField("JUNIORADDRESS",gps.getCompleteAddress(ctx, gps.getLatitude(), gps.getLongitude()));
												me.setField("JUNIORLATITUDE", ""+gps.getLatitude());
												me.setField("JUNIORLONGITUDE",""+gps.getLongitude());
												me.setField("ISBROADCASTUSERLOCATION","1");
												// The "user" setting may carry a resource part;
												// splitting on "/" keeps the bare JID, so "a@b/res"
												// becomes "a@b".
												me.setJabberId(Common.getSetting(ctx,"user","").split("/")[0]);


												// Connection state is checked again here because the
												// load above is a network round trip.
												if(MyService.connection!=null && MyService.connection.isConnected() && MyService.connection.isAuthenticated()) {
													try {
														me.save(MyService.connection);

													} catch (SmackException.NoResponseException e) {
														e.printStackTrace();
													} catch (SmackException.NotConnectedException e) {
														e.printStackTrace();
													}
												}

											} catch (XMPPException e) {
												e.printStackTrace();
											}
										}

										// Runs synchronously on this background thread for plan
										// "2", whether or not the vCard step ran.
										getParentInvitation(number);
									}
									else if (planType.equalsIgnoreCase("0")) {
                                        setSetting(ctx,"planType","0");
									}
									else {
                                        setSetting(ctx,"planType","0");
										Log.e("plan type","not complete reg");
									}
								}else {
                                    setSetting(ctx,"planType","0");

								}


							}catch (Exception e)
							{
								// Any failure dismisses the dialog here; onPostExecute's isShowing
								// check then skips a second dismiss.
								e.printStackTrace();
								pd.dismiss();
							}

							return null;
						}

						@Override
						protected void onPostExecute(String result) {
							try {
								// Dismiss errors are swallowed, and pd is cleared in all cases so
								// a later tap creates a fresh dialog.
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
							} catch (IllegalArgumentException e) {}
							catch (Exception e) {}
							finally {
								pd = null;
							}
							// the device at the notify service: Subscribe, its configuration, then SaveTag
							new DradeNexTask().execute();

							// Status "1", including the default after a failed lookup, goes
							// straight to verification. Any other status first asks through
							// openDialog, which resets the status and then calls sendSMS.
							if(CurrentStatus.equals("1")) {
								sendSMS();

							}else {
								openDialog();
							}
						}
					}.execute(null,null,null);
				}else {
					ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.notvalidmob));
				}

				}else{
					ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.nointernet));
				}
			}
		});
     
    }
	
	

	public void sendSMS() {

		// nextInt(900000) gives 0 to 899999; adding 100000 yields a six-digit code from 100000 to
		// 999999.
		SecureRandom r_num = new SecureRandom();
		int vcode = r_num.nextInt(900000) + 100000;

		// When either field is empty, only a toast is shown; nothing is saved, sent or started.
		if(countryCode.getText().toString().equals(""))
		{
			ToastUtil.ToastCenter(this,R.string.Please_enter_country_code);
		}else if (mobNumber.equals("")) {
			ToastUtil.ToastCenter(this,R.string.Please_enter_country_code);
		} else {

			// The same code goes into settings and into the intent extra, so SignUp1Activity can
			// compare the user's entry against it.
			Common.setSetting(SignUp0Activity.this, "vcode",""+ vcode);
			Common.setSetting(SignUp0Activity.this, "countryCode", countryCode.getText().toString());
			Common.setSetting(SignUp0Activity.this, "mobileNumber", mobNumber);
			Common.setSetting(SignUp0Activity.this, "ccmobileNumber", countryCode.getText().toString()+mobNumber);
			final String mobileNo = countryCode.getText().toString()+mobNumber;


			ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected())
			{

				// The next screen starts and this one finishes before the SMS request is sent. The
				// task below keeps running with mobileNo and vcode captured.
				Intent i=new Intent(SignUp0Activity.this,SignUp1Activity.class);
				i.putExtra("mobileno",countryCode.getText().toString()+mobNumber);
				i.putExtra("randomCode", "" + vcode);
				startActivity(i);
				finish();

				new AsyncTask<String, Void, String>() {
					ProgressDialog pds;
					@Override
					protected void onPreExecute() {
					}
					@Override
					protected String doInBackground(String... params) {
						// The request body carries the full number, the code and a fixed language
						// value of 1.
						String soapMessage = "<SendMessage xmlns=\"http://tempuri.org/\">";
						soapMessage += "<MobileNo>" + mobileNo + "</MobileNo>";
						soapMessage += "<Code>"+vcode+"</Code>";
						soapMessage += "<Language>1</Language>";
						soapMessage += "</SendMessage>";

						String result=null;
						// The URL and the SOAPAction header both use
						// ConstantsData.sendSmsVerification.
						HttpPost httpPost = new HttpPost(ConstantsData.sendSmsVerification);

						httpPost.setHeader("Accept", "text/xml");

						// Setting Content-Type header value
						httpPost.setHeader("Content-type", "text/xml");
						httpPost.setHeader("Accept-Charset", "UTF-8");

						// Setting SOAPAction header value
						httpPost.setHeader("SOAPAction", ConstantsData.sendSmsVerification);

						try {
							if (soapMessage != null) {
								StringEntity stringEntity = new StringEntity(soapMessage,  HTTP.UTF_8);
								httpPost.setEntity(stringEntity);
							}

								DefaultHttpClient httpClient = new DefaultHttpClient();

								try {

									HttpParams params_r = httpClient.getParams();
									// 10-second connect and read timeouts. On failure, result
									// stays null and is only logged.
									HttpConnectionParams.setConnectionTimeout(params_r, 10000);
									HttpConnectionParams.setSoTimeout(params_r, 10000);
									result = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
									Log.e("Response",result);
								} catch (Exception e) {
									e.printStackTrace();
									if (pds != null && pds.isShowing()) {
										pds.dismiss();
									}
									Log.e("errrrror", "errrrror");

								} finally {
									Log.e("errrrror", "finally");
								}
						} catch (IOException e1) {
							// The outer catch covers the UnsupportedEncodingException that
							// StringEntity may throw; failures of execute are handled by the inner
							// catch.
							e1.printStackTrace();
							((Activity)(ctx)).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									pds.dismiss();
									ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.connecting));
								}
							});
						}
						Log.e("errrrror", "return null");

						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						// The reply is only printed; nothing on screen depends on it.
						System.out.println("Result SMS"+result);
					}
				}.execute(null,null,null);
			}
			else
			{
				ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.nointernet));
			}
		}
	}



	/**
	 * POSTs soapMessage to MyService_svc plus fnName, with SOAPAction set to the same URL, and
	 * returns the body or null. The body is also parsed as an object to store FirstName and
	 * LastName. When that parse fails, as it does for "[]", the catch dismisses pd and still
	 * returns the raw body, because result is already assigned.
	 */
	protected String getHttpResponse(final String fnName, String soapMessage) {
		String result=null;
		HttpPost httpPost = new HttpPost(ConstantsData.MyService_svc+ fnName);

		httpPost.setHeader("Accept", "text/xml");

		// Setting Content-Type header value
		httpPost.setHeader("Content-type", "text/xml");
		httpPost.setHeader("Accept-Charset", "UTF-8");

		// Setting SOAPAction header value
		httpPost.setHeader("SOAPAction", ConstantsData.MyService_svc+ fnName);

		try {
			if (soapMessage != null) {
				StringEntity stringEntity = new StringEntity(soapMessage,
						HTTP.UTF_8);
				httpPost.setEntity(stringEntity);
			}

				DefaultHttpClient httpClient = new DefaultHttpClient();

				try {

					result = EntityUtils.toString(httpClient.execute(httpPost)
							.getEntity());
					JSONObject profile=new JSONObject(result);
					String FirstName=profile.getString("FirstName");
					String LastName=profile.getString("LastName");
					SharedPreferences prefss = getApplicationContext().getSharedPreferences("com.status.birdsbeep", MODE_PRIVATE);
					SharedPreferences.Editor editor = prefss.edit();
					editor.putString("FirstName",FirstName);
					editor.putString("LastName", LastName);
					editor.commit();
					Log.e("Response",result);
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
					Log.e("errrrror", "errrrror");
					return result;

				} finally {
					Log.e("errrrror", "finally");
				}
		} catch (IOException e1) {
			// Posted to the UI thread because the toast and the dialog dismissal must run there.
			e1.printStackTrace();
			((Activity)(ctx)).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					pd.dismiss();
					ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.connecting));
				}
			});
		}
		Log.e("errrrror", "return null");
		return result;
	}
	
	
	/**
	 * Depth-first: children are deleted before their parent, because File.delete does not remove a
	 * directory that still has entries.
	 */
	public void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory() && fileOrDirectory.exists())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);
	 
	    fileOrDirectory.delete();
	}
	    /**
	     * Recurses into subdirectories and deletes files, then returns the result of deleting path
	     * itself. A listFiles result of null returns true without deleting anything, and a missing
	     * path returns false. Failed child deletes are not reported, but they leave the parent
	     * non-empty, so its delete returns false.
	     */
	    public static boolean deleteDirectory(File path) {
	        if(path.exists()) {
	            File[] files = path.listFiles();
	            if(files==null) {
	                return true;
	            }
	            for(int i=0; i<files.length; i++) {
	                if(files[i].isDirectory()) {
	                    deleteDirectory(files[i]);
	                }
	                else {
	                    files[i].delete();
	                }
	            }
	        }
	        return( path.delete() );
	    }

	  /**
	   * Returns the stored "regid", or "" after logging when none is saved.
	   */
	  private String getRegistrationId(Context context) {

			String registrationId = Common.getSetting(context,"regid", "");
	        if (registrationId.isEmpty()) {
	            Log.i("Registration", "Registration not found.");
	            return "";
	        }
	        return registrationId;
	    }
	private void registerInBackground()
	{
	}
	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	    }

	 
	 /**
	  * Stores a four-digit code (nextInt(9000)+1000, 1000 to 9999) and the number parts, then
	  * shows a non-cancelable yes/no dialog. Yes sets the account's status to 1 on the server and
	  * then calls sendSMS, which overwrites "vcode" with a six-digit code. No only closes the
	  * dialog, leaving the user on this screen. The dialog is built even when a field was empty.
	  */
	 private void openDialog(){

			SecureRandom r_num = new SecureRandom();
			int vcode = r_num.nextInt(9000) + 1000;

			if (countryCode.getText().toString().equals("")) {
				ToastUtil.ToastCenter(this, R.string.Please_enter_country_code);
			} else if (mobNumber.equals("")) {
				ToastUtil.ToastCenter(this, R.string.Please_enter_mobile_number);
			} else {

				Common.setSetting(SignUp0Activity.this, "vcode", "" + vcode);
				Common.setSetting(SignUp0Activity.this, "countryCode", countryCode.getText().toString());
				Common.setSetting(SignUp0Activity.this, "mobileNumber", mobNumber);
				Common.setSetting(SignUp0Activity.this, "ccmobileNumber", countryCode.getText().toString() + mobNumber);
				String mobileno = countryCode.getText().toString() + mobNumber;
			}

		 Dialog dialog=new Dialog(ctx);
		AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(ctx);
			builder.setTitle(ctx.getResources().getString(R.string.do_you));
			builder.setPositiveButton(ctx.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (Common.checkNetwork(ctx)) {
						new AsyncTask<String, Void, String>() {
							private ProgressDialog pd;
							// Read when the task object is created on the UI thread, not later on
							// the worker thread.
							String cntCode=countryCode.getText().toString();
							@Override
							protected void onPreExecute() {

							}

							@Override
							protected String doInBackground(String... params) {

								String soapMessage = "<ManageCurrentStatus xmlns=\"http://tempuri.org/\">";

								soapMessage += "<JID>" + cntCode + mobNumber + "@" + ConstantsData.domain + "</JID>";
								soapMessage += "<CurrentStatus>1</CurrentStatus>";
								soapMessage += "</ManageCurrentStatus>";
								Log.i("TAG", soapMessage);
								String result = null;
								HttpPost httpPost = new HttpPost(ConstantsData.ManageCurrentStatus);

								httpPost.setHeader("Accept", "text/xml");

								// Setting Content-Type header value
								httpPost.setHeader("Content-type", "text/xml");
								httpPost.setHeader("Accept-Charset", "UTF-8");

								// Setting SOAPAction header value
								httpPost.setHeader("SOAPAction", ConstantsData.ManageCurrentStatus);

								try {
									if (soapMessage != null) {
										StringEntity stringEntity = new StringEntity(soapMessage, HTTP.UTF_8);
										httpPost.setEntity(stringEntity);
									}

										DefaultHttpClient httpClient = new DefaultHttpClient();

										try {

											HttpParams params_r = httpClient.getParams();
											HttpConnectionParams.setConnectionTimeout(params_r, 10000);
											HttpConnectionParams.setSoTimeout(params_r, 10000);
											result = EntityUtils.toString(httpClient.execute(httpPost)
													.getEntity());
											// The value is read only so that a reply without
											// "Response" throws and gets logged.
											new JSONObject(result).getString("Response");
											Log.e("Response", result);
										} catch (Exception e) {
											e.printStackTrace();
											Log.e("errrrror", "errrrror");

										} finally {
											Log.e("errrrror", "finally");
										}
								} catch (IOException e1) {
									e1.printStackTrace();
									((Activity) ctx).runOnUiThread(new Runnable() {

										@Override
										public void run() {
											ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.connecting));
										}
									});
								}
								Log.e("errrrror", "return null");

								return null;
							}

							@Override
							protected void onPostExecute(String result) {
								// Runs on the UI thread after the request, whatever its outcome.
								sendSMS();
							}
						}.execute(null, null, null);
					} else {
						ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.nointernet));
					}
					// The dialog closes as soon as the task is started; it does not wait for the
					// request.
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(ctx.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			 dialog= builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();


		}

		/**
		 * Parses phoneNotoCheck with the saved two-letter region and returns libphonenumber's
		 * validity verdict. A parse failure, for example an empty region with no leading "+", is
		 * logged and yields false.
		 */
		private boolean PhoneNoCheck() {

		 boolean isMobileValid = false;

		 PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		 try {
			 Phonenumber.PhoneNumber swissNumberProto = phoneUtil.parse(phoneNotoCheck, Common.getSetting(ctx,"countryCodeLtr",""));
			 isMobileValid = phoneUtil.isValidNumber(swissNumberProto);
		 }	catch (NumberParseException e) {
			 System.err.println("NumberParseException was thrown: " + e.toString());
		 }
		 return isMobileValid;
	}

	/**
	 * Makes a blocking network call, so it must run off the main thread; here it is called from
	 * the lookup's doInBackground. It stores the first invitation's Subscription.ParentID as
	 * "myParent". An empty array or a missing key throws inside the inner try, and nothing is
	 * saved.
	 */
	public void getParentInvitation(String string) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {

						String soapMessage = "<InvitationListforJunior xmlns=\"http://tempuri.org/\">";

						soapMessage += "<JuniorJID>" + string + "</JuniorJID>";

						soapMessage += "</InvitationListforJunior>";
						Log.i("TAG", soapMessage);
						String result = null;
						HttpPost httpPost = new HttpPost(ConstantsData.InviteListForJunior);

						httpPost.setHeader("Accept", "text/xml");
						httpPost.setHeader("Content-type", "text/xml");
						httpPost.setHeader("Accept-Charset", "UTF-8");
						httpPost.setHeader("SOAPAction", ConstantsData.InviteListForJunior);

						try {
							if (soapMessage != null) {
								StringEntity stringEntity = new StringEntity(soapMessage, HTTP.UTF_8);
								httpPost.setEntity(stringEntity);
							}

								DefaultHttpClient httpClient = new DefaultHttpClient();
								try {

									result = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
									JSONArray jsonArray = new JSONArray(result);
										JSONObject jsonobject = jsonArray.getJSONObject(0);
											 setSetting(this, "myParent", jsonobject.getJSONObject("Subscription").get("ParentID").toString());


								} catch (Exception e) {
									e.printStackTrace();

								}

						} catch (IOException e) {
							e.printStackTrace();

						}
		}
	}
	private void SaveTag() {
		String url = "";
		int FavNumber11 = 9074;
		int FavNumber = FavNumber11;
		String DeviceId =android_id;
		// The override replaces PushAsyncTask.doInBackground, so the empty url is never requested.
		// RESPONSE receives the service reply, or the exception's display message on failure.
		new PushAsyncTask(url, ctx) {

			protected String doInBackground(String... params) {

				try {
					RESPONSE = Webservices.SendTags(FavNumber,
							"BirdsBeep", 1, "", DeviceId, "1.0", "YOUR_APP_KEY");

				} catch (CustomException e) {
					RESPONSE = e.getDisplayMessage();
					e.printStackTrace();
				}
				System.out.println("SaveTag Service RESPONSE:::"+ RESPONSE);

				return RESPONSE;
			}

			protected void onPreExecute() {
				super.onPreExecute();


			}

			@Override
			public void onPostExecute(String result) {

				String res = "";

				try {
					JSONObject jsonRoot = null;

					jsonRoot = new JSONObject(result);
					// Reads the "Result" field of the reply; a non-object reply throws
					// JSONException, which is printed, and res stays empty.
					res = ""+ jsonRoot.getString("Result");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (!res.equalsIgnoreCase("")) {
				} else {
				}
			}

		}.execute();
	}
	 
	 /**
	  * Both read and write contacts must be granted for this to return true.
	  */
	 private boolean isReadContactAllowed() {
		    int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS);
		    int result1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS);
		    return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED ;
		}

		private boolean isReadStorageAllowed() {
		    int result1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
		    return result1 == PackageManager.PERMISSION_GRANTED;
		}
		//If the app does not has permission then the function will call this method
		private void requestContactPermission() {
		    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CONTACTS)) {

		    }
		    //And finally ask for the permission
		    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS,android.Manifest.permission.WRITE_CONTACTS }, 2);
		    
		}  
		/**
		 * Request code 3 asks for read and write storage together; the answer leads on to the
		 * audio step.
		 */
		private void requestStoragePermission() {
		    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

		    }
		    //And finally ask for the permission
		    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
		    		android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
		    
		}  
		private boolean isAudioAllowed() {
		    int result1 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);
		    return result1 == PackageManager.PERMISSION_GRANTED;
		}    
		/**
		 * Request code 111 also asks for audio settings and phone state.
		 * onRequestPermissionsResult has no branch for 111, so the chain ends here.
		 */
		private void requestAudioRecordPermission() {
		    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {

		    }
		    //And finally ask for the permission
		    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO,
		    		android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
		    		android.Manifest.permission.READ_PHONE_STATE,
		    		}, 111);
		    
		}  
		//This method will be called when the user will tap on allow or deny
		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		    
		    //Checking the request code of our request
		    if (requestCode == 2) {
		        
		        // Only grantResults[0], the first permission asked, is checked. Granted or denied,
		        // the chain moves on to storage whenever storage is not yet granted; a denial also
		        // shows a toast.
		        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

		           if(!isReadStorageAllowed()){
			        	//If the app has not the permission then asking for the permission
			            requestStoragePermission();
			        } 
		            
		        } else {
		        	Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
		        	if(!isReadStorageAllowed()){
			        	//If the app has not the permission then asking for the permission
			            requestStoragePermission();
			        } 
		            
		        }
		    }else
		    	if (requestCode == 3) {
			        
			        // As with contacts, the storage answer only decides whether a toast is shown;
			        // audio is requested next whenever it is missing.
			        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			        	
			        	if(!isAudioAllowed()){
				        	//If the app has not the permission then asking for the permission
			        		requestAudioRecordPermission();
				        } 
			        	
			        } else {
			            //Displaying another toast if permission is not granted
			            Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
			            
			            if(!isAudioAllowed()){
				        	//If the app has not the permission then asking for the permission
			        		requestAudioRecordPermission();
				        } 
			            
			        }
			    }
		}
		
		/**
		 * Reads "\/Date(n)\/" strings by keeping only their digits as epoch milliseconds, so
		 * "\/Date(1500)\/" becomes new Date(1500). JSON null or a string without digits gives
		 * null, and write emits nothing.
		 */
		class NetDateTimeAdapter extends TypeAdapter<Date> {

		    @Override
		    public void write(JsonWriter writer, Date date) {
		    }

		    @Override
		    public Date read(JsonReader reader) throws IOException {
		        Date result = null;
		        JsonToken jsonToken = reader.peek();

		        if (jsonToken == JsonToken.NULL) {
		            reader.nextNull();
		        } else {
		            // Delete "\/Date(" and ")\/"
		            String s = reader.nextString().replaceAll("[^0-9]", "");

		            // All non-digits are dropped, not just the wrapper: "\/Date(1500+0100)\/"
		            // becomes "15000100", and a minus sign disappears. Digits too long for a long
		            // make parseLong throw, and the result stays null.
		            if (!TextUtils.isEmpty(s)) {
		                try {
		                    result = new Date(Long.parseLong(s));
		                } catch (NumberFormatException ex) {}
		            }
		        }

		        return result;
		    } 
		}
		/**
		 * Base task for web calls. Both constructors keep only the URL and ignore the context. The
		 * default doInBackground GETs REQUEST_URL through Webservices.httpGet and keeps the reply,
		 * or the exception's display message, in RESPONSE for subclasses.
		 */
		public abstract class PushAsyncTask extends
		AsyncTask<String, String, String> {
			public String RESPONSE;
			protected ProgressDialog P_dailog = null;
			private String REQUEST_URL;

			public PushAsyncTask(String URL, Activity actContext) {
				REQUEST_URL = URL;
			}

			public PushAsyncTask(String URL, Context actContext) {
				REQUEST_URL = URL;
			}

			@Override
			protected String doInBackground(String... params) {

				System.out.println("Service Request:::" + REQUEST_URL);

				try {
					RESPONSE = Webservices.httpGet(REQUEST_URL);
				} catch (CustomException e) {
					RESPONSE = e.getDisplayMessage();
					e.printStackTrace();
				}

				System.out.println("Service RESPONSE:::" + RESPONSE);
				return RESPONSE;
			}

		}
		/**
		 * Registers the device with the notification service: ANDROID_ID, platform "android", the
		 * stored "regid", the device language and the package name. It then saves the app
		 * configuration for the same device. Failures are printed, and onPostExecute runs SaveTag
		 * in every case, so the tag save always follows the registration attempt.
		 */
		public class DradeNexTask extends AsyncTask<String, String, String> {

			@Override
			protected String doInBackground(String... params) {
				Calendar cal = Calendar.getInstance();
				// The time zone is only logged and is not sent.
				TimeZone tz = cal.getTimeZone();

				Log.d("Time zone", "=" + tz.getDisplayName());
				// getDisplayLanguage gives a language name such as "English", not a code such as
				// "en".
				String lang = Locale.getDefault().getDisplayLanguage();
				try {
					Webservices.RegisterService(android_id, "android",
							true, 2, 0,
							Common.getSetting(context,"regid",""), "YOUR_APP_KEY",
							"1", "", "", "033",
							lang, getPackageName(),"default");
					Webservices.SaveApplicationConfiguration(android_id, "1",
							"YOUR_APP_KEY");

				} catch (CustomException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				SaveTag();
			}
		}
}
