/*
 * Settings screen for sharing the user's position, with its state kept through Common's getSetting
 * and setSetting under keys such as saveFlag, locationFlag, enterTime and updateTime. onCreate
 * restores the toggle and the minutes field once saveFlag is "ok", and the toggle writes
 * locationFlag as soon as it changes. Done calls performAction, which stores the interval in
 * milliseconds, runs sendLocation once on an AsyncTask and then starts repeat. repeat reschedules
 * itself on the static main-looper Handler while locationFlag is "on". sendLocation loads the
 * user's vCard, adds the JUNIOR position fields and saves it.
 */
package com.bravedex.birdsbeep.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.GPSTracker;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * Settings screen that turns location broadcast on or off, stores the update interval, and
 * publishes the current position to the user's vCard, again at that interval while the broadcast
 * is on.
 */
public class Broadcastlocation extends Common{
	Activity act;
	/**
	 * Static and mutable: performAction overwrites it with the minutes times 60000, and the off
	 * branch stores whatever value it holds, which is 100 until it is first set in this process.
	 */
	private static long MIN_TIME_BW_UPDATES = 100;

	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;
	/** Runs the sending again while broadcasting is on (repeat). */
	private static final Handler repeater = new Handler(Looper.getMainLooper());
	Context ctx;
	
	ProgressDialog pd;
	EditText edt_min;
	TextView txtLat,done;
	ToggleButton toggle_myLocation;
	Location location;
	LinearLayout rel_updateLocation;

	 String isBroadcastFlag = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcastlocation);
		overrideFonts(this,((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		act = this;
		ctx = this;
		TextView tv_header = (TextView) findViewById(R.id.textView1);
		
		tv_header.setText(ctx.getResources().getString(R.string.MyLocation));
		
		toggle_myLocation = (ToggleButton)findViewById(R.id.toggle_myLocation);
		edt_min = (EditText) findViewById(R.id.edt_min);
		rel_updateLocation = (LinearLayout) findViewById(R.id.rel_updateLocation);

		done = (TextView) findViewById(R.id.DoneProfile);
		done.setVisibility(View.VISIBLE);
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				performAction();
				
			}
		});
		// The earlier state is restored only after a first save, since performAction sets
		// saveFlag; otherwise the layout's defaults stay.
		if(getSetting(act, "saveFlag", "").equalsIgnoreCase("ok")){
			// An empty locationFlag means broadcasting is off: the interval row is hidden, but the
			// saved minutes are still filled in.
			if(getSetting(act, "locationFlag", "").equalsIgnoreCase("")){
				rel_updateLocation.setVisibility(View.GONE);
				toggle_myLocation.setChecked(false);
				edt_min.setText(getSetting(act, "enterTime", ""));
			}else{
				rel_updateLocation.setVisibility(View.VISIBLE);
				toggle_myLocation.setChecked(true);

				// Both branches enable the field and show the saved minutes, whatever
				// upadatetimeFlag holds.
				if(getSetting(act, "upadatetimeFlag", "").equalsIgnoreCase("")){
				    edt_min.setEnabled(true);
				    edt_min.setText(getSetting(act, "enterTime", ""));
				}else{
					edt_min.setEnabled(true);

					edt_min.setText(getSetting(act, "enterTime", ""));
				}
			}
		}
		
		// Attached after the restore above, so the setChecked calls there do not rewrite
		// locationFlag. Each change is stored at once, before Done is pressed, so leaving through
		// Cancel still keeps the new on/off state.
		toggle_myLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {

				if (checked) {
					rel_updateLocation.setVisibility(View.VISIBLE);
					setSetting(act, "locationFlag", "on");
				}else {
					rel_updateLocation.setVisibility(View.GONE);
					setSetting(act, "locationFlag", "");

				}
			}
		});


		
	}
	
	/**
	 * Only btn_cancel is handled; it closes the screen without running performAction.
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();

			break;

		default:
			break;
		}
	}
	public void performAction(){
		// Set first, so the next onCreate restores state even if the steps below stop early.
		setSetting(act, "saveFlag", "ok");
		GPSTracker gps = new GPSTracker(this);
		String min="";
		// When no location source is available, the settings alert is shown and the save still
		// continues below.
		if(!(gps.canGetLocation()))
		{
			gps.showSettingsAlert();
		}

		if (getSetting(act, "locationFlag", "").equalsIgnoreCase("on")) {

			// The field must be neither empty nor equal to the hint text; otherwise the "set the
			// time" toast is shown and no interval is stored.
			if(!edt_min.getText().toString().equalsIgnoreCase(getResources().getString(R.string.Time_hint_Text)) && !edt_min.getText().toString().equalsIgnoreCase("")){
				// min is captured before the field is reset below to the previously saved
				// enterTime.
				min = edt_min.getText().toString();
				// With upadatetimeFlag empty, the field is locked after saving; in both branches
				// it shows the older saved minutes.
				if (getSetting(act, "upadatetimeFlag", "").equalsIgnoreCase("")) {
					edt_min.setEnabled(false);
					edt_min.setText(getSetting(act, "enterTime", ""));
				} else {
					edt_min.setEnabled(true);
					edt_min.setText(getSetting(act, "enterTime", ""));
				}

					// A whitespace-only entry skips storing a new interval, so the later repeat
					// uses the updateTime saved before.
					if (!min.trim().equalsIgnoreCase("")) {
						// entered minutes converted to milliseconds
						MIN_TIME_BW_UPDATES = 1000 * 60 * (Integer.parseInt(min));
						setSetting(act, "updateTime", "" + MIN_TIME_BW_UPDATES);
						setSetting(act, "enterTime", min);
						setSetting(act, "broadcoastlocation", "");
						// The address is stored now from the tracker's current coordinates;
						// sendLocation looks it up again for the vCard.
						setSetting(act, "finalAddress", gps.getCompleteAddress(ctx, gps.getLatitude(), gps.getLongitude()));
						if(!getSetting(act, "locationFlag", "").equalsIgnoreCase("")){
							setSetting(act, "locationFlag", "on");
						}else{
							if (toggle_myLocation.isChecked()) {
								setSetting(act, "locationFlag", "on");
							}else{
								setSetting(act, "native_locatoin", "yes");
							}
						}

					} else {
						if(!getSetting(act, "locationFlag", "").equalsIgnoreCase("")){
							setSetting(act, "locationFlag", "on");
						}else{
							if (toggle_myLocation.isChecked()) {
								setSetting(act, "locationFlag", "on");
							}else{
								setSetting(act, "current_locatoin", "");
								setSetting(act, "native_locatoin", "yes");
							}
						}

					}

					// sendLocation makes network calls, so it runs in doInBackground while a
					// non-cancelable progress dialog covers the screen.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected void onPreExecute() {
							try {

								// A failure to show the dialog is only logged; onPostExecute
								// checks pd before dismissing it.
								pd = new ProgressDialog(Broadcastlocation.this);
								pd.setMessage(getResources().getString(R.string.Saving_status));
								pd.setCancelable(false);
								pd.setIndeterminate(true);
								pd.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						protected Void doInBackground(Void... params) {
							sendLocation(ctx, gps);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {

							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							// The first scheduled resend comes one updateTime after this immediate
							// send. The application context is passed because it stays valid after
							// act.finish() below.
							repeat(getApplicationContext(), gps);
							act.finish();

							ToastUtil.ToastCenter(Broadcastlocation.this, R.string.Saved_successfully);
						}

					}.execute(null, null, null);

			}else {
				ToastUtil.ToastCenter(this, getResources().getString(R.string.Please_set_the_time));

			}
			} else {
			// Broadcasting off: the current static interval and the field text are stored,
			// finalAddress is cleared and no location is sent.
			min = edt_min.getText().toString();
			setSetting(act, "updateTime", "" + MIN_TIME_BW_UPDATES);
			setSetting(act, "enterTime", min);
			setSetting(act, "broadcoastlocation", "");
			setSetting(act, "finalAddress", "");

			if(!getSetting(act, "locationFlag", "").equalsIgnoreCase("")){
				setSetting(act, "locationFlag", "on");
			}else{
				if (toggle_myLocation.isChecked()) {
					setSetting(act, "locationFlag", "on");
				}else{
					setSetting(act, "current_locatoin", "");
					setSetting(act, "native_locatoin", "yes");
				}
			}

			finish();
		}
	}

	/**
	 * While broadcasting is on (locationFlag "on"), sends the location again every "updateTime"
	 * milliseconds, so the parent's map follows the junior.
	 */
	static void repeat(final Context context, final GPSTracker gps) {
		// Drops any pending run first, so calling repeat again, as every save does, leaves a
		// single chain on the shared static handler instead of stacking them.
		repeater.removeCallbacksAndMessages(null);
		// The delay is read from updateTime each time a run is scheduled: "300000" waits five
		// minutes. An empty or non-numeric value makes Long.parseLong throw NumberFormatException.
		repeater.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked on every tick; once locationFlag is no longer "on", the chain ends
				// without rescheduling.
				if (getSetting(context, "locationFlag", "").equalsIgnoreCase("on")) {
					// sendLocation does network work, so it runs on AsyncTask's thread pool rather
					// than on the main looper that runs this Runnable.
					AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
						@Override
						public void run() {
							sendLocation(context, gps);
						}
					});
					// Reschedules right after handing off the send, so ticks are spaced by
					// updateTime however long each send takes.
					repeat(context, gps);
				}
			}
		}, Long.parseLong(getSetting(context, "updateTime", "")));
	}

	/**
	 * Publishes the tracker's position (address, latitude, longitude) and whether it is broadcast
	 * to the user's vCard, keeping the card's other fields. A network call: not on the main thread.
	 */
	static void sendLocation(Context context, GPSTracker gps) {
		// Does nothing unless the shared connection exists and is logged in.
		if (MyService.connection != null && MyService.connection.isAuthenticated()) {
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
				f.setTimeZone(TimeZone.getTimeZone("UTC"));
				System.out.println(f.format(new Date()));

				Date gmtTime = null;
				try {
					gmtTime = f.parse(f.format(new Date()));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Starts empty and is filled by load from the server. If load fails with no
				// response or no connection, the method returns, so a failed load does not lead to
				// a blank card being saved.
				VCard me = new VCard();
				me.getExtensions();
				try {
					if (MyService.connection!=null && MyService.connection.isAuthenticated()) {
						me.load(MyService.connection);
					}
				} catch (SmackException.NoResponseException e) {
					e.printStackTrace();
					return;
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
					return;
				}

				SharedPreferences prefs = context.getSharedPreferences("com.bravedex.birdsbeep", Context.MODE_PRIVATE);
				// Name and birthday come from the app's own preferences file and overwrite the
				// card's values, using "" when a key is absent.
				String firstName = prefs.getString("firstName", "");
				String lastName = prefs.getString("lastName", "");
				String bDay = prefs.getString("dob", "");
				// These custom fields are read from the loaded card and set back unchanged.
				String lLocation = me.getField("LOCATION");
				String status = me.getField("STATUS");
				String vFreez = me.getField("FREEZ");
				String vFreezTime = me.getField("FREEZTIME");
				String vLastSeen = me.getField("LASTSEENSTATUS");
				me.setFirstName(firstName);
				me.setLastName(lastName);
				me.setField("BDAY", bDay);
				me.setField("LOCATION", lLocation);
				me.setField("STATUS", status);
				me.setField("FREEZ", vFreez);
				me.setField("FREEZTIME", vFreezTime);
				me.setField("LASTSEENSTATUS", vLastSeen);

				// Position fields use what the tracker returns at this call, so each repeat tick
				// publishes the values current at that time.
				me.setField("JUNIORADDRESS",gps.getCompleteAddress(context, gps.getLatitude(), gps.getLongitude()));
				me.setField("JUNIORLATITUDE", "" + gps.getLatitude());
				me.setField("JUNIORLONGITUDE", "" + gps.getLongitude());

				// Any non-empty locationFlag marks the user as broadcasting with "1"; an empty one
				// gives "0".
				if(!getSetting(context, "locationFlag", "").equalsIgnoreCase("")){
					me.setField("ISBROADCASTUSERLOCATION", "1");
				}else{
					me.setField("ISBROADCASTUSERLOCATION", "0");
				}

				// The stored user value, cut at the first '/', gives the bare JID without its
				// resource.
				me.setJabberId(getSetting(context, "user", "").split("/")[0]);

				// The connection is checked again because it can drop during the load above. Save
				// errors are only logged, and the position is not sent again until the next tick.
				if( MyService.connection != null && MyService.connection .isConnected() ){
					try {
						if (MyService.connection != null && MyService.connection.isAuthenticated()) {
							me.save(MyService.connection);
						}
					} catch (SmackException.NoResponseException e) {
						e.printStackTrace();
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}

				}
			} catch (XMPPException e) {
				// XMPP errors from load or save are logged, and the method returns without
				// retrying.
				e.printStackTrace();
			}
		}
	}
}
