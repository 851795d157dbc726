/*
 * Lets the user pick participants and then create either a local broadcast list or a server-side
 * group chat. Participants come from the "chatuser_id" intent extra and from the contacts picker's
 * result. They are kept in the static selectedList and shown through UserAdapter, whose delete
 * buttons call deleteItem. In broadcast mode, createGroups writes the room, members, a join
 * message and a recent entry to the local database and opens ChatActivity. In group mode it checks
 * the network and the XMPP session, builds a JSON request and runs CreateGroupTask. That task
 * posts the request in a SOAP envelope, stores the room locally or collects blocked contacts
 * according to the "Response" code, and then moves on to the next screen.
 */
package com.bravedex.birdsbeep;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RecentDataSource;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.database.UsersDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.GroupService;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactGroupActivity extends Common {
    /**
     * Static, so it outlives a single activity instance; onCreate clears it and onActivityResult
     * rebuilds it. Each entry has the keys "name", "number" (the full jid), "type" and "image".
     * UserAdapter holds this same list object, so removals in deleteItem appear once the adapter
     * is notified.
     */
    public  static ArrayList<HashMap<String, String>> selectedList = new ArrayList<HashMap<String, String>>();
    XMPPConnection connection = null;
    MultiUserChat muc = null;
    RadioGroup radioGroup;
    RadioButton pubRadio, privRadip, rButton;
    /**
     * Static jid list: onCreate clears it and adds the "chatuser_id" jid, and deleteItem removes a
     * participant's number from it.
     */
    public static ArrayList<String> jids = new ArrayList<String>();
    EditText groupName;
    TextView participate;
    ListView selectListView;

    ProgressDialog pd;
    RoomDataSource dataSource;
    RoomMemberDataSource memberDataSource;
    UsersDataSource userdataSource;

    UserAdapter arrayAdapter;
    ImageView addParticipan;
    String jid = "";
    /**
     * Admin flag written into each member row by CreateGroupTask; the task's constructor resets it
     * to 0.
     */
    int isAdmin = 0;

    /**
     * Request body for the group server: "room" holds roomVal and "roomParticipants" holds
     * membersValArrauy. It is a field, so a repeated attempt overwrites the same keys with new
     * values instead of adding to them.
     */
    JSONObject jobj = new JSONObject();
    JSONObject membersVal = null;
    JSONArray membersValArrauy = new JSONArray();
    JSONObject roomVal = new JSONObject();
    public final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    public final String SERVICE = "MyService.svc";
    ArrayList<String> list = new ArrayList<String>();
    Context ctx;
    /**
     * Set on the background thread only when the server answers "3"; onPostExecute reads it to
     * build the dialog of blocked contacts.
     */
    JSONArray juniorArray=null;
    AQuery aq;
    /**
     * The "actType" extra; "broadcast", in any case, switches the screen and createGroups to
     * broadcast-list mode.
     */
    String actType="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_group);
        overrideFonts(ContactGroupActivity.this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        aq = new AQuery(ContactGroupActivity.this);
        ctx = this;
        // jids is static, so it is emptied before the passed jid is added; otherwise entries from
        // an earlier screen would remain.
        jids.clear();
        userdataSource = new UsersDataSource(this);
        groupName = (EditText) findViewById(R.id.gname);
        participate = (TextView) findViewById(R.id.partitext);

        connection = MyService.connection;
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        privRadip = (RadioButton) findViewById(R.id.radio0);
        pubRadio = (RadioButton) findViewById(R.id.radio1);
        selectListView = (ListView) findViewById(R.id.selectedListView);
        participate.setText(R.string.Participants2);
        TextView textHeader=(TextView)findViewById(R.id.textHeader);
        jid = getIntent().getStringExtra("chatuser_id");
        if (jid != null && !jid.equalsIgnoreCase("")) {
            jids.add(jid);
        }
        actType=getIntent().getStringExtra("actType");

        // In broadcast mode the group-name field and the privacy radios are hidden, and the
        // broadcast branch of createGroups never reads them.
        if(actType!=null && actType.equalsIgnoreCase("broadcast")){
            textHeader.setText(getResources().getString(R.string.newbroad));
            EditText edt=(EditText)findViewById(R.id.gname);
            edt.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            TextView selectContactLabel=(TextView)findViewById(R.id.partitext);
            selectContactLabel.setText(getResources().getString(R.string.selectcontactname));
        }
        // An unset setting counts as private; createGroups stores "Private", so the case is ignored.
        if (getSetting(ContactGroupActivity.this, "group_status", "").equals("") || getSetting(ContactGroupActivity.this, "group_status", "").equalsIgnoreCase("private")) {

            privRadip.setChecked(true);
            pubRadio.setChecked(false);

        } else {

            pubRadio.setChecked(true);
            privRadip.setChecked(false);
        }

        // With planType "2", every radio button is disabled, so the choice preselected from the
        // saved setting cannot be changed.
        if(getSetting(ctx, "planType", "").equalsIgnoreCase("2")){
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                ((RadioButton) radioGroup.getChildAt(i)).setEnabled(false);
            }
        }else {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                ((RadioButton) radioGroup.getChildAt(i)).setEnabled(true);
            }


        }


        // Starts from an empty list. The adapter is attached here only when a jid was passed;
        // otherwise onActivityResult attaches it.
        selectedList.clear();
        if (jid != null && !jid.equalsIgnoreCase("")) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Looks up a contact by the part of the jid before "@", so "12345@host" is looked up
            // as "12345". If no contact matches, that same part becomes the shown name.
            String contactName = Common.getContact(this, jid.split("@")[0], null);
            if (contactName != null) {
                map.put("name", contactName);
                map.put("number", jid);
                map.put("type", "birdsbeep");
                map.put("image", "");
                selectedList.add(map);
            } else {
                map.put("name", jid.split("@")[0]);
                map.put("number", jid);
                map.put("type", "birdsbeep");
                map.put("image", "");
                selectedList.add(map);
            }
            arrayAdapter = new UserAdapter(selectedList);
            selectListView.setAdapter(arrayAdapter);
            selectListView.setFastScrollEnabled(true);
        }
    }

    /**
     * Opens the contact picker with request code 500. onActivityResult does not check the request
     * code, so any OK result from this activity is taken as a participant list.
     */
    public void selectInviteFriends(View v) {

        Intent i = new Intent(ContactGroupActivity.this,
                SelectContactsActivity.class);
        startActivityForResult(i, 500);
    }

    /**
     * Validates the input and creates either a broadcast list, entirely in the local database, or
     * a server group through CreateGroupTask, depending on actType.
     */
    public void createGroups(View v) {
        if(actType!=null && actType.equalsIgnoreCase("broadcast")){
            // A broadcast list needs at least two recipients: with zero or one selected, a toast
            // is shown and nothing is stored.
            if(selectedList.size()<=1){
                ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.selectatleasttwo));
                return;
            }else{
                dataSource = new RoomDataSource(ctx.getApplicationContext());
                // The local id is a random UUID followed by "broad_list". The same id keys the
                // room, its members, the join message and the recent entry, and is passed to
                // ChatActivity as "jid". The recent entry also receives the bare UUID as its last
                // argument.
                String roomid=UUID.randomUUID().toString();
                dataSource.insertRoom(roomid + "broad_list", "broad_list", "" + System.currentTimeMillis(),
                        "", 50, "broad", "0", getSetting(ContactGroupActivity.this, "user", "").split("/")[0], getSetting(ctx, "group_status", ""), "0", "0");


                memberDataSource = new RoomMemberDataSource(ctx);
                for (int i = 0; i < selectedList.size(); i++) {
                    HashMap<String, String> map = selectedList.get(i);

                    // Adds one member row per selected entry, keyed by its full jid in "number".
                    memberDataSource.insertRoomMember(roomid + "broad_list", map.get("number"),
                            "", "1");

                }




                // Stores a "join" message from the current user, the "user" setting cut at "/", so
                // the new list's chat has a first entry.
                MessageDataSource msdDataSource = new MessageDataSource(ctx);

                    msdDataSource.createMessage(getSetting(ctx, "user", "").split("/")[0], roomid + "broad_list",
                            "", "", "1", "" + System.currentTimeMillis(), "join",
                            roomid + "broad_list", "", "0", "", "1", "", "", "");


                RecentDataSource recentSource = new RecentDataSource(ctx);
                   recentSource.createRecent(roomid + "broad_list", "You added a broadcast list",
                            "0", "" + System.currentTimeMillis(), getResources().getString(R.string.newbroadcreated), roomid);



                //Open chat

                Intent i = new Intent(getApplicationContext(), ChatActivity.class);
                i.putExtra("jid", roomid + "broad_list");
                i.putExtra("createddate", "" + System.currentTimeMillis());
                startActivity(i);
                ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.broadcastcreated));
                finish();
            }
        }else {


            // A name that is empty after trimming is rejected before any network check.
            if (groupName.getText().toString().trim().equals("")) {

                ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.providegroupname));
                return;
            }
            if (selectedList.size() <= 0) {
                ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.selectatleastone));
                return;
            } else {

                // The checks run in order: network connected, XMPP connection present, connected,
                // then authenticated. The first one that fails shows a toast and returns, and no
                // request is built.
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnected()) {
                    if (MyService.connection != null) {
                        if (MyService.connection.isConnected()) {
                            if (MyService.connection.isAuthenticated()) {
                                try {

                                    // get selected radio button from radioGroup
                                    int selectedId = radioGroup.getCheckedRadioButtonId();

                                    // find the radiobutton by returned id
                                    rButton = (RadioButton) findViewById(selectedId);
                                    // The server room jid is this UUID plus "@conference." and the
                                    // domain. That same string is used in the JSON, in the local
                                    // rows and in the GroupService extra.
                                    String roomid = UUID.randomUUID().toString();

                                    Calendar c = Calendar.getInstance();
                                    System.out.println("Current time => " + c.getTime());

                                    // The pattern gives a two-digit day, an abbreviated month name
                                    // and a four-digit year; it is sent only as "creatdate".
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
                                    String formattedDate = df.format(c.getTime());
                                    System.out.println("formattedDate => " + formattedDate);

                                    roomVal.put("roomid", roomid + "@conference." + ConstantsData.domain);
                                    roomVal.put("roomname", groupName.getText().toString());
                                    roomVal.put("creatdate", formattedDate);
                                    roomVal.put("modificationdate", "");
                                    roomVal.put("maxuser", "50");
                                    roomVal.put("changesub", "1");
                                    roomVal.put("roomstatus", "1");
                                    // The choice is read from the visible button label, so it
                                    // depends on the text being exactly "Private".
                                    if (rButton.getText().toString().equals("Private")) {
                                        roomVal.put("IsPrivate", "true");
                                        // group_status is read again in CreateGroupTask when the
                                        // local room row is inserted, and by onCreate to preselect
                                        // a radio button.
                                        setSetting(ContactGroupActivity.this, "group_status", "Private");
                                    } else {
                                        roomVal.put("IsPrivate", "false");
                                        setSetting(ContactGroupActivity.this, "group_status", "");
                                    }
                                    roomVal.put("adminid", getSetting(ContactGroupActivity.this, "user", "").split("/")[0]);
                                    // participants of this request only, not of earlier attempts
                                    membersValArrauy = new JSONArray();
                                    // The creator goes first with isadmin "1", then each selected
                                    // participant with isadmin "0". With three contacts selected,
                                    // the array therefore holds four entries, all carrying the
                                    // same roomid.
                                    membersVal = new JSONObject();
                                    membersVal.put("roomid", roomid + "@conference." + ConstantsData.domain);
                                    membersVal.put("jid", getSetting(ContactGroupActivity.this, "user", "").split("/")[0]);
                                    membersVal.put("isadmin", "1");
                                    membersVal.put("isdeleted", "1");
                                    membersVal.put("isJioned", "0");
                                    membersValArrauy.put(membersVal);
                                    Log.d("jsonnsssss", "" + jobj);

                                    for (int i = 0; i < selectedList.size(); i++) {
                                        HashMap<String, String> map1 = selectedList.get(i);
                                        membersVal = new JSONObject();
                                        membersVal.put("roomid", roomid + "@conference." + ConstantsData.domain);
                                        membersVal.put("jid", map1.get("number"));
                                        membersVal.put("isadmin", "0");
                                        membersVal.put("isJioned", "0");
                                        membersVal.put("isdeleted", "1");
                                        Log.e("membersVal", "" + i);
                                        membersValArrauy.put(membersVal);
                                    }

                                    jobj.put("room", roomVal);
                                    jobj.put("roomParticipants", membersValArrauy);
                                    CreateGroupTask createTask = new CreateGroupTask(roomid);

                                    // From API 11 onward the task runs on the thread pool
                                    // executor, so it is not queued behind other AsyncTasks on the
                                    // serial default executor. Older versions only have execute().
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        createTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        createTask.execute();
                                    }

                                } catch (Exception e1) {

                                }
                            } else {

                                ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.connecting));
                                return;
                            }
                        } else {

                            ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.connecting));
                            return;
                        }
                    } else {

                        ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.connecting));
                        return;
                    }
                } else {

                    ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.nointernet));
                    return;
                }
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Log.e("activity result", "ok");
            list.clear();
            list = data.getStringArrayListExtra("jids");
            // The "N/50" counter changes only when at least one jid came back; an empty result
            // leaves the previous text as it is.
            if (list.size() > 0)
                participate.setText(getString(R.string.Participants) + " "
                        + list.size() + "/50");

            selectedList.clear();
                for (int i = 0; i < list.size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    String contactName = Common.getContact(this, list.get(i).split("@")[0], null);
                    if (contactName != null) {
                        map.put("name", contactName);
                        map.put("number", list.get(i));
                        map.put("type", "birdsbeep");
                        map.put("image", "");
                        selectedList.add(map);
                    } else {
                        map.put("name", list.get(i).split("@")[0]);
                        map.put("number", list.get(i));
                        map.put("type", "birdsbeep");
                        map.put("image", "");
                        selectedList.add(map);
                    }
                }


                Log.w("arrrrreerererxxxxxx", "" + selectedList.size());

                arrayAdapter = new UserAdapter(selectedList);
                selectListView.setAdapter(arrayAdapter);
                selectListView.setFastScrollEnabled(true);

        }
    }

    /**
     * Sends the prepared jobj to the group server and records the outcome. resPonse and
     * juniorArray carry the result to onPostExecute; the value returned from doInBackground is
     * always null.
     */
    class CreateGroupTask extends AsyncTask<String, String, String> {
        String resPonse=null;
        String gName;
        String roomid;
        public CreateGroupTask(String roomId) {
            // The trimmed name is read here, on the UI thread, because doInBackground runs off
            // that thread and must not touch views.
            gName=groupName.getText().toString().trim();
            roomid=roomId;
            isAdmin = 0;

        }
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute or
            // the fallback branch dismisses it.
            pd = new ProgressDialog(ContactGroupActivity.this);
            pd.setMessage(getResources().getString(R.string.Please_wait));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String SeverRespons = null;
            // The JSON payload is placed inside the JData element with "&", "<" and ">" escaped,
            // so a group name containing them does not change the XML the server receives.
            String soapmsg = "<CreateGroup xmlns=\"http://tempuri.org/\"><JData>";
            soapmsg = soapmsg + jobj.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            soapmsg = soapmsg + "</JData> </CreateGroup>";
            // The SOAPAction header uses the same groupUrl the request is posted to.
            HttpPost httppost = new HttpPost(ConstantsData.groupUrl);

            httppost.setHeader("Accept", "text/xml");
            httppost.setHeader("Content-type", "text/xml");
            httppost.setHeader("Accept-Charset", "UTF-8");
            httppost.setHeader("SOAPAction", ConstantsData.groupUrl);

            try {
                if (soapmsg != null) {
                    StringEntity se;
                    se = new StringEntity(soapmsg, "UTF-8");
                    httppost.setEntity(se);
                }

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = null;
                response = httpClient.execute(httppost);
                HttpEntity entity = response.getEntity();
                SeverRespons = EntityUtils.toString(entity);
                Log.e("Create Group Response", SeverRespons);

                // Every double quote is stripped, then single quotes become double quotes. A body
                // such as {'Response':'1'} therefore becomes {"Response":"1"}, which JSONObject
                // can parse.
                JSONObject res = new JSONObject(SeverRespons.replace("\"", "").replace("'", "\""));
                Log.e("parsed", res.getString("Response"));
                resPonse=res.getString("Response");
                if(res.getString("Response").equals("1")) {
                    resPonse=res.getString("Response");
                    dataSource = new RoomDataSource(ctx.getApplicationContext());
                    // getRoom's result must be 0 before anything is inserted, so a room already
                    // stored under this jid is not added a second time.
                    int nc = dataSource.getRoom(roomid+"@conference."+ ConstantsData.domain);
                    if(nc == 0){
                        // The two inserts differ only in their last argument: "0" when planType is
                        // "2", an empty string otherwise.
                        if (getSetting(ctx, "planType", "").equalsIgnoreCase("2")) {
                            dataSource.insertRoom(roomid+"@conference."+ ConstantsData.domain, gName, "" + Common.toLocal(System.currentTimeMillis()),
                                    "", 50, "1", "0", getSetting(ContactGroupActivity.this, "user", "").split("/")[0], getSetting(ctx, "group_status", ""), "0", "0");
                        }else {

                            dataSource.insertRoom(roomid+"@conference."+ ConstantsData.domain, gName, "" + Common.toLocal(System.currentTimeMillis()),
                                    "", 50, "1", "0", getSetting(ContactGroupActivity.this, "user", "").split("/")[0], getSetting(ctx, "group_status", ""), "0", "");

                        }

                        memberDataSource = new RoomMemberDataSource(ctx);
                        // Participants are stored first with isAdmin still at 0; the creator's row
                        // comes after the flag is set to 1.
                        for (int i = 0; i < selectedList.size(); i++) {
                            HashMap<String, String> map = selectedList.get(i);

                            memberDataSource.insertRoomMember(roomid+"@conference."+ ConstantsData.domain, map.get("number"), isAdmin + "", "1");

                        }
                        // isAdmin is a field, not a local; it is set back to 0 when each task is
                        // built, so participants of a later request are not stored as admin.
                        isAdmin = 1;
                        memberDataSource = new RoomMemberDataSource(ctx);

                        memberDataSource.insertRoomMember(roomid+"@conference."+ ConstantsData.domain, getSetting(ContactGroupActivity.this, "user", "").split("/")[0], isAdmin + "", "1");
                    }
                }else if(res.getString("Response").equals("2")) {
                    dataSource = new RoomDataSource(ctx);
                    dataSource.insertRoom(roomid+"@conference."+ ConstantsData.domain, gName, "" + Common.toLocal(System.currentTimeMillis()),
                            "", 50, "1", "0", getSetting(ContactGroupActivity.this, "user", "").split("/")[0], getSetting(ctx, "group_status", ""), "0", "0");

                    memberDataSource = new RoomMemberDataSource(ctx);
                    for (int i = 0; i < selectedList.size(); i++) {
                        HashMap<String, String> map = selectedList.get(i);

                        memberDataSource.insertRoomMember(roomid+"@conference."+ ConstantsData.domain, map.get("number"), isAdmin + "", "1");

                    }
                    // As in the "1" branch, isAdmin is set back to 0 when the next task is
                    // built.
                    isAdmin = 1;
                    memberDataSource = new RoomMemberDataSource(ctx);

                    memberDataSource.insertRoomMember(roomid+"@conference."+ ConstantsData.domain, getSetting(ContactGroupActivity.this, "user", "").split("/")[0], isAdmin + "", "1");

                }else if(res.getString("Response").equals("3")) {
                    // Only the array is stored here; the dialog itself is built in onPostExecute
                    // on the UI thread.
                    juniorArray=res.getJSONArray("Junior");
                }else {
                    // Any other code dismisses the dialog and shows a toast from the UI thread,
                    // because doInBackground cannot touch views.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            pd.dismiss();
                            ToastUtil.ToastCenter(ctx, R.string.This_group_is_already_exsist);
                        }
                    });
                }
            } catch (ClientProtocolException e) {
                // If the request or its parsing fails before resPonse is assigned, resPonse stays
                // null and onPostExecute only dismisses the dialog.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                pd.dismiss();

                // On "1", unless planType is "2", GroupService is started with the room jid and
                // name, then GroupListActivity opens and this screen finishes. This happens only
                // while the XMPP connection exists and is connected; otherwise the screen stays
                // open.
                if(resPonse!=null && resPonse.equals("1") ){
                    if (!getSetting(ctx, "planType", "").equalsIgnoreCase("2")) {
                        if (MyService.connection != null) {
                            if (MyService.connection.isConnected()) {

                                Intent i = new Intent(getApplicationContext(),
                                        GroupService.class);
                                i.putExtra("roomid", roomid + "@conference." + ConstantsData.domain);
                                i.putExtra("roomname", groupName.getText().toString());

                                startService(i);

                                Intent i1 = new Intent(getApplicationContext(),
                                        GroupListActivity.class);
                                startActivity(i1);
                                ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.groupcreated));
                                finish();
                            }
                        }
                    }
                }else if(resPonse!=null && resPonse.equals("2") ){
                    // On "2", a toast is shown and the screen finishes without starting
                    // GroupService.
                    ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.groupcreatedjunior));
                    finish();
                }

                // Shown when the server returned a non-empty "Junior" list. The dialog lists those
                // contacts, and its button opens GroupListActivity and finishes this screen.
                if(juniorArray!=null && juniorArray.length() > 0) {

                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(ContactGroupActivity.this);
                    builderSingle.setIcon(R.drawable.ic_launcher);
                    builderSingle.setTitle( getResources().getString(R.string.Can_not_invite_juniors_in_group_Remove_below_contact_to_proceed));

                    // This local adapter shadows the arrayAdapter field and is used only by this
                    // dialog.
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                            ContactGroupActivity.this,
                            android.R.layout.select_dialog_item);
                    for(int ind=0;ind<juniorArray.length();ind++){
                        // The display name comes from the part of the jid before "@"; if no
                        // contact matches, that part itself is added to the dialog list.
                        String  name = Common.getContact(ContactGroupActivity.this, juniorArray.get(ind).toString().split("@")[0], null);
                        arrayAdapter.add(name != null ? name : juniorArray.get(ind).toString().split("@")[0]);
                    }

                    builderSingle.setNegativeButton(
                            "ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    Intent i1 = new Intent(ContactGroupActivity.this,
                                            GroupListActivity.class);
                                    startActivity(i1);
                                    finish();
                                }
                            });

                    // The list items are given no click listener; only the "ok" button acts.
                    builderSingle.setAdapter(
                            arrayAdapter,
                            null);
                    builderSingle.show();


                }


            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The delete view's tag holds its row position as a string, set in getView. A tag of "2"
     * removes the third entry and also removes its number from jids, if present. The counter then
     * shows the new size out of 50.
     */
    public void deleteItem(View v) {

        HashMap<String, String> map = new HashMap<String, String>();
        map = selectedList.get(Integer.parseInt((String) v.getTag()));
        int index = jids.indexOf(map.get("number"));
        if (index >= 0)
            jids.remove(index);
        selectedList.remove(Integer.parseInt((String) v.getTag()));
        participate.setText(getString(R.string.Participants) + " "
                + selectedList.size() + "/50");
        arrayAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter that shows each selected participant with a name, a profile image and a delete
     * button. It keeps the list reference it is given, so changes made elsewhere appear after
     * notifyDataSetChanged.
     */
    private class UserAdapter extends BaseAdapter {
        private final ArrayList<HashMap<String, String>> items;

        public UserAdapter(ArrayList<HashMap<String, String>> entries) {
            items = entries;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String name = "";
        String number = "";

        /**
         * A new row is inflated on every call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, String> map = new HashMap<String, String>();

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;

            view = inflater.inflate(R.layout.participants_contact_row, null);
            String data;
            data = items.get(position).toString();
            map = items.get(position);
            new StringTokenizer(data, ",");
            name = map.get("name");
            AQuery aq = new AQuery(ContactGroupActivity.this);
            TextView title = (TextView) view.findViewById(R.id.row_title);
            ImageView image=(ImageView)view.findViewById(R.id.contactImage);
            LinearLayout deleteItem=(LinearLayout)view.findViewById(R.id.delete);
            // deleteItem reads this tag back to find which entry to remove.
            deleteItem.setTag(""+position);



            if (title != null && items.size() > 0) {
                title.setText(name);
                title.setTag(name + "," + number);

            }
            // Every entry built in this activity has type "birdsbeep", so each one takes the else
            // branch.
            if(map.get("type").equals("contact")){
                Log.e("contactidddddddddd", "" + map.get("image"));
            }else{

                // The image path is built from the part of the number before "@": "12345@host"
                // becomes "birdsbeep/profile/12345.png" under external storage. If the file
                // exists, AQuery loads it with a target width of 100; otherwise the no_image
                // drawable is used.
                File f = new File(Environment.getExternalStorageDirectory()+"/birdsbeep/profile/" + map.get("number").split("@")[0] + ".png");

                if(f.exists()){
                    ((AQuery) aq.id(view.findViewById(R.id.contactImage))).image(f, 100);
                }else{
                    ((AQuery) aq.id(view.findViewById(R.id.contactImage))).image(R.drawable.no_image);
                }

            }




            return view;
        }

    }

}
