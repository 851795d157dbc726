/*
 * Restores group-chat membership once the shared XMPP connection held in MyService is live.
 * onHandleIntent starts a background thread, which either joins each room kept in the local room
 * table or, when that table is empty, loads block settings over a blocking HTTP post. The thread
 * then requests the user's group list with Volley, and group entries not stored yet are saved with
 * their participants and joined on another thread. Every join goes through the static RejoinRooms,
 * which asks for chat history from the room's last stored message onward. The connection, the
 * settings read through Common and the local tables are the state these steps share.
 */
package com.bravedex.birdsbeep.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.androidquery.AQuery;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.database.RoomModel;
import com.bravedex.birdsbeep.database.UsersDataSource;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rejoins the multi-user chat rooms stored on the device after the XMPP connection in MyService is
 * up, then stores and joins the user's groups on the server that the device doesn't have yet. If
 * no rooms are stored yet, it loads the block lists from the server first.
 */
public class RejoinRoomsService extends IntentService {
    /**
     * Read only by getBlockedList to mark blocked users; onHandleIntent sets it for each intent.
     */
    UsersDataSource dataSource;
    RoomDataSource roomDataSource;
    /**
     * onHandleIntent does not set this; getGroupsOnLogin assigns a new instance for each
     * participant it stores.
     */
    RoomMemberDataSource roomMemberDataSource;
    AQuery aq;
    public RejoinRoomsService() {
        super("RejoinroomsService");

    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        android.util.Log.e("RejoinroomsService", "SERVICE STARTED");
    }

    public void onDestroy() {
        super.onDestroy();
        android.util.Log.d("RejoinroomsService", "SERVICE DESTROY");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each intent rebuilds these sources, so the thread started below uses the ones from the
        // latest intent.
        roomDataSource = new RoomDataSource(RejoinRoomsService.this);
        dataSource = new UsersDataSource(this);
        aq = new AQuery(this);


        // With no live connection the intent does nothing and is not retried, so another start is
        // needed later.
        if (MyService.connection != null && MyService.connection.isConnected()) {

            // The work moves off onHandleIntent's own worker thread, so that method returns, and
            // the service may finish, while the joins and requests still run.
            Runnable r = new MyThread();
            new Thread(r).start();


        }



    }

    /**
     * Joins every stored room. If the table is empty, it pulls the privacy lists from the server
     * instead. Then it pulls the group list. Any exception ends the whole pass without a log.
     */
    public class MyThread implements Runnable {

        public void run() {
            try {

                List<RoomModel> roomModels = roomDataSource.getAllRooms();
                // When no rooms are stored, block settings are fetched in place of joining.
                if (roomModels.size() > 0) {
                    for (int i = 0; i < roomModels.size(); i++) {
                        // This is checked per room, so if the connection drops partway, the
                        // remaining rooms are skipped while the loop still runs to its end.
                        if (MyService.connection != null && MyService.connection.isConnected()) {

                            String isApproved=roomModels.get(i).getIsApproved();
                            // On plan type "2", a stored room is joined only when its approval
                            // flag is "1" or "true", in any case; every other plan joins each
                            // stored room.
                            if (Common.getSetting(RejoinRoomsService.this, "planType", "").equalsIgnoreCase("2")) {
                                if(isApproved.equalsIgnoreCase("1") || isApproved.equalsIgnoreCase("true") ){
                                    RejoinRooms(roomModels.get(i).getRoomid(), RejoinRoomsService.this);
                                }
                            }else {
                                RejoinRooms(roomModels.get(i).getRoomid(), RejoinRoomsService.this);
                             }
                        }

                    }
                } else {

                    getPrivacyAndBlockListFromServer(RejoinRoomsService.this);
                }
                // Runs after either branch, so the server groups are fetched on each pass unless
                // an earlier step threw.
                getGroupsOnLogin();
            } catch (Exception e) {

            }
        }
    }
    /**
     * Does nothing when the connection has no user, when the "user" setting is empty, or when the
     * room is already joined. Timeouts, lost connections and XMPP errors are printed and
     * swallowed, so callers go on to the next room.
     */
    public static void RejoinRooms(String roomid, Context ctx) {

        try {

            Date lDate = new Date();

            MessageDataSource msgSource = new MessageDataSource(ctx);

            // The stored value is epoch milliseconds in text form, since it is handed to new Long
            // and Long.parseLong.
            String lastDate = msgSource.lastMessageTime(roomid);
            if (lastDate != null && !lastDate.equals("")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                try {

                    // The millis are formatted to text and parsed back with the same pattern,
                    // which keeps milliseconds and zone offset, so the Date is the same instant;
                    // if getDate fails it returns "xx", the parse throws, and lDate keeps the
                    // current time.
                    lDate = sdf.parse(getDate(new Long(lastDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.e("last date", lDate + "");

            }


            if (lastDate != null && !lastDate.equals("")) {
                long millis = System.currentTimeMillis() - Long.parseLong(lastDate);
            }
            if (MyService.connection != null && MyService.connection.getUser() != null)
            {

                MultiUserChat muc = new MultiUserChat(MyService.connection, roomid);
                DiscussionHistory history = new DiscussionHistory();
                // lDate starts as the current time, so a room with no stored message asks for
                // history since the moment of joining.
                if (lDate != null) {
                    history.setSince(lDate);
                } else {
                    history.setMaxStanzas(10);

                }
                try {
                    if (Common.getSetting(ctx, "user", "")!=(null)&& !Common.getSetting(ctx, "user", "").equalsIgnoreCase("")) {

                    if(!muc.isJoined()){
                    // The nickname is the connection user cut at the first "/", so "a@host/phone"
                    // joins as "a@host", with no password and the connection's reply timeout.
                    muc.join(MyService.connection.getUser().split("/")[0], null, history, MyService.connection.getPacketReplyTimeout());}}
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }

        } catch (XMPPException e) {
            e.printStackTrace();
            // Only the room id is logged after the stack trace.
            android.util.Log.i("MultiUserChat", "" + roomid);
        }
    }
    /**
     * Renders epoch millis in the device's time zone with the pattern used by RejoinRooms; any
     * failure returns "xx".
     */
    public static String getDate(long timeStamp) {

        String s = "xx";
        try {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            Date netDate = (new Date(timeStamp));
            s = sdf.format(netDate);
        } catch (Exception ex) {
        }
        return s;
    }
    /**
     * Reads the server privacy list named "Blocked contacts" and sets is_block to "2" for each
     * item's value; a failure while updating one user is ignored and the loop moves on.
     */
    private void getBlockedList() {
        PrivacyListManager privacyManager = PrivacyListManager.getInstanceFor(MyService.connection);
        List<PrivacyItem> items = null;
        try {
            try {
                items = privacyManager.getPrivacyList("Blocked contacts").getItems();
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < items.size(); i++) {
                String jid = "";
                try {
                    jid = items.get(i).getValue();
                    dataSource.updateUser(jid, "is_block", "2");

                } catch (Exception e) {
                }

            }

        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    public void getGroupsOnLogin() {
        // Built as the base address, then "JID=", then the stored mobile number, "@" and the
        // domain, so a number 555 yields "JID=555@" followed by the domain.
        String cityListUrl = ConstantsData.getAllGroups
                + "JID="
                + Common.getSetting(RejoinRoomsService.this, "ccmobileNumber", "")
                + "@" + ConstantsData.domain;

        // Tag used to cancel the request
        String tag_json_arry = "json_array_req";

        JsonArrayRequest req = new JsonArrayRequest(cityListUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Volley hands responses to the main thread, so the inserts, image
                        // downloads and joins below are moved to a new thread.
                        if (response != null) {

                            final JSONArray json = response;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {


                                    for (int i = 0; i < json.length(); i++) {

                                        // A JSONException on one element skips the rest of that
                                        // group, including participants not yet stored, and moves
                                        // on to the next element.
                                        try {

                                            JSONObject jobj = json.getJSONObject(i);
                                            JSONObject roomObj = jobj.getJSONObject("room");


                                            // Only groups for which getRoom returns 0 are
                                            // inserted, given members and joined; any other result
                                            // leaves that group untouched here.
                                            if (roomDataSource.getRoom(roomObj.getString("roomid")) == 0) {
                                                roomDataSource.insertRoom(roomObj.getString("roomid"),
                                                        roomObj.getString("roomname"), roomObj.getString("createdate"), roomObj.getString("modificationdate")
                                                        , Integer.parseInt(roomObj.getString("maxuser")), roomObj.getString("changesub"),
                                                        "0", roomObj.getString("adminid"), roomObj.getString("Isprivate"), roomObj.getString("Rating"), jobj.getString("IsApprove"));

                                                // The server image is a .jpg but is saved under the
                                                // room id with a .png name.
                                                if (Common.exists(ConstantsData.GroupImage + roomObj.getString("roomid") + ".jpg")) {
                                                    String url = ConstantsData.GroupImage + roomObj.getString("roomid") + ".jpg";
                                                    Common.downloadImagesToSdCard(url, roomObj.getString("roomid") + ".png");
                                                }
                                                JSONArray participantArray = jobj.getJSONArray("roomParticipants");
                                                for (int j = 0; j < participantArray.length(); j++) {
                                                    JSONObject participantJson = participantArray.getJSONObject(j);

                                                    roomMemberDataSource = new RoomMemberDataSource(RejoinRoomsService.this);
                                                    roomMemberDataSource.insertRoomMember(participantJson.getString("roomid"),
                                                            participantJson.getString("jid"), participantJson.getString("isadmin"),
                                                            participantJson.getString("isdeleted"));
                                                    // When the participant matches the "user" setting,
                                                    // ignoring case, its isJioned value becomes the
                                                    // room's roomstatus.
                                                    if (participantJson.getString("jid").equalsIgnoreCase(Common.getSetting(getApplicationContext(), "user", ""))) {
                                                        roomDataSource.updateValue(participantJson.getString("roomid"), "roomstatus", participantJson.getString("isJioned"));

                                                    }

                                                }
                                                if (MyService.connection != null && MyService.connection.isConnected()) {
                                                    // Unlike the stored-room loop, an empty IsApprove
                                                    // counts as approved here as well as "1" and "true".
                                                    if (Common.getSetting(RejoinRoomsService.this, "planType", "").equalsIgnoreCase("2")){
                                                        if( jobj.getString("IsApprove").equalsIgnoreCase("1")
                                                                || jobj.getString("IsApprove").equalsIgnoreCase("")
                                                                || jobj.getString("IsApprove").equalsIgnoreCase("true")) {
                                                            RejoinRooms(roomObj.getString("roomid"), RejoinRoomsService.this);
                                                        }

                                                    }else {
                                                        RejoinRooms(roomObj.getString("roomid"), RejoinRoomsService.this);
                                                    }

                                                }
                                            }
                                        } catch (JSONException e) {
                                        }

                                    }

                                }


                            }).start();


                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; no groups are stored and nothing is retried beyond the
                // retry policy set below.
                VolleyLog.d("ERR", "Error: " + error.getMessage());

            }
        });

        // Adding request to request queue
        int socketTimeout = 30000;// 30 seconds
        // A 30-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);
        // The tag lets the request be cancelled by that name through the application's shared
        // queue.
        MyApplication.getInstance().addToRequestQueue(req, tag_json_arry);

    }
    /**
     * A blocking HTTP call, run here on MyThread; it sends an XML body naming the user and reads
     * the reply as JSON, writing block flags into settings through Common.
     */
    private void getPrivacyAndBlockListFromServer(Context ctx) {
        String soapMessage1 = "<GetPrivateList xmlns=\"http://tempuri.org/\">";
        // The resource is cut at the first "/", so a "user" setting of "a@host/phone" sends
        // "a@host".
        soapMessage1 = soapMessage1 + "<JID>" + Common.getSetting(ctx, "user", "").split("/")[0] + "</JID>";
        soapMessage1 = soapMessage1 + " </GetPrivateList>";
        StringEntity entity1 = null;
        HttpPost httpPost1 = new HttpPost(ConstantsData.GetPrivateList);
        httpPost1.setHeader("Accept", "text/xml");
        httpPost1.setHeader("Content-type", "text/xml");
        httpPost1.setHeader("Accept-Charset", "UTF-8");
        httpPost1.setHeader("SOAPAction", ConstantsData.GetPrivateList);
        if (soapMessage1 != null) {
            try {
                entity1 = new StringEntity(soapMessage1, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpPost1.setEntity(entity1);
        }

        DefaultHttpClient httpClient1 = new DefaultHttpClient();
        HttpResponse response1 = null;
        try {
            response1 = httpClient1.execute(httpPost1);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A network failure returns here with no settings changed.
        if (response1 == null) {
            return;
        }
        try {
            String result1 = EntityUtils.toString(response1.getEntity());
            if (result1 != null) {
                try {
                    // The reply must be a JSON object holding the arrays BlockedList and
                    // Notpermitted.
                    JSONObject jObj = new JSONObject(result1);
                    JSONArray jarray = jObj.getJSONArray("BlockedList");
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jidObj = jarray.getJSONObject(i);
                        boolean JrBlocked = jidObj.getBoolean("JrBlocked");
                        // Only entries whose JrBlocked is true are recorded; false entries leave
                        // any earlier setting for that JID as it was.
                        if (JrBlocked) {
                            String jid = jidObj.getString("JID");
                            Common.setJuniorBlockSetting(ctx, jid, "1");
                        }
                    }
                    // A JSONException ends the parse at that point, so when Notpermitted is
                    // missing the BlockedList settings already written stay in place.
                    JSONArray jarrayMy = jObj.getJSONArray("Notpermitted");
                    for (int i = 0; i < jarrayMy.length(); i++) {
                        String jid = jarrayMy.getString(i);
                        Common.setSimpleBlockSetting(ctx, jid, "1");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (org.apache.http.ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
