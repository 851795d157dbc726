package com.bravedex.birdsbeep.videocall;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.sinch.android.rtc.AudioController;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.video.VideoController;

/**
 * Runs the calling client of the signed-in user (the number SignUp0Activity keeps as
 * "callIDForSinch", plus ConstantsData.sinchDomain) and hands the screens, through Common's
 * binding, the SinchServiceInterface that places and finds calls. An incoming call, audio or
 * video, opens AudioCallScreenActivity: the one call screen that rings and answers.
 */
public class SinchService extends Service {

	/**
	 * The client is static so it outlives this service instance. onDestroy terminates it and
	 * clears the field.
	 */
	public static SinchClient mSinchClient;
	private final SinchServiceInterface mSinchServiceInterface = new SinchServiceInterface();

	@Override
	public void onCreate() {
		super.onCreate();
		client();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mSinchServiceInterface;
	}

	@Override
	public void onDestroy() {
		if (mSinchClient != null) {
			mSinchClient.terminate();
			mSinchClient = null;
		}
		super.onDestroy();
	}

	// The client, started once a number has been signed up; until then there is nobody to call as.
	private SinchClient client() {
		String number = Common.getSetting(this, "callIDForSinch", "");
		// The client is built once. With no number it stays null, and client() returns null.
		if (mSinchClient == null && !number.equals("")) {
			mSinchClient = Sinch.getSinchClient(this, number + ConstantsData.sinchDomain);
			mSinchClient.getCallClient().addCallClientListener(new SinchCallClientListener());
			mSinchClient.start();
		}
		return mSinchClient;
	}

	public class SinchServiceInterface extends Binder {

		// Each starts the client first if the user has signed up since the service was created.
		public boolean isStarted() {
			// client() is null until a number is signed up.
			return client() != null && mSinchClient.isStarted();
		}

		public Call getCall(String callId) {
			return client() == null ? null : mSinchClient.getCallClient().getCall(callId);
		}

		public Call callAudioVideo(String userId) {
			// These call methods need a signed-up number, because they use client() without a null
			// check.
			return client().getCallClient().callUser(userId);
		}

		public Call callUserVideo(String userId) {
			return client().getCallClient().callUserVideo(userId);
		}

		public Call callAudioConfrence(String groupId) {
			return client().getCallClient().callConference(groupId);
		}

		public AudioController getAudioController() {
			return client() == null ? null : mSinchClient.getAudioController();
		}

		public VideoController getVideoController() {
			return client() == null ? null : mSinchClient.getVideoController();
		}
	}

	private class SinchCallClientListener implements CallClientListener {

		@Override
		public void onIncomingCall(CallClient callClient, Call call) {
			Intent intent = new Intent(SinchService.this, AudioCallScreenActivity.class);
			intent.putExtra("CALL_ID", call.getCallId());
			// "incoming" makes the call screen ring and offer to answer.
			intent.putExtra("type", "incoming");
			// A service is not an activity, so a new task is needed to start one from it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
