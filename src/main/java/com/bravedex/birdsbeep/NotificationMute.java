/*
 * Lets the user pick one of five mute choices, saves the choice in app settings and reports it to
 * a server. Each choice is kept as a code in "mutesharedpre": 0, 3600, 7200 or 10800 seconds, or 4
 * for a custom moment. Its end time is kept as an absolute expiry in epoch milliseconds under
 * "muteTimeOut". The row listener stores a fixed choice and calls registerDevice at once. The
 * custom choice waits for saveFun, which turns the picked date and time into seconds from now and
 * raises "datepickerFlage" so registerDevice sends those seconds instead of the code. onResume
 * redraws the check marks from the settings and falls back to code 0 once the expiry has passed.
 */
package com.bravedex.birdsbeep;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.DatePickers;
import com.bravedex.birdsbeep.util.TimePickers;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Holds the five option rows, their check images and the two picker fields. Every branch that
 * checks one image also unchecks the other four, so at most one option shows as selected.
 */
public class NotificationMute extends FragmentActivity {
	RelativeLayout rel_mute;
	RelativeLayout rel_onehr;
	RelativeLayout rel_twohr;
	RelativeLayout rel_threehr;
	RelativeLayout rel_fortime;
	/**
	 * Container for the date and time fields; visible only while the custom-moment option (code 4)
	 * is selected.
	 */
	RelativeLayout rel_datepicker;
	
	ImageView iv_mute;
	ImageView iv_onehr;
	ImageView iv_twohr;
	ImageView iv_threehr;
	ImageView iv_fortime;
	TextView tv_header, tv_save;
	
	/**
	 * Last code read from the "mutesharedpre" setting in onResume, kept as text as
	 * Common.getSetting returns strings.
	 */
	String mutesharedpre;
	
	/**
	 * Fields that show the chosen date and time; saveFun joins their text with a space and parses
	 * it, so it must fit the pattern in datetimeTomillis.
	 */
	EditText dateBtn;
	EditText timeBtn;	
	
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_mute);
		
		ctx=this;		
		
		tv_header=(TextView)findViewById(R.id.textView1);
		tv_save=(TextView)findViewById(R.id.tv_save);
		tv_header.setText(ctx.getResources().getString(R.string.notificationmute));
		
		
		
		rel_mute=(RelativeLayout) findViewById(R.id.rel_mute);
		rel_onehr=(RelativeLayout) findViewById(R.id.rel_onehr);
		rel_twohr=(RelativeLayout) findViewById(R.id.rel_twohr);
		rel_threehr=(RelativeLayout) findViewById(R.id.rel_threehr);
		rel_fortime=(RelativeLayout) findViewById(R.id.rel_fortime);
		rel_datepicker=(RelativeLayout) findViewById(R.id.rel_datepicker);
		
		
		iv_mute=(ImageView) findViewById(R.id.iv_mute);
		iv_onehr=(ImageView) findViewById(R.id.iv_onehr);
		iv_twohr=(ImageView) findViewById(R.id.iv_twohr);
		iv_threehr=(ImageView) findViewById(R.id.iv_threehr);		
		iv_fortime=(ImageView) findViewById(R.id.iv_fortime);
		
		
		
		dateBtn=(EditText)findViewById(R.id.selectDate);
		timeBtn=(EditText)findViewById(R.id.selectTime);				
				
		// One listener serves all five rows and tells them apart by view id.
		rel_mute.setOnClickListener(onclicklistener);
		rel_onehr.setOnClickListener(onclicklistener);
		rel_twohr.setOnClickListener(onclicklistener);
		rel_threehr.setOnClickListener(onclicklistener);
		rel_fortime.setOnClickListener(onclicklistener);	
		
		
		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Hidden first so that only the code 4 branch below turns the picker back on.
		rel_datepicker.setVisibility(View.GONE);
		
		// Defaults to "0" when nothing has been stored, which selects the first row.
		mutesharedpre=Common.getSetting(ctx, "mutesharedpre", "0");
		
		// Codes are compared as text; each hour code is also the mute length in seconds that
		// registerDevice sends.
		if(mutesharedpre.equalsIgnoreCase("0")){
			iv_mute.setImageResource(R.drawable.checked);
			iv_onehr.setImageResource(R.drawable.unchecked);
			iv_twohr.setImageResource(R.drawable.unchecked);
			iv_threehr.setImageResource(R.drawable.unchecked);		
			iv_fortime.setImageResource(R.drawable.unchecked);
			
		}else if(mutesharedpre.equalsIgnoreCase("3600")){
			iv_mute.setImageResource(R.drawable.unchecked);
			iv_onehr.setImageResource(R.drawable.checked);
			iv_twohr.setImageResource(R.drawable.unchecked);
			iv_threehr.setImageResource(R.drawable.unchecked);		
			iv_fortime.setImageResource(R.drawable.unchecked);
			
		}else if(mutesharedpre.equalsIgnoreCase("7200")){
			iv_mute.setImageResource(R.drawable.unchecked);
			iv_onehr.setImageResource(R.drawable.unchecked);
			iv_twohr.setImageResource(R.drawable.checked);
			iv_threehr.setImageResource(R.drawable.unchecked);		
			iv_fortime.setImageResource(R.drawable.unchecked);
			
		}else if(mutesharedpre.equalsIgnoreCase("10800")){
			iv_mute.setImageResource(R.drawable.unchecked);
			iv_onehr.setImageResource(R.drawable.unchecked);
			iv_twohr.setImageResource(R.drawable.unchecked);
			iv_threehr.setImageResource(R.drawable.checked);		
			iv_fortime.setImageResource(R.drawable.unchecked);
			
		}else if(mutesharedpre.equalsIgnoreCase("4")){
			iv_mute.setImageResource(R.drawable.unchecked);
			iv_onehr.setImageResource(R.drawable.unchecked);
			iv_twohr.setImageResource(R.drawable.unchecked);
			iv_threehr.setImageResource(R.drawable.unchecked);		
			iv_fortime.setImageResource(R.drawable.checked);
			rel_datepicker.setVisibility(View.VISIBLE);
			
		}else{
			// A code outside the five known values leaves the images as the layout set them and
			// only logs.
			Log.e("mute shared pre", "Not matched");
		}
		
		
		// The stored expiry overrides the code: a default of 0, or any expiry earlier than now,
		// resets the selection to code 0. For example, a one-hour mute set at time T has expiry T
		// + 3,600,000, so reopening later than that shows the first row checked again.
		long currentTime = System.currentTimeMillis();
		String muteTimeString=Common.getSetting(ctx, "muteTimeOut", "0");
		long muteTimeOut =Long.parseLong(muteTimeString);
		
		if(muteTimeOut<currentTime){
			iv_mute.setImageResource(R.drawable.checked);
			iv_onehr.setImageResource(R.drawable.unchecked);
			iv_twohr.setImageResource(R.drawable.unchecked);
			iv_threehr.setImageResource(R.drawable.unchecked);		
			iv_fortime.setImageResource(R.drawable.unchecked);
			
			Common.setSetting(ctx, "mutesharedpre", "0");
			
			rel_datepicker.setVisibility(View.GONE);
			
		}else{
			// While the expiry is still ahead, the fields show the last saved date and time, or
			// the placeholder strings if none were saved.
			dateBtn.setText(Common.getSetting(ctx, "setDate", ctx.getResources().getString(R.string.Selectdate)));		
			timeBtn.setText(Common.getSetting(ctx, "setTime", ctx.getResources().getString(R.string.Selecttime)));	
		}
		
	}	
	
	/**
	 * Shows the DatePickers dialog fragment under the tag "datePicker" in the support fragment
	 * manager; showTimePickerDialog does the same with TimePickers and "timePicker".
	 */
	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = new DatePickers();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	public void showTimePickerDialog(View v) {
		DialogFragment newFragment = new TimePickers();
		newFragment.show(getSupportFragmentManager(), "timePicker");
	}

	/**
	 * Formats epoch milliseconds as day-month-year in the device's default time zone.
	 */
	private String getDate(long time) {
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		cal.setTimeInMillis(time);							
		String date = DateFormat.format("dd-MM-yyyy", cal).toString();
		return date;
	}
	/**
	 * Formats epoch milliseconds as a 12-hour clock time with an AM/PM marker.
	 */
	private String getTime(long time) {
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		cal.setTimeInMillis(time);
		String date = DateFormat.format("hh:mm aa", cal).toString();
		return date;
	}	
	
	
	
	/**
	 * Sends the current notification settings to the RegisterDevice SOAP endpoint on a pool
	 * thread. The method is static and reads every value from settings, so callers must store
	 * their choice before calling it, as the row listener and saveFun do. The server reply is only
	 * logged; nothing is retried or shown to the user.
	 */
	public static void registerDevice(final Context ctx) {		
		
		if (Common.isNetworkAvailable(ctx)) {
			// executeOnExecutor with THREAD_POOL_EXECUTOR lets this request run alongside other
			// AsyncTasks instead of queueing behind them.
			new AsyncTask<Void, Void, Void>() {
				ProgressDialog pd;
				@Override
				protected void onPreExecute() {
					// A non-cancelable spinner is shown on the main thread before the request
					// starts.
					pd = new ProgressDialog(ctx);
					pd.setMessage(ctx.getResources().getString(R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}
				@Override
				protected Void doInBackground(Void... params) {
						// The request body is built by string concatenation. Stored setting text
						// is inserted as is, with "0" for any unset flag and empty Jid and
						// DeviceID when those are unset.
						String soapMessage = "<RegisterDevice xmlns=\"http://tempuri.org/\">";
						soapMessage = soapMessage+"<Jid>"+Common.getSetting(ctx, "user", "")+"</Jid>";
						soapMessage = soapMessage+"<DeviceID>"+Common.getSetting(ctx, "regid", "")+"</DeviceID>";
						soapMessage = soapMessage+"<DeviceType>ANDROID</DeviceType>";
						soapMessage = soapMessage+"<NotificationOn>"+Common.getSetting(ctx, "cb_notification", "0")+"</NotificationOn>";						
						soapMessage = soapMessage+"<Notificationsound>1</Notificationsound>";
						soapMessage = soapMessage+"<ShowMessagePreview>"+Common.getSetting(ctx, "cb_showpreview", "0")+"</ShowMessagePreview>";
						
						// A flag of 1, set by saveFun, sends the custom seconds-until-moment;
						// otherwise the stored row code is sent.
						if(Common.getSetting(ctx, "datepickerFlage", "0").equalsIgnoreCase("1")){
							soapMessage = soapMessage+"<MuteMessage>"+Common.getSetting(ctx, "differenceInSeconds", "0")+"</MuteMessage>";	
						}else{
							soapMessage = soapMessage+"<MuteMessage>"+Common.getSetting(ctx, "mutesharedpre", "0")+"</MuteMessage>";
						}	
						
						soapMessage = soapMessage+"<NewMessageOff>"+Common.getSetting(ctx, "cb_newmsg", "0")+"</NewMessageOff>";
						soapMessage = soapMessage+"<EnableGroupNotification>"+Common.getSetting(ctx, "iv_grpnotification", "0")+"</EnableGroupNotification>";
						soapMessage = soapMessage+"<EnableAlbumNotification>"+Common.getSetting(ctx, "iv_albmnotification", "0")+"</EnableAlbumNotification>";
						soapMessage = soapMessage+"<EnableOthers>"+Common.getSetting(ctx, "iv_othernotification", "0")+"</EnableOthers>";
					soapMessage = soapMessage+"</RegisterDevice>";
					Log.d("RegisterDevice SOAP",soapMessage);
					// The endpoint constant is also used as the SOAPAction header value.
					HttpPost httpPost = new HttpPost(ConstantsData.RegisterDevice);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction", ConstantsData.RegisterDevice);

						try {
							if (soapMessage != null) {
								 StringEntity se = new StringEntity(soapMessage,"UTF-8");
								 httpPost.setEntity(se);
							}
							final DefaultHttpClient httpClient = new DefaultHttpClient();							
							 try {
								 HttpParams httpParams = httpClient.getParams();			    
								 // Connect and read timeouts are each 50,000 ms, so a stalled
								 // server can keep the spinner up for about 50 seconds per phase.
								 HttpConnectionParams.setConnectionTimeout(httpParams, 50000);			    
								 HttpConnectionParams.setSoTimeout(httpParams, 50000);
								 final HttpResponse httpResponse = httpClient.execute(httpPost);
								 String rcvString = EntityUtils.toString(httpResponse.getEntity());
								 // Any "1" anywhere in the reply body counts as success; either
								 // way the result is only logged.
								 if(rcvString.contains("1")){
									 Log.e("RegisterDevice Response", "DEVICE REGISTERED SUCCESSFULLY ON SERVER");
								 }else{
									 Log.e("RegisterDevice Response", "FAILED");
								 }
								 // The flag is cleared after the request, on both caught failures
								 // and when offline, so a later registration from a row click
								 // sends the row code again.
								 Common.setSetting(ctx, "datepickerFlage", "0");
							 } catch (IOException e) {
								 Common.setSetting(ctx, "datepickerFlage", "0");
								e.printStackTrace();
								pd.dismiss();
							}
						}catch(UnsupportedEncodingException e){
							Common.setSetting(ctx, "datepickerFlage", "0");
							e.printStackTrace();
							pd.dismiss();
						}
					pd.dismiss();
				return null;
				} }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
		// With no network nothing is sent, and clearing the flag means the next request sends the
		// row code rather than the saved seconds.
		Common.setSetting(ctx, "datepickerFlage", "0");
		Log.e("NO INTERNET", "NO INTERNET CONNECTION");
		}
	}	

	/**
	 * Stores the custom date and time and registers a mute that lasts until that moment. Field
	 * text equal, ignoring case, to "Set Date" or "Set Time" counts as unset and only shows a
	 * toast.
	 */
	public void saveFun(View v) {
		
		try{
			
			if(dateBtn.getText().toString().equalsIgnoreCase("Set Date") || 
					timeBtn.getText().toString().equalsIgnoreCase("Set Time") ){
				
				ToastUtil.ToastCenter(ctx, R.string.Please_set_Date_and_Time);				
				
			}else{
				String setDate=dateBtn.getText().toString();
				String setTime=timeBtn.getText().toString();
				
				Common.setSetting(ctx, "setDate", setDate);
				Common.setSetting(ctx, "setTime", setTime);
				
				
				// MAKE DATE TIME IN MILLI TO REGISTER DEVICE API.
				String dateTime=dateBtn.getText().toString()+" "+timeBtn.getText().toString();
				
				long millisfinal=datetimeTomillis(dateTime);
				
				// datetimeTomillis returns the gap from now in milliseconds, and dividing by 1000
				// truncates to whole seconds. A moment 90 minutes ahead gives 5,400,000 ms and
				// 5400 s. A past moment gives a negative count, and unparsable text gives 0.
				final long differenceInSeconds = millisfinal/1000;

				long currentTime = System.currentTimeMillis();

				Common.setSetting(ctx, "differenceInSeconds", ""+differenceInSeconds);				
				// The flag must be set before registerDevice runs, because it reads the flag to
				// choose the seconds over the row code and then clears it.
				Common.setSetting(ctx, "datepickerFlage", "1");
				
				
				registerDevice(ctx);				
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}	

	/**
	 * Parses text of the form day-month-year hour:minute AM/PM in the default time zone and
	 * returns the milliseconds from now to that moment. It also stores the absolute moment as
	 * "muteTimeOut", which onResume compares to the clock. On a parse failure it returns 0 and
	 * leaves the stored expiry unchanged.
	 */
	private long datetimeTomillis(String input) {
		long millisecondsFromNow = 0;
		try {

			SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
			Date date = fmt.parse(input);

			long whenMillis = date.getTime();
			long nowMillis = new Date().getTime();

			millisecondsFromNow = whenMillis - nowMillis;

			Common.setSetting(ctx, "muteTimeOut", ""+whenMillis);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millisecondsFromNow;
	}

	
	
	public void goBack(View v){
		finish();
	}

	
	/**
	 * Hides the keyboard using the window token of the activity's focused view, so some view must
	 * have focus when this is called.
	 */
	public void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	
	/**
	 * Each fixed row checks its own image, hides the picker, stores its code and an absolute
	 * expiry, then calls registerDevice.
	 */
	View.OnClickListener onclicklistener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.rel_mute:
			
				iv_mute.setImageResource(R.drawable.checked);
				
				iv_onehr.setImageResource(R.drawable.unchecked);
				iv_twohr.setImageResource(R.drawable.unchecked);
				iv_threehr.setImageResource(R.drawable.unchecked);
				iv_fortime.setImageResource(R.drawable.unchecked);
				
				rel_datepicker.setVisibility(View.GONE);
				
				Common.setSetting(ctx, "mutesharedpre", "0");
						
				// An expiry equal to the current time means onResume treats this choice as expired
				// and shows code 0, which is this row anyway.
				long timeout = System.currentTimeMillis();
				Common.setSetting(ctx, "muteTimeOut", timeout+"");
				registerDevice(ctx);
				
			break;

			case R.id.rel_onehr:
				
				iv_mute.setImageResource(R.drawable.unchecked);
				
				iv_onehr.setImageResource(R.drawable.checked);
				iv_twohr.setImageResource(R.drawable.unchecked);
				iv_threehr.setImageResource(R.drawable.unchecked);
				iv_fortime.setImageResource(R.drawable.unchecked);
				
				rel_datepicker.setVisibility(View.GONE);
				
				
				Common.setSetting(ctx, "mutesharedpre", "3600");

				// 1 * 60 * 60 * 1000L is 3,600,000 ms, computed as a long and added to the current
				// time. The two- and three-hour rows add 7,200,000 and 10,800,000.
				long timeout1 = System.currentTimeMillis() + 1 * 60 * 60 * 1000L;
				Common.setSetting(ctx, "muteTimeOut", timeout1+"");
	
				registerDevice(ctx);
				
			break;

			case R.id.rel_twohr:
				iv_mute.setImageResource(R.drawable.unchecked);
				
				iv_onehr.setImageResource(R.drawable.unchecked);
				iv_twohr.setImageResource(R.drawable.checked);
				iv_threehr.setImageResource(R.drawable.unchecked);
				iv_fortime.setImageResource(R.drawable.unchecked);
				
				rel_datepicker.setVisibility(View.GONE);
				
				Common.setSetting(ctx, "mutesharedpre", "7200");

				long timeout2 = System.currentTimeMillis() + 2 * 60 * 60 * 1000L;
				Common.setSetting(ctx, "muteTimeOut", timeout2+"");
	
				registerDevice(ctx);

			break;

			case R.id.rel_threehr:
				
				iv_mute.setImageResource(R.drawable.unchecked);
				
				iv_onehr.setImageResource(R.drawable.unchecked);
				iv_twohr.setImageResource(R.drawable.unchecked);
				iv_threehr.setImageResource(R.drawable.checked);
				iv_fortime.setImageResource(R.drawable.unchecked);
				
				rel_datepicker.setVisibility(View.GONE);
				
				
				Common.setSetting(ctx, "mutesharedpre", "10800");
				
				long timeout3 = System.currentTimeMillis() + 3 * 60 * 60 * 1000L;
				Common.setSetting(ctx, "muteTimeOut", timeout3+"");
	
				registerDevice(ctx);

			break;
			
			case R.id.rel_fortime:
				iv_mute.setImageResource(R.drawable.unchecked);
				
				iv_onehr.setImageResource(R.drawable.unchecked);
				iv_twohr.setImageResource(R.drawable.unchecked);
				iv_threehr.setImageResource(R.drawable.unchecked);
				iv_fortime.setImageResource(R.drawable.checked);
				
				// The custom row only reveals the picker, resets the fields to placeholders and
				// stores code 4. No expiry is stored and nothing is sent until saveFun runs.
				rel_datepicker.setVisibility(View.VISIBLE);
				
				dateBtn.setText(ctx.getResources().getString(R.string.Selectdate));
				timeBtn.setText(ctx.getResources().getString(R.string.Selecttime));
				
				Common.setSetting(ctx, "mutesharedpre", "4");
				
			
			break;
				
			default:
	
			break;
			}
			
			
		}
	};

}
