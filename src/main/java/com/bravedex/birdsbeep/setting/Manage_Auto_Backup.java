/*
 * Lets the user turn automatic backup on and choose what it covers, keeping the switch states as
 * integer codes in the "Toggle" preferences and reporting them to a server. onCreate restores the
 * five switches from those codes and only then wires their listeners, so restoring neither writes
 * nor sends anything. The item and "all" listeners commit their codes through one shared editor
 * and then call UpdateBackupSettings, which turns the stored codes into 0/1 flags and posts them
 * as an XML body on a pooled background task. Turning the master switch off sends all-zero flags
 * directly. Listeners chain: changing the master or "all" switch flips the item switches, whose
 * own listeners then store and send again.
 */
package com.bravedex.birdsbeep.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Manage_Auto_Backup extends Common {


    Context ctx;
    /**
     * Shown while the master switch is on and hidden when it is off.
     */
    LinearLayout Linear_layout1;
    String DeviceId="";

    ToggleButton btn_toggle,btn_toggle1,btn_toggle2,btn_toggle3,btn_toggle4;
    /**
     * Every listener reads the account value and registration value fresh from Common settings
     * just before posting, because the no-argument UpdateBackupSettings() reads these fields
     * instead of taking them as arguments.
     */
    String Jid;
    public SharedPreferences preferences;
    SharedPreferences pref;
    /**
     * One editor is shared by all listeners, so a commit from any of them also writes values that
     * another listener staged but has not yet committed.
     */
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backupfile);
        View rootView = ((ViewGroup) this
                .findViewById(android.R.id.content)).getChildAt(0);

        overrideFonts(this, rootView);
        ctx = this;
        ctx = this;
        Linear_layout1=(LinearLayout)findViewById(R.id.Linear_layout1);
        btn_toggle=(ToggleButton) findViewById(R.id.btn_toggle);
        btn_toggle1=(ToggleButton) findViewById(R.id.btn_toggle1);
        btn_toggle2=(ToggleButton) findViewById(R.id.btn_toggle2);
        btn_toggle3=(ToggleButton) findViewById(R.id.btn_toggle3);
        btn_toggle4=(ToggleButton) findViewById(R.id.btn_toggle4);

        btn_toggle.setChecked(false);
        TextView tv_header = (TextView) findViewById(R.id.textView1);
        tv_header.setText(ctx.getResources().getString(R.string.Backup));

        try {
            // Codes used here: MainToggle 7 means on and 1 means off; All, Contact, Profile and
            // Album use 0 for checked and 1 for unchecked.
            pref = ctx.getSharedPreferences("Toggle", Context.MODE_PRIVATE);
            editor = pref.edit();

            // The default 9 matches neither 7 nor 0, so when nothing is stored the master switch
            // shows off and the panel is hidden.
            int MainToggle = pref.getInt("MainToggle", 9);
            int All = pref.getInt("All", 9);
            int Contact = pref.getInt("Contact", 9);
            int Profile = pref.getInt("Profile", 9);
            int Album = pref.getInt("Album", 9);

            if(MainToggle==7)
            {
                Linear_layout1.setVisibility(View.VISIBLE);
                btn_toggle.setChecked(true);
                // With "all" on, the three item switches are forced checked and disabled so they
                // cannot be changed one by one; the checks below then reapply each item's own
                // stored code.
                if(All==0)
                {
                    btn_toggle1.setChecked(true);
                    btn_toggle2.setChecked(true);
                    btn_toggle3.setChecked(true);
                    btn_toggle4.setChecked(true);
                    btn_toggle2.setEnabled(false);
                    btn_toggle3.setEnabled(false);
                    btn_toggle4.setEnabled(false);
                }
                else
                {
                    btn_toggle1.setChecked(false);
                    btn_toggle2.setChecked(false);
                    btn_toggle3.setChecked(false);
                    btn_toggle4.setChecked(false);
                    btn_toggle2.setEnabled(true);
                    btn_toggle3.setEnabled(true);
                    btn_toggle4.setEnabled(true);
                }
                // Each item's own key decides its final checked state, overriding the value set
                // from All; checking "all" writes all three item keys as 0, so the two normally
                // agree.
                if(Contact==0)
                    btn_toggle2.setChecked(true);
                else
                    btn_toggle2.setChecked(false);

                if(Profile==0)
                    btn_toggle3.setChecked(true);
                else
                    btn_toggle3.setChecked(false);

                if(Album==0)
                    btn_toggle4.setChecked(true);
                else
                    btn_toggle4.setChecked(false);
            }
            else {
                btn_toggle.setChecked(false);
                Linear_layout1.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Listeners are attached only after restoring, so the setChecked calls above neither
        // commit preferences nor post to the server.
        btn_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the master switch on only stores 7 and shows the panel; nothing is sent
                // until an item switch changes.
                if(isChecked)
                {
                    editor.putInt("MainToggle",7);
                    editor.commit();
                    Linear_layout1.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Keeps the part before the first '/', so "a/b" gives "a"; an empty stored
                    // value gives "".
                    Jid = Common.getSetting(ctx, "user", "").split("/")[0];
                    DeviceId = Common.getSetting(ctx, "regid", "");
                    // Sends all-zero flags directly, before MainToggle changes, because at this
                    // point the stored codes still say on.
                    UpdateBackupSettings(Jid, DeviceId,0,0, 0,0);
                    // Committing 1 before unchecking the items matters: each item switch that was
                    // checked fires its listener, which posts again and reads MainToggle, so those
                    // requests carry enabled 0.
                    editor.putInt("MainToggle",1);
                    editor.commit();
                    btn_toggle1.setChecked(false);
                    btn_toggle2.setChecked(false);
                    btn_toggle3.setChecked(false);
                    btn_toggle4.setChecked(false);
                    Linear_layout1.setVisibility(View.GONE);
                }



            }
        });


        btn_toggle1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    // All four codes are committed as 0 before the items are checked, so the item
                    // listeners, which fire only for items whose state changes, find consistent
                    // values when they post.
                    editor.putInt("All",0);
                    editor.putInt("Contact",0);
                    editor.putInt("Profile",0);
                    editor.putInt("Album",0);
                    editor.commit();
                    Jid = Common.getSetting(ctx, "user", "").split("/")[0];
                    DeviceId = Common.getSetting(ctx, "regid", "");
                    btn_toggle2.setChecked(true);
                    btn_toggle3.setChecked(true);
                    btn_toggle4.setChecked(true);
                    // Disabled after being checked, so the individual items stay on while "all" is
                    // on.
                    btn_toggle2.setEnabled(false);
                    btn_toggle3.setEnabled(false);
                    btn_toggle4.setEnabled(false);
                    // Posts once more after any chained item posts, with every item flag 1 and
                    // enabled taken from MainToggle.
                    UpdateBackupSettings();
                }
                else
                {
                    // Staged without a commit; the item listeners fired below share this editor,
                    // so their commits write these values too, and the later commit writes
                    // whatever remains.
                    editor.putInt("All",1);
                    editor.putInt("Contact",1);
                    editor.putInt("Profile",1);
                    editor.putInt("Album",1);
                    btn_toggle2.setChecked(false);
                    btn_toggle3.setChecked(false);
                    btn_toggle4.setChecked(false);
                    btn_toggle2.setEnabled(true);
                    btn_toggle3.setEnabled(true);
                    btn_toggle4.setEnabled(true);
                    editor.commit();
                    Jid = Common.getSetting(ctx, "user", "").split("/")[0];
                    DeviceId = Common.getSetting(ctx, "regid", "");
                    UpdateBackupSettings();
                }
            }
        });

        btn_toggle2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    // Only this item's code changes, but the request still carries every flag,
                    // rebuilt from the stored codes.
                    editor.putInt("Contact",0);
                    editor.commit();
                    Jid = Common.getSetting(ctx, "user", "").split("/")[0];
                    DeviceId = Common.getSetting(ctx, "regid", "");
                    UpdateBackupSettings();
                }
                else
                {
                    editor.putInt("Contact",1);
                    editor.commit();
                    Jid = Common.getSetting(ctx, "user", "").split("/")[0];
                    DeviceId = Common.getSetting(ctx, "regid", "");
                    UpdateBackupSettings();
                }
            }
        });

        btn_toggle3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    editor.putInt("Profile",0);
                    editor.commit();
                    Jid = Common.getSetting(ctx, "user", "").split("/")[0];
                    DeviceId = Common.getSetting(ctx, "regid", "");
                    UpdateBackupSettings();
                }
                else
                {
                    editor.putInt("Profile",1);
                    editor.commit();
                    Jid = Common.getSetting(ctx, "user", "").split("/")[0];
                    DeviceId = Common.getSetting(ctx, "regid", "");
                    UpdateBackupSettings();
                }
            }
        });

        btn_toggle4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    editor.putInt("Album",0);
                    editor.commit();
                    Jid = Common.getSetting(ctx, "user", "").split("/")[0];
                    DeviceId = Common.getSetting(ctx, "regid", "");
                    UpdateBackupSettings();
                }
                else
                {
                    editor.putInt("Album",1);
                    editor.commit();
                    Jid = Common.getSetting(ctx, "user", "").split("/")[0];
                    DeviceId = Common.getSetting(ctx, "regid", "");
                    UpdateBackupSettings();
                }
            }
        });
    }
    /**
     * Sends each flag from its own switch's stored state: enabled from the master switch
     * (MainToggle 7), enablecontact, enableAlbum and enableprofile from Contact, Album and Profile
     * (0 checked).
     */
    void UpdateBackupSettings() {
        // Example: MainToggle 7, Contact 0, Album 1, Profile 0 gives enabled 1, enablecontact 1,
        // enableAlbum 0, enableprofile 1; MainToggle 1 gives enabled 0 whatever the items say.
        UpdateBackupSettings(Jid, DeviceId, pref.getInt("MainToggle", 9) == 7 ? 1 : 0, pref.getInt("Contact", 9) == 0 ? 1 : 0,
                pref.getInt("Album", 9) == 0 ? 1 : 0, pref.getInt("Profile", 9) == 0 ? 1 : 0);
    }

    public void UpdateBackupSettings(final String Jid,final String DeviceID, final int enabled,final int enablecontact, final int enableAlbum, final int enableprofile){
        // Runs on the thread pool executor, so requests started by chained listeners may run in
        // parallel and reach the server in any order.
        new AsyncTask<Void, Void, Void>(){

            ProgressDialog pd;
            protected void onPreExecute() {
                // Each call creates and shows its own dialog, which the user cannot cancel.
                pd = new ProgressDialog(ctx);
                pd.setMessage(getResources().getString(R.string.Please_wait));
                pd.setCancelable(false);
                pd.setIndeterminate(true);
                pd.show();
            };
            @Override
            protected Void doInBackground(Void... params) {
                String soapMessage="<UpdateBackupSettings xmlns=\"http://tempuri.org/\">";
                // Jid is HTML-escaped because it is placed in XML text; the flags are plain
                // integers and need no escaping.
                soapMessage+="<Jid>"+TextUtils.htmlEncode(Jid)+"</Jid>";
                // The device element carries the platform ANDROID_ID, read at send time.
                soapMessage+="<DeviceID>" + Settings.Secure.getString(Manage_Auto_Backup.this.getContentResolver(),
                        Settings.Secure.ANDROID_ID) + "</DeviceID>";
                soapMessage+="<enabled>"+enabled+"</enabled>";
                soapMessage+="<enablecontact>"+enablecontact+"</enablecontact>";
                soapMessage+="<enableAlbum>"+enableAlbum+"</enableAlbum>";
                soapMessage+="<enableprofile>"+enableprofile+"</enableprofile>";
                soapMessage+="</UpdateBackupSettings>";

                System.out.println("Manage Auto back up "+soapMessage);

                // The same ConstantsData value serves as both the request URL and the SOAPAction
                // header.
                HttpPost httppost = new HttpPost(ConstantsData.UpdateBackupSettings);

                httppost.setHeader("Accept", "text/xml");
                httppost.setHeader("Content-type", "text/xml");
                httppost.setHeader("Accept-Charset", "UTF-8");
                httppost.setHeader("SOAPAction", ConstantsData.UpdateBackupSettings);

                try {

                    if (soapMessage != null) {
                        StringEntity se = new StringEntity(soapMessage, HTTP.UTF_8);
                        httppost.setEntity(se);
                    }
                    DefaultHttpClient httpclient = new DefaultHttpClient(); 	// Making HTTP Request
                    // Timeout Limit
                    HttpParams httpParameters = httpclient.getParams();
                    // Connect and read timeouts are both 50000 ms, so a stalled server keeps the
                    // dialog up for up to 50 seconds in each phase.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 50000);
                    String result = "";

                    try {
                        // The response body is only printed and changes no switch or stored code;
                        // the codes are committed before the request, so a failed request leaves
                        // local state as the user set it.
                        HttpResponse response = httpclient.execute(httppost);
                        result= EntityUtils.toString(response.getEntity());

                        System.out.println("Manage Auto back up Response"+result);

                    } catch (IOException e) {
                        e.printStackTrace();
                        pd.dismiss();
                    }

                } catch (UnsupportedEncodingException ex1) {
                    ex1.printStackTrace();
                    pd.dismiss();
                }
                pd.dismiss();
                return null;
            }
            protected void onPostExecute(String Result) {
                pd.dismiss();
                System.out.println("Response"+Result);
    }
}  .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
}


}
