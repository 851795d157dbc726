/*
 * Lets the user set presence and privacy options with four toggles and publishes them to the chat
 * server. onCreate restores each toggle from a "0"/"1" setting and then attaches listeners. Each
 * listener writes its setting and calls performAction. performAction copies every toggle's state
 * back into settings, posts the status message, and saves an XMPP vCard carrying the profile,
 * freeze and last-seen fields on a background thread. saveStatusOnServer sends the status text
 * separately as a SOAP request through getHttpResponse, and the two share the progress dialog
 * field pd.
 */
package com.bravedex.birdsbeep.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravedex.birdsbeep.ProfileActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyApplication;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

public class ManageStatus extends Common {

    /**
     * Each toggle mirrors one setting stored as "0" or "1": tg_status "status_flag", tg_lastSeen
     * "status_last_seen", chk_freeze "cheked_freeze", tg_music_share "isMusicShare".
     */
    ToggleButton tg_status, tg_lastSeen, chk_freeze, tg_music_share;
    Context ctx;
    /**
     * Set to true when music sharing is switched on and to false when it is switched off.
     */
    boolean isClickOne = false;
    /**
     * Local profile image path, named ".nomedia". performAction uses it as the avatar fallback
     * when the server vCard has no avatar.
     */
    private File mFileTemp;

    /**
     * Created in saveStatusOnServer's onPreExecute and dismissed after the request, and also on
     * failure paths inside getHttpResponse.
     */
    ProgressDialog pd;
    /**
     * Copy of the last-seen toggle as "0"/"1". The freeze listener reads it to decide whether
     * freezing is allowed.
     */
    String gv_status_last_seen = "";

    /**
     * Assigned in performAction before the background task starts, because doInBackground reads
     * the profile fields from it.
     */
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_status);

        overrideFonts(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));


        ctx = this;

        TextView tv_header = (TextView) findViewById(R.id.textView1);
        tv_header.setText(ctx.getResources().getString(R.string.managestatus));

        tg_status = (ToggleButton) findViewById(R.id.tg_status);
        tg_lastSeen = (ToggleButton) findViewById(R.id.tg_lastSeen);
        chk_freeze = (ToggleButton) findViewById(R.id.chk_freeze);
        tg_music_share = (ToggleButton) findViewById(R.id.tg_music_share);

        // Uses external storage when it is mounted, otherwise the app's internal files directory.
        // mkdirs does nothing when the directory already exists, so it can run every time.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sd = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/profile");
            if (!sd.exists()) {}
            sd.mkdirs();
            mFileTemp = new File(sd.getAbsolutePath(), ".nomedia");
        } else {
            mFileTemp = new File(getFilesDir(), ".nomedia");
        }

        // These restores run before any listener is attached below, so setting the initial states
        // never writes settings or triggers a network sync.
        if (getSetting(ctx, "cheked_freeze", "0").equalsIgnoreCase("0")) {
            chk_freeze.setChecked(false);
        } else {
            chk_freeze.setChecked(true);
        }

        if (getSetting(ctx, "status_flag", "0").equalsIgnoreCase("0")) {
            tg_status.setChecked(false);
        } else {
            tg_status.setChecked(true);
        }

        if (getSetting(ctx, "status_last_seen", "0").equalsIgnoreCase("0")) {
            tg_lastSeen.setChecked(false);
            gv_status_last_seen = "0";
        } else {
            tg_lastSeen.setChecked(true);
            gv_status_last_seen = "1";
        }

        if (getSetting(ctx, "isMusicShare", "0").equalsIgnoreCase("0")) {
            tg_music_share.setChecked(false);
        } else {
            tg_music_share.setChecked(true);
        }

        // Only raises the global music flag. A stored "0" leaves MyApplication.isMusicActive as it
        // was.
        if (getSetting(ctx, "isMusicShare", "0").equalsIgnoreCase("1")) {
            MyApplication.isMusicActive = true;
        }


        tg_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Requires both network and a connected XMPP session. When offline, the toggle
				// shows the new state but the setting is not written here.
				if (checkNetwork(ctx) && MyService.connection != null && MyService.connection.isConnected()) {
					
					if (isChecked) {
						setSetting(ctx, "status_flag", "1");
						performAction();
						
					} else {
						setSetting(ctx, "status_flag", "0");
						performAction();
					}
				}
			}
		});
        
        tg_music_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checks only the network, not the XMPP session. If the session is down, the
				// setting is still written and performAction then shows the "connecting" toast
				// instead of syncing.
				if (checkNetwork(ctx)) {
					
					isClickOne = true;
					
					if (isChecked) {
						isClickOne = true;
						MyApplication.listenToMusic(ctx);
						setSetting(ctx, "isMusicShare", "1");
						MyApplication.isMusicActive = true;
						Common.setStatusMessage(ctx,
								Common.getSetting(ManageStatus.this, "message_status", "Available"));
						performAction();
						
						
					} else {
						isClickOne = false;
						setSetting(ctx, "isMusicShare", "0");
						MyApplication.isMusicActive = false;
						
						if (MyService.connection != null && MyService.connection != null) {
							Common.setStatusMessage(ctx,
									Common.getSetting(ManageStatus.this, "message_status", "Available"));
						}
						performAction();
					}
				}

			}
		});

        // Turning last seen off also unchecks freeze.
        tg_lastSeen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (checkNetwork(ctx)) {
					
					if (isChecked) {
						setSetting(ctx, "status_last_seen", "1");
						gv_status_last_seen = "1";
						performAction();
						
					} else {
						// gv_status_last_seen is set to "0" before chk_freeze.setChecked(false).
						// If freeze was checked, its listener then fires with isChecked false,
						// finds last seen off, and shows the toast without writing
						// "cheked_freeze". performAction then stores "0" for it from the unchecked
						// toggle.
						setSetting(ctx, "status_last_seen", "0");
						gv_status_last_seen = "0";
						chk_freeze.setChecked(false);
						performAction();

					}
				}
			}
		});
        
        chk_freeze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (checkNetwork(ctx)) {

					// Freezing is only honoured while last seen is on. Otherwise the user is told
					// to enable last seen first and the toggle is forced back to unchecked.
					if (gv_status_last_seen.equalsIgnoreCase("1")) {

						if (isChecked) {
							setSetting(ctx, "cheked_freeze", "1");
							performAction();

						} else {
							setSetting(ctx, "cheked_freeze", "0");
							performAction();

						}
					} else {
						ToastUtil.ToastCenter(ctx, ctx.getResources()
								.getString(R.string.enablelastseentoenable));
						chk_freeze.setChecked(false);

					}

					
				}
			}
		});        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the cancel button is handled, and it closes the screen. Any other view id is ignored.
     */
    public void buttonAction(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;


            default:
                break;
        }

    }


    /**
     * Does nothing but show a toast unless the XMPP connection exists and is connected. When
     * connected, settings are rewritten from the toggles' current states, so they match the screen
     * even where a listener skipped saving. The vCard upload then runs asynchronously and its
     * result is not reported back to the UI.
     */
    public void performAction() {

        if (MyService.connection != null && MyService.connection.isConnected()) {

            DateFormat f = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            System.out.println(f.format(new Date()));

            try {
                f.parse(f.format(new Date()));
            } catch (ParseException e) {
                e.printStackTrace();
            }


            if (tg_status.isChecked()) {
                setSetting(ctx, "status_flag", "1");
            } else {
                setSetting(ctx, "status_flag", "0");
            }

            if (tg_lastSeen.isChecked()) {
                setSetting(ctx, "status_last_seen", "1");
            } else {
                setSetting(ctx, "status_last_seen", "0");
            }


            if (chk_freeze.isChecked()) {
                setSetting(ctx, "cheked_freeze", "1");
            } else {
                setSetting(ctx, "cheked_freeze", "0");
            }

            // Repeats the music-sharing steps from the toggle listener, so the global flag and
            // status message follow the toggle even when performAction is reached from another
            // toggle.
            if (tg_music_share.isChecked()) {
                MyApplication.listenToMusic(ctx);
                setSetting(ctx, "isMusicShare", "1");
                MyApplication.isMusicActive = true;
                Common.setStatusMessage(ctx,
                        Common.getSetting(ManageStatus.this, "message_status", "Available"));

            } else {
                setSetting(ctx, "isMusicShare", "0");
                MyApplication.isMusicActive = false;

                if (MyService.connection != null && MyService.connection != null) {
                    Common.setStatusMessage(ctx,
                            Common.getSetting(ManageStatus.this, "message_status", "Available"));
                }
            }
            pref = getApplicationContext().getSharedPreferences("com.bravedex.birdsbeep", 0); // 0 - for private mode

            Common.setStatusMessage(ctx,
                    Common.getSetting(ManageStatus.this, "message_status", "Available"));


            // Runs on the thread pool so the upload is not queued behind other AsyncTasks, which
            // default execute() runs one at a time. The Void arguments are ignored.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    Date date = null;
                    VCard me;

                    if (MyService.connection != null) {

                        boolean isAuthenticated = MyService.connection.isAuthenticated();
                        try {
                            // An unauthenticated connection sends nothing and the task just
                            // returns.
                            if (isAuthenticated) {

                                // Formatting the current time to whole seconds in UTC and parsing
                                // it back yields the current instant truncated to seconds. For
                                // example, …:05.789 becomes …:05.000, so FREEZTIME always ends in
                                // 000 milliseconds.
                                DateFormat f = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
                                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                                System.out.println(f.format(new Date()));


                                try {
                                    date = f.parse(f.format(new Date()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // The card is rebuilt from scratch on every call. Profile fields
                                // missing from preferences are sent as empty strings.
                                me = new VCard();
                                me.setFirstName(pref.getString("firstName", ""));
                                me.setLastName(pref.getString("lastName", ""));
                                me.setField("BDAY", pref.getString("dob", ""));
                                me.setField("LOCATION", pref.getString("location", ""));
                                me.setField("STATUS", pref.getString("status", ""));
                                // FREEZ and LASTSEENSTATUS read settings that performAction has
                                // just written, so the differing defaults ("0" and "1") are not
                                // used on this path.
                                me.setField("FREEZ", Common.getSetting(ManageStatus.this, "cheked_freeze", "0"));
                                me.setField("FREEZTIME", "" + date.getTime());
                                me.setField("LASTSEENSTATUS", Common.getSetting(ManageStatus.this, "status_last_seen", "1"));

                                // Drops the XMPP resource from the stored user, e.g.
                                // "name@host/res" becomes "name@host".
                                me.setJabberId(Common.getSetting(ManageStatus.this, "user", "").split("/")[0]);

                                pref = getApplicationContext().getSharedPreferences("com.bravedex.birdsbeep", 0); // 0 - for private mode

                                // Loads the current vCard from the server first so that saving the
                                // new card keeps the existing avatar. If the load fails or no
                                // avatar is present, the local image is shrunk to 30×30 and
                                // PNG-encoded instead, and PNG ignores the quality value 30.
                                byte[] bArray = null;
                                try {
                                    VCard current = new VCard();
                                    current.load(MyService.connection);
                                    bArray = current.getAvatar();
                                } catch (SmackException e) {
                                    e.printStackTrace();
                                } catch (XMPPException e) {
                                    e.printStackTrace();
                                }
                                if (bArray != null) {
                                    me.setAvatar(bArray);
                                } else {
                                    if (mFileTemp.exists()) {
                                        Bitmap bmp = ProfileActivity.ShrinkBitmap(mFileTemp.toString(), 30, 30);
                                        if (bmp != null) {
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bmp.compress(Bitmap.CompressFormat.PNG, 30, stream);
                                            byte[] byteArray = stream.toByteArray();
                                            me.setAvatar(byteArray);
                                        }
                                    }
                                }
                                // Saving replaces the user's vCard on the server. Timeout and
                                // disconnect errors are only logged, while other XMPP errors reach
                                // the outer catch.
                                try {
                                    me.save(MyService.connection);
                                } catch (SmackException.NoResponseException e) {
                                    e.printStackTrace();
                                } catch (SmackException.NotConnectedException e) {
                                    e.printStackTrace();
                                }

                                // Posts the status message again after the vCard has been saved.
                                Common.setStatusMessage(ctx,
                                        Common.getSetting(ManageStatus.this, "message_status", "Available"));

                            }
                        } catch (XMPPException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                // Nothing happens on the UI thread when the upload finishes.
                protected void onPostExecute(Void result) {

                };
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});

        } else {
            ToastUtil.ToastCenter(ctx, getResources().getString(R.string.Connecting_to_server));
        }
    }


    /**
     * Opens the status message editor with a custom slide animation.
     */
    public void editStatus(View view) {
        Intent intent = new Intent(ManageStatus.this,
                MessageSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left, R.anim.right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Offline, only a toast is shown and no task is started. Online, a non-cancelable progress
     * dialog blocks the screen until onPostExecute dismisses it.
     */
    public void saveStatusOnServer(final String data) {
        if (checkNetwork(ctx)) {
            new AsyncTask<String, Void, String>() {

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
                    String soapMessage = "";
                    String response;

                    // status text is escaped so it cannot break the SOAP XML
                    String escapedData = data == null ? null : TextUtils.htmlEncode(data);

                    soapMessage = "<SaveStatus xmlns=\"http://tempuri.org/\">";
                    // Sends the bare JID, with the resource removed from the stored user setting.
                    soapMessage = soapMessage + "<JID>" + getSetting(ctx, "user", "").split("/")[0] + "</JID>";
                    // For example, "A<B" is sent as "A&lt;B". A null status becomes the literal
                    // text "null" through string concatenation.
                    soapMessage = soapMessage + "<Status>" + escapedData + "</Status>";
                    soapMessage = soapMessage + "</SaveStatus>";

                    try {
                        // The server reply is only logged. The task always returns null, so
                        // onPostExecute just dismisses the dialog.
                        response = getHttpResponse("SaveStatus", soapMessage);
                        if (response != null) {
                            Log.e("upload status ", response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        pd.dismiss();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    pd.dismiss();
                }
            }.execute(null, null, null);

        } else {

            ToastUtil.ToastCenter(ctx, getResources().getString(R.string.Not_network_connection));

        }
    }

    /**
     * Posts a text/xml SOAP body to the service URL plus fnName, using that same URL as the
     * SOAPAction header. Returns the response body, or null if encoding fails or the request
     * throws.
     */
    protected String getHttpResponse(String fnName, String soapMessage) {
        String result = null;
        HttpPost httpPost = new HttpPost(ConstantsData.MyService_svc + fnName);

        httpPost.setHeader("Accept", "text/xml");
        httpPost.setHeader("Content-type", "text/xml");
        httpPost.setHeader("Accept-Charset", "UTF-8");
        httpPost.setHeader("SOAPAction", ConstantsData.MyService_svc + fnName);

        if (soapMessage != null) {
            StringEntity se;
            try {
                se = new StringEntity(soapMessage, HTTP.UTF_8);
                httpPost.setEntity(se);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        ToastUtil.ToastCenter(ctx, getResources().getString(R.string.Server_timeout_no_response_from_server));
                    }
                });
                Log.e("errrrror", "return null");
                return result;
            }
        }

        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpParams httpParameters = httpClient.getParams();
            // Both connecting and waiting for response data time out after 10 seconds, and the
            // failure lands in the catch below.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);

            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntiry = httpResponse.getEntity();
            // The body is decoded with the charset from the response's Content-Type header,
            // falling back to HttpClient's default when none is given.
            result = EntityUtils.toString(httpEntiry);
            Log.e("Response", result);
        } catch (Exception e) {
            e.printStackTrace();
            pd.dismiss();
            Log.e("errrrror", "errrrror");
            return result;
        } finally {
            // Runs on both the success and the failure path, and only writes a log line.
            Log.e("errrrror", "finally");
        }
        Log.e("errrrror", "return null");

        return result;
    }
}
