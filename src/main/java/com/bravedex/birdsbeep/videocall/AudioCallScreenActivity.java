/*
 * Runs the screen for a one-to-one or group audio call on top of the Sinch calling client and an
 * XMPP connection. onCreate reads the intent extras (CALL_ID, type, jid, userJid), sets up the
 * single-caller or conference views, starts the ringtone or vibration for incoming calls and
 * registers a local broadcast receiver that redraws the participant grid. Once the service
 * connects, or the answer button joins a group call, getData attaches a SinchCallListener to the
 * call. Its callbacks stop the ringing, start a half-second timer that refreshes the elapsed time,
 * and at the end write a call-log message and a recent entry before endCall hangs up and finishes.
 * When a room jid is present, the answer and end buttons also post joined or declined markers to
 * the group chat room.
 */
package com.bravedex.birdsbeep.videocall;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.adapter.ConferenceCallAdapter;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RecentDataSource;
import com.bravedex.birdsbeep.database.RoomDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyApplication;
import com.bravedex.birdsbeep.util.MyService;
import com.sinch.android.rtc.AudioController;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallDirection;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Helpers such as ctx, getSetting, getContact, displayCallNotification and
 * getSinchServiceInterface are called unqualified and come from the Common superclass.
 */
public class AudioCallScreenActivity extends Common {

  static final String TAG = AudioCallScreenActivity.class.getSimpleName();
  /**
   * Bundle key under which onSaveInstanceState stores mCallStart and from which
   * onRestoreInstanceState reads it back.
   */
  static final String CALL_START_TIME = "callStartTime";
  private AudioPlayer mAudioPlayer;
  private Timer mTimer;
  private UpdateCallDurationTask mDurationTask;

  private String mCallId;
  /**
   * Zero means no start time yet; updateCallDuration shows nothing until this becomes positive.
   */
  private long mCallStart = 0;
  /**
   * Keeps getData from attaching a second listener when both onServiceConnected and the answer
   * button call it.
   */
  private boolean mAddedListener = false;
  private SinchCallListener mCallListener;
  private boolean mVideoViewsAdded = false;
  private TextView mCallDuration;
  private TextView mCallState;
  private TextView mCallerName;
  private Window window;
  GridView gridview;
  View viewforaudio;
  TextView waitingText;
  private MediaPlayer mp;
  /**
   * The value "incoming" selects the ringtone, vibration and answer-button path; any other value,
   * or null, selects the outgoing progress-tone path.
   */
  private String type;
  private boolean isMute = false;
  private boolean isSpeaker = false;
  ImageView backImage;
  /**
   * A non-null room jid from the intent marks a group call, which changes the title, the layout
   * and the chat messages sent by the buttons.
   */
  String jid;
  String userJid;
  /**
   * Static flag that is true only between onResume and onPause, so other code can check whether
   * the call screen is visible.
   */
  public static boolean isInForground = false;

  /**
   * Set to true when the answer button starts a group conference call.
   */
  boolean isReceived = false;
  /**
   * Receives Sinch callbacks for the call in mCallId, from ringing through connection to end, and
   * drives the UI, tones and call logging.
   */
  private class SinchCallListener implements CallListener {

    @Override
    public void onCallEnded(Call call) {

      cancelNotification(AudioCallScreenActivity.this,101);

      // The end cause supplies both the logged text and the TIMEOUT check in the outgoing branch.
      CallEndCause cause = call.getDetails().getEndCause();
      Log.d(TAG, "Call ended. Reason: " + cause.toString());

      CallDirection direction = call.getDirection();
      // For incoming calls the local user's bare id (the "user" setting cut at "/") is passed
      // first and the remote id second; the outgoing branch passes them in the opposite order.
      if (direction.equals(CallDirection.INCOMING)) {

        String msgId = UUID.randomUUID().toString();
        String msg;
        String duration = "";
        // CANCELED is stored as "Missed call"; any other cause gets its underscores turned into
        // spaces, so HUNG_UP becomes "HUNG UP".
        if (cause.toString().equals("CANCELED")) {
          msg = "Missed call";
        } else {
          msg = cause.toString().replace("_", " ");
        }

        // A call that never connected keeps an established time of 0, so its duration stays "".
        long stab_time = call.getDetails().getEstablishedTime();
        long ended_time = call.getDetails().getEndedTime();
        if (stab_time > 0) {
          // The difference is split with the integer divisions below: for 3725, hours = 1,
          // remainder = 125, mins = 2, secs = 5, which gives "01:02:05".
          long difference = ended_time - stab_time;

          long durationInSeconds = difference;
          long hours = (long) (durationInSeconds / 3600);
          long remainder = (long) (durationInSeconds - hours * 3600);
          long mins = (long) (remainder / 60);
          remainder = (long) (remainder - mins * 60);
          long secs = (long) (remainder);

          duration = String.format("%02d:%02d:%02d", hours, mins, secs);
        }
        MessageDataSource messageDataSource = new MessageDataSource(AudioCallScreenActivity.this);
        RecentDataSource recentDataSource = new RecentDataSource(AudioCallScreenActivity.this);

        // The remote id is rebuilt as its part before "@" plus ConstantsData.domain, so
        // "alice@host" becomes "alice@" followed by the configured domain.
        messageDataSource.createMessage(getSetting(AudioCallScreenActivity.this, "user", "").split("/")[0],
                call.getRemoteUserId().split("@")[0] + "@"+ ConstantsData.domain, msg, msgId, "0", ""
                        + System.currentTimeMillis(), "audio_call", "", "", "0", "", "0", "",
                duration, "");
        // A group call (jid extra present) keys the recent entry by the raw remote id; a
        // one-to-one call keys it by the domain-normalised id.
        if (getIntent().getStringExtra("jid") != null) {
          recentDataSource.createRecent(call.getRemoteUserId(), cause.toString(), "0", ""
                  + System.currentTimeMillis(), "Audio call", msgId);

        } else {
          recentDataSource.createRecent(call.getRemoteUserId().split("@")[0] + "@" + ConstantsData.domain,
                  cause.toString(), "0", "" + System.currentTimeMillis(), "Audio call", msgId);

        }
      } else {
        String msg;
        String duration = "";
        if (cause.toString().equals("CANCELED")) {
          msg = "Missed call";
        } else {
          // Unlike the incoming branch, this msg keeps its underscores; it is used only for the
          // TIMEOUT test, and the stored body is rebuilt from the cause below.
          msg = cause.toString();
        }
        // When an outgoing call times out, a chat stanza carrying the property call=Missed goes to
        // the callee. A missing connection, which raises NullPointerException, or a dropped
        // connection is only printed, so the call is still logged.
        if (msg.equals("TIMEOUT")) {
          Message message = new Message(call.getRemoteUserId().split("@")[0] + "@"+ ConstantsData.domain, Message.Type.chat);

          message.setType(Message.Type.chat);
          message.setBody("rCza8N8BOOWoWIJrurQYTw==");
          JivePropertiesManager.addProperty(message, "call", "Missed");

          try {
            MyService.connection.sendPacket(message);
          } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
          } catch (NullPointerException e) {

            e.printStackTrace();
          }
        }

        long stab_time = call.getDetails().getEstablishedTime();
        long ended_time = call.getDetails().getEndedTime();

        if (stab_time > 0) {
          long difference = ended_time - stab_time;

          long durationInSeconds = difference;
          long hours = (long) (durationInSeconds / 3600);
          long remainder = (long) (durationInSeconds - hours * 3600);
          long mins = (long) (remainder / 60);
          remainder = (long) (remainder - mins * 60);
          long secs = (long) (remainder);

          duration = String.format("%02d:%02d:%02d", hours, mins, secs);
        }

        String msgId = UUID.randomUUID().toString();
        MessageDataSource messageDataSource = new MessageDataSource(AudioCallScreenActivity.this);
        RecentDataSource recentDataSource = new RecentDataSource(AudioCallScreenActivity.this);
        // The body is the cause with underscores turned into spaces, so a cancelled outgoing call
        // is stored as "CANCELED" rather than "Missed call".
        messageDataSource.createMessage(call.getRemoteUserId().split("@")[0] + "@" + ConstantsData.domain,
                getSetting(AudioCallScreenActivity.this, "user", "").split("/")[0]
                , cause.toString().replace("_", " "), msgId, "0", "" + System.currentTimeMillis(),
                "audio_call", "", "", "0", "", "0", "", duration, "");

        // Uses the same rule for the recent entry key as the incoming branch.
        if (getIntent().getStringExtra("jid") != null) {
          recentDataSource.createRecent(call.getRemoteUserId(), cause.toString(), "0", "" + System.currentTimeMillis(),
                  "Audio call", msgId);

        } else {
          recentDataSource.createRecent(call.getRemoteUserId().split("@")[0] + "@" + ConstantsData.domain,
                  cause.toString(), "0", "" + System.currentTimeMillis(), "Audio call", msgId);

        }
      }


      // Silences whichever alert this direction started: the ringtone and vibration for incoming
      // calls, the progress tone for outgoing ones.
      if (type != null && type.equals("incoming")) {
        if (mp != null) {
          if (mp.isPlaying()) {
            mp.stop();
          }
        }
        ((Vibrator) ctx.getSystemService(VIBRATOR_SERVICE))
                .cancel();
      } else {
        mAudioPlayer.stopProgressTone();
      }
      // Hands the volume keys back to the default stream now that the call is over.
      setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
      String endedDetails = "Call ended: " + call.getDetails().toString();
      // endCall hangs up again if the call is still known, then closes the activity.
      endCall();
    }

    /**
     * Cancels vibration, starts the duration timer and switches to the ongoing-call notification.
     */
    @Override
    public void onCallEstablished(Call call) {
      ((Vibrator) ctx.getSystemService(VIBRATOR_SERVICE)).cancel();
      Log.d(TAG, "Call established");
      mTimer = new Timer();
      mDurationTask = new UpdateCallDurationTask();
      // Runs immediately and then every 500 ms, so the mm:ss label updates at least once per
      // second.
      mTimer.schedule(mDurationTask, 0, 500);
      if (jid != null) {
        // Group calls pass "3" and the room and user jids to the notification; one-to-one calls
        // pass "0" and empty strings.
        displayCallNotification("0", "3", "OnGoing call", jid, userJid);
      } else {
        displayCallNotification("0", "0", "OnGoing call", "", "");
      }
      if (type != null && type.equals("incoming")) {
        if (mp != null) {
          if (mp.isPlaying()) {
            mp.stop();
          }
        }
        ((Vibrator) ctx.getSystemService(VIBRATOR_SERVICE))
                .cancel();
      } else {
        mAudioPlayer.stopProgressTone();
      }
      // Points the volume keys at the voice-call stream while the call is live.
      setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
      // Resets the start to the moment of connection, so the shown time excludes ringing and the
      // time since the screen opened.
      mCallStart = System.currentTimeMillis();
      Log.d(TAG, "Call offered video: " + call.getRemoteUserId());


    }

    @Override
    public void onCallProgressing(Call call) {
      Log.d(TAG, "Call progressing");
      if (type != null && type.equals("incoming")) {
        mCallDuration.setText("");
      } else {
        mAudioPlayer.playProgressTone();
        mCallDuration.setText("Ringing...");
      }
    }

    /**
     * Push notifications are not sent from here.
     */
    @Override
    public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {

    }
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    // Saving the start time lets a recreated activity keep counting from the same start. Each
    // instance attaches its own listener.
    savedInstanceState.putLong(CALL_START_TIME, mCallStart);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    mCallStart = savedInstanceState.getLong(CALL_START_TIME);
  }

  /**
   * Builds the views, wires the mute, speaker, answer and end buttons, then starts ringing for
   * incoming calls.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_call);
    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // Removes any notification posted with id 22.
    notificationManager.cancel(22);
    mAudioPlayer = new AudioPlayer(this);
    mCallDuration = (TextView) findViewById(R.id.call_duration);
    mCallerName = (TextView) findViewById(R.id.callerName);
    gridview = (GridView) findViewById(R.id.gridview);
    viewforaudio = findViewById(R.id.viewforaudio);
    waitingText = (TextView) findViewById(R.id.waitingText);
    final ImageButton endCallButton = (ImageButton) findViewById(R.id.end_call_button);
    final ImageButton callButton = (ImageButton) findViewById(R.id.call_button);
    final ImageButton muteBtn = (ImageButton) findViewById(R.id.audioMute);
    final ImageButton speakerBtn = (ImageButton) findViewById(R.id.audioSpeaker);
    backImage = (ImageView) findViewById(R.id.backImage);
    jid = getIntent().getStringExtra("jid");
    // A group call titles the screen with the room name and shows the grid only when the shared
    // member list has entries; otherwise it shows the waiting text.
    if (jid != null) {
      userJid = getIntent().getStringExtra("userJid");

      RoomDataSource roomDataSource = new RoomDataSource(this);
      String roomName = roomDataSource.getRoomName(getIntent().getStringExtra("jid"));
      mCallerName.setText(roomName);
      viewforaudio.setVisibility(View.GONE);

      if(ConstantsData.groumMemnerList.size()>0){
        viewforaudio.setVisibility(View.GONE);
        gridview.setVisibility(View.VISIBLE);
        waitingText.setVisibility(View.GONE);
      }else {
        viewforaudio.setVisibility(View.VISIBLE);
        gridview.setVisibility(View.GONE);
        waitingText.setVisibility(View.VISIBLE);
      }
    }else{
      waitingText.setVisibility(View.GONE);
    }


    // The adapter wraps the static ConstantsData.groumMemnerList, which the broadcast receiver
    // re-reads and the end button clears.
    gridview.setAdapter(new ConferenceCallAdapter(this, ConstantsData.groumMemnerList));

    final View view1=findViewById(R.id.weightView);

    // Toggles the microphone through the Sinch audio controller; isMute mirrors the state for the
    // icon, and nothing happens while the client is null.
    muteBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (SinchService.mSinchClient != null) {

          if (isMute) {
            SinchService.mSinchClient.getAudioController().unmute();

            muteBtn.setBackgroundResource(R.drawable.audio_mute);
            isMute = false;
          } else {
            SinchService.mSinchClient.getAudioController().mute();
            muteBtn.setBackgroundResource(R.drawable.audio_mute_active);
            isMute = true;
          }
        }
      }
    });
    // Toggles loudspeaker output; isSpeaker decides which of enableSpeaker and disableSpeaker runs
    // next.
    speakerBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (SinchService.mSinchClient != null) {

          if (isSpeaker) {
            AudioController audioController = Common.getSinchServiceInterface().getAudioController();
            audioController.disableSpeaker();
            speakerBtn.setBackgroundResource(R.drawable.audio_speaker);
            isSpeaker = false;
          } else {

            AudioController audioController = Common.getSinchServiceInterface().getAudioController();
            audioController.enableSpeaker();
            speakerBtn.setBackgroundResource(R.drawable.audio_speaker_active);
            isSpeaker = true;
          }
        }
      }
    });
    callButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Call call;
        // With no CALL_ID this is a group call: it places a conference call to the room jid, and
        // getData attaches the listener before answer so that no callback is missed.
        if (mCallId == null) {// group call
          isReceived = true;

          call = getSinchServiceInterface().callAudioConfrence(getIntent().getStringExtra("jid"));
          if (call != null) {
            mCallId = call.getCallId();

            getData();
            call.answer();
            if (SinchService.mSinchClient != null) {
              // Answered calls start on the earpiece, so the speaker button's state starts out
              // false.
              SinchService.mSinchClient.getAudioController().disableSpeaker();
            }
            callButton.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            if (type != null && type.equals("incoming")) {
              if (mp != null) {
                if (mp.isPlaying()) {
                  mp.stop();
                }
              }
            }

            // The joined marker is "GroupCallJoined///", then the full user setting, then "," and
            // userJid, encrypted through Common.EncryptText.
            String conferenceJoined = "GroupCallJoined///" + getSetting(AudioCallScreenActivity.this, "user", "");
            conferenceJoined +=","+userJid;
            org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack
                    .packet.Message(getIntent().getStringExtra("jid"), org.jivesoftware.smack.packet.Message.Type.groupchat);
            message.setBody(Common.EncryptText(conferenceJoined));
            // These properties let receivers treat the stanza as a conference signal rather than a
            // chat message.
            JivePropertiesManager.addProperty(message, "NoChatMessage", "NoChatMessage");
            JivePropertiesManager.addProperty(message, "ConferenceJoined", "ConferenceJoined");
            MultiUserChat muc = null;
            try {
              if (MyService.connection != null) {
                if (MyService.connection.isConnected() && MyService.connection.isAuthenticated()) {
                  muc = new MultiUserChat(MyService.connection, getIntent().getStringExtra("jid"));
                  if (!muc.isJoined()) {
                    try {
                      // Joins the room with zero history stanzas, so no backlog is replayed just
                      // to send one marker.
                      DiscussionHistory d = new DiscussionHistory();
                      d.setMaxStanzas(0);
                      if (MyService.connection.getUser() != null) {
                        try {
                          muc.join(StringUtils.parseBareAddress(MyService.connection.getUser()), null, d,
                                  MyService.connection.getPacketReplyTimeout());
                        } catch (SmackException.NoResponseException e) {
                          e.printStackTrace();
                        } catch (SmackException.NotConnectedException e) {
                          e.printStackTrace();
                        }
                      }
                    } catch (XMPPException E) {
                      E.printStackTrace();
                    }
                  }
                }
              }
              try {
                if (MyService.connection != null) {

                  if (MyService.connection.isConnected() && MyService.connection.isAuthenticated()) {
                    muc.sendMessage(message);
                  }
                }
              } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
              }
            } catch (XMPPException e) {
              // Delivery failures are only printed; the call stays answered.
              System.out.println("Error Delivering block" + e.getMessage());
            }
          }


        } else {
          // For a one-to-one incoming call the existing call is looked up and answered, and its
          // listener was already attached by onServiceConnected.
          call = getSinchServiceInterface().getCall(mCallId);

          if (call != null) {

            call.answer();
            if (SinchService.mSinchClient != null) {
              SinchService.mSinchClient.getAudioController().disableSpeaker();
            }
            callButton.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            if (type != null && type.equals("incoming")) {
              if (mp != null) {
                if (mp.isPlaying()) {
                  mp.stop();
                }
              }
            }
          }
        }
      }
    });

    // For a group call a ConferenceDeclined marker is sent first, without userJid; then the call
    // ends and the shared member list is emptied.
    endCallButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (jid != null) {
          String conferenceJoined = "GroupCallJoined///" + getSetting(AudioCallScreenActivity.this, "user", "");
          org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack
                  .packet.Message(getIntent().getStringExtra("jid"), org.jivesoftware.smack.packet.Message.Type.groupchat);
          message.setBody(Common.EncryptText(conferenceJoined));
          JivePropertiesManager.addProperty(message, "NoChatMessage", "NoChatMessage");
          JivePropertiesManager.addProperty(message, "ConferenceDeclined", "ConferenceDeclined");
          MultiUserChat muc = null;
          try {
            if (MyService.connection != null) {
              if (MyService.connection.isConnected() && MyService.connection.isAuthenticated()) {
                muc = new MultiUserChat(MyService.connection, getIntent().getStringExtra("jid"));
                if (!muc.isJoined()) {
                  try {
                    DiscussionHistory d = new DiscussionHistory();
                    d.setMaxStanzas(0);
                    if (MyService.connection.getUser() != null) {
                      try {
                        muc.join(StringUtils.parseBareAddress(MyService.connection.getUser()), null, d,
                                MyService.connection.getPacketReplyTimeout());
                      } catch (SmackException.NoResponseException e) {
                        e.printStackTrace();
                      } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                      }
                    }
                  } catch (XMPPException E) {
                    E.printStackTrace();
                  }
                }
              }
            }
            try {
              if (MyService.connection != null) {

                if (MyService.connection.isConnected() && MyService.connection.isAuthenticated()) {
                  muc.sendMessage(message);
                }
              }
            } catch (SmackException.NotConnectedException e) {
              e.printStackTrace();
            }
          } catch (XMPPException e) {
            System.out.println("Error Delivering block" + e.getMessage());
          }
        }
        endCall();
        ConstantsData.groumMemnerList.clear();
      }
    });




    // The answer button and its spacer stay visible only for incoming calls.
    mCallId = getIntent().getStringExtra("CALL_ID");
    type = getIntent().getStringExtra("type");
    if (type == null || !type.equals("incoming")) {
      callButton.setVisibility(View.GONE);
      view1.setVisibility(View.GONE);
    }
    // Only a fresh start takes the current time; after recreation, onRestoreInstanceState supplies
    // the saved value instead.
    if (savedInstanceState == null) {
      mCallStart = System.currentTimeMillis();

    }
    // One-to-one incoming calls post the incoming-call notification, then alert according to the
    // ringer mode: nothing in silent, vibration in vibrate, the looping default ringtone in
    // normal.
    if (type != null && type.equals("incoming")) {

      if (jid == null) {

        displayCallNotification("0", "0", "Incoming call", "", "");
      }
      AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

      switch (am.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
          Log.i("MyApp", "Silent mode");
          break;
        case AudioManager.RINGER_MODE_VIBRATE:
          Log.i("MyApp", "Vibrate mode");
          // Delays and durations alternate in milliseconds; a repeat index of 0 replays the whole
          // pattern until a later cancel() call.
          long[] pattern = {0, 100, 200, 300, 400};
          ((Vibrator) ctx.getSystemService(VIBRATOR_SERVICE))
                  .vibrate(pattern, 0);
          break;
        case AudioManager.RINGER_MODE_NORMAL:
          mp = MediaPlayer.create(ctx, Settings.System.DEFAULT_RINGTONE_URI);

          if (mp != null) {
            if(!mp.isPlaying()){
           mp.setLooping(true);
            }
            mp.start();
          }
          break;
      }
    }
    // Each "custom-event-name" broadcast redraws the participant grid; onDestroy unregisters the
    // receiver.
    LocalBroadcastManager.getInstance(this).
            registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
  }
  /**
   * Cancels the timer and detaches the listener, so neither calls back into a destroyed activity.
   */
  @Override
  protected void onDestroy() {

    super.onDestroy();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    if (mTimer != null) {
      mTimer.cancel();
    }
    if (mCallListener != null && getSinchServiceInterface() != null) {
      Call call = getSinchServiceInterface().getCall(mCallId);
      if (call != null) {
        call.removeCallListener(mCallListener);
      }
    }
    super.onDestroy();
  }
  /**
   * Rebuilds the grid from the shared member list on each broadcast; the message extra is only
   * logged.
   */
  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Get extra data included in the Intent
      String message = intent.getStringExtra("message");
      Log.d("receiver", "Got message: " + message);

      if(ConstantsData.groumMemnerList.size()>0){
        viewforaudio.setVisibility(View.GONE);
        gridview.setVisibility(View.VISIBLE);
        waitingText.setVisibility(View.GONE);
      }else {
        viewforaudio.setVisibility(View.VISIBLE);
        gridview.setVisibility(View.GONE);
        waitingText.setVisibility(View.VISIBLE);
      }
      gridview.setAdapter(new ConferenceCallAdapter(context, ConstantsData.groumMemnerList));
    }
  };
  /**
   * These window flags let the call screen appear over the lock screen and wake the display.
   */
  @Override
  protected void onResume() {
    super.onResume();
    window = getWindow();


    MyApplication.activityResumed();
    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    isInForground = true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    isInForground = false;
    MyApplication.activityPaused();
  }

  /**
   * Forces the earpiece once the client has started, and attaches to the call only when a CALL_ID
   * was supplied; group calls attach from the answer button instead.
   */
  @Override
  protected void onServiceConnected() {
    super.onServiceConnected() ;
    if (SinchService.mSinchClient != null && getSinchServiceInterface().isStarted()) {

      SinchService.mSinchClient.getAudioController().disableSpeaker();
    }
    if (mCallId != null) {
      getData();
    }
  }

  /**
   * Attaches the listener at most once, then refreshes the caller info.
   */
  public void getData() {

    Call call = getSinchServiceInterface().getCall(mCallId);
    if (call != null) {
      if (!mAddedListener) {
        mCallListener = new SinchCallListener();
        call.addCallListener(mCallListener);
        mAddedListener = true;
      }
    } else {
      Log.e(TAG, "Started with invalid callId, aborting.");
      // finish() does not return early, so updateUI still runs; with no call found it changes
      // nothing.
      finish();
    }
    updateUI();
  }

  /**
   * Fills the title and background for the current call and does nothing when the service or the
   * call is unavailable.
   */
  private void updateUI() {

    if (getSinchServiceInterface() == null) {
      return; // early
    }
    Call call = getSinchServiceInterface().getCall(mCallId);
    if (call != null) {
      String callerName;
      String id = getIntent().getStringExtra("jid");
      // Group calls show the room name; one-to-one calls show the saved contact name for the id
      // before "@", and fall back to that id itself when no name is found.
      if (id != null) {

        RoomDataSource roomDataSource = new RoomDataSource(this);
        String roomName = roomDataSource.getRoomName(getIntent().getStringExtra("jid"));
        mCallerName.setText(roomName);

      } else {
        callerName = getContact(this, call.getRemoteUserId().split("@")[0], "");

        if (callerName != null && !callerName.equals("")) {
          mCallerName.setText(callerName);
        } else {
          mCallerName.setText(call.getRemoteUserId().split("@")[0]);
        }
      }
      if (call.getState() == CallState.ESTABLISHED) {

      }
      // The background is <external storage>/birdsbeep/profile/<id>.png and is set only when that
      // file exists.
      String profile = call.getRemoteUserId().split("@")[0];
      File image = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/profile/" + profile + ".png");

      if (image.exists()) {
        backImage.setImageURI(Uri.fromFile(image));
      }
    }
  }

  @Override
  public void onStop() {

    super.onStop();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onBackPressed() {
    // Back navigation is disabled on the call screen
  }

  /**
   * Silences all alerts, hangs up the call if Sinch still knows it, and finishes. Both buttons and
   * onCallEnded route through here.
   */
  private void endCall() {
    ((Vibrator) ctx.getSystemService(VIBRATOR_SERVICE)).cancel();


    // Id 101 is the same notification that onCallEnded cancels.
    cancelNotification(this, 101);
    if (type != null && type.equals("incoming")) {
      if (mp != null) {
        if (mp.isPlaying()) {
          mp.stop();
        }

      }
      ((Vibrator) ctx.getSystemService(VIBRATOR_SERVICE)).cancel();
    } else {
      mAudioPlayer.stopProgressTone();
    }
    Call call = getSinchServiceInterface().getCall(mCallId);
    if (call != null) {
      call.hangup();

      if (mp != null) {
        if (mp.isPlaying()) {
          mp.stop();
        }

      }
      ((Vibrator) ctx.getSystemService(VIBRATOR_SERVICE)).cancel();
    }

    finish();
  }

  /**
   * Converts milliseconds to mm:ss without wrapping minutes: 125000 gives "02:05" and 3700000
   * gives "61:40". Locale.US keeps ASCII digits.
   */
  private String formatTimespan(long timespan) {
    long totalSeconds = timespan / 1000;
    long minutes = totalSeconds / 60;
    long seconds = totalSeconds % 60;
    return String.format(Locale.US, "%02d:%02d", minutes, seconds);
  }

  private void updateCallDuration() {
    if (mCallStart > 0) {
      mCallDuration.setText(formatTimespan(System.currentTimeMillis() - mCallStart));
    }
  }

  /**
   * Runs on the Timer's background thread and posts the label update to the UI thread, the only
   * thread that may touch views.
   */
  private class UpdateCallDurationTask extends TimerTask {

    @Override
    public void run() {
      AudioCallScreenActivity.this.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          updateCallDuration();
        }
      });
    }
  }

  /**
   * Static helper that removes the notification with the given id through the context's
   * NotificationManager.
   */
  public static void cancelNotification(Context ctx, int notifyId) {
    String ns = Context.NOTIFICATION_SERVICE;
    NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
    nMgr.cancel(notifyId);
  }
}
