/*
 * Runs a screen that adds phone numbers to a managed import list only after the user types back a
 * six-digit code sent by SMS through a SOAP endpoint, and that fetches the device list of a number
 * already in that list. getContact checks the managed list and a per-number import record (date,
 * sms, v_count, cancel, imp_count counters) before calling sendSMS, and a successful send opens
 * the code dialog built by addTophoneBook. The dialog's verify button then either inserts the
 * number through verify or, for a re-import, resets the record and calls getDevices. The pending
 * number and code pass between these steps through stored settings under "mnage_imp_" keys, and
 * the static active flag set in onStart and cleared in onStop decides whether that dialog is
 * shown.
 */
package com.bravedex.birdsbeep.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.adapter.ImportContactAdapter;
import com.bravedex.birdsbeep.database.ImportDataSource;
import com.bravedex.birdsbeep.database.ManageImportContactDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.ManageImportContactModel;
import com.bravedex.birdsbeep.util.SynchService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageImportContact extends Common {
	/**
	 * Set to the activity itself in onCreate; anonymous listeners and tasks use it for resources,
	 * settings and data sources, and the background error paths cast it to Activity to reach the
	 * UI thread.
	 */
	Context ctx = null;
	Button tv_contactNo = null;

	EditText ed_addContact = null;
	EditText countryCode = null;
	ProgressDialog pd;
	ListView lv_myAlbumCommentList;
	/**
	 * Static, so every instance of this screen shares it; addTophoneBook reads it to decide
	 * whether the code dialog may be shown.
	 */
	static boolean active = false;
	AQuery aq;
	ManageImportContactDataSource manageimpdata;
	/**
	 * Holds the rows loaded in onCreate; verify clears it and replaces it with a fresh query after
	 * inserting a number.
	 */
	List<ManageImportContactModel> ImportContactList;
	/**
	 * Displays the managed contacts; verify pushes the refreshed rows into it through swapItems
	 * instead of building a new adapter.
	 */
	ImportContactAdapter icAdapter;
	/**
	 * Holds the device list parsed from the latest getDevices response, or an empty array when the
	 * response was not a JSON array.
	 */
	JSONArray jArray;
	Handler timer_Handler;
	/**
	 * cName, codes and countryCodeLtr are filled in step from countries.json, so index i in each
	 * list refers to the same country and a spinner position can index straight into codes and
	 * countryCodeLtr.
	 */
	ArrayList<String> cName = new ArrayList<String>();
	ArrayList<String> codes = new ArrayList<String>();
	ArrayList<String> countryCodeLtr = new ArrayList<String>();
	/**
	 * The local part of the number as typed, without the calling code; getContact sets it and
	 * PhoneNoCheck parses it.
	 */
	String phoneNotoCheck;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.import_contact);
		// Applies the font override to the first child of the content view, which is the root of
		// the inflated import_contact layout.
		overrideFonts(this,
				((ViewGroup) this.findViewById(android.R.id.content))
						.getChildAt(0));
		ctx = this;
		manageimpdata = new ManageImportContactDataSource(ctx);

		TextView tv_header = (TextView) findViewById(R.id.textView1);
		tv_header.setText(ctx.getResources().getString(R.string.ImportContact));
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		LinearLayout layout = (LinearLayout) findViewById(R.id.spinnerlayout);

		aq = new AQuery(this);

		ctx = this;

		countryCode = (EditText) findViewById(R.id.countryCode);
		// Removing the key listener stops typing into the calling-code field; its text comes only
		// from the stored "countryCode" setting here and from spinner selections below.
		countryCode.setKeyListener(null);
		countryCode.setText(getSetting(this, "countryCode", ""));

		ed_addContact = (EditText) findViewById(R.id.ed_addContact);
		// Keeps the soft keyboard hidden when the screen opens even though an EditText may take
		// focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		ed_addContact.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return false;
			}
		});
		ListView lv_myAlbumCommentList = (ListView) findViewById(R.id.listy);

		// If loading the stored contacts throws, the trace is printed and the list view is left
		// without an adapter; the row click listener below is still attached.
		try {
			ImportContactList = manageimpdata.getAllManageImportContacts();
			icAdapter = new ImportContactAdapter(
					ManageImportContact.this,
					manageimpdata.getAllManageImportContacts());
			lv_myAlbumCommentList.setAdapter(icAdapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Click event for single list row
		lv_myAlbumCommentList.setOnItemClickListener(new OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {

				// The tapped position is mapped onto a fresh query of the managed contacts, so
				// this only picks the right row while the query returns rows in the same order the
				// adapter shows them.
				String MobileNumber = manageimpdata.getAllManageImportContacts()
						.get(position).getImportMobileNumber();
				manageimpdata.getAllManageImportContacts().get(position)
						.getImportVerificationCode();

				String Status = manageimpdata.getAllManageImportContacts()
						.get(position).getImportStatus();
				ImportDataSource impportDate = new ImportDataSource(ctx);
				// A positive count means this number already has an import record, so the daily
				// re-import limits below apply before any network call.
				int countImp = impportDate.checkNumber(MobileNumber);
				if (countImp > 0) {
					String lastImpDate = impportDate.getValue(MobileNumber,
							"date");
					String impCount = impportDate.getValue(MobileNumber,
							"imp_count");
					// The record's date is stored as epoch milliseconds in text; if either value
					// is missing, the tap does nothing.
					if (lastImpDate != null && impCount != null) {

						long result = Long.parseLong(lastImpDate);

						// A re-import without a new code is allowed only while imp_count is not
						// "2" and the last import was less than 86400000 ms (24 hours) ago.
						// Example: imp_count "1" and a date two hours old fetch the devices, reset
						// the counters and raise imp_count to "2", so the next tap that day falls
						// to the else branch.
						if (!impCount.equalsIgnoreCase("2")
								&& (result + 86400000) > System
										.currentTimeMillis()) {
							getDevices(MobileNumber, Status);
							impportDate.updateImport(MobileNumber,
									"v_code", "0000");
							impportDate.updateImport(MobileNumber,
									"active", "0");
							impportDate.updateImport(MobileNumber,
									"imp_count",
									String.valueOf(Integer.parseInt(impCount) + 1));
							impportDate.updateImport(MobileNumber,
									"date",
									System.currentTimeMillis() + "");
							impportDate.updateImport(MobileNumber,
									"v_count", "0");
							impportDate.updateImport(MobileNumber,
									"sms", "1");
							impportDate.updateImport(MobileNumber,
									"cancel", "0");
						} else {
							// diff is truncated to whole hours, so 25.5 hours gives 25 and
							// re-sends a code through sendSMSAgain, while 23.9 hours gives 23 and
							// only shows the wait message. A record older than a day reaches this
							// branch even when imp_count is below "2".
							long diff = System.currentTimeMillis() - result;
							int diffHours = (int) (diff / (60 * 60 * 1000));
							if (diffHours >= 24) {
								sendSMSAgain(MobileNumber, Status);

							} else {
								ToastUtil.ToastCenter(
										ctx,
										getResources()
												.getString(
														R.string.You_can_import_times_in_a_day_Please_try_after_hours));
							}
						}
					}
				} else {
					// Numbers with no import record go straight to the device lookup with no
					// counters touched.
					getDevices(MobileNumber, Status);
				}

			}});

		String buffer = "";
		try {
			// available() is taken as the full asset size and the whole asset is read into one
			// buffer, then decoded with the platform default charset.
			InputStream is = getAssets().open("countries.json");
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer2 = new byte[size];
			is.read(buffer2);
			is.close();

			buffer = new String(buffer2);

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Each country entry must have "name", "callingCode" and "cca2"; a parse error stops the
		// loop, so any lists already filled keep only the entries read before it.
		try {
			JSONArray jarray = new JSONArray(buffer);
			cName.clear();
			codes.clear();
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jobj = jarray.getJSONObject(i);
				cName.add(jobj.getString("name"));
				codes.add(jobj.getString("callingCode"));
				countryCodeLtr.add(jobj.getString("cca2"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Preselects the country of the current mobile network: the ISO code becomes a display
		// name in the device language, which must exactly match a name in countries.json for
		// getPosition to find it.
		String countryCode1 = ((TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkCountryIso();
		Locale loc = new Locale("", countryCode1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, cName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		int spinnerPosition = adapter.getPosition(loc.getDisplayCountry());

		// apply the adapter to the spinner
		spinner.setAdapter(adapter);
		spinner.setSelection(spinnerPosition);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
            public void onItemSelected(AdapterView<?> a, View v, int position,
					long id) {

				// Choosing a country writes its calling code into the read-only field and stores
				// its two-letter code, which PhoneNoCheck later uses as the parsing region.
				countryCode.setText(codes.get(position));
				setSetting(ctx, "countryCodeletter_item", countryCodeLtr
						.get(position).toString());

			}

			@Override
            public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	@Override
    protected void onResume() {
		super.onResume();
		// Starts SynchService on every resume, but only for a "public" profile.
		String profile = Common.getSetting(ManageImportContact.this, "userProfile",
				"");
		if (profile.equals("public")) {
			Intent mServiceIntent = new Intent(ManageImportContact.this,
					SynchService.class);
			startService(mServiceIntent);
		}
	}

	/**
	 * Takes a View so it can serve as a layout click handler. It rejects numbers already in the
	 * managed list, then applies the lock counters of any existing import record before sending a
	 * code.
	 */
	public void getContact(View v) {

		phoneNotoCheck = ed_addContact.getText().toString();

		// The stored number is the calling code and the typed digits joined with no separator, for
		// example "44" and "7700900123" give "447700900123"; the same joined form is used as the
		// key in both data sources.
		final String number = countryCode.getText().toString() + phoneNotoCheck;

		ImportDataSource impportDate = new ImportDataSource(ctx);
		int count = manageimpdata.checkNumber(number);
		int countImp = impportDate.checkNumber(number);

		if (count == 0) {
			if (countImp > 0) {
				String lastImpDate = impportDate.getValue(number,
						"date");
				if (lastImpDate != null) {

					String smssCount = impportDate.getValue(
							number, "sms");
					String vCount = impportDate.getValue(
							number, "v_count");

					String cencelVal = impportDate.getValue(
							number, "cancel");

					long result = Long.parseLong(lastImpDate);

					// Once the last import is more than a day old, a code is sent without looking
					// at the lock counters.
					if ((result + 86400000) < System.currentTimeMillis()) {

						sendSMS();

					} else {

						// Within the day, a value of "2" in any of the sms, v_count or cancel
						// counters blocks sending; the verification dialog raises each of these
						// counters.
						if (smssCount.equalsIgnoreCase("2")
								|| vCount.equalsIgnoreCase("2")
								|| cencelVal.equalsIgnoreCase("2")) {
							ToastUtil
									.ToastCenter(
											ctx,
											getResources()
													.getString(
															R.string.You_account_has_been_locked_due_to_the_security_reason));
						} else {

							sendSMS();

						}
					}
				}

			} else {
				// First attempt for this number: a new import record is stamped with the current
				// time before the code is sent.
				impportDate.createImport(number, "0000", "0", "0",
						System.currentTimeMillis() + "", "0", "1", "0");
				sendSMS();
			}
		} else {
			ToastUtil.ToastCenter(this,
					getResources().getString(R.string.Number_Already_Exist));
		}

	}

	/**
	 * Validates phoneNotoCheck against the region stored from the spinner; a number that cannot be
	 * parsed is logged and reported as invalid.
	 */
	private boolean PhoneNoCheck() {

		boolean isValid = false;

		// Get an instance of the PhoneNumberUtil class
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		try {
			// Parse the entered number for the region of the selected
			// country.
			Phonenumber.PhoneNumber swissNumberProto = phoneUtil.parse(
					phoneNotoCheck,
					getSetting(ctx, "countryCodeletter_item", ""));

			// Check whether the number is valid or not
			isValid = phoneUtil.isValidNumber(swissNumberProto);

		} catch (NumberParseException e) {
			System.err.println("NumberParseException was thrown: "
					+ e.toString());
		}

		return isValid;
	}

	public void sendSMS() {
		// nextInt(900000) yields 0 to 899999, so adding 100000 always gives a six-digit code from
		// 100000 to 999999.
		int vcode = new SecureRandom().nextInt(900000) + 100000;
		if (countryCode.getText().toString().equals("")) {
			ToastUtil.ToastCenter(this, R.string.Please_enter_country_code);
		} else if (ed_addContact.getText().toString().equals("")) {
			ToastUtil.ToastCenter(this, R.string.Please_enter_country_code);
		} else {
			// Stores the pending code and number; addTophoneBook and verify read them back later,
			// so a later send replaces the code that an open dialog will check against.
			setSetting(this, "mnage_imp_vcode", vcode + "");
			setSetting(this, "mnage_imp_countryCode", countryCode.getText()
					.toString());
			setSetting(this, "mnage_imp_mobileNumber", ed_addContact.getText()
					.toString());
			setSetting(
					this,
					"mnage_imp_ccmobileNumber",
					countryCode.getText().toString()
							+ ed_addContact.getText().toString());
			setSetting(this, "mnage_imp_activeStatus", "0");
			final String mobileNo = countryCode.getText().toString()
					+ ed_addContact.getText().toString();

			ConnectivityManager connMgr = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			// Without an active connection no task is started and only the no-internet toast is
			// shown; the pending settings written above stay in place.
			if (networkInfo != null && networkInfo.isConnected()) {
				Log.e("CheckNetwork", "NetWork==1");
				System.out.println("mobileNo" + mobileNo);

				try {
					new AsyncTask<String, Void, String>() {
						private ProgressDialog pd;

						@Override
						protected void onPreExecute() {
							// The dialog cannot be cancelled, so it blocks the screen until
							// onPostExecute or an error path dismisses it.
							pd = new ProgressDialog(
									ManageImportContact.this);
							pd.setMessage(getResources().getString(
									R.string.Please_wait));
							pd.setCancelable(false);
							pd.setIndeterminate(true);
							pd.show();
						}

						@Override
						protected String doInBackground(String... params) {
							// SOAP Request
							String soapMessage = "<SendMessage xmlns=\"http://tempuri.org/\">";
							// The SOAP body carries the full number and the generated code; the
							// same constant serves as both the POST URL and the SOAPAction header.
							soapMessage += "<MobileNo>" + mobileNo
									+ "</MobileNo>";
							soapMessage += "<Code>" + vcode + "</Code>";
							soapMessage += "<Language>1</Language>";
							soapMessage += "<MessageType>2</MessageType>";
							soapMessage += "</SendMessage>";

							HttpPost httpPost = new HttpPost(
									ConstantsData.sendSmsVerification);

							httpPost.setHeader("Accept", "text/xml");
							httpPost.setHeader("Content-type", "text/xml");
							httpPost.setHeader("Accept-Charset", "UTF-8");
							httpPost.setHeader("SOAPAction",
									ConstantsData.sendSmsVerification);

							// Making HTTP Request
							String response = null;
							try {
								if (soapMessage != null) {
									StringEntity se = new StringEntity(
											soapMessage, HTTP.UTF_8);
									httpPost.setEntity(se);
								}
								
								// Creating HTTP Client
								HttpClient httpClient = new DefaultHttpClient();

								try {
									HttpParams httpParameters = httpClient
											.getParams();

									// Set the timeout in milliseconds until a connection is
								    // established.
								    int timeoutConnection = 10000;
									HttpConnectionParams
											.setConnectionTimeout(
													httpParameters,
													timeoutConnection);
									// Set the default socket timeout (SO_TIMEOUT)
									// in milliseconds which is the timeout for waiting for data.
									int timeoutSocket = 10000;
									HttpConnectionParams.setSoTimeout(
											httpParameters, timeoutSocket);
									final HttpResponse httpResponse = httpClient
											.execute(httpPost);

									// getting response
									response = EntityUtils
											.toString(httpResponse.getEntity());
								} catch (Exception e) {
									e.printStackTrace();
									pd.dismiss();
									Log.e("errrrror", "errrrror");
								} finally {
									Log.e("errrrror", "finally");
								}

							} catch (IOException e) {
								e.printStackTrace();
								((Activity) ctx).runOnUiThread(new Runnable() {
									public void run() {
										pd.dismiss();
										ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.connecting));
									}
								});
							}
							Log.e("errrrror", "return null");
							return response;
						}

						@Override
						protected void onPostExecute(String result) {
							System.out.println("Result SMS" + result);
							if (pd != null || pd.isShowing()) {
								try {
									pd.dismiss();
								} catch (Exception e) {

								}
							}
							// Any non-null body counts as a successful send and opens the code
							// dialog in type 0, the path that adds a new number.
							if (result != null) {
								addTophoneBook(0, mobileNo, "");
							} else {
								ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.connecting));
							}

						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							(String) null, (String) null, (String) null);

				} catch (RejectedExecutionException ree) {

				}
			} else {
				ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.nointernet));
			}
		}

	}

	/**
	 * Re-sends a code for a number already in the managed list. Unlike sendSMS it skips the
	 * empty-field checks and stores MobileNumber as the pending full number, while the
	 * calling-code and local-number keys still take the current field text.
	 */
	public void sendSMSAgain(String MobileNumber, String Status) {
		int vcode = new SecureRandom().nextInt(900000) + 100000;
		setSetting(this, "mnage_imp_vcode", vcode + "");
		setSetting(this, "mnage_imp_countryCode", countryCode.getText()
				.toString());
		setSetting(this, "mnage_imp_mobileNumber", ed_addContact.getText()
				.toString());
		setSetting(this, "mnage_imp_ccmobileNumber", MobileNumber);
		setSetting(this, "mnage_imp_activeStatus", "0");
		final String mobileNo = MobileNumber;

		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			Log.e("CheckNetwork", "NetWork==1");
			System.out.println("mobileNo" + mobileNo);

			try {
				new AsyncTask<String, Void, String>() {
					private ProgressDialog pd;

					@Override
					protected void onPreExecute() {
						pd = new ProgressDialog(ManageImportContact.this);
						pd.setMessage(getResources().getString(
								R.string.Please_wait));
						pd.setCancelable(false);
						pd.setIndeterminate(true);
						pd.show();
					}

					@Override
					protected String doInBackground(String... params) {
						// SOAP Request
						String soapMessage = "<SendMessage xmlns=\"http://tempuri.org/\">";
						soapMessage += "<MobileNo>" + mobileNo + "</MobileNo>";
						soapMessage += "<Code>" + vcode + "</Code>";
						soapMessage += "<Language>1</Language>";
						soapMessage += "<MessageType>2</MessageType>";
						soapMessage += "</SendMessage>";

						HttpPost httpPost = new HttpPost(
								ConstantsData.sendSmsVerification);

						httpPost.setHeader("Accept", "text/xml");
						httpPost.setHeader("Content-type", "text/xml");
						httpPost.setHeader("Accept-Charset", "UTF-8");
						httpPost.setHeader("SOAPAction",
								ConstantsData.sendSmsVerification);

						// Making HTTP Request
						String response = null;
						try {
							if (soapMessage != null) {
								StringEntity se = new StringEntity(soapMessage,
										HTTP.UTF_8);
								httpPost.setEntity(se);
							}

							// Creating HTTP Client
							HttpClient httpClient = new DefaultHttpClient();

							try {
								HttpParams httpParameters = httpClient
										.getParams();

								// Set the timeout in milliseconds until a connection is
							    // established.
							    int timeoutConnection = 10000;
								HttpConnectionParams.setConnectionTimeout(
										httpParameters, timeoutConnection);
								// Set the default socket timeout (SO_TIMEOUT)
								// in milliseconds which is the timeout for waiting for data.
								int timeoutSocket = 10000;
								HttpConnectionParams.setSoTimeout(
										httpParameters, timeoutSocket);
								final HttpResponse httpResponse = httpClient
										.execute(httpPost);

								// getting response
								response = EntityUtils.toString(httpResponse
										.getEntity());
							} catch (Exception e) {
								e.printStackTrace();
								pd.dismiss();
								Log.e("errrrror", "errrrror");
							} finally {
								Log.e("errrrror", "finally");
							}

						} catch (IOException e) {
							e.printStackTrace();
							((Activity) ctx).runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.connecting));
								}
							});
						}
						Log.e("errrrror", "return null");
						return response;
					}

					@Override
					protected void onPostExecute(String result) {
						System.out.println("Result SMS" + result);
						if (pd != null || pd.isShowing()) {
							try {
								pd.dismiss();
							} catch (Exception e) {

							}
						}
						if (result != null) {
							// Opens the dialog in type 1, the re-import path, passing on the row's
							// status for the later device lookup.
							addTophoneBook(1, mobileNo, Status);
						} else {
							ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.connecting));
						}

					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						(String) null, (String) null, (String) null);

			} catch (RejectedExecutionException ree) {

			}
		} else {
			ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.nointernet));
		}
	}

	/**
	 * Builds the verification dialog; type 0 adds a new number through verify and type 1
	 * re-imports an existing one. The buttons all act on the pending number stored under
	 * "mnage_imp_ccmobileNumber".
	 */
	public void addTophoneBook(final int type, final String mobileNo,
			final String Status) {

		final ImportDataSource impportDate = new ImportDataSource(this);

		final Dialog dialog = new Dialog(ManageImportContact.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setContentView(R.layout.manage_import_dailog);
		dialog.setCanceledOnTouchOutside(false);
		final EditText verification_part1 = (EditText) dialog
				.findViewById(R.id.verification_part1);

		// An sms counter of "2" means the one allowed resend is spent, so the resend button starts
		// disabled.
		String smsCount = impportDate.getValue(getSetting(ctx,
				"mnage_imp_ccmobileNumber", ""), "sms");

		if (smsCount != null) {
			if (smsCount.equalsIgnoreCase("2")) {
				dialog.findViewById(R.id.img_btn_dialog_post).setEnabled(false);
			}
		}

		dialog.findViewById(R.id.img_btn_dialog_verify).setOnClickListener(
				new OnClickListener() {

					@Override
                    public void onClick(View v) {

						// The expected code is read at click time, so if a resend stored a newer
						// code, this dialog checks against the newer one.
						String vcode = getSetting(ctx, "mnage_imp_vcode", "");
						String enteredCode = verification_part1.getText()
								.toString();
						if (!enteredCode.equalsIgnoreCase("")) {
							if (enteredCode != null
									&& vcode.equalsIgnoreCase(enteredCode)) {

								// Type 0 inserts the number into the managed list; type 1 resets
								// imp_count on the part before any "@" (the whole string when
								// there is none), fetches devices and resets the other counters
								// with a fresh date.
								if (type == 0) {
									verify(null);
								} else {
									ImportDataSource importData = new ImportDataSource(
											ManageImportContact.this);
									importData.updateImport(
											mobileNo.split("@")[0],
											"imp_count", "0");
									getDevices(mobileNo, Status);
									impportDate
											.updateImport(
													mobileNo,
													"v_code",
													"0000");
									impportDate.updateImport(mobileNo,
											"active", "0");
									impportDate.updateImport(mobileNo,
											"date",
											System.currentTimeMillis() + "");
									impportDate.updateImport(mobileNo,
											"v_count", "0");
									impportDate.updateImport(mobileNo,
											"sms", "1");
									impportDate.updateImport(mobileNo,
											"cancel", "0");
								}

								// Both paths mark the pending number's import record active before
								// closing the dialog.
								ImportDataSource impportDate = new ImportDataSource(
										ctx.getApplicationContext());
								impportDate
										.updateImport(
												getSetting(ctx,
														"mnage_imp_ccmobileNumber",
														""),
												"active", "1");

								dialog.dismiss();
							} else {
								ImportDataSource impportDate = new ImportDataSource(
										ctx.getApplicationContext());
								// Wrong codes move v_count from "0" to "1" to "2"; at "2" or when
								// missing, the next wrong code disables verify and closes the
								// dialog. Example: three wrong entries in a row, the third closes
								// it.
								String vCount = impportDate.getValue(
										getSetting(ctx,
												"mnage_imp_ccmobileNumber", ""),
										"v_count");

								if (vCount != null && vCount.equals("0")) {
									impportDate
											.updateImport(
													getSetting(
															ctx,
															"mnage_imp_ccmobileNumber",
															""),
													"v_count",
													"1");

									ToastUtil
											.ToastCenter(
													ctx,
													getResources()
															.getString(
																	R.string.you_have_entered_wrong_verification_code));

								} else if (vCount != null && vCount.equals("1")) {
									impportDate
											.updateImport(
													getSetting(
															ctx,
															"mnage_imp_ccmobileNumber",
															""),
													"v_count",
													"2");

									ToastUtil
											.ToastCenter(
													ctx,
													getResources()
															.getString(
																	R.string.you_have_entered_wrong_verification_code));

								} else {
									dialog.findViewById(
											R.id.img_btn_dialog_verify)
											.setEnabled(false);
									ToastUtil
											.ToastCenter(
													ctx,
													getResources()
															.getString(
																	R.string.Your_verification_code_limit_exceed_max_limit));

									dialog.dismiss();
								}

							}

						} else {
							ToastUtil
									.ToastCenter(
											ctx,
											getResources()
													.getString(
															R.string.Please_enter_verification_code));
						}

					}

				});

		// Allows one resend: the sms counter goes to "2" and the button is disabled first. This
		// dialog is not dismissed; a successful resend opens another dialog, which starts with its
		// resend button disabled.
		dialog.findViewById(R.id.img_btn_dialog_post).setOnClickListener(
				new OnClickListener() {

					@Override
                    public void onClick(View v) {

						ImportDataSource impportDate = new ImportDataSource(
								ctx.getApplicationContext());
						impportDate.updateImport(
								getSetting(ctx, "mnage_imp_ccmobileNumber", ""),
								"sms", "2");
						dialog.findViewById(R.id.img_btn_dialog_post)
								.setEnabled(false);
						ToastUtil
								.ToastCenter(
										ctx,
										getResources()
												.getString(
														R.string.You_can_resend_the_verification_code_only_once));
						if (type == 0) {
							sendSMS();
						} else {
							sendSMSAgain(mobileNo, Status);
						}
					}

				});

		// Each cancel raises the cancel counter from "0" to "1" and then to "2"; at "2",
		// getContact refuses to send for the rest of the day.
		dialog.findViewById(R.id.img_btn_dialog_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
                    public void onClick(View v) {
						dialog.dismiss();

						ImportDataSource impData = new ImportDataSource(
								ctx.getApplicationContext());
						String cancelVal = impData.getValue(
								getSetting(ctx, "mnage_imp_ccmobileNumber", ""),
								"cancel");
						if (cancelVal != null) {
							if (cancelVal.equalsIgnoreCase("0")) {
								impData.updateImport(
										getSetting(ctx,
												"mnage_imp_ccmobileNumber", ""),
										"cancel", "1");
							} else if (cancelVal.equalsIgnoreCase("1")) {
								impData.updateImport(
										getSetting(ctx,
												"mnage_imp_ccmobileNumber", ""),
										"cancel", "2");
							}
						}

					}

				});

		// The dialog is built in any case but only shown while the activity is between onStart and
		// onStop.
		if (active)
			dialog.show();

	}

	/**
	 * Called from the verify button with a null View. It needs an active connection, otherwise it
	 * does nothing, and it adds the pending number only when no managed row already holds it,
	 * compared case-insensitively.
	 */
	public void verify(View v) {

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {

			final String mnage_imp_ccmobileNumber = getSetting(this,
					"mnage_imp_ccmobileNumber", "");
			manageimpdata.getAllManageImportContacts();
			boolean numberavailable = false;

			for (int i = 0; i < manageimpdata.getAllManageImportContacts()
					.size(); i++) {

				String MobileNumber = manageimpdata
						.getAllManageImportContacts().get(i)
						.getImportMobileNumber();

				if (MobileNumber.equalsIgnoreCase(mnage_imp_ccmobileNumber)) {
					numberavailable = true;
					ToastUtil
							.ToastCenter(this, getResources().getString(R.string.Number_Already_Exist));
					break;
				}

			}

			if (!numberavailable) {
				// insert value in db

						manageimpdata
								.createMessage(mnage_imp_ccmobileNumber, getSetting(
										this, "mnage_imp_vcode", ""), "1");

						setSetting(ctx, "ImportMobileNumber",
								mnage_imp_ccmobileNumber);
						setSetting(ctx, "ImportVerificationCode",
								getSetting(this, "mnage_imp_vcode", ""));
						setSetting(ctx, "ImportStatus", "1");

						ed_addContact.setText("");

						ToastUtil.ToastCenter(this,
								getResources()
										.getString(R.string.Contact_Verified_Succesfully));
						// The old list is cleared before being replaced, and the adapter gets its
						// own fresh query so the visible list includes the new row.
						ImportContactList.clear();
						ImportContactList = manageimpdata
								.getAllManageImportContacts();

						icAdapter.swapItems(manageimpdata
								.getAllManageImportContacts());

					} 
			
		}
	}

	public void showImportList(View v) {

	}

	/**
	 * Looks up the devices of a number by sending its JID, the number plus "@" and the configured
	 * domain, in a SOAP request. Results go to ShowDevicesActivity; without a connection only a
	 * toast is shown.
	 */
	public void getDevices(String mobileNumber, String status) {

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {

			final String num = mobileNumber;

			new AsyncTask<String, Void, String>() {
				private ProgressDialog pd;

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(ManageImportContact.this);
					pd.setMessage(getResources().getString(
							R.string.Please_wait));
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected String doInBackground(String... params) {
					// SOAP Request
					String soapMessage = "<GetDevices xmlns=\"http://tempuri.org/\"><JID>";
					soapMessage += num + "@" + ConstantsData.domain;
					soapMessage += "</JID>";
					soapMessage += "</GetDevices>";

					// The same constant serves as the POST URL and the SOAPAction header, with the
					// same 10-second timeouts as the SMS requests.
					HttpPost httpPost = new HttpPost(ConstantsData.GetDevices);

					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction", ConstantsData.GetDevices);

					// Making HTTP Request
					String response = null;
					try {
						if (soapMessage != null) {
							StringEntity se = new StringEntity(soapMessage,
									HTTP.UTF_8);
							httpPost.setEntity(se);
						}

						// Creating HTTP Client
						HttpClient httpClient = new DefaultHttpClient();

						try {
							HttpParams httpParameters = httpClient.getParams();

							// Set the timeout in milliseconds until a
							// connection is established.
							int timeoutConnection = 10000;
							HttpConnectionParams.setConnectionTimeout(
									httpParameters, timeoutConnection);
							// Set the default socket timeout (SO_TIMEOUT) in
							// milliseconds which is the timeout for waiting for
							// data.
							int timeoutSocket = 10000;
							HttpConnectionParams.setSoTimeout(httpParameters,
									timeoutSocket);
							final HttpResponse httpResponse = httpClient
									.execute(httpPost);

							// getting response
							response = EntityUtils.toString(httpResponse
									.getEntity());
							Log.e("Response", response);
						} catch (Exception e) {
							e.printStackTrace();
							pd.dismiss();
							Log.e("errrrror", "errrrror");
						} finally {
							Log.e("errrrror", "finally");
						}

					} catch (IOException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();
								ToastUtil
										.ToastCenter(
												ManageImportContact.this,
												getResources()
														.getString(
																R.string.Server_timeout_no_response_from_server));
							}
						});
					}
					Log.e("errrrror", "return null");
					return response;
				}

				@Override
				protected void onPostExecute(String result) {
					// A body that does not parse as a JSON array becomes an empty array, so it is
					// reported as no devices rather than as an error; only a null body gives the
					// generic error toast.
					pd.dismiss();
					if (result != null) {
						try {
							jArray = new JSONArray(result);
						} catch (JSONException e) {
							jArray = new JSONArray();
							System.out.println(e.getMessage() + result);
							e.printStackTrace();
						}

						if (jArray.length() > 0) {
							Intent i = new Intent(ManageImportContact.this,
									ShowDevicesActivity.class);
							// The device array is passed as its JSON text in the "DeviceList"
							// extra.
							i.putExtra("DeviceList", jArray.toString());
							startActivity(i);
						} else {
							ToastUtil
									.ToastCenter(
											ManageImportContact.this,
											getResources()
													.getString(
															R.string.No_devices_for_this_number));

						}

					} else {
						ToastUtil.ToastCenter(ManageImportContact.this,
								getResources().getString(R.string.Error));
					}
					System.out.println("Response" + result);
				}
			}.execute((String) null, (String) null, (String) null);

		} else {
			ToastUtil.ToastCenter(this, getResources()
					.getString(R.string.No_network_connection));
		}

	}

	@Override
    public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
    protected void onStart() {
		super.onStart();
		// Lets addTophoneBook show its dialog once the activity is visible.
		active = true;

	}

	@Override
    protected void onStop() {
		super.onStop();
		// Cleared when the activity stops, so a send that finishes while the screen is not visible
		// builds the dialog but does not show it.
		active = false;
		
	}

}
