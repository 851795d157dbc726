package com.bravedex.birdsbeep.videocall;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sinch.android.rtc.AudioController;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.video.VideoController;

// SKELETON(issue 10): compiles for its callers; the issue writes the real service.
public class SinchService extends Service {

	public static SinchClient mSinchClient;

	public interface SinchServiceInterface {
		boolean isStarted();

		Call getCall(String callId);

		Call callAudioVideo(String userId);

		Call callUserVideo(String userId);

		Call callAudioConfrence(String groupId);

		AudioController getAudioController();

		VideoController getVideoController();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
