/*
 * An Android screen that lets the user pick a place on a Google map and send it as an XMPP chat
 * message. On creation it asks for a location fix through AQuery's LocationAjaxCallback.
 * locationCb stores lat and lon, drops a marker, and loads nearby Foursquare venues on a worker
 * thread; the results fill the list and add map markers. Tapping the go button or a venue row
 * zooms the map, snapshots it, shrinks it to a 64x64 JPEG, Base64-encodes it, and hands a
 * "$"-separated string (address, lat, lng, name, thumbnail) to sendLocation. sendLocation sends
 * through Smack, writes local message, recent or schedule rows, and finishes with RESULT_OK.
 */
package com.bravedex.birdsbeep;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.LocationAjaxCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bravedex.birdsbeep.adapter.NearbyAdapter;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RecentDataSource;
import com.bravedex.birdsbeep.database.RoomMemberDataSource;
import com.bravedex.birdsbeep.database.RoomMembersModel;
import com.bravedex.birdsbeep.database.ScheduleDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.FoursquareApp;
import com.bravedex.birdsbeep.util.FoursquareSession;
import com.bravedex.birdsbeep.util.FsqVenue;
import com.bravedex.birdsbeep.util.GPSTracker;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class LocationProvider extends Common implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * lat and lon hold the last fix delivered to locationCb; until one arrives they are 0.0. The
     * nearby-places button and the snapshot callback field read them.
     */
    double lat,lon,la,lo;
    /**
     * Static reference to this activity, set in onCreate; settings calls, GPSTracker and the
     * toasts inside snapshot callbacks use it as their context.
     */
    static Context ctx;
    /**
     * Single recipient taken from the intent. When it is null, sendLocation loops over jids
     * instead.
     */
    String jid;
    /**
     * Result flag written on the worker thread in loadNearbyPlaces (0 on success, 1 when getNearby
     * threw) and read back on the UI thread to choose between showing venues and a failure toast.
     */
    int what;
    /**
     * Venues from the last search. Their indexes match the list rows and the index passed to
     * NearbyAdapter.setData, so placeListClick and onMarkerClick can look a venue up by position.
     */
    private ArrayList<FsqVenue> mNearbyList;
    AQuery aq;
    Address address;
    MessageDataSource dataSource;
    RecentDataSource recentDataSource;
    ScheduleDataSource scheduleDataSource;
    ArrayList<String> jids = new ArrayList<>();
    private ProgressDialog mProgress;
    FsqVenue placeData;
    private ListView mListView;
    /**
     * Timestamp passed in the intent (0 when absent). The jids path stores it as the message and
     * schedule time instead of the current time.
     */
    long msgtime;
    private GoogleMap mGoogleMap;
    /**
     * Client id and secret are passed unchanged to the FoursquareApp built in onCreate.
     */
    public static final String CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
    public static final String CLIENT_SECRET ="YOUR_FOURSQUARE_CLIENT_SECRET";
    private NearbyAdapter mAdapter;
    private FoursquareApp mFsqApp;
    FoursquareSession foursquareSession;
    /**
     * Reused for every venue marker added in loadNearbyPlaces; each addMarker call takes its state
     * at that moment.
     */
    MarkerOptions marker;
    /**
     * The map fragment's view. Its drawing cache is drawn into every location thumbnail.
     */
    View view;
    RadioGroup rg_maptype;
    /**
     * Id of the last checked map-type radio button. 0 means none was chosen, and onMapReady then
     * falls through to the normal map type.
     */
    int checkedID = 0;

    /**
     * Reads the recipient and scheduling extras, wires the list, buttons and radio group, requests
     * the map asynchronously and starts the first location fix. mGoogleMap stays null until
     * onMapReady runs.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_provider);
        overrideFonts(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        foursquareSession=new FoursquareSession(this);

        ctx=this;
        dataSource = new MessageDataSource(getApplicationContext());
        recentDataSource = new RecentDataSource(getApplicationContext());
        scheduleDataSource =new ScheduleDataSource(getApplicationContext());
        Intent intent = getIntent();
        jid = intent.getStringExtra("jid");
        // chatType chooses in sendLocation between a one-to-one chat packet and a group chat
        // through MultiUserChat.
        chatType=intent.getStringExtra("chat_type");
        // Schedule and dateString decide whether the jids path adds delayed-delivery stamps and
        // supply the local time those stamps use.
        Schedule=intent.getStringExtra("Schedule");
        dateString=intent.getStringExtra("dateString");
        msgtime=intent.getLongExtra("msgtime",0);
        // The recipient list is read only when there is no single jid; if that extra is also
        // absent, getSerializableExtra gives null.
        if(jid==null){
            jids = (ArrayList<String>) intent.getSerializableExtra("jids");
        }

        // Clears the shared "lallng" setting on entry; sendLocation sets it to "data", and pause
        // or leaving resets it again.
        Common.setSetting(ctx,"lallng","");
        Button goBtn = (Button) findViewById(R.id.b_go);
        TextView getNearPlace= (TextView) findViewById(R.id.getNearPlace);
        mListView= (ListView) findViewById(R.id.lv_places);
        rg_maptype=(RadioGroup)findViewById(R.id.rg_maptype);

        mListView.setOnItemClickListener(placeListClick);
        mFsqApp = new FoursquareApp(this, CLIENT_ID, CLIENT_SECRET);
        mAdapter = new NearbyAdapter(this);
        mNearbyList = new ArrayList<FsqVenue>();

        view = findViewById(R.id.map);

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady, which also applies the chosen map type and asks for
        // another fix.
        mapFragment.getMapAsync(this);

        // Both branches reload venues around the last stored fix; loadNearbyPlaces itself
        // dismisses any earlier dialog again before showing a new one.
        getNearPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mProgress != null) {
                    mProgress.dismiss();
                    loadNearbyPlaces(lat,lon);
                }
                else {
                    loadNearbyPlaces(lat,lon);
                }
            }
        });

        // Sends the device's current GPS position rather than a venue: zooms there, marks it,
        // snapshots the map and sends the address from GPSTracker with a blank name field.
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                // One tracker supplies the camera target, the marker position and the coordinates
                // and address put into the sent string.
                final GPSTracker   gps = new GPSTracker(ctx);

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(gps.getLatitude(), gps.getLongitude())).zoom(15).build();

                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                LatLng latLng = new LatLng(gps.getLatitude(),gps.getLongitude());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                mGoogleMap.addMarker(markerOptions);

                // A second zoom-15 animation to the same point, following the camera-position
                // animation above.
                CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng ,  (float) 15);
                mGoogleMap.animateCamera(update);
                // Blocks the calling thread for one second before the snapshot is requested; an
                // interruption is only logged.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The snapshot is taken asynchronously; the bitmap arrives in onSnapshotReady,
                // where all encoding and sending happen.
                mGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap snapshot) {
                        try {

                            // d is the longer side of the cached map view, e.g. 1080x1920 gives d
                            // = 1920.
                            view.setDrawingCacheEnabled(true);
                            Bitmap backBitmap = view.getDrawingCache();
                            int width = backBitmap.getWidth();
                            int height = backBitmap.getHeight();
                            int d = Math.max(width, height);

                            Bitmap bmOverlay;
                            // Both branches produce the same 64x64 scaled copy of the snapshot, so
                            // the thumbnail size does not depend on d. For d = 1920 the factor is
                            // 512/1920 ≈ 0.267, yet the result is still 64x64.
                            if (d > 512) {
                                float scaleDownFactor = ((float) 512) / ((float) d);
                                int halfxLength = Math.round(width * scaleDownFactor / 2.0f);
                                int halfyLength = Math.round(height * scaleDownFactor / 2.0f);

                                bmOverlay = Bitmap.createScaledBitmap(snapshot, 64, 64, true);
                            } else {
                                bmOverlay = Bitmap.createScaledBitmap(
                                        snapshot, 64, 64, true);
                            }
                            float marker_x = 0;
                            float marker_y = 0;
                            // The canvas draws onto the bitmap returned by
                            // ContactListActivity.getResizedBitmap, while the JPEG below is
                            // compressed from bmOverlay.
                            Canvas canvas = new Canvas(ContactListActivity.getResizedBitmap(bmOverlay, 64, 64));
                            canvas.drawBitmap(snapshot, new Matrix(), null);
                            canvas.drawBitmap(backBitmap, marker_x, marker_y, null);

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // JPEG at quality 100. Android's Base64.DEFAULT output contains no
                            // "$", so the encoded thumbnail stays a single trailing field when
                            // sendLocation splits the string.
                            bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] byteArray = stream.toByteArray();
                            String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                            // Built as address$lat$lng$ $thumbnail. The single space keeps the
                            // name field non-empty, so the split always yields five parts unless
                            // the address itself contains "$", which would shift every later
                            // field.
                            sendLocation(gps.getCompleteAddress(ctx, gps.getLatitude(), gps.getLongitude()) + "$" + gps.getLatitude() + "$" + gps.getLongitude() + "$" + " " + "$"+encoded);
                        }
                        catch (Exception  e)
                        {
                            e.printStackTrace();
                            // Any failure, including a too-short split inside sendLocation, ends
                            // here with a "connecting" toast and nothing sent.
                            ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.connecting));
                        }
                    }
                });
            }
        });

        // The first fix is requested here. onMapReady requests another, and each result adds a
        // marker and reloads venues.
        myLocation();

        // Changing the map type requests the map again so onMapReady can read checkedID and set
        // the type. That call also triggers myLocation, so another marker and venue search follow.
        rg_maptype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                MapFragment mf=(MapFragment)getFragmentManager().findFragmentById(R.id.map);
                mf.getMapAsync(LocationProvider.this);
                checkedID=checkedId;
            }
        });
    }

    /**
     * Starts an asynchronous fix with a 40-second timeout. AQuery calls back the method named
     * "locationCb" on this activity, held through a weak reference.
     */
    public void myLocation()
    {
        LocationAjaxCallback cb = new LocationAjaxCallback();
        cb.weakHandler(this, "locationCb").timeout(40000);

        cb.async(this);
    }
    /**
     * A null location, for example after the timeout, changes nothing. Otherwise it stores the
     * fix, adds a green marker (hue 120), zooms to level 20 and searches for venues around it. It
     * dereferences mGoogleMap, so it expects onMapReady to have run.
     */
    public void locationCb(String url, Location loc, AjaxStatus status) {

        if(loc != null){

            lat = loc.getLatitude();
            lon = loc.getLongitude();

            LatLng myposition = new LatLng(loc.getLatitude(), loc.getLongitude());
            MarkerOptions myPositoinMarker = new MarkerOptions();
            myPositoinMarker.position(myposition)
                    .icon(BitmapDescriptorFactory.defaultMarker(120));
            mGoogleMap.addMarker(myPositoinMarker);

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(myposition).zoom(20).build();

            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            loadNearbyPlaces(lat,lon);
        }

    }


    /**
     * Filled by getAddress; stays empty when the geocoder finds nothing or throws.
     */
    String finalAddress="";

    /**
     * Reverse-geocodes one result and joins its first address line and locality with a space, e.g.
     * "12 Park Road" and "Pune" give "12 Park Road Pune". A missing locality is appended by
     * StringBuilder as the text "null". An IOException is only logged and leaves finalAddress
     * unchanged.
     */
    public void getAddress(double mloc,double mloc1)
    {
        Geocoder geocoder;
        geocoder = new Geocoder(this, Locale.getDefault());
        try
        {
            List<Address> alist= geocoder.getFromLocation(mloc, mloc1, 1);
            if(alist.size()>0)
            {
                StringBuilder sb=new StringBuilder();
                Address address = alist.get(0);
                sb.append(address.getAddressLine(0)).append(" ");
                sb.append(address.getLocality());
                finalAddress=sb+"";
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Expects "address$lat$lng$name$thumbnail" and splits it five times on a literal "$". Fewer
     * than five parts throws ArrayIndexOutOfBoundsException, which the snapshot callbacks catch.
     * With a jid it sends one message, stores a message and a recent row, and finishes. Otherwise
     * it sends to each entry of jids, storing a message and a schedule row using msgtime.
     */
    public void sendLocation(String mloc)
    {

        MultiUserChat muc = null;
        // Marks the shared setting while a send is in progress; leaving the screen clears it.
        Common.setSetting(ctx,"lallng","data");
        final String address=mloc.split("\\$")[0];
        final  String lat=mloc.split("\\$")[1];
        final String lng=mloc.split("\\$")[2];
        final String name=mloc.split("\\$")[3];
        final String base64=mloc.split("\\$")[4];


        if (jid!=null) {

            // SEND CHAT MESSAGE TO SERVER
            final Message newMessage;

            // For one-to-one chat an empty Message is built here and addressed later with setTo
            // and setType. For a room, a MultiUserChat is opened on the jid and the packet is
            // typed groupchat.
            if (chatType.equals("chat")) {
                newMessage = new Message();
            } else {
                muc = new MultiUserChat(MyService.connection, jid);
                newMessage = new Message(jid, Message.Type.groupchat);
            }

            // Packet id is a random UUID with its dashes removed (32 hex characters). The same id
            // is stored locally so the delivery receipt can be matched to the saved row.
            String msgID = UUID.randomUUID().toString();
            newMessage.setPacketID(msgID.replace("-", ""));


            // Add Custom Extension 1 [Location +Thumb]
            JivePropertiesManager.addProperty(newMessage, "location", name + "|" + address + "|" + lat + "|" + lng);
            JivePropertiesManager.addProperty(newMessage, "thumb", base64);
            // The visible body is just the word "location" passed through EncryptText. The
            // coordinates and thumbnail travel only in the two Jive properties set above.
            newMessage.setBody(EncryptText("location"));

            // Requests a delivery receipt from the recipient before the packet is sent.
            DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);

            try {
                if (chatType.equals("chat")) {
                    newMessage.setTo(jid);
                    newMessage.setType(Message.Type.chat);
                    try {
                        MyService.connection.sendPacket(newMessage);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Joins the room with the full user JID as nickname before sending. A join
                        // failure is only printed, and sending is still attempted.
                        muc.join(MyService.connection.getUser());
                    } catch (SmackException.NoResponseException e) {
                        e.printStackTrace();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                    try {
                        muc.sendMessage(newMessage);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (XMPPException e) {
                // An XMPPException from joining ends up here. The message is still saved locally
                // below, even when sending failed.
                System.out.println("Error Delivering block" + e.getMessage());
            }

            // SAVE MESSAGE TO LOCAL DB WITH PACKET ID
            dataSource.createMessage(jid, MyService.connection.getUser().split("/")[0], name + "|" + address + "|" + lat + "|" + lng, newMessage.getPacketID(), "0", "" + System.currentTimeMillis(), "location", "", "", "", base64, "0", "", "", "");

            //CURRENT CHAT MESSAGE SAVE TO RECENT

            recentDataSource.createRecent(jid, name + "|" + address + "|" + lat + "|" + lng, "0", "" + System.currentTimeMillis(), "location", newMessage.getPacketID());


            // Returns RESULT_OK to the caller and closes the screen.
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }

        else{
            // Each recipient gets its own packet id. Timestamps come from msgtime, and a schedule
            // row is written next to the message row.
            for(int i=0;i<jids.size();i++) {
                // SEND CHAT MESSAGE TO SERVER
                final Message newMessage;
                if (chatType.equals("chat")) {
                    new Message();
                    newMessage = new Message(jids.get(i), Message.Type.chat);

                } else {
                    muc = new MultiUserChat(MyService.connection, jids.get(i));
                    newMessage = new Message(jids.get(i), Message.Type.groupchat);

                }

                String msgID = UUID.randomUUID().toString();
                newMessage.setPacketID(msgID.replace("-", ""));

                JivePropertiesManager.addProperty(newMessage, "location", name + "|" + address + "|" + lat + "|" + lng);
                JivePropertiesManager.addProperty(newMessage, "thumb", base64);
                newMessage.setBody(EncryptText("location"));

                // For a scheduled send (matched case-insensitively), two delay elements are
                // attached, one in the jabber:x:delay namespace and one in urn:xmpp:delay. Each
                // extension returns the same full element text from toXML, getNamespace and
                // getElementName.
                if(Schedule.equalsIgnoreCase("Schedule"))
                {
                    newMessage.addExtension(new PacketExtension() {
                        @Override
                        public String toXML() {
                            // The from attribute is the bare JID from the "user" setting. The
                            // stamp converts dateString from local "dd-MM-yyyy hh:mm aa" to UTC,
                            // e.g. 02:30 PM at UTC+05:30 becomes 09:00:00Z on the same day. An
                            // unparseable dateString gives an empty stamp.
                            return "<delay xmlns='jabber:x:delay' from='" + getSetting(LocationProvider.this, "user", "").split("/")[0] + "'" + " stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa", "yyyy-MM-dd'T'HH:mm:ss'Z'", dateString) + "'>" + "</delay>";
                        }

                        @Override
                        public String getNamespace() {
                            return "<delay xmlns='jabber:x:delay' from='" + getSetting(LocationProvider.this, "user", "").split("/")[0] + "'" + " stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa", "yyyy-MM-dd'T'HH:mm:ss'Z'", dateString) + "'>" + "</delay>";
                        }

                        @Override
                        public String getElementName() {
                            return "<delay xmlns='jabber:x:delay' from='" + getSetting(LocationProvider.this, "user", "").split("/")[0] + "'" + " stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa", "yyyy-MM-dd'T'HH:mm:ss'Z'", dateString) + "'>" + "</delay>";
                        }
                    });
                    newMessage.addExtension(new PacketExtension() {
                        @Override
                        public String toXML() {
                            return "<delay xmlns='urn:xmpp:delay' from='" + getSetting(LocationProvider.this, "user", "").split("/")[0] + "'" + " stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa", "yyyy-MM-dd'T'HH:mm:ss'Z'", dateString) + "'>" + "</delay>";
                        }

                        @Override
                        public String getNamespace() {
                            return "<delay xmlns='urn:xmpp:delay' from='" + getSetting(LocationProvider.this, "user", "").split("/")[0] + "'" + " stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa", "yyyy-MM-dd'T'HH:mm:ss'Z'", dateString) + "'>" + "</delay>";
                        }

                        @Override
                        public String getElementName() {
                            return "<delay xmlns='urn:xmpp:delay' from='" + getSetting(LocationProvider.this, "user", "").split("/")[0] + "'" + " stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa", "yyyy-MM-dd'T'HH:mm:ss'Z'", dateString) + "'>" + "</delay>";
                        }
                    });
                }

                DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
                try {
                    if (chatType.equals("chat")) {

                        try {
                            MyService.connection.sendPacket(newMessage);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            muc.join(MyService.connection.getUser());
                        } catch (SmackException.NoResponseException e) {
                            e.printStackTrace();
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                        try {
                            muc.sendMessage(newMessage);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (XMPPException e) {
                    System.out.println("Error Delivering block" + e.getMessage());
                }

                // SAVE MESSAGE TO LOCAL DB WITH PACKET ID
                dataSource.createMessage(jids.get(i), MyService.connection.getUser().split("/")[0], name + "|" + address + "|" + lat + "|" + lng, newMessage.getPacketID(), "0", "" + msgtime, "location", "", "", "", base64, "0", "", "", "");

                // The schedule payload appends the thumbnail as a fifth pipe-separated field. The
                // packet id is passed for two arguments.
                scheduleDataSource.createSchedule(Common.getSetting(this, "user", "").split("/")[0], jids.get(i), name + "|" + address + "|" + lat + "|" + lng + "|" + base64, newMessage.getPacketID(), newMessage.getPacketID(), "" + msgtime, "0", "location");

                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }

    }



    /**
     * Variant of sendLocation. A jid containing "broad_list" fans the location out as separate
     * one-to-one chats to every stored room member, updating each member's last recent message.
     * Any other jid follows the single-recipient path. Both paths return RESULT_OK and finish.
     */
    public void sendLocationBroadcast(String mloc)
    {
        MultiUserChat muc = null ;
        Common.setSetting(ctx,"lallng","data");
        final String address=mloc.split("\\$")[0];
        final  String lat=mloc.split("\\$")[1];
        final String lng=mloc.split("\\$")[2];
        String name=mloc.split("\\$")[3];
        String base64=mloc.split("\\$")[4];


        if (jid.contains("broad_list")) {


            RoomMemberDataSource mDataSource= new RoomMemberDataSource(this);
            // Members of the list are read from the local room-member table. An empty list sends
            // nothing, but the screen still finishes below.
            List<RoomMembersModel> list=mDataSource.getRoomMemberById(jid);

            String msgId = UUID.randomUUID().toString();
            String chat_type="bl@@";
            // One id shared by all members: a UUID plus the "bl@@" suffix with dashes removed.
            // Every member's packet and saved row carry the same id.
            msgId = msgId + chat_type;
            for (int i=0;i<list.size();i++) {
                new MultiUserChat(MyService.connection, jid);
                Message newMessage = new Message(list.get(i).getJid(), Message.Type.chat);
                newMessage.setPacketID(msgId.replace("-", ""));
                JivePropertiesManager.addProperty(newMessage, "location", name + "|" + address + "|" + lat + "|" + lng);
                JivePropertiesManager.addProperty(newMessage, "thumb", base64);
                newMessage.setBody(EncryptText("location"));

                DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
                try {
                    MyService.connection.sendPacket(newMessage);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
                // SAVE MESSAGE TO LOCAL DB WITH PACKET ID
                dataSource.createMessage(list.get(i).getJid(), MyService.connection.getUser().split("/")[0], name + "|" + address + "|" + lat + "|" + lng, newMessage.getPacketID(), "0", "" + System.currentTimeMillis(), "location", "", "", "", base64, "0", "", "", "");

                //CURRENT CHAT MESSAGE SAVE TO RECENT
                RecentDataSource recentDataSource = new RecentDataSource(this);
                // Updates the existing recent entry for each member instead of creating one, using
                // the shared packet id.
                recentDataSource.updateLastMessage(name + "|" + address + "|" + lat + "|" + lng, newMessage.getPacketID(), "location", list.get(i).getJid());
            }
        }

        else {
            // SEND CHAT MESSAGE TO SERVER
            final Message newMessage;
            if (chatType.equals("chat")) {
                newMessage = new Message();
            } else {
                muc = new MultiUserChat(MyService.connection, jid);
                newMessage = new Message(jid, Message.Type.groupchat);
            }

            String msgID = UUID.randomUUID().toString();
            newMessage.setPacketID(msgID.replace("-", ""));

            JivePropertiesManager.addProperty(newMessage, "location", name + "|" + address + "|" + lat + "|" + lng);
            JivePropertiesManager.addProperty(newMessage, "thumb", base64);
            newMessage.setBody(EncryptText("location"));

            DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);

            try {
                if (chatType.equals("chat")) {

                    newMessage.setTo(jid);
                    newMessage.setType(Message.Type.chat);
                    try {
                        MyService.connection.sendPacket(newMessage);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        muc.join(MyService.connection.getUser());
                    } catch (SmackException.NoResponseException e) {
                        e.printStackTrace();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                    try {
                        muc.sendMessage(newMessage);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (XMPPException e) {
                System.out.println("Error Delivering block" + e.getMessage());
            }

            // SAVE MESSAGE TO LOCAL DB WITH PACKET ID
            dataSource.createMessage(jid, MyService.connection.getUser().split("/")[0], name + "|" + address + "|" + lat + "|" + lng, newMessage.getPacketID(), "0", "" + System.currentTimeMillis(), "location", "", "", "", base64, "0", "", "", "");


            //CURRENT CHAT MESSAGE SAVE TO RECENT

            recentDataSource.createRecent(jid, name + "|" + address + "|" + lat + "|" + lng, "0", "" + System.currentTimeMillis(), "location", newMessage.getPacketID());
        }
        // Runs after either branch, so the screen always closes with RESULT_OK, even when sends
        // failed.
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();


    }


    /**
     * Replaces any open progress dialog with a new one and fetches venues on a plain worker
     * thread. It then posts to the UI thread to fill the list and add one cyan marker (hue 180)
     * per venue, titled with its address. mNearbyList is replaced from the worker thread before
     * the UI runnable reads it.
     */
    private void loadNearbyPlaces( final double latitude, final double longitude) {
        if (mProgress != null) {
            mProgress.dismiss();

        }
        mProgress = new ProgressDialog(this);
        mProgress.setMessage(getResources().getString(R.string.Loading_data));
        mProgress.show();

        new Thread() {
            @Override
            public void run() {
                // Reset on every run so an earlier failure does not hide a later success.
                what = 0;

                try {
                    mNearbyList = mFsqApp.getNearby(latitude, longitude);

                    System.out.println("NearBy locations ******************************************************************************************" + String.valueOf(mNearbyList));

                } catch (Exception e) {
                    what = 1;
                    e.printStackTrace();
                }

                // List and map updates must run on the main thread, so the result is posted back
                // with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.dismiss();
                        if (what == 0) {
                            // An empty result only shows a toast; the list and markers from the
                            // previous search stay as they were.
                            if (mNearbyList.size() == 0) {
                                Toast.makeText(LocationProvider.this, R.string.No_nearby_places_available, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // -1 marks no highlighted row. onMarkerClick passes the matching
                                // index instead.
                                mAdapter.setData(mNearbyList,-1);
                                mListView.setAdapter(mAdapter);
                                for(int i=0;i<mNearbyList.size();i++) {

                                    FsqVenue latlng = mNearbyList.get(i);
                                    // Venue coordinates are strings parsed to doubles here.
                                    // onMarkerClick later compares marker positions against the
                                    // same parsed values.
                                    LatLng latlng1 = new LatLng(Double.parseDouble(latlng.lat), Double.parseDouble(latlng.lng));
                                    marker = new MarkerOptions();
                                    marker.position(latlng1).title(latlng.address)
                                            .icon(BitmapDescriptorFactory.defaultMarker(180));
                                    mGoogleMap.addMarker(marker);
                                }
                            }
                        }

                        else {
                            Toast.makeText(LocationProvider.this, R.string.Failed_to_load_nearby_places, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The row position indexes mNearbyList directly. The map is cleared of every marker, the
     * chosen venue is marked and zoomed to level 15, and after a one-second pause the snapshot is
     * sent with the venue's address, coordinates and name. A "$" inside a venue field would shift
     * the split in sendLocation.
     */
    public AdapterView.OnItemClickListener placeListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View itemView, final int position, long id) {

            placeData = mNearbyList.get(position);
            FsqVenue store = placeData;
            mGoogleMap.clear();
            itemView.setSelected(true);

            LatLng latlng = new LatLng(Double.parseDouble(placeData.lat), Double.parseDouble(placeData.lng));
            MarkerOptions marker = new MarkerOptions();

            marker.position(latlng);
            mGoogleMap.addMarker(marker);
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng ,  (float) 15);
            mGoogleMap.animateCamera(update);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap snapshot) {
                    try {

                        view.setDrawingCacheEnabled(true);
                        Bitmap backBitmap = view.getDrawingCache();
                        int width = backBitmap.getWidth();
                        int height = backBitmap.getHeight();
                        int d = Math.max(width, height);

                        Bitmap bmOverlay;
                        if (d > 512) {
                            float scaleDownFactor = ((float) 512) / ((float) d);
                            int halfxLength = Math.round(width * scaleDownFactor / 2.0f);
                            int halfyLength = Math.round(height * scaleDownFactor / 2.0f);

                            bmOverlay = Bitmap.createScaledBitmap(snapshot, 64, 64, true);
                        } else {
                            bmOverlay = Bitmap.createScaledBitmap(
                                    snapshot, 64, 64, true);
                        }
                        float marker_x = 0;
                        float marker_y = 0;

                        Bitmap bitmap = ContactListActivity.getResizedBitmap(bmOverlay, 64, 64);
                        Canvas canvas = new Canvas(bitmap);

                        canvas.drawBitmap(snapshot, new Matrix(), null);
                        canvas.drawBitmap(backBitmap, marker_x, marker_y, null);


                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        // Logs the chosen venue before sending, at error level under tag
                        // "place_Data".
                        Log.e("place_Data",placeData+"");
                        sendLocation(placeData.address + "$" + placeData.lat + "$" + placeData.lng + "$" + placeData.name + "$" + encoded);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        ToastUtil.ToastCenter(ctx,ctx.getResources().getString(R.string.connecting));
                    }
                }
            });
        }
    };

    /**
     * True only when an active network exists and is connected. getActiveNetworkInfo gives null
     * when there is none.
     */
    private boolean checknetwork() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return (networkInfo != null && networkInfo.isConnected());


    }
    /**
     * Dismisses any progress dialog and clears the "lallng" setting. finish runs after the default
     * back handling.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mProgress != null) {
            mProgress.dismiss();
        }
        Common.setSetting(ctx,"lallng","");
        finish();

    }

    /**
     * Every pause dismisses the progress dialog and clears "lallng", including one caused by the
     * permission dialog.
     */
    @Override
    protected void onPause() {

        super.onPause();

        if (mProgress != null) {
            mProgress.dismiss();
        }
        Common.setSetting(ctx,"lallng","");
    }

    /**
     * Overrides Common's back handler with the same cleanup as onBackPressed, without the default
     * back handling.
     */
    @Override
    public void goBack(View view) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        Common.setSetting(ctx,"lallng","");

        finish();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Finds the venue whose parsed coordinates exactly equal the tapped marker's position,
     * highlights that row and scrolls to it, stopping at the first match. The user's own green
     * marker usually matches nothing. Returning false lets the map still run its default marker
     * behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        LatLng position = marker.getPosition();
        double latit = position.latitude;
        double longit = position.longitude;

        for(int i=0;i<mNearbyList.size();i++) {

            FsqVenue latlng1 = mNearbyList.get(i);
            LatLng latlng = new LatLng(Double.parseDouble(latlng1.lat), Double.parseDouble(latlng1.lng));
            double latit1 = latlng.latitude;
            double longit1 = latlng.longitude;
            if (latit == latit1 && longit == longit1) {
                System.out.println("Matched ******************************************************************************************");
                mAdapter.setData(mNearbyList,i);
                mListView.setAdapter(mAdapter);
                mListView.setSelection(i);
                break;

            }



        }
        return false;
    }

    /**
     * Parses inputDate in the default locale and time zone and formats it in UTC. A parse failure
     * is printed, leaving parsed null, so the method returns an empty string.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        Date parsed = null;
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());
        df_output.setTimeZone(TimeZone.getTimeZone("UTC"));


        try {

            try {
                parsed = df_input.parse(inputDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // an unparseable date leaves the result empty
            if (parsed != null) {
                outputDate = df_output.format(parsed);
            }

        } catch (android.net.ParseException e) {

        }

        return outputDate;

    }


    /**
     * Both are overwritten in onCreate from intent extras, which may be null if the caller did not
     * supply them.
     */
    String Schedule="";
    String dateString="";

    /**
     * Stores the map and sets the marker listener. The my-location layer is enabled only when a
     * location permission is granted, and another fix is requested. Without either permission it
     * asks for them and returns before the chosen map type is applied; otherwise it sets the type
     * from checkedID.
     */
    @Override
    public void onMapReady(GoogleMap mGooogleMap) {
        mGoogleMap=mGooogleMap;
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mGoogleMap.setOnMarkerClickListener(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        mGoogleMap.setOnMarkerClickListener(this);
        myLocation();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
            return;
        }else {

            // checkedID is 0 until a radio button is checked, so the first call ends in the final
            // normal-type branch.
            if (checkedID == R.id.rb_normalview) {
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            }
            else if (checkedID == R.id.rb_satelliteview) {

                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

            }
            else if (checkedID == R.id.rb_hybridview) {

                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

            }
            else {

                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            }

            mGoogleMap.setMyLocationEnabled(true);
        }

    }

    //PERMISSION FOR LOCATION
    private void requestLocationPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

        }
        // Request code 1 is the one onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    }

    /**
     * Only the first result (fine location) decides success. On a grant it reapplies the chosen
     * map type and enables the my-location layer if fine location is granted. A denial shows a
     * long toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (checkedID == R.id.rb_normalview) {
                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                }
                else if (checkedID == R.id.rb_satelliteview) {

                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                }
                else if (checkedID == R.id.rb_hybridview) {

                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                }
                else {

                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                }

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mGoogleMap.setMyLocationEnabled(true);
                }
            } else {

                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Snapshot callback that sends the last stored fix rather than a GPSTracker reading. The
     * address comes from getAddress into finalAddress, the name field is a single space, and the
     * canvas draws onto bmOverlay itself.
     */
    GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
        @Override
        public void onSnapshotReady(Bitmap snapshot) {
            try {
                view.setDrawingCacheEnabled(true);
                Bitmap backBitmap = view.getDrawingCache();
                // Geocodes the stored lat and lon before the bitmap work; it is called again just
                // before sending.
                getAddress(lat, lon);
                int width = backBitmap.getWidth();
                int height = backBitmap.getHeight();
                int d = Math.max(width, height);

                Bitmap bmOverlay;
                if (d > 512) {
                    float scaleDownFactor = ((float) 512) / ((float) d);
                    int halfxLength = Math.round(width * scaleDownFactor / 2.0f);
                    int halfyLength = Math.round(height * scaleDownFactor / 2.0f);

                    bmOverlay = Bitmap.createScaledBitmap(snapshot, 64, 64, true);
                } else {
                    bmOverlay = Bitmap.createScaledBitmap(
                            snapshot, 64, 64, true);
                }
                float marker_x = 0;
                float marker_y = 0;

                Canvas canvas = new Canvas(bmOverlay);

                canvas.drawBitmap(snapshot, new Matrix(), null);
                canvas.drawBitmap(backBitmap, marker_x, marker_y, null);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                getAddress(lat, lon);
                // When geocoding found nothing, finalAddress is empty and the string starts with
                // "$". String.split keeps that leading empty field, so lat, lng, name and
                // thumbnail stay at indexes 1 to 4.
                sendLocation(finalAddress + "$" + lat + "$" + lon + "$" + " " + "$" + encoded);
            }
            catch (Exception e)
            {
                // A failure here is only logged; unlike the button callbacks, no toast is shown.
                e.printStackTrace();
            }
        }
    };
}
