/*
 * Places an outgoing Sinch call to the jid passed in the intent, opens the matching call screen
 * and closes itself. Once the service connects, callType "audio" places an audio call and opens
 * AudioCallScreenActivity. For a jid containing "conference", it also announces the call to the
 * group over the XMPP connection. Any other callType places a video call through callButtonClicked
 * and opens CallScreenActivity. Without the RECORD_AUDIO permission it asks first and reruns
 * onServiceConnected if the user grants it. If the Sinch service has not started, it shows a toast
 * and closes.
 */
package com.bravedex.birdsbeep.videocall;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;
import com.sinch.android.rtc.calling.Call;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class ForwardCallActivity extends Common {

    /**
     * Both values are read once in onCreate from the intent extras, and onServiceConnected
     * branches on them.
     */
    String callType;
    String jid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_call);
        callType = getIntent().getStringExtra("callType");
        jid = getIntent().getStringExtra("jid");

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        if(callType.equals("audio")){
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {

                // If permission is missing it is requested; the call is placed once the
                // permission result grants it.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.MODIFY_AUDIO_SETTINGS}, 7);

            }  else if (getSinchServiceInterface().isStarted()) {
                Call call;
                // A one-to-one call targets the part of the jid before '@' plus
                // ConstantsData.sinchDomain, so "user@host" becomes "user" followed by that
                // domain.
                if(!jid.contains("conference")) {
                    call = getSinchServiceInterface().callAudioVideo(jid.split("@")[0] + ConstantsData.sinchDomain);
                }else{
                    // A conference call passes the whole room jid unchanged.
                    call = Common.getSinchServiceInterface().callAudioConfrence(jid);

                    MultiUserChat multiUserChat = null;

                    // A group-chat message to the room tells members about the call. The
                    // properties mark it as not a chat message, carry the room name from the local
                    // database, and flag the conference call.
                    Message messagePacket = new Message(jid, Message.Type.groupchat);
                    messagePacket.setBody("FLDXMl6CjZuBhEQxoUME4EpVc1BmRtYU5M/o8vPYbW4=");


                    RoomDataSource roomDataSource = new RoomDataSource(ForwardCallActivity.this);
                    String senderName = roomDataSource.getRoomName(jid);

                    JivePropertiesManager.addProperty(messagePacket, "NoChatMessage", "NoChatMessage");
                    JivePropertiesManager.addProperty(messagePacket, "GroupName", "" + senderName);
                    JivePropertiesManager.addProperty(messagePacket, "ConferenceCalling", "ConferenceCalling");


                    try {

                        // It joins the room only over a live, authenticated connection and only if
                        // not already joined. A history limit of 0 stanzas asks the server to send
                        // no old messages on join. Join failures are only logged.
                        if (MyService.connection != null && MyService.connection.isConnected() && MyService.connection.isAuthenticated()) {
                            multiUserChat = new MultiUserChat(MyService.connection, jid);
                            if (!multiUserChat.isJoined()) {
                                try {

                                    DiscussionHistory history = new DiscussionHistory();
                                    history.setMaxStanzas(0);
                                    if (MyService.connection.getUser() != null) {
                                        try {
                                            multiUserChat.join(StringUtils.parseBareAddress(MyService.connection.getUser()), null, history, MyService.connection.getPacketReplyTimeout());
                                        } catch (SmackException.NoResponseException e) {
                                            e.printStackTrace();
                                        } catch (SmackException.NotConnectedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (XMPPException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        try {

                            if (MyService.connection != null && MyService.connection.isConnected() && MyService.connection.isAuthenticated()) {
                                multiUserChat.sendMessage(messagePacket);
                            }

                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    } catch (XMPPException e) {
                        System.out.println("Error Delivering block" + e.getMessage());
                    }

                }
                // Every branch that reaches this line has placed a call, and its id is what the
                // call screen uses to find it.
                String callId = call.getCallId();

                Intent callScreen = new Intent(this, AudioCallScreenActivity.class);
                callScreen.putExtra("CALL_ID", callId);
                // A conference call screen also receives the room jid, under both "jid" and
                // "userJid".
                if(jid.contains("conference")){
                    callScreen.putExtra("jid", jid);
                    callScreen.putExtra("userJid", jid);
                }
                startActivity(callScreen);
                // Closing here keeps this forwarding screen out of the back stack behind the call
                // screen.
                finish();
            } else {
                ToastUtil.ToastCenter(this, "Please wait call is initializing");
                finish();
            }
        }else {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.MODIFY_AUDIO_SETTINGS}, 7);

            }  else if (getSinchServiceInterface().isStarted()) {
                callButtonClicked();
            } else {
                ToastUtil.ToastCenter(this, "Please wait call is initializing");
                finish();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permission requests use code 7, and only the first result, RECORD_AUDIO, is
        // checked. If it is granted, onServiceConnected runs again and now passes the check. If it
        // is denied, the screen closes without calling.
        if (requestCode == 7) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onServiceConnected();
            } else {
                finish();
            }
        }
    }

    private void callButtonClicked() {
        // The video call uses the same id mapping as the one-to-one audio call, and
        // CallScreenActivity.getData reads the CALL_ID extra to find it.
        Call call = getSinchServiceInterface().callUserVideo(jid.split("@")[0] + ConstantsData.sinchDomain);
        String callId = call.getCallId();

        Intent callScreen = new Intent(this, CallScreenActivity.class);
        callScreen.putExtra("CALL_ID", callId);
        startActivity(callScreen);
        finish();
    }
}
