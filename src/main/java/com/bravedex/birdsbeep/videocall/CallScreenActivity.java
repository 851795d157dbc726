/*
 * Shows an active Sinch video call, found by the CALL_ID intent extra, and records how it ended.
 * Once the base class reports the service connected, getData finds the call, attaches a
 * SinchCallListener and refreshes the screen. When the call is established, updateUI or the
 * listener starts a timer that ticks every 500 ms and redraws the elapsed time, counted from
 * mCallStart, on the UI thread. Video views are attached when the call is established or a video
 * track arrives, and detached in onStop. When the call ends, the listener writes a message row and
 * a recent-calls row, then endCall hangs up and closes the screen.
 */
package com.bravedex.birdsbeep.videocall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.database.MessageDataSource;
import com.bravedex.birdsbeep.database.RecentDataSource;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.MyService;
import com.sinch.android.rtc.AudioController;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallDirection;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallState;
import com.sinch.android.rtc.video.VideoCallListener;
import com.sinch.android.rtc.video.VideoController;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

public class CallScreenActivity extends Common {

    static final String TAG = CallScreenActivity.class.getSimpleName();
    /**
     * Bundle key under which mCallStart survives the activity being recreated.
     */
    static final String CALL_START_TIME = "callStartTime";
    /**
     * Plays the progress tone while the remote side rings; onCallEstablished, onCallEnded and
     * endCall all stop it.
     */
    private AudioPlayer mAudioPlayer;
    private Timer mTimer;
    private UpdateCallDurationTask mDurationTask;

    private String mCallId;
    /**
     * Wall-clock milliseconds used as the origin of the shown duration. 0 means not yet known, and
     * updateCallDuration draws nothing while it is 0.
     */
    private long mCallStart = 0;
    /**
     * Guards against attaching a second listener if onServiceConnected runs again for the same
     * instance.
     */
    private boolean mAddedListener = false;
    private SinchCallListener mCallListener;
    /**
     * Stops addVideoViews from adding the same controller views twice; removeVideoViews clears it.
     */
    private boolean mVideoViewsAdded = false;

    private TextView mCallDuration;
    private TextView mCallerName;
    private TextView mCallState;
    RelativeLayout videoBg;
    /**
     * Mirror the mute and speaker toggles. Each button click flips its flag and swaps the icon to
     * match.
     */
    private boolean isMute = false;
    private boolean isSpeaker = false;

    /**
     * Saves the start time so a recreated screen keeps the running duration; each instance attaches
     * its own call listener and removes it when destroyed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong(CALL_START_TIME, mCallStart);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, and onCreate stamps mCallStart only when there is no saved
        // state, so the restored value is the one that stays.
        mCallStart = savedInstanceState.getLong(CALL_START_TIME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callscreen);

        mAudioPlayer = new AudioPlayer(this);
        mCallDuration = (TextView) findViewById(R.id.callDuration);
        mCallerName = (TextView) findViewById(R.id.remoteUser);
        mCallState = (TextView) findViewById(R.id.callState);
        Button endCallButton = (Button) findViewById(R.id.hangupButton);

        videoBg = (RelativeLayout)findViewById(R.id.videobg);

        endCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endCall();
            }
        });

        final ImageButton muteBtn = (ImageButton) findViewById(R.id.video_mute);
        final ImageButton speakerBtn = (ImageButton) findViewById(R.id.video_speaker);
        View weightView = findViewById(R.id.weightView);

        muteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the Sinch client is null, a click does nothing: the flag and the icon stay as
                // they were.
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

        speakerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (SinchService.mSinchClient != null) {
                    if (isSpeaker) {
                        SinchService.mSinchClient.getAudioController().disableSpeaker();
                        speakerBtn.setBackgroundResource(R.drawable.audio_speaker);
                        isSpeaker = false;
                    } else {
                        SinchService.mSinchClient.getAudioController().enableSpeaker();
                        speakerBtn.setBackgroundResource(R.drawable.audio_speaker_active);
                        isSpeaker = true;
                    }
                }
            }
        });

        // Every later lookup of the call goes through this id, for example the one set by
        // ForwardCallActivity.callButtonClicked.
        mCallId = getIntent().getStringExtra("CALL_ID");

        // Only a fresh launch stamps the start time. A recreated instance takes it from the bundle
        // instead, so the shown duration keeps counting from the first start.
        if (savedInstanceState == null) {
            mCallStart = System.currentTimeMillis();
        }
    }

    @Override
    protected void onServiceConnected() {
        // getData needs the service interface, so it can only run once the connection is up.
        super.onServiceConnected();
        getData();
    }

    public void getData(){
        Call call = getSinchServiceInterface().getCall(mCallId);
        if (call != null) {
            // Each instance adds its own SinchCallListener once; onDestroy removes it again, so a
            // recreated screen does not leave a stale listener on the call.
            if (!mAddedListener) {
                mCallListener = new SinchCallListener();
                call.addCallListener(mCallListener);
                mAddedListener = true;
            }
        } else {
            // An unknown id means there is no call to show. After finish, updateUI still runs but
            // finds no call and changes nothing.
            Log.e(TAG, "Started with invalid callId, aborting.");
            finish();
        }

        updateUI();
    }
    private void updateUI() {
        if (getSinchServiceInterface() == null) {
            return;
        }

        Call call = getSinchServiceInterface().getCall(mCallId);
        if (call != null) {

            // The remote user id is cut at '@', and the part before it is looked up in contacts.
            // If no name is found, that same part is shown, so "user@host" shows as "user".
            String callerName = Common.getContact(this, call.getRemoteUserId().split("@")[0], "");

            if (callerName != null && !callerName.equals("")) {
                mCallerName.setText(callerName);
            }else{
                mCallerName.setText(call.getRemoteUserId().split("@")[0]);
            }

            mCallState.setText(call.getState().toString());
            // A timer is created only if none exists. This is also how the ticker comes back after
            // onStop cancelled it and onStart calls updateUI again.
            if (call.getState() == CallState.ESTABLISHED) {
                addVideoViews();
                if (mTimer == null) {
                    mTimer = new Timer();
                    mDurationTask = new UpdateCallDurationTask();
                    mTimer.schedule(mDurationTask, 0, 500);
                }
            }

            // If a PNG named after the remote user exists under birdsbeep/profile on external
            // storage, it becomes the background behind the video.
            File profile = new File(Environment.getExternalStorageDirectory()+"/birdsbeep/profile/"+call.getRemoteUserId().split("@")[0]+".png");
            if(profile.exists()) {
                Drawable d = Drawable.createFromPath(profile.toString());
                videoBg.setBackground(d);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer is cancelled here and recreated by updateUI when the screen starts again
        // during an established call.
        if(mDurationTask != null)
            mDurationTask.cancel();
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Detaching the views here lets the next onStart, through updateUI, attach them again on
        // an established call.
        removeVideoViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // updateUI returns early until the service interface exists. In that case getData
        // refreshes the screen once the service connects.
        updateUI();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed only if this instance added one and the service is still
        // reachable.
        if (mCallListener != null && getSinchServiceInterface() != null) {
            Call call = getSinchServiceInterface().getCall(mCallId);
            if (call != null) {
                call.removeCallListener(mCallListener);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // User should exit activity by ending call, not by going back.
    }

    /**
     * Stops vibration, clears notification 101 (the same id onCallEnded clears), stops the tone,
     * hangs up if the call is still known, and closes. Both the hang-up button and onCallEnded
     * lead here.
     */
    private void endCall() {
        ((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        AudioCallScreenActivity.cancelNotification(this, 101);

        mAudioPlayer.stopProgressTone();
        Call call = getSinchServiceInterface().getCall(mCallId);
        if (call != null) {
            call.hangup();
        }
        finish();
    }

    private String formatTimespan(long timespan) {
        // Works in whole seconds, and minutes are not capped at 59. For example, 125400 ms gives
        // 125 s and shows "02:05"; 3725000 ms gives "62:05".
        long totalSeconds = timespan / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    private void updateCallDuration() {
        // The elapsed time is always measured from mCallStart to the current time, so missed ticks
        // never cause drift.
        if (mCallStart > 0) {
            mCallDuration.setText(formatTimespan(System.currentTimeMillis() - mCallStart));
        }
    }

    /**
     * TimerTask runs on the timer's own thread, but TextView updates must run on the UI thread,
     * hence runOnUiThread.
     */
    private class UpdateCallDurationTask extends TimerTask {

        @Override
        public void run() {
            CallScreenActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCallDuration();
                }
            });
        }
    }

    private class SinchCallListener implements VideoCallListener {

        @Override
        public void onCallEnded(Call call) {
            AudioCallScreenActivity.cancelNotification(CallScreenActivity.this , 101);
            // The end cause decides both the stored message text and, for outgoing calls, whether
            // the remote user is notified.
            CallEndCause cause = call.getDetails().getEndCause();
            Log.d(TAG, "Call ended. Reason: " + cause.toString());
            String endMsg = "Call ended: " + call.getDetails().toString();

            CallDirection direction = call.getDirection();

            // For an incoming call, the stored message puts the user's own id (the "user" setting
            // before '/') first and the remote address second. The outgoing branch swaps that
            // order.
            if(direction.equals(CallDirection.INCOMING)){
                String msgId = UUID.randomUUID().toString();
                String msg;
                // An incoming call that ends as CANCELED is recorded as "Missed call". Any other
                // cause is stored with underscores turned into spaces.
                if (cause.toString().equals("CANCELED")) {
                    msg = "Missed call";
                }else {
                    msg = cause.toString().replace("_", " ");
                }

                String duration = "";
                long stabTime = call.getDetails().getEstablishedTime();
                long endTime = call.getDetails().getEndedTime();
                // The duration stays empty unless an established time was recorded. Otherwise the
                // difference is split by 3600 and 60 into hh:mm:ss, so a difference of 3725 gives
                // "01:02:05".
                if (stabTime > 0) {
                    long diff = (endTime - stabTime);


                    long hours =  diff / 3600;
                    long minutes =  (diff % 3600) / 60;
                    long seconds =  diff % 60;
                    duration = String.format("%02d:%02d:%02d",hours, minutes, seconds);
                }

                final MessageDataSource messageDataSource = new MessageDataSource(CallScreenActivity.this);
                final RecentDataSource recentDataSource = new RecentDataSource(CallScreenActivity.this);

                // The remote address is rebuilt as the part before '@' plus ConstantsData.domain,
                // and the same form is used for the recent-calls row.
                messageDataSource.createMessage(Common.getSetting(CallScreenActivity.this, "user", "").split("/")[0]  ,call.getRemoteUserId().split("@")[0] + "@" + ConstantsData.domain, msg, msgId, "0", "" + System.currentTimeMillis(), "audio_call", "" , "", "0", "", "0", "", duration, "");
                // The recent-calls row reuses msgId, which ties it to the message row written just
                // above.
                recentDataSource.createRecent(call.getRemoteUserId().split("@")[0] + "@" + ConstantsData.domain, cause.toString(), "0", "" + System.currentTimeMillis(), "Video call", msgId);


            }else{
                String msg;
                if (cause.toString().equals("CANCELED")) {
                    msg = "Missed call";
                }else {
                    msg = cause.toString();
                }

                // Only an outgoing call ending in TIMEOUT sends a chat message to the remote user,
                // marked with the property call=Missed. Send failures are only logged, and the
                // local rows are still written.
                if(msg.equals("TIMEOUT")){

                    Message messageObj = new Message(call.getRemoteUserId().split("@")[0] + "@" + ConstantsData.domain, Message.Type.chat);
                    messageObj.setType(Message.Type.chat);
                    messageObj.setBody("rCza8N8BOOWoWIJrurQYTw==");
                    JivePropertiesManager.addProperty(messageObj, "call", "Missed");

                    try {
                        MyService.connection.sendPacket(messageObj);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }catch(NullPointerException r){
                        r.printStackTrace();
                    }
                }

                String duration = "";
                long stabTime = call.getDetails().getEstablishedTime();
                long endTime = call.getDetails().getEndedTime();
                if (stabTime > 0) {
                    long diff = (endTime - stabTime);


                    long hours =  diff / 3600;
                    long minutes =  (diff % 3600) / 60;
                    long seconds =  diff % 60;
                    duration = String.format("%02d:%02d:%02d",hours, minutes, seconds);
                }

                String msgId = UUID.randomUUID().toString();
                MessageDataSource messageDataSource = new MessageDataSource(CallScreenActivity.this);
                RecentDataSource recentDataSource = new RecentDataSource(CallScreenActivity.this);
                // Here the stored text is always the cause with underscores turned into spaces. In
                // this branch, msg only drives the TIMEOUT check above.
                messageDataSource.createMessage(call.getRemoteUserId().split("@")[0] + "@" + ConstantsData.domain,Common.getSetting(CallScreenActivity.this, "user", "").split("/")[0] , cause.toString().replace("_", " "), msgId, "0", "" + System.currentTimeMillis(), "audio_call", "" , "", "0", "", "0", "", duration, "");
                recentDataSource.createRecent(call.getRemoteUserId().split("@")[0] + "@" + ConstantsData.domain , cause.toString(), "0", "" + System.currentTimeMillis(), "Video call", msgId);


            }

            mAudioPlayer.stopProgressTone();
            // Puts the volume keys back on the default stream after onCallEstablished pointed them
            // at the voice-call stream.
            setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            endCall();
        }

        @Override
        public void onCallEstablished(Call call) {
            ((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).cancel();

            Log.d(TAG, "Call established");
            // Starts the 500 ms duration ticker for a call that connects while this screen is
            // showing.
            mTimer = new Timer();
            mDurationTask = new UpdateCallDurationTask();
            mTimer.schedule(mDurationTask, 0, 500);

            displayCallNotification("0", "1", "OnGoing call", "" , "");

            mAudioPlayer.stopProgressTone();
            mCallState.setText(call.getState().toString());
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

            AudioController audioController = getSinchServiceInterface().getAudioController();
            // The speaker is turned on when the call connects.
            audioController.enableSpeaker();
            // Resetting the start here makes the shown duration count from the moment of
            // connection, not from when the screen opened.
            mCallStart = System.currentTimeMillis();
            Log.d(TAG, "Call offered video: " + call.getDetails().isVideoOffered());
        }

        @Override
        public void onCallProgressing(Call call) {
            Log.d(TAG, "Call progressing");
            // The tone plays while the remote side rings. Establishing or ending the call stops
            // it.
            mAudioPlayer.playProgressTone();
        }

        @Override
        public void onShouldSendPushNotification(Call call, List<PushPair> pushPairs) {
        }

        @Override
        public void onVideoTrackAdded(Call call) {
            Log.d(TAG, "Video track added");
            // updateUI may also attach the views. mVideoViewsAdded turns whichever call comes
            // second into a no-op.
            addVideoViews();
        }

        @Override
        public void onVideoTrackPaused(Call call) {
        }

        @Override
        public void onVideoTrackResumed(Call call) {
        }
    }

    /**
     * Puts the local preview into localVideo1 and the remote video into remoteVideo; tapping the
     * preview switches the camera. The flag is set only when a controller exists, so a later call
     * tries again.
     */
    private void addVideoViews() {
        if (mVideoViewsAdded || getSinchServiceInterface() == null) {
            return;
        }

        final VideoController vc = getSinchServiceInterface().getVideoController();
        if (vc != null) {
            RelativeLayout localView = (RelativeLayout) findViewById(R.id.localVideo1);
            localView.addView(vc.getLocalView());
            localView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vc.toggleCaptureDevicePosition();
                }
            });

            LinearLayout view = (LinearLayout) findViewById(R.id.remoteVideo);
            view.addView(vc.getRemoteView());
            mVideoViewsAdded = true;
        }
    }

    /**
     * Takes both controller views out of their containers and clears the flag, so the next
     * addVideoViews adds them again.
     */
    private void removeVideoViews() {
        if (getSinchServiceInterface() == null) {
            return;
        }

        VideoController vc = getSinchServiceInterface().getVideoController();
        if (vc != null) {
            LinearLayout view = (LinearLayout) findViewById(R.id.remoteVideo);
            view.removeView(vc.getRemoteView());
            RelativeLayout localView = (RelativeLayout) findViewById(R.id.localVideo1);
            localView.removeView(vc.getLocalView());
            mVideoViewsAdded = false;
        }
    }
}
