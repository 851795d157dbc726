/*
 * Shows the profile settings screen and sends each tapped row to another screen or a dialog, based
 * on the stored plan type setting. It also handles choosing the chat language, wiping local
 * conversations, closing the account and logging out of all devices. settingOption dispatches row
 * taps and hands most of them to goActivity, which adds a slide animation to each launch. onCreate
 * fills the language names and the context field that later dialogs and intents depend on. Closing
 * the account runs a confirmation, then a background POST, and only a response value of "1" clears
 * stored preferences, local data and the contacts database before restarting at sign-up.
 */
package com.bravedex.birdsbeep.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravedex.birdsbeep.BlockListActivity;
import com.bravedex.birdsbeep.BlockedRecieptActivity;
import com.bravedex.birdsbeep.ContactGroupActivity;
import com.bravedex.birdsbeep.ContactListActivity;
import com.bravedex.birdsbeep.ManagePass;
import com.bravedex.birdsbeep.NotificationActivity;
import com.bravedex.birdsbeep.ProfileActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.SignUp0Activity;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RecentDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.GPSTracker;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;
import org.json.JSONObject;

/**
 * Extends Common, whose inherited helpers provide stored settings reads and writes, the font
 * override, the network check and device unregistering used throughout this screen.
 */
public class ProfileSettingActivity extends Common {

    /**
     * Set to this activity in onCreate and used as the context for dialogs, settings reads and
     * intents, so no handler here can work before onCreate has run.
     */
    Context context;
    /**
     * Holds the latest dialog built by changeLanguage or clearallconversation. The language list's
     * click listener dismisses through this field, which is assigned before show, so it is set by
     * the time an item can be tapped.
     */
    protected AlertDialog dialog;
    /**
     * Nine locale codes in the same order as the display names in chatLanguae, so index 1 pairs
     * "hi_IN" with the Hindi name.
     */
    String[] languaeCode = {"en", "hi_IN", "tr_TR", "fr_FR", "de_CH", "it_IT", "pt_PT", "ru_RU", "es_US"};
    /**
     * Display names for the language picker, filled in onCreate; list positions in changeLanguage
     * index straight into this array, so its size must match the nine entries assigned.
     */
    String[] chatLanguae = new String[9];
    /**
     * Shows the chosen chat language, set from the stored value in onCreate and updated on each
     * pick in changeLanguage.
     */
    TextView txt_english;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);
        // Applies the shared font override to the root layout view, which is the first child of
        // the content frame.
        overrideFonts(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        context = this;
        TextView tv_header = (TextView) findViewById(R.id.textView1);
        tv_header.setText(context.getResources().getString(R.string.ProfileSetting));
        //-------------select chat langauges-----------------

        chatLanguae[0] = "English";
        // Index 0 is a fixed literal while the other eight names come from string resources, so
        // they follow the device locale.
        chatLanguae[1] = context.getResources().getString(R.string.hindi);
        chatLanguae[2] = context.getResources().getString(R.string.turkeys);
        chatLanguae[3] = context.getResources().getString(R.string.french);
        chatLanguae[4] = context.getResources().getString(R.string.german);
        chatLanguae[5] = context.getResources().getString(R.string.italian);
        chatLanguae[6] = context.getResources().getString(R.string.portuguese);
        chatLanguae[7] = context.getResources().getString(R.string.russian);
        chatLanguae[8] = context.getResources().getString(R.string.spanish);
        txt_english = (TextView) findViewById(R.id.txt_english);
        // An empty stored value keeps the layout's default text; otherwise the stored display name
        // is shown as is, since changeLanguage saves names rather than codes.
        if (!getSetting(context, "chat_language", "").equalsIgnoreCase("")) {
            txt_english.setText("" + getSetting(context, "chat_language", ""));
        }

        // Plan type "2" hides the chat password and location broadcast rows, while the final
        // branch makes both visible along with the chat setting row.
        if (getSetting(context, "planType", "").equalsIgnoreCase("2")) {
            findViewById(R.id.rel_chatPass).setVisibility(View.GONE);
            findViewById(R.id.rel_broadcoast_location).setVisibility(View.GONE);
        } else if (getSetting(context, "", "").equalsIgnoreCase("0")) {
            findViewById(R.id.rel_chatPass).setVisibility(View.GONE);
            findViewById(R.id.rel_broadcoast_location).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rel_chatPass).setVisibility(View.VISIBLE);
            findViewById(R.id.rel_broadcoast_location).setVisibility(View.VISIBLE);
            findViewById(R.id.rel_chatSetting).setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Row click handler that switches on the tapped view's id, so a view whose id has no case here
     * does nothing.
     */
    public void settingOption(View view) {
        switch (view.getId()) {
            case R.id.rel_manageProfile:
                goActivity(context, ProfileActivity.class);
                break;
            case R.id.rel_chatPass:
                // Plan "0" leads to the upgrade screen, while "1" or an unset value opens password
                // management; any other value, such as "2", matches no branch and the tap is
                // ignored.
                if (getSetting(context, "planType", "").equalsIgnoreCase("0")) {
                    goActivity(context, UpgradePlanActivity.class);
                } else if (getSetting(context, "planType", "").equalsIgnoreCase("1")) {
                    goActivity(context, ManagePass.class);
                } else if (getSetting(context, "planType", "").equalsIgnoreCase("")) {
                    goActivity(context, ManagePass.class);
                }
                break;
            case R.id.rel_auto_download:
                goActivity(context, MediaAutoDownloadActivity.class);
                break;
            case R.id.rel_my_qrcode:
                goActivity(context, MyQRCodeActivity.class);
                break;
            case R.id.rel_chatSetting:
                // Only plan "0" is sent to upgrade; every other value, an empty one included,
                // opens message settings.
                if (getSetting(context, "planType", "").equalsIgnoreCase("0")) {
                    goActivity(context, UpgradePlanActivity.class);
                } else {
                    goActivity(context, MessageSettingActivity.class);
                }
                break;

            case R.id.rel_blockContact:
                goActivity(context, BlockListActivity.class);
                break;
            case R.id.rel_blockreciept:
                goActivity(context, BlockedRecieptActivity.class);
                break;

            case R.id.rel_mStatus:
                goActivity(context, ChangeStatusActivity.class);
                break;
            case R.id.rel_broadcastlist:
                // Opens the group screen in broadcast mode with an empty chat user id, then
                // finishes this screen so Back does not return here.
                Intent i = new Intent(context, ContactGroupActivity.class);
                i.putExtra("actType", "broadcast");
                i.putExtra("chatuser_id", "");
                startActivity(i);
                overridePendingTransition(R.anim.left, R.anim.right);

                finish();

                break;
            case R.id.rel_beep:
                goActivity(context, ManageBeep.class);
                break;
            case R.id.rel_nototification:
                goActivity(context, NotificationActivity.class);
                break;
            case R.id.rel_mLanguage:
                changeLanguage();
                break;
            case R.id.rel_broadcoast_location:
                // Plan "2" opens location broadcast directly and "0" asks to upgrade. "1" and an
                // unset plan first check that location can be read, and show the tracker's
                // settings prompt instead when it cannot.
                if (getSetting(context, "planType", "").equalsIgnoreCase("2")) {
                    goActivity(context, Broadcastlocation.class);
                } else if (getSetting(context, "planType", "").equalsIgnoreCase("0")) {
                    goActivity(context, UpgradePlanActivity.class);
                } else if (getSetting(context, "planType", "").equalsIgnoreCase("1")) {
                    GPSTracker gps = new GPSTracker(ProfileSettingActivity.this);
                    if (gps.canGetLocation()) {
                        goActivity(context, Broadcastlocation.class);
                    } else {
                        gps.showSettingsAlert();
                    }
                } else if (getSetting(context, "planType", "").equalsIgnoreCase("")) {
                    GPSTracker gps = new GPSTracker(ProfileSettingActivity.this);
                    if (gps.canGetLocation()) {
                        goActivity(context, Broadcastlocation.class);
                    } else {
                        gps.showSettingsAlert();
                    }
                }
                break;

        }
    }

    @Override
    protected void goActivity(Context context, Class class1) {
        Intent i = new Intent(context, class1);
        startActivity(i);
        overridePendingTransition(R.anim.left, R.anim.right);
    }

    /**
     * Builds a picker dialog holding a plain list of the chatLanguae names. The tapped position
     * picks the name that is shown and saved under chat_language, and then the app restarts at the
     * contact list.
     */
    protected void changeLanguage() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.selectlanguage));
        ListView modeList = new ListView(context);

        // Binds each string to the text1 view of the platform's single-line list item layout.
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(
                context,
                android.R.layout.simple_list_item_1,
                android.R.id.text1, chatLanguae);
        modeList.setAdapter(modeAdapter);
        builder.setView(modeList);
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                txt_english.setText(chatLanguae[position]);
                // Saves the display name itself: tapping position 0 stores "English", which
                // onCreate later shows unchanged.
                Common.setSetting(context, "chat_language", chatLanguae[position]);
                dialog.dismiss();
                Intent intent = new Intent(context, ContactListActivity.class);
                // Starting the contact list in a new, cleared task drops this screen and the
                // others open in the task, so they are rebuilt with the new setting.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Confirms, then wipes all chat history and the recent list. The Yes handler's dialog
     * parameter shadows the field, so it dismisses the dialog that was clicked.
     */
    public void clearallconversation(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Do you want to delete all conversations?");
        builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MessageDataSource dataSource = new MessageDataSource(getApplicationContext());
                dataSource.clearAllChatHistory();
                RecentDataSource recentDataSource = new RecentDataSource(context);
                recentDataSource.deleteAllRecent();
                Toast.makeText(context, "Conversations deleted successfully", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        // Tapping outside does not close the dialog, so the user has to choose Yes or No.
        dialog.setCanceledOnTouchOutside(false);


        dialog.show();


    }

    /**
     * Asks for confirmation in a dialog that can be closed neither by tapping outside nor by Back.
     * Yes checks the network before starting closeAccountFun and otherwise shows the no-internet
     * message.
     */
    public void closeMyAcc(View v) {
        Dialog ss = new Dialog(context);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.want_to_close));
        builder.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkNetwork(context))
                    closeAccountFun();
                else ToastUtil.ToastCenter(context, context.getResources().getString(R.string.nointernet));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // This local dialog shadows the dialog field, which is left unchanged here.
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        dialog.show();
    }


    /**
     * Checks connectivity again through the connectivity service, then runs the account close
     * request on the thread pool executor. If the executor refuses the task, Try Again is shown
     * instead.
     */
    private void closeAccountFun() {

        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                new AsyncTask<String, Void, String>() {
                    private ProgressDialog pd;
                    String res;

                    @Override
                    protected void onPreExecute() {
                        // A non-cancelable spinner covers the screen until onPostExecute or an
                        // error path dismisses it.
                        pd = new ProgressDialog(context);
                        pd.setMessage(getResources().getString(R.string.Please_wait));
                        pd.setCancelable(false);
                        pd.setIndeterminate(true);
                        pd.show();
                    }

                    @Override
                    protected String doInBackground(String... data) {
                        // The body sets the current status to 0 for this user's id. The stored
                        // user value is cut at its first slash, so "name@host/phone" becomes
                        // "name@host".
                        String soapMessage = "<ManageCurrentStatus xmlns=\"http://tempuri.org/\">";

                        soapMessage += "<JID>" + getSetting(context, "user", "").split("/")[0] + "</JID>";
                        soapMessage += "<CurrentStatus>0</CurrentStatus>";

                        soapMessage += "</ManageCurrentStatus>";
                        Log.i("TAG", soapMessage);
                        // The same endpoint constant serves as both the POST target and the
                        // SOAPAction header, with XML content and a UTF-8 charset.
                        HttpPost httpPost = new HttpPost(ConstantsData.ManageCurrentStatus);
                        httpPost.setHeader("Accept", "text/xml");
                        httpPost.setHeader("Content-type", "text/xml");
                        httpPost.setHeader("Accept-Charset", "UTF-8");
                        httpPost.setHeader("SOAPAction", ConstantsData.ManageCurrentStatus);
                        try {
                            StringEntity entity = null;
                            if (soapMessage != null)
                                entity = new StringEntity(soapMessage, "UTF-8");
                            httpPost.setEntity(entity);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();

                                    ToastUtil.ToastCenter(context, context.getResources().getString(R.string.connecting));
                                }
                            });

                            Log.e("errrrror", "return null");
                            return null;
                        }

                        HttpResponse response = null;
                        try {
                            DefaultHttpClient httpClient = new DefaultHttpClient();
                            HttpParams httpParams = httpClient.getParams();
                            // Both the connect timeout and the read timeout are 10000 ms, so a
                            // stalled server fails after about ten seconds in each phase.
                            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                            HttpConnectionParams.setSoTimeout(httpParams, 10000);                    // Hit the url to get response
                            response = httpClient.execute(httpPost);

                            String stream = null;
                            if (response != null) {
                                stream = EntityUtils.toString(response.getEntity());
                            }
                            // The reply body is parsed as JSON and its Response field is kept in
                            // res. Any failure, whether from the network or from parsing, is
                            // caught and leaves res null.
                            JSONObject jObj = new JSONObject(stream);
                            res = jObj.getString("Response");
                            Log.e("Response", stream);
                        } catch (Exception e) {

                            e.printStackTrace();
                            pd.dismiss();
                            Log.e("errrrror", "errrrror");
                        } finally {
                            // The finally block runs whether the request succeeded or threw, so
                            // res decides the outcome: only "1" wipes local state, and anything
                            // else, null included, shows Try Again on the UI thread.
                            if (res != null && res.equals("1")) {
                                unRegisterDevice(ctx);

                                // Clears each of this app's preference files by name, using commit
                                // so the writes finish before the process is killed below.
                                SharedPreferences settings = context.getSharedPreferences(getApplicationInfo().packageName + "_preferences", 0);
                                settings.edit().clear().commit();
                                SharedPreferences settings1 = context.getSharedPreferences("com.bravedex.birdsbeep", 0);
                                settings1.edit().clear().commit();
                                SharedPreferences settings2 = context.getSharedPreferences("birdsbeepFieldManaging", 0);
                                settings2.edit().clear().commit();
                                SharedPreferences settings3 = context.getSharedPreferences("Toggle", 0);
                                settings3.edit().clear().commit();
                                SharedPreferences settings4 = context.getSharedPreferences(getApplicationInfo().packageName + "_preferences_simple_block", 0);
                                settings4.edit().clear().commit();
                                SharedPreferences settings5 = context.getSharedPreferences(getApplicationInfo().packageName + "_preferences_block", 0);
                                settings5.edit().clear().commit();
                                SharedPreferences settings6 = context.getSharedPreferences(getApplicationInfo().packageName + "_cant_block", 0);
                                settings6.edit().clear().commit();

                                SharedPreferences.Editor editor = getSharedPreferences("clear_cache", 0).edit();
                                editor.clear();
                                editor.commit();

                                SharedPreferences settingsBlock = context.getSharedPreferences(context.getApplicationInfo().packageName + "_preferences_block", 0);
                                settingsBlock.edit().clear().commit();
                                //...........delete data from device local storage

                                String bb_path = Environment.getExternalStorageDirectory() + "/birdsbeep";
                                File file = new File(bb_path);
                                // Removes app data through the service helper, drops the service's
                                // shared connection reference, then deletes the contacts database.
                                MyService.clearApplicationData(context);

                                if (MyService.connection != null) {
                                    MyService.connection = null;
                                }
                                context.deleteDatabase("contacts.db");

                                // Sign-up starts in a fresh, cleared task, and then the process is
                                // killed so no state held in memory survives the account close.
                                Intent intent1 = new Intent(ProfileSettingActivity.this, SignUp0Activity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent1);
                                android.os.Process.killProcess(android.os.Process.myPid());
                                if (MyService.connection != null) {
                                    try {
                                        MyService.connection.disconnect();
                                    } catch (SmackException.NotConnectedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                finish();
                            } else ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.ToastCenter(context, getResources().getString(R.string.Try_Again));
                                }
                            });
                        }
                        Log.e("errrrror", "return null");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // Closes the spinner once the background work ends, whatever it returned.
                        pd.dismiss();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
            } catch (RejectedExecutionException e) {
                ToastUtil.ToastCenter(context, getResources().getString(R.string.Try_Again));
            }
        } else
            ToastUtil.ToastCenter(context, context.getResources().getString(R.string.nointernet));
    }

    /**
     * Asks for confirmation, and only OK calls the shared helper that logs out from all devices.
     * Cancel has no listener and just closes the dialog.
     */
    public void sendLogoutMessage(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to logout from all devices?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Common.logOutFromAllDevices(ProfileSettingActivity.this);
            }
        });

        builder.setNegativeButton("Cancel", null);
        builder.show();
    }
}
