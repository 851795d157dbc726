/*
 * Confirms a phone number with a code, then signs the user up or in on the chat server. A code
 * typed into verify or found in an incoming SMS leads to registerOnServer, which posts the user's
 * details, stores the server's answer in returnResponse and then builds a MyService connection
 * whose local broadcast reaches localReceiver. That receiver branches on returnResponse into
 * register or login, and a successful login starts the background services and opens the next
 * screen. Countdown runnables on separate handlers decide when the resend, call and report buttons
 * appear, and onDestroy ends the process when verification was never submitted.
 */
package com.bravedex.birdsbeep;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings.Secure;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.database.AlbumCommentDataSource;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.BirdsBeepService;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyApplication;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.StickerService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import javax.security.sasl.SaslException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because the Runnable fields below are anonymous inner classes that
 * hold this activity and are posted with delays of up to fifteen minutes. The class extends
 * Common, whose static getSetting and setSetting calls here read and write string settings by key
 * with a fallback value.
 */
@SuppressLint("HandlerLeak")
public class SignUp1Activity extends Common {
	/**
	 * Verify button; made unclickable while a code is being checked so a second tap cannot start a
	 * second registration, and made clickable again on an invalid code or a missing network.
	 */
	Button verfy;

	EditText et_vcode;
	/**
	 * Static progress dialog shared by every registration path: verify, the SMS receiver and the
	 * retry button each replace it, and the background tasks and login's onPostExecute dismiss
	 * whichever one is current. The inner tasks of responsToParentRequest, resendFun and callMe
	 * declare their own pd, which hides this one inside them.
	 */
	public static ProgressDialog pd;
	/**
	 * True between onResume and onPause; login's failure branch shows its error dialog only while
	 * this is true.
	 */
	static boolean active = false;
	/**
	 * Each countdown has one handler that ticks the visible number every second and one that fires
	 * its deadline runnable.
	 */
	Handler handler, timer_Handler, call_timer_handler, call_handler,
			call_timer_handler_again, call_handler_again;
	Context ctx;
	/**
	 * randomCode and mobileno come from the launching Intent. randomCode is the expected code,
	 * compared with the typed text and searched for in SMS bodies, and is sent again by resendFun
	 * and callMe; mobileno names the avatar to fetch and the number those requests target.
	 */
	String randomCode, mobileno;
	Button createAcc, btn_sendreport;
	Button btn_resend, btn_call;
	LinearLayout veryfyLayout, veryfyLayoutCall, veryfyLayoutCallAgain;
	/**
	 * Set from the results of registUser and loginUser on background threads and read later in
	 * onPostExecute; isLogin also gates navigation in profileInfoReceiver.
	 */
	boolean isRegister = false;
	boolean isLogin = false;
	/**
	 * Server answer to FillUserInfo, written on the background thread of registerOnServer and read
	 * by localReceiver once MyService broadcasts. "1" and "3" lead to account creation, "2" to
	 * login, and anything else, including this empty start value when the request or its parsing
	 * failed, resets the sign-up and goes back to SignUp0Activity.
	 */
	String returnResponse = "";
	/**
	 * ccmobileNumber is reloaded from the "ccmobileNumber" setting before each registration and
	 * used as both chat username and password. loginType is set by login and picks TourActivity
	 * for "register" and ContactListActivity otherwise.
	 */
	String ccmobileNumber, msgProperty = "", loginType = "";
	private JSONArray array;
	EditText mobNum;
	TextView tv_timer, tv_timer_call, tv_timer_call_again;
	public  JSONArray jArray;
	/**
	 * Counters in seconds: 90 for the SMS countdown, 300 for the first call offer and 900 for a
	 * repeat call; each tick decrements one. resendCounter counts finished resends and decides
	 * between the resend and report buttons.
	 */
	int timer = 90, timer_call = 300, timer_call_again = 900, resendCounter = 0;
	/**
	 * Filled from the first invitation returned by getParentInvitation and passed to
	 * responsToParentRequest when the user answers the dialog.
	 */
	String subscriptionId, parentId, juniorId;
	private BroadcastReceiver broadcastReceiver, profileInfoReceiver,contactReceiver,localReceiver;
	IntentFilter filter;
	private NotificationManager mNotificationManager;
public static	int NOTIFICATION_ID = 1;
public static boolean isNewRegis = false;
	RoomDataSource roomDataSource;
	RoomMemberDataSource roomMemberDataSource;
	MessageDataSource dataSource;
	AQuery aq;
	JSONObject jobj;
	UsersDataSource userDataSource;
	long time_Waiting = 0;
	int callCheck = 0;
	TextView tv_timer_notify;

/**
 * Modal dialog showing a 60 second countdown while the code SMS is awaited; it is closed by the
 * SMS receiver, by login's onPostExecute, or by smsHandler after 60 seconds.
 */
Dialog smsDialog = null;
public Dialog dialog;



	@SuppressLint({ "NewApi", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;

		// Keeps the screen on while this window is visible, which covers countdowns of up to
		// fifteen minutes.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.verify_number);
		verfy = (Button) findViewById(R.id.verfyBtn);
		et_vcode = (EditText) findViewById(R.id.vcode);
		btn_resend = (Button) findViewById(R.id.btn_resend);
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		tv_timer_call = (TextView) findViewById(R.id.tv_timer_call);
		tv_timer_call_again = (TextView) findViewById(R.id.tv_timer_call_again);
		btn_call = (Button) findViewById(R.id.btn_call);
		smsDialog = new Dialog(this);
		tv_timer_notify = (TextView) findViewById(R.id.tv_timer_notify);
		btn_sendreport = (Button) findViewById(R.id.btn_sendreport);
		veryfyLayout = (LinearLayout) findViewById(R.id.veryfyLayout);
		veryfyLayoutCall = (LinearLayout) findViewById(R.id.veryfyLayoutCall);
		veryfyLayoutCallAgain = (LinearLayout) findViewById(R.id.veryfyLayoutCallAgain);
		// All six handlers are made here on the main thread, so the runnables they run may update
		// views directly.
		handler = new Handler();
		timer_Handler = new Handler();
		call_timer_handler = new Handler();
		call_handler = new Handler();
		call_timer_handler_again = new Handler();
		call_handler_again = new Handler();
		roomDataSource = new RoomDataSource(getApplicationContext());
		aq = new AQuery(this);
		// Filter for incoming SMS broadcasts, registered with broadcastReceiver at the end of
		// onCreate; priority 1000 places this receiver ahead of lower-priority receivers of the
		// ordered broadcast.
		filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Receives the "Hello World" action registered below and only shows a toast.
		contactReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				ToastUtil.ToastCenter(SignUp1Activity.this, "Downloaded");
			

			}
		};
		
		// Registered for the "com.bravedex.birdsbeep" action. The intent must carry the
		// "IsProfileRecieved" extra, since getStringExtra returns null for a missing one and
		// equalsIgnoreCase would then throw.
		profileInfoReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getStringExtra("IsProfileRecieved").equalsIgnoreCase("Download completed"))
				 { 
					 Log.i("Profile Data ::::","Loading completed");
				 }
				// Navigates only after login has set isLogin; the destinations match those in
				// login's onPostExecute, and finish removes this screen so back cannot return to
				// it.
				if (isLogin) {
					setSetting(SignUp1Activity.this, "ConnectionIs", "1");
					if (loginType.equals("register")) {
						Intent i = new Intent(SignUp1Activity.this,
								TourActivity.class);
						startActivity(i);
					} else {
						Intent i = new Intent(SignUp1Activity.this,
								ContactListActivity.class);
						startActivity(i);
					}

				finish();
				}

			}
		};

		// Picks the verification code out of an incoming SMS and verifies it automatically
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle myBundle = intent.getExtras();
				SmsMessage[] messages = null;
				String strMessage = "";
				// myBundle is null when the broadcast has no extras; then nothing is parsed.
				if (myBundle != null) {
					// Each pdu is one SMS part; a long message arrives as several parts, and a
					// part matches only if it holds the whole phrase followed by randomCode.
					Object[] pdus = (Object[]) myBundle.get("pdus");
					messages = new SmsMessage[pdus.length];
					for (int i = 0; i < messages.length; i++) {
						messages[i] = SmsMessage
								.createFromPdu((byte[]) pdus[i]);
						Log.e("in looops of sms", "in "
								+ messages[i].getMessageBody());
						if (messages[i]
								.getMessageBody()
								.contains(
										"Your BirdsBeep Verification Code is:   "
												+ randomCode)) {

							// Keeps only the digits of the matching body. The phrase itself has no
							// digits, so a body ending in the code 4821 yields "4821"; any other
							// digits in that body would be joined into the result. A later
							// matching part overwrites an earlier one.
							strMessage = messages[i].getMessageBody()
									.replaceAll("[^0-9]", "");
						}
					}
					// An empty result means no part matched, and the broadcast is ignored.
					if (!strMessage.equals("")) {
						et_vcode.setText(strMessage);
			// The SMS countdown dialog is closed once the code has been filled in.
			if(	smsDialog!= null& smsDialog.isShowing())
			{smsDialog.dismiss();
			}
			
						// Same lock as verify uses, so a tap during the automatic path cannot
						// start a second registration.
						verfy.setClickable(false);
						ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

						NetworkInfo networkInfo = connMgr
								.getActiveNetworkInfo();

						if (networkInfo != null && networkInfo.isConnected()) {
							pd = new ProgressDialog(SignUp1Activity.this);
							pd.setMessage(getResources().getString(
									R.string.Please_wait));
							pd.setCancelable(false);
							pd.setIndeterminate(true);
							pd.getWindow().addFlags(
									WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

							if (!pd.isShowing())
								pd.show();
							// Registration runs one second later on the main-thread handler;
							// registerOnServer itself moves the network request onto an AsyncTask,
							// so this post does not wait for the request.
							handler.postDelayed(new Runnable() {
								public void run() {
									ccmobileNumber = Common.getSetting(
											SignUp1Activity.this,
											"ccmobileNumber", "");
									Log.i("ccmobileNumber", ccmobileNumber);
									String res = registerOnServer(ccmobileNumber);
									Log.d("ress",res);
									// isVeryfied is set as soon as the request is started, not
									// when it succeeds; onDestroy reads it to decide whether to
									// wipe the number and end the process.
									setSetting(ctx,"isVeryfied","1");
								}
							}, 1000);

						} else {
							// Without a network the automatic path does not wait: it clears the
							// stored code and number settings and ends the whole process.
							Toast.makeText(
									SignUp1Activity.this,
									getResources()
											.getString(
													R.string.No_Internet_Connection_Available),
									Toast.LENGTH_SHORT).show();
							verfy.setClickable(true);
Common.setSetting(ctx, "vcode", "");
Common.setSetting(ctx,  "countryCode", "");
Common.setSetting(ctx,  "mobileNumber", "");
Common.setSetting(ctx,  "ccmobileNumber", "");
Common.setSetting(ctx,  "user", "");
	android.os.Process.killProcess(android.os.Process.myPid());


						}
					}
				}
			}
		};
		// Receives MyService's ACTION_LOCATION_BROADCAST through LocalBroadcastManager; the
		// MyService that sends it is created in registerOnServer's onPostExecute, which makes this
		// receiver the point where the FillUserInfo answer is acted on. The intent must carry a
		// "type" extra; "disconnect" is ignored.
		LocalBroadcastManager.getInstance(SignUp1Activity.this)
				.registerReceiver(localReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (intent.getStringExtra("type")
								.equals("disconnect")) {

						} else {
							// "1": create the chat account, register the device and fetch the
							// profile picture on a plain thread, since downloadProfileImage blocks
							// on network calls.
							if (returnResponse.trim().equals("1")) {
								Log.d("innnnn","innnn");
								// isNewRegis is public static, so it stays readable after this
								// activity is gone.
								isNewRegis = true;
								register(returnResponse.trim(), ccmobileNumber
										+ "@" + ConstantsData.domain);
								registerDeviceOnServer();
								new Thread(new Runnable() {
									@Override
									public void run() {
										downloadProfileImage();
									}
								}).start();
								
							} else if (returnResponse.trim().equals("2")) {
								getPlanType(ccmobileNumber+"@"+ConstantsData.domain, "login");
								login("login");
								registerDeviceOnServer();
							} else if (returnResponse.trim().equals("3")) {
								registerDeviceOnServer();
								Log.d("innnnn","innnn");
								isNewRegis = true;
								register(returnResponse.trim(), ccmobileNumber
										+ "@" + ConstantsData.domain);
							} else {
								SignUp1Activity.this
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (pd != null
														&& pd.isShowing()) {
													pd.dismiss();
												}

												isRegister = false;
												MyService.connection = null;
												Common.setSetting(SignUp1Activity.this,
														"ccmobileNumber", "");
												MyApplication.getInstance().clearApplicationData();
												Common.setSetting(ctx, "vcode", "");
												Common.setSetting(ctx,  "countryCode", "");
												Common.setSetting(ctx,  "mobileNumber", "");
												Common.setSetting(ctx,  "ccmobileNumber", "");
												Common.setSetting(ctx,  "user", "");
												ToastUtil
														.ToastCenter(
																SignUp1Activity.this,
																getResources()
																		.getString(
																				R.string.No_response_from_server));
												Common.setSetting(SignUp1Activity.this, "ccmobileNumber", "");
												Intent i = new Intent(
														SignUp1Activity.this,
														SignUp0Activity.class);
												startActivity(i);

												finish();
											}
										});
							}

						}
					}
				}, new IntentFilter(MyService.ACTION_LOCATION_BROADCAST));
		
		
		
// The dialog takes the full screen width and half its height; the size is applied only when the
// width reading is positive.
smsDialog.setContentView(R.layout.sms_progress);
		smsDialog.setCancelable(false);
				smsDialog.setCanceledOnTouchOutside(false);
		final TextView timeDown = (TextView)smsDialog.findViewById(R.id.timerDown);	
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;
			if(width>0)
			{
			smsDialog.getWindow().setLayout(width,height/2); 
			}
			// Ticks every second for 60 seconds. Minutes and leftover seconds follow a fixed
			// leading 0 with no padding for seconds: 45300 ms left shows "00 : 45", 5000 shows "00
			// : 5", and exactly 60000 would show "01 : 0".
			new CountDownTimer(60000, 1000) {

	     public void onTick(long millisUntilFinished) {
	        
	    	 timeDown.setText(""+String.format("0%d : %d",					
							
							TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),				
	    	 TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - 			
	    	 TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
	    	 }
	     public void onFinish() {
	    	 timeDown.setText("Failed to automatically detect an SMS!");
	     }
	  }.start();

			smsDialog.show();
			// Closes the dialog after 60 seconds whether or not a code arrived, matching the
			// countdown's length.
			final Handler smsHandler = new Handler();
			
			smsHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
				smsDialog.dismiss();
					
				}
			},60000);
			
		
		dataSource = new MessageDataSource(getApplicationContext());
		userDataSource = new UsersDataSource(SignUp1Activity.this);
		// Read before the SMS receiver is registered below, so broadcastReceiver compares against
		// the values from the Intent.
		randomCode = getIntent().getStringExtra("randomCode");
		mobileno = getIntent().getStringExtra("mobileno");
		createAcc = (Button) findViewById(R.id.createAcc);
		mobNum = (EditText) findViewById(R.id.mobileNumber);
		// Replaces this thread's StrictMode policy with one that permits everything, so disk and
		// network access on the main thread no longer trigger StrictMode penalties.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Schedules the timelines: the resend deadline at 92 seconds, about a second after the 90
		// second counter has shown 0, and the call button at 300 seconds; both tick runnables
		// start one second in.
		handler.postDelayed(runnable, 92000);
		timer_Handler.postDelayed(timerRunnable, 1000);
		call_handler.postDelayed(runnable_call, 300000);
		call_timer_handler.postDelayed(timerRunnable_call, 1000);
		// Fetches this number's avatar on a plain thread from the URL built from
		// ConstantsData.UsersImage, mobileno and ".png"; when a bitmap comes back it is saved by
		// saveAvatar and the returned value stored under "userImage". The commit also runs when
		// nothing was put, leaving the setting unchanged.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences pref = getApplicationContext()
						.getSharedPreferences("com.bravedex.birdsbeep",
								MODE_PRIVATE);
				Editor editor = pref.edit();
				String image = "";
				Bitmap bm = Common.loadImageFromNetwork(ConstantsData.UsersImage
						+ mobileno + ".png");
				if (bm != null) {
					image = BirdsBeepService.saveAvatar(bm, ".nomedia");
					editor.putString("userImage", image);

				}
				editor.commit();
			}
		}).start();

		 // All four receivers registered here are unregistered in onDestroy; registering them last
		 // means randomCode and the views are set before the first SMS can be handled.
		 registerReceiver(broadcastReceiver, new
		 IntentFilter(filter));
		registerReceiver(contactReceiver, new IntentFilter(
				"Hello World"));
		 registerReceiver(profileInfoReceiver, new IntentFilter(
				 "com.bravedex.birdsbeep"));
		 
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		active = false;
	}

	/**
	 * Handles the verify button. The typed text must equal randomCode exactly, so extra spaces
	 * fail, and a null randomCode never matches. On a match it shows pd and calls
	 * registerOnServer, which returns before its request finishes; res therefore holds the earlier
	 * returnResponse, normally empty, and the real answer is acted on in localReceiver.
	 */
	public void verify(View v) {
		verfy.setClickable(false);
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			if (et_vcode.getText().toString().equals(randomCode)) {
				pd = new ProgressDialog(this);
				pd.setMessage(getResources().getString(R.string.Please_wait));
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

				pd.show();
				ccmobileNumber = Common.getSetting(this, "ccmobileNumber", "");
				Log.i("ccmobileNumber", ccmobileNumber);
				String res = registerOnServer(ccmobileNumber);
				Log.d("ress",res);
				setSetting(ctx,"isVeryfied","1");

			} else {
				Toast.makeText(this, R.string.Invalid_verification_code,
						Toast.LENGTH_SHORT).show();
				verfy.setClickable(true);

			}
		} else {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.No_Internet_Connection_Available),
					Toast.LENGTH_SHORT).show();
			verfy.setClickable(true);

		}
	}

	/**
	 * Creates the chat account on a pool thread using ccmobileNumber as username and password;
	 * number is used only for the log line and for getPlanType. When registUser reports success,
	 * getPlanType and login("register") are both started, so the parent-invitation check and the
	 * login run side by side.
	 */
	public void register(final String res, final String number) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Log.d("preexicute", "res" + number);
			}

			@Override
			protected Void doInBackground(Void... params) {
				isRegister = registUser(ccmobileNumber, ccmobileNumber);
				Log.d("registrerer", "runns" + isRegister);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (isRegister) {
					Log.e("jid???????????", number + "@" + ConstantsData.domain);

					getPlanType("" + number, "Register");

					login("register");
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Sets loginType before starting, since onPostExecute and profileInfoReceiver read it to pick
	 * the next screen. The background step works only with an existing, connected
	 * MyService.connection: an unauthenticated one is logged in, an authenticated one counts as
	 * logged in, and a missing one leaves isLogin as it was.
	 */
	public void login(String type) {
		loginType = type;
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Void doInBackground(Void... params) {
				if (MyService.connection != null
						&& MyService.connection.isConnected()) {
					if (!MyService.connection.isAuthenticated()) {
						isLogin = loginUser(ccmobileNumber, ccmobileNumber);
						if (isLogin) {
							try{
								// On success "user" is stored as mobileno plus the domain, and the
								// album sync started next reads that setting; a
								// NullPointerException from either call is ignored so it cannot
								// undo the login.
								Common.setSetting(SignUp1Activity.this, "user",
										mobileno + "@" + ConstantsData.domain);
								getAlbumImage(Common.getSetting(ctx, "user", ""), "0",
										SignUp1Activity.this);
							}catch(NullPointerException e){}

						}

					} else {
						isLogin = true;
					}

				}
				Log.e("isLogin", isLogin + "");
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Both dialogs are closed before either branch, so neither the navigation nor the
				// error screen sits beneath them.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if(smsDialog!=null && smsDialog.isShowing())
				{
					smsDialog.dismiss();
				}
				// Success starts the two background services, marks the connection in
				// "ConnectionIs" and opens the tour after a new account or the contact list
				// otherwise.
				if (isLogin) {
					Intent mServiceIntent = new Intent(SignUp1Activity.this, BirdsBeepService.class);
					startService(mServiceIntent);
					
					Intent stickerIntent = new Intent(SignUp1Activity.this, StickerService.class);
					startService(stickerIntent);
					
					setSetting(SignUp1Activity.this, "ConnectionIs", "1");

					if (loginType.equals("register")) {
						Intent i = new Intent(SignUp1Activity.this,
								TourActivity.class);
						startActivity(i);
					} else {
						Intent i = new Intent(SignUp1Activity.this,
								ContactListActivity.class);
						startActivity(i);
					}

				finish();
				} else {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					// Failure shows a full-screen error view with retry and cancel buttons;
					// setCancelable(false) keeps back from dismissing it.
					final Dialog dialog = new Dialog(SignUp1Activity.this,
							android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					dialog.setContentView(R.layout.activity_error);
					Button dialogButton = (Button) dialog
							.findViewById(R.id.retryButton);
					Button cancel = (Button) dialog
							.findViewById(R.id.CancelBtn);
					dialog.setCancelable(false);
					// Retry repeats the whole verification request through registerOnServer with a
					// fresh pd, or, with no network, clears the stored number settings and ends
					// the process.
					dialogButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo networkInfo = connMgr
									.getActiveNetworkInfo();
							if (networkInfo != null
									&& networkInfo.isConnected()) {
								pd = new ProgressDialog(SignUp1Activity.this);
								pd.setMessage(getResources().getString(
										R.string.Please_wait));
								pd.setCancelable(false);
								pd.setIndeterminate(true);
								pd.getWindow()
										.addFlags(
												WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

								pd.show();

								ccmobileNumber = Common.getSetting(
										SignUp1Activity.this, "ccmobileNumber",
										"");
								Log.i("ccmobileNumber", ccmobileNumber);
								String res = registerOnServer(ccmobileNumber);
								Log.d("ress",res);
								setSetting(ctx,"isVeryfied","1");
								

							} else {
								Toast.makeText(
										SignUp1Activity.this,
										getResources()
												.getString(
														R.string.No_Internet_Connection_Available),
										Toast.LENGTH_SHORT).show();
								verfy.setClickable(true);
Common.setSetting(ctx, "vcode", "");
Common.setSetting(ctx,  "countryCode", "");
Common.setSetting(ctx,  "mobileNumber", "");
Common.setSetting(ctx,  "ccmobileNumber", "");
Common.setSetting(ctx,  "user", "");
	android.os.Process.killProcess(android.os.Process.myPid());


							}
						}
					});
					// Cancel abandons this sign-up: application data and the stored number
					// settings are cleared and the user returns to SignUp0Activity.
					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Common.setSetting(SignUp1Activity.this, "ccmobileNumber", "");
							MyApplication.getInstance().clearApplicationData();
							Common.setSetting(ctx, "vcode", "");
							Common.setSetting(ctx,  "countryCode", "");
							Common.setSetting(ctx,  "mobileNumber", "");
							Common.setSetting(ctx,  "ccmobileNumber", "");
							Common.setSetting(ctx,  "user", "");
								Intent i = new Intent(ctx,
										SignUp0Activity.class);
								startActivity(i);
								finish();

						}

					});
				// Shown only while the activity is resumed; a paused activity gets no dialog.
				if(active)
						dialog.show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Deadline of the SMS countdown, posted 92 seconds after start or after each resend. While
	 * fewer than two resends have finished the resend button is offered; after the second resend
	 * the report button replaces it. For example resendCounter 0 or 1 shows resend, and 2 shows
	 * report.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (resendCounter < 2) {
				veryfyLayout.setVisibility(View.GONE);
				tv_timer.setVisibility(View.GONE);
tv_timer_notify.setVisibility(View.GONE);
				btn_resend.setVisibility(View.VISIBLE);
			} else {
				tv_timer.setVisibility(View.GONE);
tv_timer_notify.setVisibility(View.GONE);
				btn_resend.setVisibility(View.GONE);
				btn_sendreport.setVisibility(View.VISIBLE);
			}

		}
	};
	/**
	 * Shows the current count, then decrements and reposts itself while the count is still 0 or
	 * more. Starting from 90 it shows 90 down to 0 over 91 ticks; the run that shows 0 leaves the
	 * count at -1, posts nothing more and hides the countdown layout.
	 */
	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			tv_timer.setText("" + timer);
			timer--;
			if (timer >= 0) {
				timer_Handler.postDelayed(timerRunnable, 1000);
			} else {
				veryfyLayout.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * Formats the remaining seconds as minutes and seconds without padding and drops the hours
	 * part: 300 shows "5:0", 245 shows "4:5", 65 shows "1:5". After the run showing "0:0" the
	 * count is -1, the tick stops and the call countdown layout is hidden.
	 */
	Runnable timerRunnable_call = new Runnable() {

		@Override
		public void run() {
			long time = Long.valueOf(timer_call);
			int hours = (int) (time / 3600);
			int remainder = (int) (time - hours * 3600);
			int mins = remainder / 60;
			remainder = remainder - mins * 60;
			int secs = remainder;
			int[] ints = { hours, mins, secs };
			tv_timer_call.setText(ints[1] + ":" + ints[2]);
			timer_call--;
			if (timer_call >= 0) {
				call_timer_handler.postDelayed(timerRunnable_call, 1000);
			} else {
				veryfyLayoutCall.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * Posted 300 seconds after start; swaps the call countdown for the call button.
	 */
	Runnable runnable_call = new Runnable() {

		@Override
		public void run() {
			btn_call.setVisibility(View.VISIBLE);
			veryfyLayoutCall.setVisibility(View.GONE);

		}
	};
	/**
	 * Same formatting as timerRunnable_call for the repeat-call wait, starting at 900, which shows
	 * "15:0"; once the count passes 0 it stops and hides veryfyLayoutCall.
	 */
	Runnable timerRunnable_call_again = new Runnable() {

		@Override
		public void run() {
			long time = Long.valueOf(timer_call_again);
			int hours = (int) (time / 3600);
			int remainder = (int) (time - hours * 3600);
			int mins = remainder / 60;
			remainder = remainder - mins * 60;
			int secs = remainder;
			int[] ints = { hours, mins, secs };
			tv_timer_call_again.setText(ints[1] + ":" + ints[2]);
			timer_call_again--;
			if (timer_call_again >= 0) {
				call_timer_handler.postDelayed(timerRunnable_call_again, 1000);
			} else {
				veryfyLayoutCall.setVisibility(View.GONE);
			}

		}
	};
	/**
	 * Posted 900 seconds after a successful callMe; offers the call button again and hides the
	 * repeat countdown.
	 */
	Runnable runnable_call_again = new Runnable() {

		@Override
		public void run() {
			btn_call.setVisibility(View.VISIBLE);
			veryfyLayoutCallAgain.setVisibility(View.GONE);

		}
	};

	/**
	 * Asks the server for parent invitations addressed to the given JID and, when one is pending,
	 * asks the user to accept or decline it. The JID is the task's first argument and is read as
	 * params[0]. The body is parsed into the jArray field, and onPostExecute looks only at the
	 * first element's "Subscription" object.
	 */
	public void getParentInvitation(final String string, final String type) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			new AsyncTask<String, Void, String>() {

				@Override
				protected void onPreExecute() {

				}

				@Override
				protected String doInBackground(String... params) {
					String soapMessage = "<InvitationListforJunior xmlns=\"http://tempuri.org/\">";
					soapMessage = soapMessage + "<JuniorJID>" + params[0]
							+ "</JuniorJID>";

					soapMessage = soapMessage + "</InvitationListforJunior>";
					Log.i("TAG", soapMessage);
					HttpPost httpPost = new HttpPost(
							ConstantsData.InviteListForJunior);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction",
							ConstantsData.InviteListForJunior);
					try {
						if (soapMessage != null) {
							StringEntity entity = new StringEntity(soapMessage,
									HTTP.UTF_8);
							httpPost.setEntity(entity);
						}

						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {

							// Any failure, including a body that is not a JSON array, leaves
							// jArray as it was and only dismisses pd.
							String result = EntityUtils.toString(httpClient
									.execute(httpPost).getEntity());
							jArray = new JSONArray(result);

						} catch (Exception e) {
							e.printStackTrace();
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Log.e("errrrror", "errrrror");
						} finally {
							Log.e("errrrror", "finally");
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}

					}
					Log.e("errrrror", "return null");
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// A Subscription of "1" or "2" skips the dialog; those are the same values the
					// yes and no buttons send to responsToParentRequest.
					if (jArray != null && jArray.length() > 0) {

						try {

							JSONObject obj = jArray.getJSONObject(0)
									.getJSONObject("Subscription");

							juniorId = obj.get("Jid").toString();
							parentId = obj.get("ParentID").toString();
							subscriptionId = obj.get("Subscription").toString();
							if(!subscriptionId.equalsIgnoreCase("1")&&!subscriptionId.equalsIgnoreCase("2"))
							{
							
							
							
								// Yes sends "1" and no sends "2"; type only chooses the flow name
								// passed on so the login afterwards opens the matching screen.
								// Cancel closes the dialog without any request, so no login
								// follows from this path.
								Dialog dial = new Dialog(ctx);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ctx);
						builder.setTitle(getResources().getString(
								R.string.Do_you_want_to_accept_parent_request));
						builder.setPositiveButton(
								getResources().getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										if(type.equalsIgnoreCase("Register")){

											responsToParentRequest(juniorId,
													parentId, "1", "register");
										}else{

											responsToParentRequest(juniorId,
													parentId, "1", "login");
										}
									}
								});
						builder.setNegativeButton(
								getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										if(type.equalsIgnoreCase("Register")){

											responsToParentRequest(juniorId,
													parentId, "2", "register");
										}else{

											responsToParentRequest(juniorId,
													parentId, "2", "login");
										}
									}
								});
						builder.setNeutralButton(
								getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();	
									}
								});

						dial = builder.create();
						dial.setCanceledOnTouchOutside(true);

						dial.setCancelable(false);
						dial.show();
							
							
							}
						
					
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, string, null,
					null);
		} else {
			ToastUtil.ToastCenter(ctx, R.string.Network_not_available);

		}
	}

	/**
	 * Builds the JID and username JSON on the calling thread, then posts it with the device
	 * details to FillUserInfo on a pool thread. The method returns returnResponse at once, before
	 * the request finishes; the answer reaches the rest of the flow through localReceiver after
	 * onPostExecute creates MyService.
	 */
	public String registerOnServer(final String number) {
		jobj = new JSONObject();
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
			try {
				jobj.put("jid", number + "@" + ConstantsData.domain);
				jobj.put("username", number);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				new AsyncTask<String, String, String>() {
					@Override
					protected void onPreExecute() {

					}

					@Override
					protected String doInBackground(String... params) {


						// The device identifier and model name are sent alongside the user JSON,
						// and the country code comes from the "countryCode" setting, sent as an
						// empty string when it is missing.
						String android_id = Secure.getString(
								SignUp1Activity.this.getContentResolver(),
								Secure.ANDROID_ID);
						String DeviceName = android.os.Build.MODEL;
						Log.d("jsonnnn", jobj.toString());
						String soapMessage = "<FillUserInfo xmlns=\"http://tempuri.org/\"><JData>";
						soapMessage = soapMessage + jobj.toString();
						soapMessage = soapMessage + "</JData>";
						soapMessage = soapMessage
								+ "<DeviceRegID></DeviceRegID>";
						soapMessage = soapMessage
								+ "<DeviceType>ANDROID</DeviceType>";
						soapMessage = soapMessage
								+ "<NewMessageOff>0</NewMessageOff>";
						soapMessage = soapMessage
								+ "<DeviceIdentifier>" + android_id
								+ "</DeviceIdentifier>";
						soapMessage = soapMessage
								+ "<DeviceName>" + DeviceName
								+ "</DeviceName>";

						soapMessage = soapMessage

								+ "<MuteMessage>0</MuteMessage>";
					
						soapMessage = soapMessage
									+ "<Countrycode>"+Common.getSetting(ctx, "countryCode","")
									+ "</Countrycode></FillUserInfo>";
						
						Log.d("FillUserInfo", "" + soapMessage);
						HttpPost httpPost = new HttpPost(
								ConstantsData.FillUserInfo);
						httpPost.setHeader("Accept", "text/xml");
						httpPost.setHeader("Content-type", "text/xml");
						httpPost.setHeader("Accept-Charset", "UTF-8");
						httpPost.setHeader("SOAPAction",
								ConstantsData.FillUserInfo);
						try {
							if (soapMessage != null) {
								StringEntity entity = new StringEntity(
										soapMessage, HTTP.UTF_8);
								httpPost.setEntity(entity);
							}
							DefaultHttpClient httpClient = new DefaultHttpClient();
							try {
								HttpParams httpParams = httpClient.getParams();
								// Set the timeout in milliseconds until a
								// connection is established.
								int timeoutConnection = 50000;
								HttpConnectionParams.setConnectionTimeout(
										httpParams, timeoutConnection);
								// Set the default socket timeout (SO_TIMEOUT)
								// in milliseconds which is the timeout for
								// waiting for data.
								int timeoutSocket = 50000;
								HttpConnectionParams.setSoTimeout(httpParams,
										timeoutSocket);

								String result = EntityUtils
										.toString(httpClient
												.execute(httpPost).getEntity());
								Log.e("Fill user info Response", result);

								// The body is normalised before parsing: every double quote is
								// removed and single quotes become double quotes. A body of
								// {'Response':'1'} wrapped in double quotes becomes
								// {"Response":"1"}, so returnResponse becomes "1". A parse failure
								// only logs, leaving returnResponse unchanged.
								JSONObject res = new JSONObject(result
										.replace("\"", "").replace("'", "\""));
								Log.e("parsed", res.getString("Response"));
								returnResponse = res.getString("Response");


							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("errrrror", "errrrror");
							} finally {
								Log.e("errrrror", "finally");
							}
						} catch (ConnectTimeoutException e) {
							// ConnectTimeoutException is a kind of IOException, so it has to be
							// caught before the general IOException below; a connect timeout only
							// shows a toast and still lets onPostExecute create MyService.
							e.printStackTrace();
							Log.e("errrrror", "ClientProtocolException");
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil
											.ToastCenter(
													SignUp1Activity.this,
													R.string.Server_timeout_no_response_from_server);
								}
							});

						} catch (IOException e) {
							// Any other I/O failure dismisses pd, resets the stored number and
							// returns to SignUp0Activity on the UI thread.
							e.printStackTrace();
							SignUp1Activity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									if (pd != null
											&& pd.isShowing()) {
										pd.dismiss();
									}

									isRegister = false;
									SignUp1Activity.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													ToastUtil
															.ToastCenter(
																	SignUp1Activity.this,
																	R.string.Server_timeout_no_response_from_server);
												}
											});
									Common.setSetting(
											SignUp1Activity.this,
											"ccmobileNumber", "");
									Intent i = new Intent(
											SignUp1Activity.this,
											SignUp0Activity.class);
									startActivity(i);

									finish();
								}
							});
						}
						Log.e("errrrror", "return null");
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						// Drops any existing static connection and builds a new MyService, whose
						// broadcast drives localReceiver. This runs after every finished request,
						// including failed ones.
						if (MyService.connection != null) {
							MyService.connection = null;
						}
						new MyService(ctx, "0", false);
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (RejectedExecutionException e) {

				// If the thread pool refuses the task, the stored code and number settings are
				// cleared and the process is ended.
				Common.setSetting(SignUp1Activity.this, "vcode", "");
				Common.setSetting(SignUp1Activity.this,  "countryCode", "");
				Common.setSetting(SignUp1Activity.this,  "mobileNumber", "");
				Common.setSetting(SignUp1Activity.this,  "ccmobileNumber", "");
				Common.setSetting(SignUp1Activity.this,  "user", "");
					android.os.Process.killProcess(android.os.Process.myPid());
			}

		} else {
			if(pd != null && pd.isShowing())
			{
		
				pd.dismiss();
			}
			ToastUtil.ToastCenter(this ,R.string.Network_not_available);
			Intent i = new Intent(SignUp1Activity.this,
					SignUp0Activity.class);
			startActivity(i);

			finish();
		}

		// Returns the value returnResponse holds at this moment, not the answer to the request
		// just started.
		return returnResponse;
	}

	/**
	 * Posts CheckJuniorAccount for the contact passed as string, which the task receives as its
	 * third argument and reads as params[2]. Whatever the request gives, onPostExecute then starts
	 * getParentInvitation for the JID built from the "countryCode" and "mobileNumber" settings;
	 * type "login" in any case continues as login, anything else as Register.
	 */
	protected void getPlanType(final String string, final String type) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {

			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					String soapMessage = "<CheckJuniorAccount xmlns=\"http://tempuri.org/\">";
					soapMessage = soapMessage + "<ContactID>" + params[2]
							+ "</ContactID>";

					soapMessage = soapMessage + "</CheckJuniorAccount>";
					Log.i("TAG", soapMessage);
					HttpPost httpPost = new HttpPost(
							ConstantsData.CheckJuniorAccount);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction",
							ConstantsData.CheckJuniorAccount);
					try {
						if (soapMessage != null) {
							StringEntity entity = new StringEntity(soapMessage,
									HTTP.UTF_8);
							httpPost.setEntity(entity);
						}
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {

							HttpParams httpParams = httpClient.getParams();
							// Set the timeout in milliseconds until a
							// connection is established.
							int timeoutConnection = 100000;
							HttpConnectionParams.setConnectionTimeout(
									httpParams, timeoutConnection);
							// Set the default socket timeout (SO_TIMEOUT) in
							// milliseconds
							// which is the timeout for waiting for data.
							int timeoutSocket = 100000;
							HttpConnectionParams.setSoTimeout(httpParams,
									timeoutSocket);

							String result = EntityUtils.toString(httpClient
									.execute(httpPost).getEntity());
							// The body must be a JSON object with a "Response" field; a missing
							// field or other failure falls into the general catch below, which
							// dismisses pd.
							String res = new JSONObject(result).getString(
									"Response").toString();
							if (res.equalsIgnoreCase("1"))
							{

							}
							else if (res.equalsIgnoreCase("2")) {

							}
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
							Log.e("errrrror", "ClientProtocolException");
							if (pd != null && pd.isShowing()) {
								pd.dismiss();

							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil
											.ToastCenter(
													SignUp1Activity.this,
													R.string.Server_timeout_no_response_from_server);
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}

						} finally {

						}
					} catch (IOException e) {
						// Reached only if building the request entity fails, since the inner catch
						// takes every exception from the request itself.
						e.printStackTrace();
						((Activity) ctx).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								ToastUtil
										.ToastCenter(
												SignUp1Activity.this,
												R.string.Server_timeout_no_response_from_server);

							}
						});

					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					if (type.equalsIgnoreCase("login")) {
						getParentInvitation(Common.getSetting(ctx,
								"countryCode", "")
								+ Common.getSetting(ctx, "mobileNumber", "")
								+ "@" + ConstantsData.domain, "login");

					} else {

						getParentInvitation(Common.getSetting(ctx,
								"countryCode", "")
								+ Common.getSetting(ctx, "mobileNumber", "")
								+ "@" + ConstantsData.domain, "Register");
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null,
					string);
		} else {
			ToastUtil.ToastCenter(ctx, R.string.Network_not_available);

		}
	}

	/**
	 * Unregisters all four receivers. Unless "isVeryfied" is "1", meaning no verification request
	 * was ever started, the stored code and number settings are wiped and the process ends.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(contactReceiver);
		unregisterReceiver(profileInfoReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
		
		if(!getSetting(ctx, "isVeryfied","").equalsIgnoreCase("1"))
		{Common.setSetting(this, "vcode", "");
		Common.setSetting(this,  "countryCode", "");
		Common.setSetting(this,  "mobileNumber", "");
		Common.setSetting(this,  "ccmobileNumber", "");
		Common.setSetting(this,  "user", "");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	
	}

	/**
	 * Logs in on the shared connection with the given credentials and a random UUID as resource,
	 * then announces an available presence with status "Online". SASL, Smack and I/O failures
	 * return false; a failed presence send is only logged and the method still reports success.
	 * When the connection is missing, disconnected or already authenticated the current isLogin is
	 * returned unchanged.
	 */
	public boolean loginUser(String username, String password) {

		try {
			if (MyService.connection != null
					&& MyService.connection.isConnected()) {
				if (!MyService.connection.isAuthenticated()) {
					try {
						String uuid = UUID.randomUUID().toString();
						MyService.connection
								.login(username, password, uuid);
					} catch (SaslException e) {
						e.printStackTrace();
						return false;
					} catch (SmackException e) {
						e.printStackTrace();
						return false;
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}

					Presence presence = new Presence(
							Presence.Type.available);
					presence.setStatus("Online");
					try {
						MyService.connection
								.sendPacket(presence);
					} catch (NotConnectedException e) {
						e.printStackTrace();
					}

					isLogin = true;

				}

			}
		} catch (XMPPException e) {
			e.printStackTrace();
			return false;
		}
		return isLogin;
	}

	/**
	 * Creates the account with username, password, name and an empty email. Returns true after
	 * createAccount returns or after a no-response or not-connected error, and also when there is
	 * no connection, in which case application data is cleared first. An XMPPException returns
	 * false unless its message is exactly "conflict(409)", the case of an existing account, which
	 * counts as success so login can follow.
	 */
	public boolean registUser(String userName, String password) {
		boolean reFlag = false;
		Map<String, String> mp = new HashMap<String, String>();
		mp.put("username", userName);
		mp.put("password", password);
		mp.put("name", userName);
		mp.put("email", "");

		try {
			if (MyService.connection != null && MyService.connection.isConnected()) {
				try {
					AccountManager.getInstance(MyService.connection)
							.createAccount(userName, password, mp);
				} catch (NoResponseException e) {
					e.printStackTrace();
				} catch (NotConnectedException e) {
					e.printStackTrace();
				}
			}  
			else{
				MyApplication.getInstance().clearApplicationData();
			}

			reFlag = true;
		} catch (XMPPException e) {
			e.printStackTrace();
			Log.d("ACCCOUNT", e.getMessage() + "");
			if (e.getMessage().equals("conflict(409)")) {
				reFlag = true;
			}

		}
		return reFlag;
	}

	/**
	 * Sends the user's answer to a parent request: id "1" accepts and "2" declines, matching the
	 * dialog in getParentInvitation. An accepted answer that gets any response body sets
	 * "planType" to "2". Its own pd covers only this request, and onPostExecute continues into
	 * login with type whether the request worked or not.
	 */
	private void responsToParentRequest(final String JID, final String PJID,
			final String id, final String type) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			new AsyncTask<String, Void, String>() {
				private JSONArray jArray;
				private ProgressDialog pd;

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
					String soapMessage = "<ApproveRequest xmlns=\"http://tempuri.org/\">";
					soapMessage = soapMessage + "<ParentJID>" + PJID
							+ "</ParentJID>";
					soapMessage = soapMessage + "<JrJid>" + JID + "</JrJid>";
					soapMessage = soapMessage + "<Subscribe>" + id
							+ "</Subscribe>";

					soapMessage = soapMessage + "</ApproveRequest>";
					Log.i("TAG", soapMessage);
					HttpPost httpPost = new HttpPost(
							ConstantsData.ApproveRequest);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction",
							ConstantsData.ApproveRequest);
					try {
						if (soapMessage != null) {
							StringEntity entity = new StringEntity(soapMessage,
									HTTP.UTF_8);
							httpPost.setEntity(entity);
						}
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {

							HttpParams httpParams = httpClient.getParams();
							// Set the timeout in milliseconds until a
							// connection is established.
							int timeoutConnection = 100000;
							HttpConnectionParams.setConnectionTimeout(
									httpParams, timeoutConnection);
							// Set the default socket timeout (SO_TIMEOUT) in
							// milliseconds
							// which is the timeout for waiting for data.
							int timeoutSocket = 100000;
							HttpConnectionParams.setSoTimeout(httpParams,
									timeoutSocket);
					
							String result = EntityUtils.toString(httpClient
									.execute(httpPost).getEntity());
							Log.e("ApproveRequest Response", result);
							if(id.equalsIgnoreCase("1"))
							{
								setSetting(ctx,"planType","2");	
							}

						} catch (Exception e) {
							e.printStackTrace();
							pd.dismiss();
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

				@Override
				protected void onPostExecute(String result) {
					pd.dismiss();
					if (type.equalsIgnoreCase("register")) {
						login("register");

					} else {
						login("login");

					}

				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.ToastCenter(ctx, R.string.Network_not_available);

		}
	}



	/**
	 * Back is ignored, so this screen is left only through the flows that call finish or end the
	 * process.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Asks the server to send the same randomCode to mobileno by SMS again, allowed while
	 * resendCounter is 2 or less. After the request, whatever its result, the SMS countdown
	 * restarts at 90, resendCounter grows by one and both SMS runnables are posted again, so the
	 * next deadline decides between resend and report. For example the second resend moves the
	 * counter from 1 to 2, and the following deadline offers the report button.
	 */
	public void resendFun(View v) {
		// The button stays locked until onPostExecute makes it clickable again, so a double tap
		// cannot send two requests.
		btn_resend.setClickable(false);
		btn_resend.setFocusable(false);
		ProgressDialog pdg = new ProgressDialog(ctx);
		pdg.setCancelable(false);
		pdg.setMessage(getResources().getString(R.string.Sending));
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			if (resendCounter <= 2) {
				new AsyncTask<String, Void, String>() {
					private ProgressDialog pd;

					@Override
					protected void onPreExecute() {
						// onPreExecute already runs on the UI thread, so this action runs
						// immediately and pd is shown before the request starts.
						SignUp1Activity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								pd = new ProgressDialog(ctx);
								pd.setMessage(getResources().getString(
										R.string.Please_wait));
								pd.setCancelable(false);
								pd.setIndeterminate(true);
								pd.show();
							}
						});

					}

					@Override
					protected String doInBackground(String... params) {
						String soapMessage = "<SendMessage xmlns=\"http://tempuri.org/\">";
						soapMessage = soapMessage + "<MobileNo>" + mobileno
								+ "</MobileNo>";
						soapMessage = soapMessage + "<Code>" + randomCode
								+ "</Code>";
						soapMessage = soapMessage + "<Language>" + 1
								+ "</Language>";
						soapMessage = soapMessage + "</SendMessage>";
						Log.i("TAG", soapMessage);
						HttpPost httpPost = new HttpPost(
								ConstantsData.sendSmsVerification);
						httpPost.setHeader("Accept", "text/xml");
						httpPost.setHeader("Content-type", "text/xml");
						httpPost.setHeader("Accept-Charset", "UTF-8");
						httpPost.setHeader("SOAPAction",
								ConstantsData.sendSmsVerification);
						String result = null;
						try {
							if (soapMessage != null) {
								StringEntity entity = new StringEntity(
										soapMessage, HTTP.UTF_8);
								httpPost.setEntity(entity);
							}
							DefaultHttpClient httpClient = new DefaultHttpClient();
							try {
								HttpParams httpParams = httpClient.getParams();
								// Set the timeout in milliseconds until a
								// connection is established.
								int timeoutConnection = 100000;
								HttpConnectionParams.setConnectionTimeout(
										httpParams, timeoutConnection);
								// Set the default socket timeout (SO_TIMEOUT)
								// in milliseconds
								// which is the timeout for waiting for data.
								int timeoutSocket = 100000;
								HttpConnectionParams.setSoTimeout(httpParams,
										timeoutSocket);

								result = EntityUtils.toString(httpClient
										.execute(httpPost).getEntity());
								Log.e("Response", result);

							} catch (Exception e) {
								e.printStackTrace();
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								Log.e("errrrror", "errrrror");
							} finally {
								Log.e("errrrror", "finally");
							}
						} catch (IOException e) {
							e.printStackTrace();
							((Activity) ctx).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (pd != null && pd.isShowing()) {
										pd.dismiss();
									}
									ToastUtil.ToastCenter(ctx, ctx
											.getResources().getString(
													R.string.connecting));
								}
							});

						}
						Log.e("errrrror", "return null");
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						System.out.println("Result SMS" + result);
						if (pd != null || pd.isShowing()) {
							pd.dismiss();
						}
						timer = 90;
						resendCounter++;
						veryfyLayout.setVisibility(View.VISIBLE);
						tv_timer.setVisibility(View.VISIBLE);
tv_timer_notify.setVisibility(View.VISIBLE);
						btn_resend.setVisibility(View.GONE);
						btn_resend.setClickable(true);

						btn_resend.setFocusable(true);
						tv_timer.setText("" + timer);
						timer_Handler.postDelayed(timerRunnable, 1000);
						handler.postDelayed(runnable, 92000);

					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		} else {
			ToastUtil.ToastCenter(ctx,
					getResources().getString(R.string.No_network_connection));
		}
	}

	/**
	 * Requests a voice call that delivers randomCode to mobileno. A non-empty response hides the
	 * call button and starts the 900 second repeat countdown with its deadline; a null result,
	 * which any failure leaves, keeps the call button visible.
	 */
	public void callMe(View v) {
		ProgressDialog pdg = new ProgressDialog(ctx);
		pdg.setCancelable(false);
		pdg.setMessage(getResources().getString(R.string.Sending));
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {

			new AsyncTask<String, Void, String>() {
				private ProgressDialog pd;

				@Override
				protected void onPreExecute() {

					SignUp1Activity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							pd = new ProgressDialog(ctx);
							pd.setMessage(getResources().getString(
									R.string.Please_wait));
							pd.setCancelable(false);
							pd.setIndeterminate(true);
							pd.show();
						}
					});

				}

				@Override
				protected String doInBackground(String... params) {
					String soapMessage = "<SendVoiceMessage xmlns=\"http://tempuri.org/\">";
					soapMessage = soapMessage + "<MobileNo>" + mobileno
							+ "</MobileNo>";
					soapMessage = soapMessage + "<Code>" + randomCode
							+ "</Code>";
					soapMessage = soapMessage + "<Language>" + 1 + "</Language>";
					soapMessage = soapMessage + "</SendVoiceMessage>";
					Log.i("TAG", soapMessage);
					HttpPost httpPost = new HttpPost(
							ConstantsData.sendCallVerification);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction",
							ConstantsData.sendCallVerification);
					String result = null;
					try {
						if (soapMessage != null) {
							StringEntity entity = new StringEntity(soapMessage,
									HTTP.UTF_8);
							httpPost.setEntity(entity);
						}
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {
							HttpParams httpParams = httpClient.getParams();
							// Set the timeout in milliseconds until a
							// connection is established.
							int timeoutConnection = 100000;
							HttpConnectionParams.setConnectionTimeout(
									httpParams, timeoutConnection);
							// Set the default socket timeout (SO_TIMEOUT) in
							// milliseconds
							// which is the timeout for waiting for data.
							int timeoutSocket = 100000;
							HttpConnectionParams.setSoTimeout(httpParams,
									timeoutSocket);
							
							result = EntityUtils.toString(httpClient
									.execute(httpPost).getEntity());
							Log.e("Response", result);
						} catch (Exception e) {
							e.printStackTrace();
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							Log.e("errrrror", "errrrror");
						} finally {
							Log.e("errrrror", "finally");
						}
					} catch (IOException e) {
						e.printStackTrace();
						((Activity) ctx).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pd.dismiss();
								ToastUtil
										.ToastCenter(
												ctx,
												ctx.getResources().getString(
														R.string.connecting));
							}
						});

					}
					Log.e("errrrror", "return null");
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					System.out.println("Result Call" + result);
					if (pd != null || pd.isShowing()) {
						pd.dismiss();
					}
					if (result != null && result != "") {
						btn_call.setVisibility(View.GONE);
						veryfyLayoutCallAgain.setVisibility(View.VISIBLE);
						call_handler_again.postDelayed(runnable_call_again,
								900000);
						call_timer_handler_again.postDelayed(
								timerRunnable_call_again, 1000);
					}

				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			ToastUtil.ToastCenter(ctx,
					getResources().getString(R.string.No_network_connection));
		}
	}

	public void reportOnServer(View v) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}

	/**
	 * Registers this device for the chat JID on a pool thread, sending the "regid" setting as
	 * device id, fixed notification flags, the device identifier and model, and a language number.
	 * Without network it leaves the sign-up and returns to SignUp0Activity.
	 */
	public void registerDeviceOnServer() {
		if (checkNetwork(ctx)) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					int langCode = 0;

					// Maps the default locale's language to a server number: en 0, tr 1, hi 2, de
					// 3, es 4, fr 5, it 6, pt 7, ru 8, ar 9; any other language keeps 0. A German
					// locale therefore sends 3.
					String currentLanguage = Locale.getDefault().getLanguage();

					if (currentLanguage != null
							&& currentLanguage.equalsIgnoreCase("en")) {
						langCode = 0;
					} else if (currentLanguage != null
							&& currentLanguage.equalsIgnoreCase("tr")) {
						langCode = 1;
					} else if (currentLanguage != null
							&& currentLanguage.equalsIgnoreCase("hi")) {
						langCode = 2;
					} else if (currentLanguage != null
							&& currentLanguage.equalsIgnoreCase("de")) {
						langCode = 3;
					} else if (currentLanguage != null
							&& currentLanguage.equalsIgnoreCase("es")) {
						langCode = 4;
					} else if (currentLanguage != null
							&& currentLanguage.equalsIgnoreCase("fr")) {
						langCode = 5;
					} else if (currentLanguage != null
							&& currentLanguage.equalsIgnoreCase("it")) {
						langCode = 6;
					} else if (currentLanguage != null
							&& currentLanguage.equalsIgnoreCase("pt")) {
						langCode = 7;
					} else if (currentLanguage != null
							&& currentLanguage.equalsIgnoreCase("ru")) {
						langCode = 8;
					} else if (currentLanguage != null
							&& currentLanguage.equalsIgnoreCase("ar")) {
						langCode = 9;
					}

					String android_id = Secure.getString(
							getContentResolver(),
							Secure.ANDROID_ID);
					String DeviceName = android.os.Build.MODEL;
					String soapMessage = "<RegisterDevice xmlns=\"http://tempuri.org/\">";

					soapMessage = soapMessage + "<Jid>"
							+ ccmobileNumber+"@"+ConstantsData.domain+"</Jid>";
					soapMessage = soapMessage
							+ "<DeviceID>"
							+ Common.getSetting(SignUp1Activity.this, "regid", "")

							+ "</DeviceID>";
					soapMessage = soapMessage + "<DeviceType>ANDROID</DeviceType>";
					
					soapMessage = soapMessage + "<NotificationOn>"+1+"</NotificationOn>";
					soapMessage = soapMessage + "<Notificationsound>"+1+"</Notificationsound>";
					soapMessage = soapMessage + "<ShowMessagePreview>"+1+"</ShowMessagePreview>";
					soapMessage = soapMessage + "<MuteMessage>"+0+"</MuteMessage>";
					soapMessage = soapMessage + "<NewMessageOff>"+1+"</NewMessageOff>";
					soapMessage = soapMessage + "<EnableGroupNotification>"+1+"</EnableGroupNotification>";
					soapMessage = soapMessage + "<EnableAlbumNotification>"+1+"</EnableAlbumNotification>";
					soapMessage = soapMessage + "<EnableOthers>"+1+"</EnableOthers>";
					
					soapMessage = soapMessage + "<DeviceIdentifier>" + android_id
							+ "</DeviceIdentifier>";
					soapMessage = soapMessage + "<DeviceName>" + DeviceName
							+ "</DeviceName>";


					soapMessage = soapMessage + "<LanguageID>" + langCode
							+ "</LanguageID>";
					soapMessage = soapMessage + "</RegisterDevice>";


					Log.d("RegisterDevice SOAP", soapMessage);

					HttpPost httpPost = new HttpPost(
							ConstantsData.RegisterDevice);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction",
							ConstantsData.RegisterDevice);

					try {
						if (soapMessage != null) {
							StringEntity entity = new StringEntity(soapMessage,
									HTTP.UTF_8);
							httpPost.setEntity(entity);
						}
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {
							HttpParams httpParams = httpClient.getParams();
							// Set the timeout in milliseconds until a
							// connection is established.
							int timeoutConnection = 50000;
							HttpConnectionParams.setConnectionTimeout(
									httpParams, timeoutConnection);
							// Set the default socket timeout (SO_TIMEOUT) in
							// milliseconds which is the timeout for waiting for
							// data.
							int timeoutSocket = 50000;
							HttpConnectionParams.setSoTimeout(httpParams,
									timeoutSocket);

							String result = EntityUtils.toString(httpClient
									.execute(httpPost).getEntity());
							// Success is judged by the body containing the character 1 anywhere,
							// and either outcome is only logged.
							if (result.contains("1")) {
								Log.e("RegisterDevice Response", "DEVICE REGISTERED SUCCESSFULLY ON SERVER");
							}
								else
								{
									Log.e("RegisterDevice Response", "FAILED");
								}

							
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
							Log.e("errrrror", "ClientProtocolException");
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil
									.ToastCenter(
											SignUp1Activity.this,
											R.string.Server_timeout_no_response_from_server);
								}
							});

						} catch (IOException e) {
							e.printStackTrace();

						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return null;
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else
		{
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			ToastUtil.ToastCenter(this ,R.string.Network_not_available);
			Intent i = new Intent(SignUp1Activity.this,
					SignUp0Activity.class);
			startActivity(i);

			finish();
			Log.e("NO INTERNET", "NO INTERNET CONNECTION");
		 }

	}
	
	
	/**
	 * Runs on a plain thread and blocks on network calls. It first downloads the user's picture,
	 * named by the part of the "user" setting before @, and rewrites it as a JPEG at quality 100
	 * in the profile folder on external storage. It then fetches the same picture again, scales it
	 * to 300 by 300, encodes it as Base64 PNG and stores it in settings. Each step has its own
	 * catch, so a failed file write does not stop the setting from being stored.
	 */
	public void downloadProfileImage() {
		URL url = null;
		InputStream in = null;
		Bitmap bmp = null;
		File opDir = new File(Environment.getExternalStorageDirectory()
				+ "/birdsbeep/profile/");
		try {
			opDir.mkdirs();
			String downloadfrom = "";
			String filePath = Environment.getExternalStorageDirectory()
					+ "/birdsbeep/profile/" + "user" + ".jpg";
			// With "user" set to 123@host the URL ends in 123.png; with an empty setting it ends
			// in just .png.
			downloadfrom = ConstantsData.UsersImage
					+ Common.getSetting(ctx, "user","").split("@")[0]
					+ ".png";

			url = new URL(downloadfrom);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.connect();
			int responseCode = con.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				in = con.getInputStream();
				bmp = BitmapFactory.decodeStream(in);
				in.close();
				FileOutputStream fos = new FileOutputStream(filePath);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				bmp.compress(CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			}
		} catch (Exception e) {
			Log.e("Exception", e.toString());

		}

		try {
			Bitmap bm = Common.loadImageFromNetwork(ConstantsData.UsersImage
					+ Common.getSetting(ctx, "user","").split("@")[0]
					+ ".png");
			if (bm != null) {
				bm = getResizedBitmap(bm, 300, 300);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				String baseImage = Base64.encodeToString(byteArray,
						Base64.DEFAULT);
				// The key is the "user" value before any slash plus "_images"; a value of 123@host
				// has no slash, giving the key 123@host_images.
				Common.setSetting(ctx, Common.getSetting(ctx, "user","")
						.split("/")[0] + "_images", baseImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies vCard fields into settings when a connected connection exists; without one nothing is
	 * stored. The card is loaded only when authenticated, so an unauthenticated connection stores
	 * empty fields and sets every flag below to its default.
	 */
	public static void saveProfile(Context ctx) {

		if (MyService.connection != null
				&& MyService.connection.isConnected()) {
			VCard card = new VCard();
			card.getExtensions();

			SharedPreferences pref = ctx.getApplicationContext()
					.getSharedPreferences("com.bravedex.birdsbeep",
							MODE_PRIVATE);
			Editor editor = pref.edit();
			try {
				if (MyService.connection.isAuthenticated()) {

					card.load(MyService.connection);

				}
				editor.putString("firstName", card.getFirstName());
				editor.putString("lastName", card.getLastName());
				editor.putString("dob", card.getField("BDAY"));
				editor.putString("location", card.getField("LOCATION"));
				editor.putString("status", card.getField("STATUS"));
				editor.commit();
				// the status text that the drawer shows and the presence carries
				setSetting(ctx, "message_status", card.getField("STATUS"));

				String isFreez = card.getField("FREEZ");
				String isLastSeen = card.getField("LASTSEENSTATUS");
				String profileType = card.getField("PROFILETYPE");

				// FREEZ and LASTSEENSTATUS must be "1", ignoring case, to be switched on;
				// PROFILETYPE must be exactly "2" for a private profile, and everything else,
				// including a missing field, gives public.
				if (isFreez != null && isFreez.equalsIgnoreCase("1")) {

					setSetting(ctx, "cheked_freeze", "1");

				}else
				{
				 setSetting(ctx, "cheked_freeze", "0");
				}

				if (isLastSeen != null
						&& isLastSeen.equalsIgnoreCase("1")) {
					setSetting(ctx, "status_last_seen", "1");

				} else {
					setSetting(ctx, "status_last_seen", "0");
				}

				if (profileType != null && profileType.equals("2")) {
					Common.setSetting(ctx, "userProfile", "private");
				} else {
					Common.setSetting(ctx, "userProfile", "public");
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			} catch (Exception e) {

			}

		}
	
}

	/**
	 * Syncs this user's album images and comments from CheckAlbumUpdates into the local album
	 * tables, asking for changes since the stored "albumupdateDate", with a fixed date when none
	 * is stored. It is called from login's background step and starts its own pool task; a
	 * rejected task is ignored.
	 */
	private void getAlbumImage(final String userId, final String uploadStatus,
			final Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
		try{
			new AsyncTask<String, Void, String>() {

				private JSONArray jArray;

				@Override
				protected String doInBackground(String... params) {
					String soapMessage = "<CheckAlbumUpdates xmlns=\"http://tempuri.org/\">";
					soapMessage = soapMessage + "<Jid>" + userId.split("/")[0]
							+ "</Jid>";
					soapMessage = soapMessage
							+ "<UpDate>"
							+ Common.getSetting(context, "albumupdateDate",
									"01/01/2014 14:30:30.420") + "</UpDate>";
					soapMessage = soapMessage + "</CheckAlbumUpdates>";

					Log.i("TAG", soapMessage);

					try {
						jArray = new JSONArray(AlbumGridActivity.getHttpResponse(
								"CheckAlbumUpdates", soapMessage));
						Log.e("JArray", "" + jArray);

						if (jArray != null && jArray.length() > 0) {

							for (int i1 = 0; i1 < jArray.length(); i1++) {

								HashMap<String, String> map = new HashMap<String, String>();

								JSONObject jObj = jArray.getJSONObject(i1);
								String imageId = jObj.getString("ImageId");
								map.put("image_id", imageId);
								map.put("image_name",
										jObj.getString("ImageName"));
								map.put("JID", jObj.getString("JID"));
								// CreationDate is expected to hold a number in parentheses; the
								// text between the first ( and the following ) is kept, so
								// "/Date(1400000000000)/" gives "1400000000000". A value without
								// parentheses throws and ends the whole sync.
								String cdate_millis_string = jObj.getString(
										"CreationDate").split("\\(")[1]
										.split("\\)")[0];
								AlbumCommentDataSource albumCommentDataSource = new AlbumCommentDataSource(
										context);
								// Each image is updated when its ImageId is already stored and
								// inserted otherwise.
								final boolean isImageRelogin = albumCommentDataSource
										.isImageExistMyAlbum(imageId);
								if (isImageRelogin) {
									albumCommentDataSource
											.updateMyAlbumImages(
													jObj.getString("ImageId"),
													jObj.getString("ImageName"),
													cdate_millis_string,
													jObj.getString("UpdatedDate"),
													jObj.getString("IsDelete"));

								} else {
									albumCommentDataSource
											.insertMyAlbumImages(
													jObj.getString("ImageId"),
													jObj.getString("ImageName"),
													cdate_millis_string,
													jObj.getString("UpdatedDate"),
													jObj.getString("IsDelete"));

								}

								JSONArray commentArray = jObj
										.getJSONArray("Comments");
								if (commentArray != null
										&& commentArray.length() > 0) {
									for (int j = 0; j < commentArray.length(); j++) {

										JSONObject jO = (JSONObject) commentArray
												.get(j);

										String comment = jO.getString(
												"Comment").toString();
										String commentByjid = jO.getString(
												"CommentByJid").toString();
										String commentDate = jO.getString(
												"CommentDate").toString();
										String commentId = jO.getString(
												"CommentId").toString();
										String isapprove = jO.getString(
												"IsApproved").toString();
										String isLiked = jO
												.getString("IsLiked")
												.toString();
										String isOwner = jO.getString("IsOwner")
												.toString();
										String isCmtDelete = jO
												.getString("IsDelete")
												.toString();
										jO.getJSONArray("Likes");

										if (albumCommentDataSource
												.isImageExistMyAlbum(imageId)) {
											if (!albumCommentDataSource
													.isCommentExist(commentId)) {

											}
										}
										// Comments follow the same rule with deletion: a stored
										// comment is updated, or removed when IsDelete is "true"
										// in any case; an unknown comment is inserted unless it is
										// already marked deleted, in which case it is skipped.
										if (albumCommentDataSource
												.isCommentExist(commentId)) {
											if (!isCmtDelete
													.equalsIgnoreCase("true")) {
												albumCommentDataSource
														.updateCommentDetails(
																imageId,
																commentId,
																commentByjid,
																isOwner,
																comment,
																isapprove,
																commentDate,
																isLiked);

											} else {
												albumCommentDataSource
														.deleteCommentDetails(commentId);
											}

										} else {
											if (!isCmtDelete
													.equalsIgnoreCase("true")) {
												albumCommentDataSource
														.insertCommentDetails(
																imageId,
																commentId,
																commentByjid,
																isOwner,
																comment,
																isapprove,
																commentDate,
																isLiked);

											}
										}
									}

								}

								// An image whose IsDelete is "1" is removed after its comments
								// were processed; the image flag is compared with "1" while
								// comment flags are compared with "true".
								if (jObj.get("IsDelete").toString()
										.equals("1")) {
									AlbumCommentDataSource albumcommentdatasource = new AlbumCommentDataSource(
											context);
									albumcommentdatasource
											.deleteImageDetails(imageId);

								}

								// Downloads the image only when no file named after ImageName
								// exists in the hidden album folder on external storage.
								String fileName = jObj.getString("ImageName");

								String filePath = Environment
										.getExternalStorageDirectory()
										+ "/birdsbeep/.MYALBUM/"
										+ fileName
										+ ".jpg";
								boolean isMyAlbumImageExist = new File(filePath)
										.exists();

								if (!isMyAlbumImageExist) {
									AlbumGridActivity.defaultAlbumDownload(
											fileName,
											SignUp1Activity.this);
								}

							}

							// The last element's UpdatedDate is stored as the date for the next
							// request; an exception anywhere in the loop skips this, so the next
							// sync asks again from the old date.
							Common.setSetting(
									context,
									"albumupdateDate",
									jArray.getJSONObject(jArray.length() - 1)
											.getString("UpdatedDate"));

						}
					} catch (Exception e) {
						e.printStackTrace();

					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {

				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}
		catch(RejectedExecutionException e){}
	}
	}
	
}
