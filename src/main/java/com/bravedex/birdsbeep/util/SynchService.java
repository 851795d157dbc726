/*
 * Syncs the device address book with a server and with the XMPP roster. onStart creates the
 * UsersDataSource and runs syncContacts on an AsyncTask, and onHandleIntent does no work.
 * syncContacts first walks the contacts that have phone numbers and turns each number into a JID.
 * It collects JSON records in the jarray field for numbers the local user table does not yet hold,
 * with an exception in plan mode "2". If a network is connected, it then posts those records in
 * batches, and for each JID the server returns it calls subscribeTo on the shared
 * MyService.connection and schedules birthday alarms.
 */
package com.bravedex.birdsbeep.util;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;

import com.bravedex.birdsbeep.database.UsersDataSource;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchService extends IntentService {

	/**
	 * Set in onStart, and read by syncContacts and getBlockedList, so those need onStart to have
	 * run first.
	 */
	UsersDataSource dataSource;
	static final String PROFILEIMAGE = "user.jpg";
	String email = "";
	JSONObject jobj;
	JSONArray jarray;
	Intent intent;

	public SynchService() {
		super("SynchService");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("SynchService", " SynchService STARTEDDDD");
		dataSource = new UsersDataSource(getApplicationContext());

		SyncContactTask syncContactTast = new SyncContactTask();
		// From API 11 the task goes to the thread pool and does not queue behind other AsyncTasks.
		// If the pool rejects it, the exception is swallowed and no sync runs for this start.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				// THREAD_POOL_EXECUTOR is available in API >= 11
				syncContactTast.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (RejectedExecutionException e) {
			}
		} else {
			syncContactTast.execute();
		}


	}

	class SyncContactTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			syncContacts();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("SynchService", "SynchService SERVICE DESTROY");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

	/**
	 * Reads the privacy list named "Blocked contacts" from MyService.connection and sets is_block
	 * to "2" for each item's value in the user table. If one update fails, the error is ignored
	 * and the loop moves on.
	 */
	private void getBlockedList() {
		PrivacyListManager privacyManager = PrivacyListManager
				.getInstanceFor(MyService.connection);
		List<PrivacyItem> items = null;
		try {
			try {
				items = privacyManager.getPrivacyList("Blocked contacts")
						.getItems();
			} catch (SmackException.NoResponseException e) {
				e.printStackTrace();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < items.size(); i++) {
				Log.e("listssseeee", items.get(i).getValue() + "");

				try {
					dataSource.updateUser(items.get(i).getValue(), "is_block",
							"2");
				} catch (Exception e) {

				}
			}

			
		} catch (XMPPException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless MyService.connection exists and is authenticated. The roster's default
	 * mode is set to accept_all before the entry is added, so incoming subscription requests are
	 * accepted automatically. Smack errors from createEntry are only printed, so the subscribe
	 * presence is still sent after a failed createEntry.
	 */
	public void subscribeTo(String jid, String nickName) {

		Log.e(" Sync Subscribe", jid);
		Log.e(" Sync nickName", nickName);

		if (MyService.connection != null && MyService.connection.isAuthenticated()) {
			Roster roster = MyService.connection.getRoster();
			roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);

			try {

				if (MyService.connection.isAuthenticated()) {
					
					try {
						roster.createEntry(jid, nickName, null);
					} catch (SmackException.NotLoggedInException e) {
						e.printStackTrace();
					} catch (SmackException.NoResponseException e) {
						e.printStackTrace();
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}

					// sending subscribe
					final Presence subscribe = new Presence(
							Presence.Type.subscribe);
					subscribe.setTo(jid);

					if (subscribe != null) {
						try {
							MyService.connection.sendPacket(subscribe);
						} catch (SmackException.NotConnectedException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				}

			} catch (XMPPException e) {
				e.printStackTrace(); 
			}
		}
	}

	/**
	 * Two passes share jarray, which is reset here. The contact pass fills it, and the upload pass
	 * slices it into batches. When no active network is connected, the upload pass is skipped.
	 */
	public void syncContacts() {
		JSONObject jobj2;

		jarray = new JSONArray();
		ContentResolver cr = getContentResolver();
		Cursor phones = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		if (phones != null && phones.getCount() > 0) {
			while (phones.moveToNext()) {
				String id = phones.getString(phones
						.getColumnIndex(ContactsContract.Contacts._ID));
				
				String name = phones
						.getString(phones
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				// HAS_PHONE_NUMBER is read as a string and parsed. Only contacts with a value
				// above zero get a phone query.
				if (Integer
						.parseInt(phones
								.getString(phones
										.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					Cursor pCur = getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = " + id, null, null);

					if (pCur != null) {
						while (pCur.moveToNext()) {
							String Number = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

							// Requiring more than two characters keeps the charAt(0) and charAt(1)
							// checks below in range.
							if (Number != null && Number.length() > 2) {
								String orginalNumber = Number;
								// Trace: "+12 345" loses its spaces and its first character,
								// giving "12345". "0012 34" drops two leading zeros, giving
								// "1234". "012 34" drops one zero and gets the countryCode setting
								// prepended. Any other number just gets countryCode prepended.
								if (Number.contains("+")) {
									Number = Number.replace(" ", "").substring(
											1);
								} else if (Number.charAt(0) == '0'
										&& Number.charAt(1) == '0') {

									Number = Number.replace(" ", "")
											.substring(2);
								} else if (Number.charAt(0) == '0') {
									Number = Number.replace(" ", "")
											.substring(1);
									Number = Common.getSetting(
											SynchService.this, "countryCode", "")
											+ Number.replace(" ", "");
								} else {
									Number = Common.getSetting(
											SynchService.this, "countryCode", "")
											+ Number.replace(" ", "");
								}

								if (name != null) {

									Number = Number.replace("(", "")
											.replace(")", "").replace("-", "")
											.replace(" ", "").trim()
											.replaceAll("'", "");

									Common.setContacts(this, Number, name);

									int count = dataSource.getUser(Number + "@"
											+ ConstantsData.domain);

									String planMode = Common.getSetting(this,
											"planType", "");
									
									// In plan mode "2", a user already stored (count above zero)
									// is still sent when its junior block setting is "1". In every
									// other mode, only JIDs with count zero are added. Example:
									// count 1 with setting "1" is added in mode "2" but skipped
									// elsewhere.
									if (planMode
											.equalsIgnoreCase("2")) {
										String juniorBlockSettings = Common
												.getJuniorBlockSetting(this,
														Number + "@"
																+ ConstantsData.domain,
														"");
		
									if (count > 0
												&& !juniorBlockSettings
														.equalsIgnoreCase("1")) {
										continue;
									}
									jobj = new JSONObject();
									try {
										// The "user" setting is cut at the first "/", so any
										// resource part stays out of UserJID.
										jobj.put("UserJID",
												Common.getSetting(
														SynchService.this,
														"user", "").split("/")[0]);

										jobj.put("JID", Number + "@"
												+ ConstantsData.domain);
										jobj.put("FirstName", Common.EncryptText(name
												.replace("&", "&amp;")));
										jobj.put("LastName", "");
										jobj.put("ContactEmail", "");
										// PhNo keeps the number as written in the address book,
										// while JID uses the normalized form.
										jobj.put("PhNo", orginalNumber);
									} catch (JSONException e) {
										e.printStackTrace();
									}

									jarray.put(jobj);
									continue;
									}
									else{
										if (count > 0) {
										} else {
											jobj = new JSONObject();
											try {
												jobj.put(	"UserJID",
														Common.getSetting(
																SynchService.this,
																"user", "").split("/")[0]);

												jobj.put("JID", Number + "@"
														+ ConstantsData.domain);
												jobj.put("FirstName", Common.EncryptText(name
														.replace("&", "&amp;")));
												jobj.put("LastName", "");
												jobj.put("ContactEmail", "");
												jobj.put("PhNo", orginalNumber);
											
											} catch (JSONException e) {
												e.printStackTrace();
											}

											jarray.put(jobj);
										}
									
									}
								}
							}
						}
						pCur.close();
					}
				}
			}
		}

		if (phones != null) {
			phones.close();
		}
		
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			
			// upload the collected contacts in batches of at most 500
			int batchHits = 500;
			int startIndex = 0;
			int totalSize = jarray.length();
			do {
				// Example: 1200 records give batches of 500, 500 and 200. The remainder branch
				// runs only for the last batch, so batchHits never needs resetting. With 0 records
				// the body runs once, sends nothing and exits.
				if ((totalSize - startIndex) > batchHits) {
					batchHits = batchHits;
				} else {
					batchHits = totalSize - startIndex;
				}
				if (totalSize > 0) {
					JSONArray newJarray = new JSONArray();
					for (int i = startIndex; i < (startIndex + batchHits); i++) {
						try {
							newJarray.put(jarray.get(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					startIndex = startIndex + batchHits;
					
					
					/* 
					 * Sending XML Objects starts here
					 */
					
					String android_id = Settings.Secure.getString(
							getContentResolver(), Settings.Secure.ANDROID_ID);
					// The body wraps this batch's JSON text in JData, then adds MyJID (the "user"
					// setting without its resource) and the device's ANDROID_ID.
					String soapmessage = "<SyncPhonebookContactV2 xmlns=\"http://tempuri.org/\"><JData>";
					soapmessage += newJarray.toString();
					soapmessage += "</JData>";
					soapmessage += "<MyJID>"
							+ Common.getSetting(this, "user", "").split("/")[0]
							+ "</MyJID>";
					soapmessage += "<DeviceID>" + android_id
							+ "</DeviceID></SyncPhonebookContactV2>";
					// ConstantsData.SyncPhonebookContactV2 is used as both the target URL and the
					// SOAPAction header.
					final HttpPost httpPost = new HttpPost(ConstantsData.SyncPhonebookContactV2);
					httpPost.setHeader("Accept", "text/xml");
					httpPost.setHeader("Content-type", "text/xml");
					httpPost.setHeader("Accept-Charset", "UTF-8");
					httpPost.setHeader("SOAPAction", ConstantsData.SyncPhonebookContactV2);
					try {
						if (soapmessage != null) {
							StringEntity stringEntity = new StringEntity(
									soapmessage, "UTF-8");
							httpPost.setEntity(stringEntity);

						}
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpResponse response = httpClient.execute(httpPost);
						// The response must parse as a JSON array of objects holding JID and Dob.
						// A body that does not parse is printed, and only this batch's results are
						// lost; later batches still upload.
						String soapResult = EntityUtils.toString(response
								.getEntity());

							JSONArray obj2;
						
						try {
							obj2 = new JSONArray(soapResult);
							for (int i = 0; i < obj2.length(); i++) {
								jobj2 = obj2.getJSONObject(i);

								if (MyService.connection != null
										&& MyService.connection.isAuthenticated()) {
									// The nickname is looked up by the JID's local part. A missing
									// name becomes "", so subscribeTo still runs, but the birthday
									// alarms below are then skipped.
									String contactname = Common.getContact(
											this, jobj2.getString("JID")
													.split("@")[0], null);
									if (contactname == null) {
										contactname="";
									}
									subscribeTo(
											jobj2.getString("JID").split("/")[0],
											contactname);
									// Dob is parsed as "...(millis+hhmm)...". The offset may be
									// "+hhmm", "-hhmm" or absent, and is read as whole hours, so
									// "+0530" gives 5 * 3600000 ms and the half hour is dropped.
									// A value without "(" throws ArrayIndexOutOfBoundsException,
									// which the JSONException handler does not catch.
									String dobServer = jobj2.getString("Dob");

									if (dobServer != null
											&& !dobServer.equals("")
											&& !dobServer.equals("null")
											&& !contactname.equals("")) {
										String[] splittedDob = dobServer
												.split("\\(");
										String[] splittedTimeStamp = splittedDob[1]
												.split("\\)");
										String stamp = splittedTimeStamp[0];
										int offsetIndex = Math.max(stamp.lastIndexOf('+'),
												stamp.lastIndexOf('-'));
										// offsetIndex must be above zero, so a minus sign at
										// position 0 stays part of a negative millis value and is
										// not read as an offset.
										long servertimestamp = Long
												.parseLong(offsetIndex > 0 ? stamp.substring(0,
														offsetIndex) : stamp);
										long timedelipmeter = 0;
										if (offsetIndex > 0) {
											timedelipmeter = Long.parseLong(stamp
													.substring(offsetIndex + 1));
											if (stamp.charAt(offsetIndex) == '-') {
												timedelipmeter = -timedelipmeter;
											}
										}
										long createdmillis = servertimestamp
												+ ((timedelipmeter / 100) * 3600000);

										// Today's year, month and day are read before cal is
										// reused for the birthday, whose year is then forced to
										// the current one.
										Calendar cal = Calendar.getInstance();
										int year = cal.get(Calendar.YEAR);
										int monthCurrent = cal.get(Calendar.MONTH) + 1;
										int dateCurrent = cal.get(Calendar.DATE);

										cal.setTimeInMillis(createdmillis);
										cal.set(Calendar.YEAR, year);
										int year1 = cal.get(Calendar.YEAR);
										int date = cal.get(Calendar.DATE);
										int month = cal.get(Calendar.MONTH) + 1;
										Log.e("date time", year1 + " " + date
												+ " " + month);

										// Sets three yearly alarms. If the birthday is still ahead
										// this year (a later month, or the same month on or after
										// today), the years are Y, Y+1 and Y+2; otherwise they are
										// Y+1 to Y+3. Example: on 10 March, a 5 January birthday
										// gets the next three years. Each cal.set replaces the
										// year, so the steps do not add up.
										for (int i1 = 0; i1 < 3; i1++) {
											if (month >= monthCurrent) {
												if (month == monthCurrent) {
													if (date >= dateCurrent) {
														cal.set(Calendar.YEAR,
																year1 + i1);
														int settedYear = cal.get(cal.YEAR);
														Log.e("settedYear",""+ settedYear);
														
														Common.startAlarm(
																SynchService.this,
																contactname,
																jobj2.getString(
																		"JID")
																		.split("/")[0],
																cal,settedYear);
													} else {

														cal.set(Calendar.YEAR,
																i1 + 1 + year1);
														int settedYear = cal.get(cal.YEAR);
														Log.e("settedYear",""+ settedYear);
														
														
														Common.startAlarm(
																SynchService.this,
																contactname,
																jobj2.getString(
																		"JID")
																		.split("/")[0],
																cal,settedYear);
													}
												} else {
													cal.set(Calendar.YEAR, year1
															+ i1);
													int settedYear = cal.get(cal.YEAR);
													Log.e("settedYear",""+ settedYear);
													
													
													Common.startAlarm(
															SynchService.this,
															contactname,
															jobj2.getString("JID")
																	.split("/")[0],
															cal,settedYear);
												}
											} else {
												cal.set(Calendar.YEAR, i1
														+ 1 + year1);
												int settedYear = cal.get(cal.YEAR);
												Log.e("settedYear",""+ settedYear);
												
												
												Common.startAlarm(
														SynchService.this,
														contactname,
														jobj2.getString("JID")
																.split("/")[0],
														cal,settedYear);
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} while (startIndex < totalSize);
		}
		
	}

	/**
	 * Queries PhoneLookup's filter URI and returns the first display name. It returns null when no
	 * cursor or no row comes back, and closes the cursor before returning.
	 */
	public static String getContactName(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return null;
		}
		String contactName = null;
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return contactName;
	}

}
