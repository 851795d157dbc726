/*
 * Activity screen that searches YouTube through a JSON search endpoint built on
 * ConstantsData.server, lists the results, and sends a chosen video to chat contacts over XMPP.
 * Query text from the search button or the keyboard's search action is appended to webService, and
 * search_fun sends an asynchronous AQuery request; its callback replaces arrayList and rebinds a
 * YoutubeAdapter, and tapping a row opens that video's link. share reads a "link$text" tag from
 * the clicked view and, depending on the intent extras, sends to the members of a broadcast list,
 * to one chat or group, or to each of a list of jids with optional delay stamps. It records each
 * message in the local message, recent and schedule stores, then finishes with RESULT_OK.
 * formateDateFromstring turns the schedule date into the UTC stamp used by those delay extensions.
 */
package com.bravedex.birdsbeep;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bravedex.birdsbeep.adapter.YoutubeAdapter;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RecentDataSource;
import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.database.RoomMembersModel;
import com.bravedex.birdsbeep.database.ScheduleDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Common, which provides the overrideFonts, checkNetwork, EncryptText, getSetting, ctx and
 * chatType members used here without being declared in this class.
 */
public class YouTubeSearch extends Common {
    EditText ed_editText = null;
    ImageButton ib_search = null;
    YoutubeAdapter youTubeAdapter = null;
    ListView lv_youtube = null;
    Activity activity = null;
    /**
     * Last query text read from ed_editText, just before it is appended to webService.
     */
    String edit_text = null;
    MessageDataSource dataSource = null;
    RecentDataSource recentDataSource = null;
    AQuery aq = null;
    /**
     * Single target read from the "jid" extra. A value containing "broad_list" selects the
     * broadcast-list branch of share, and null makes share use jids instead.
     */
    String jid = "";
    ProgressDialog pDialog = null;
    // google youtube key
    String webService = ConstantsData.server + "youtube/v3/search?part=snippet&maxResults=25&key=YOUR_API_KEY&q=";
    /**
     * Schedule date text from the "dateString" extra, expected in the "dd-MM-yyyy hh:mm aa"
     * pattern that formateDateFromstring parses.
     */
    String dateString;
    /**
     * Value of the "msgtime" extra, 0 when absent. The jids branch of share stores it as the
     * message time and as the schedule time.
     */
    long msgtime;
    /**
     * Recipients for share when no single jid was passed. onCreate loads them from the "jids"
     * extra only when jid is null.
     */
    ArrayList<String> jids = new ArrayList<String>();
    ScheduleDataSource scheduleDataSource;
    /**
     * Value of the "Schedule" extra. Only a case-insensitive match of "Schedule" adds delay
     * extensions and a schedule row in the jids branch of share.
     */
    String Schedule;
    /**
     * Result rows with keys title, descript, defaultLink, img, viewCount and duration. The same
     * list object is handed to the adapter, so a ListView position is also an index into this
     * list.
     */
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.you_tube_search);

        // Applies Common's font override to the root of the inflated layout, the first child of
        // the content frame.
        overrideFonts(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        TextView tv_header = (TextView) findViewById(R.id.textView1);
        tv_header.setText(getResources().getString(R.string.YouTubeSearch));

        dataSource = new MessageDataSource(getApplicationContext());
        recentDataSource = new RecentDataSource(getApplicationContext());
        scheduleDataSource = new ScheduleDataSource(getApplicationContext());

        activity = this;
        ed_editText = (EditText) findViewById(R.id.ed_editText);
        // Makes the keyboard show a search key, which the editor listener below treats like the
        // search button.
        ed_editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        ib_search = (ImageButton) findViewById(R.id.ib_search);
        lv_youtube = (ListView) findViewById(R.id.youtube_items);

        // Puts webService back to the bare base URL before the first request, so it ends in an
        // empty "q=".
        webService = "";
        webService = ConstantsData.server + "youtube/v3/search?part=snippet&maxResults=25&key=YOUR_API_KEY&q=";

        // Runs a first search before anything is typed, using the URL with an empty query. The
        // request is asynchronous, so the extras below are read before its callback runs.
        search_fun();

        Intent intent = getIntent();
        jid = intent.getStringExtra("jid");
        // The "jids" extra is only read when no single jid was passed; otherwise jids keeps its
        // empty list.
        if (jid == null) {
            jids = (ArrayList<String>) intent.getSerializableExtra("jids");
        }
        dateString = intent.getStringExtra("dateString");
        Schedule = intent.getStringExtra("Schedule");
        msgtime = intent.getLongExtra("msgtime", 0);
        // chatType decides in share whether a message goes out as a one-to-one chat or through a
        // MultiUserChat.
        chatType = intent.getStringExtra("chat_type");

        // Search button. It appends the current field text and calls search_fun, which resets the
        // URL afterward.
        ib_search.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                edit_text = "";
                edit_text = ed_editText.getText().toString();
                // Appends to the current URL instead of rebuilding it. This relies on the reset
                // after each request to keep a single query in the URL.
                webService = webService + edit_text;
                search_fun();
            }
        });

        lv_youtube.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // The position indexes arrayList directly, because the adapter was built on this
                // same list.
                HashMap<String, String> item = arrayList.get(position);
                Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
                // defaultLink is the watch URL built in the callback from the item's videoId.
                // ACTION_VIEW lets the system choose an app to open it.
                myWebLink.setData(Uri.parse(item.get("defaultLink")));
                startActivity(myWebLink);
            }
        });

        ed_editText.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed. For any other action it returns false, so
                // the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    edit_text = "";
                    edit_text = ed_editText.getText().toString();
                    // Same append-then-search step as the button. The reset at the end of
                    // search_fun leaves the URL with a single query.
                    webService = webService + edit_text;
                    search_fun();
                    handled = true;
                }
                return handled;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Puts webService back to its base form when the screen is destroyed, matching the reset
        // at the end of search_fun.
        webService = "";
        webService = ConstantsData.server + "youtube/v3/search?part=snippet&maxResults=25&key=YOUR_API_KEY&q=";
    }

    protected void search_fun() {
        // A new AQuery and a new progress dialog are built on every call, so nothing from an
        // earlier request is reused.
        aq = new AQuery(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.Please_wait));
        pDialog.setIndeterminate(false);
        // Not cancelable, so the user cannot dismiss it while a request runs. AQuery's progress()
        // shows it during the request and hides it afterward.
        pDialog.setCancelable(false);
        // When offline, no request is made and only the toast below is shown, but the URL is still
        // reset afterward.
        if (checkNetwork(activity)) {
            // The response is parsed as a JSONObject and the callback runs once the request
            // completes.
            aq.progress(pDialog).ajax(webService, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Logs the status error for every response, including successful ones.
                    Log.e("ERROR RESPONSE", "" + status.getError());
                    // A null body, as on a failed request, leaves the current list and adapter as
                    // they were.
                    if (json != null) {
                        try {
                            // Rows are gathered into a separate list, then replace earlier ones
                            // instead of adding to them.
                            ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
                            // Every item must hold snippet.thumbnails.default.url, snippet.title,
                            // snippet.description and id.videoId. A missing key throws
                            // JSONException, the rows gathered so far are dropped, and arrayList
                            // keeps its earlier rows.
                            JSONArray jArray = json.getJSONArray("items");
                            for (int i = 0; i < jArray.length(); i++) {
                                HashMap<String, String> data = new HashMap<String, String>();
                                JSONObject job = jArray.getJSONObject(i).getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("default");
                                data.put("title", jArray.getJSONObject(i).getJSONObject("snippet").getString("title"));
                                data.put("descript", jArray.getJSONObject(i).getJSONObject("snippet").getString("description"));
                                data.put("defaultLink", "https://www.youtube.com/watch?v=" + jArray.getJSONObject(i).getJSONObject("id").getString("videoId"));
                                data.put("img", job.getString("url"));
                                // viewCount and duration are set to empty strings; no value for
                                // them is read from the response.
                                data.put("viewCount", "");
                                data.put("duration", "");
                                results.add(data);
                            }
                            // arrayList changes only after every item has parsed, so the list is
                            // never left half-filled.
                            arrayList.clear();
                            arrayList.addAll(results);
                            // A new adapter over the same list is attached on each successful
                            // response.
                            youTubeAdapter = new YoutubeAdapter(activity, arrayList);
                            lv_youtube.setAdapter(youTubeAdapter);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                }
            });
        } else {
            // Shown when checkNetwork reports no connection; no request is sent.
            Toast.makeText(getApplicationContext(), R.string.No_Internet_Connection_Available, Toast.LENGTH_LONG).show();
        }
        // Resetting the URL once the request is made means the next appended query starts from a
        // clean "q=".
        webService = ConstantsData.server + "youtube/v3/search?part=snippet&maxResults=25&key=YOUR_API_KEY&q=";

    }

    /**
     * Splits a count of seconds into hours, minutes and seconds. The constant 60 serves as both
     * seconds per minute and minutes per hour. Fields are not zero-padded: 3725 gives 3725 % 60 =
     * 5 seconds, 62 total minutes, 62 % 60 = 2 minutes and 62 / 60 = 1 hour, returned as "1:2:5".
     */
    private static String timeConversion(int totalSeconds) {

        final int MINUTES_IN_AN_HOUR = 60;

        int seconds = totalSeconds % MINUTES_IN_AN_HOUR;
        int totalMinutes = totalSeconds / MINUTES_IN_AN_HOUR;
        int minutes = totalMinutes % MINUTES_IN_AN_HOUR;
        int hours = totalMinutes / MINUTES_IN_AN_HOUR;

        return hours + ":" + minutes + ":" + seconds;
    }

    /**
     * Click to send content
     **/
    @SuppressLint("SimpleDateFormat")
    public void share(View v) {
        // The clicked view's tag must have the form "link$text". Splitting on an escaped "$" puts
        // the link at index 0, sent as the "youtube" property, and the text at index 1, encrypted
        // into the body. The whole tag is what the local message store keeps.
        if (checkNetwork(activity)) {

            MultiUserChat muc = null;
            Message newMessage = null;
            if (jid != null) {
                // A jid containing "broad_list" names a stored member list. A separate one-to-one
                // chat message is built for each member returned by RoomMemberDataSource.
                if (jid.contains("broad_list")) {
                    RoomMemberDataSource mDataSource = new RoomMemberDataSource(ctx);
                    List<RoomMembersModel> list = mDataSource.getRoomMemberById(jid);
                    String msgId = UUID.randomUUID().toString();
                    // One id is made for the whole list. Every member's message gets the same
                    // packet id, the UUID without hyphens followed by "bl@@".
                    msgId = msgId + "bl@@";
                    for (int i = 0; i < list.size(); i++) {
                        newMessage = new Message(list.get(i).getJid(), Message.Type.chat);
                        newMessage.setPacketID(msgId.replace("-", ""));
                        // set youtube url to packet extension
                        JivePropertiesManager.addProperty(newMessage, "youtube", v.getTag().toString().split("\\$")[0]);
                        // set message text
                        newMessage.setBody(EncryptText(v.getTag().toString().split("\\$")[1]));

                        Log.e("new Message", v.getTag().toString());
                        // The receipt request is attached before sending, so it goes out with the
                        // packet.
                        DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
                        // The connection is checked once per member. When it is down, that member
                        // gets the toast and no local record.
                        if (MyService.connection != null && MyService.connection.isConnected()) {
                            try {
                                MyService.connection.sendPacket(newMessage);
                                // save message in to local db
                                dataSource.createMessage(list.get(i).getJid(),
                                        Common.getSetting(this, "user", "").split("/")[0], v.getTag().toString(), newMessage.getPacketID() + "", "0",
                                        "" + System.currentTimeMillis(), "youtube", "", "", "", "", "0", "", "", "");
                                // A new RecentDataSource is made per member to update the last
                                // message shown for that member's jid.
                                RecentDataSource recentDataSource = new RecentDataSource(this);
                                recentDataSource.updateLastMessage(v.getTag().toString().split("\\$")[1],
                                        newMessage.getPacketID(), "youtube", list.get(i).getJid());
                            } catch (NotConnectedException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            ToastUtil.ToastCenter(this, getResources()
                                    .getString(R.string.Connecting_to_server));
                        }
                    }
                } else {

                    // A case-insensitive "chat" sends a plain chat message. Any other value builds
                    // a MultiUserChat on the shared connection and a groupchat message addressed
                    // to the room.
                    if (chatType.equalsIgnoreCase("chat")) {
                        newMessage = new Message(jid, Message.Type.chat);
                    } else { // groupChat
                        muc = new MultiUserChat(MyService.connection, jid);
                        newMessage = new Message(jid, Message.Type.groupchat);
                    }
                    String msgId = UUID.randomUUID().toString();
                    // The packet id is a UUID with its hyphens removed. The same id is saved
                    // locally below, so the stored row matches the sent packet.
                    newMessage.setPacketID(msgId.replace("-", ""));
                    // set youtube url to packet extension
                    JivePropertiesManager.addProperty(newMessage, "youtube", v.getTag().toString().split("\\$")[0]);
                    // set message text
                    newMessage.setBody(EncryptText(v.getTag().toString().split("\\$")[1]));
                    Log.e("new Message", v.getTag().toString());
                    DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);

                    try {
                        if (MyService.connection != null
                                && MyService.connection.isConnected()) {
                            if (chatType.equals("chat")) {
                                try {
                                    MyService.connection.sendPacket(newMessage);
                                } catch (NotConnectedException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // join the group

                                try {
                                    // Joins the room with the bare user id, the part before "/",
                                    // before sending. A join failure is only logged, and the send
                                    // below is still attempted.
                                    muc.join(MyService.connection.getUser().split("/")[0]);
                                } catch (NoResponseException | NotConnectedException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    muc.sendMessage(newMessage);
                                } catch (NotConnectedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            ToastUtil.ToastCenter(this, getResources().getString(R.string.Connecting_to_server));
                        }
                    } catch (XMPPException e) {
                        System.out.println("Error Delivering block" + e.getMessage());
                    }
                }
                // save message in to local db
                dataSource.createMessage(jid,
                        Common.getSetting(this, "user", "").split("/")[0],
                        v.getTag().toString(), newMessage.getPacketID() + "", "0",
                        "" + System.currentTimeMillis(), "youtube", "", "", "", "", "0", "", "", "");
                // The recent-chats entry gets the text part of the tag, the current time and the
                // same packet id.
                recentDataSource.createRecent(jid, v.getTag().toString().split("\\$")[1], "0", "" + System.currentTimeMillis(), "youtube", newMessage.getPacketID());
                // ChatActivity.listView is reached statically. The posted runnable runs on the UI
                // thread after pending layout, so selecting getCount() moves the chat to its
                // newest row.
                ChatActivity.listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Select the last row so it will scroll into view...
                        ChatActivity.listView.setSelection(ChatActivity.listView.getCount());
                    }
                });
                // Returns RESULT_OK to the calling screen and closes this one.
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                // One message per jid, with its own packet id, sent as chat or through a
                // MultiUserChat according to chatType.
                for (int i = 0; i < jids.size(); i++) {

                    if (chatType.equalsIgnoreCase("chat")) {
                        newMessage = new Message(jids.get(i), Message.Type.chat);
                    } else { // groupChat
                        muc = new MultiUserChat(MyService.connection, jids.get(i));
                        newMessage = new Message(jids.get(i), Message.Type.groupchat);
                    }
                    String msgId = UUID.randomUUID().toString();
                    newMessage.setPacketID(msgId.replace("-", ""));
                    // set youtube url to packet extension
                    JivePropertiesManager.addProperty(newMessage, "youtube", v.getTag().toString().split("\\$")[0]);
                    // set message text
                    newMessage.setBody(EncryptText(v.getTag().toString().split("\\$")[1]));

                    String msgtime_new = Long.toString(msgtime);
                    // For scheduled sends, two delay extensions are added, one in the
                    // jabber:x:delay namespace and one in urn:xmpp:delay. Both carry the sender's
                    // bare id and the UTC stamp made from dateString.
                    if (Schedule.equalsIgnoreCase("Schedule")) {

                        newMessage.addExtension(new PacketExtension() {
                            @Override
                            public String toXML() {
                                // toXML returns the complete delay element as a literal string.
                                // The stamp is recomputed from dateString each time this method is
                                // called.
                                return "<delay xmlns='jabber:x:delay' from='" + Common.getSetting(YouTubeSearch.this, "user", "").split("/")[0]
                                        + "' stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa", "yyyy-MM-dd'T'HH:mm:ss'Z'", dateString) + "'></delay>";
                            }

                            // getNamespace returns the same full element string as toXML.
                            @Override
                            public String getNamespace() {
                                return "<delay xmlns='jabber:x:delay' from='" + Common.getSetting(YouTubeSearch.this, "user", "").split("/")[0]
                                        + "' stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa", "yyyy-MM-dd'T'HH:mm:ss'Z'", dateString) + "'></delay>";
                            }

                            // getElementName also returns that full element string.
                            @Override
                            public String getElementName() {
                                return "<delay xmlns='jabber:x:delay' from='" + Common.getSetting(YouTubeSearch.this, "user", "").split("/")[0]
                                        + "' stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa", "yyyy-MM-dd'T'HH:mm:ss'Z'", dateString) + "'></delay>";
                            }
                        });

                        newMessage.addExtension(new PacketExtension() {
                            @Override
                            public String toXML() {
                                return "<delay xmlns='urn:xmpp:delay' from='" + Common.getSetting(YouTubeSearch.this, "user", "").split("/")[0]
                                        + "' stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa", "yyyy-MM-dd'T'HH:mm:ss'Z'", dateString) + "'></delay>";
                            }

                            @Override
                            public String getNamespace() {
                                return "<delay xmlns='urn:xmpp:delay' from='" + Common.getSetting(YouTubeSearch.this, "user", "").split("/")[0]
                                        + "' stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa", "yyyy-MM-dd'T'HH:mm:ss'Z'", dateString) + "'></delay>";
                            }

                            @Override
                            public String getElementName() {
                                return "<delay xmlns='urn:xmpp:delay' from='" + Common.getSetting(YouTubeSearch.this, "user", "").split("/")[0]
                                        + "' stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa", "yyyy-MM-dd'T'HH:mm:ss'Z'", dateString) + "'></delay>";
                            }
                        });
                    }
                    Log.e("new Message", v.getTag().toString());
                    // Receipt request added before the send, as in the other branches.
                    DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);

                    try {
                        if (MyService.connection != null
                                && MyService.connection.isConnected()) {
                            if (chatType.equals("chat")) {
                                try {
                                    MyService.connection.sendPacket(newMessage);
                                } catch (NotConnectedException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // join the group

                                try {
                                    // Joins each room with the bare user id before sending to it.
                                    // Failures are logged and the send is still tried.
                                    muc.join(MyService.connection.getUser().split("/")[0]);
                                } catch (NoResponseException |NotConnectedException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    muc.sendMessage(newMessage);
                                } catch (NotConnectedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            ToastUtil.ToastCenter(this, getResources().getString(R.string.Connecting_to_server));
                        }
                    } catch (XMPPException e) {
                        System.out.println("Error Delivering block" + e.getMessage());
                    }
                    // save message in to local db
                    dataSource.createMessage(jids.get(i),
                            Common.getSetting(this, "user", "").split("/")[0],
                            v.getTag().toString(), newMessage.getPacketID() + "", "0",
                            "" + msgtime, "youtube", "", "", "", "", "0", "", "", "");

                    // Scheduled sends add a schedule row with the text part, the packet id in two
                    // fields, msgtime, "0" and type "youtube". Other sends scroll the chat list to
                    // its end instead.
                    if (Schedule.equalsIgnoreCase("Schedule")) {

                        scheduleDataSource.createSchedule(Common.getSetting(this, "user", "").split("/")[0], jids.get(i),
                                v.getTag().toString().split("\\$")[1], newMessage.getPacketID(), newMessage.getPacketID(), msgtime + "",
                                "0", "youtube");
                    } else {
                        ChatActivity.listView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Select the last row so it will scroll into view...
                                ChatActivity.listView.setSelection(ChatActivity.listView.getCount());
                            }
                        });
                    }

                    // These run on every pass. finish() does not stop the loop, so every jid is
                    // still sent and stored.
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        } else {
            // Shown when checkNetwork fails; nothing is sent or stored.
            Toast.makeText(activity, getResources().getString(R.string.No_network_connection_available),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reformats a date string from inputFormat to outputFormat. The input is parsed in the default
     * time zone and written in UTC, so the 'Z' in the schedule pattern matches the zone actually
     * used. Both formatters use the default locale, so AM/PM markers are read as that locale
     * spells them.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {
        Date parsed = null;
        String outputDate = "";
        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, java.util.Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, java.util.Locale.getDefault());
        // Only the output formatter is set to UTC, which converts the local time read by df_input
        // into UTC.
        df_output.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            try {
                // A ParseException is printed and caught here, leaving parsed null.
                parsed = df_input.parse(inputDate);

            } catch (ParseException e) {

                e.printStackTrace();
            }
            outputDate = df_output.format(parsed);

        } catch (android.net.ParseException e) {
        }
        // outputDate starts as an empty string and holds the formatted value once format returns.
        return outputDate;

    }
}
