package com.bravedex.birdsbeep.videocall;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The progress tone that the caller hears while the callee's phone rings: the phone's own ringback
 * tone on the voice-call stream, repeated until stopped, so no sound file is needed.
 */
public class AudioPlayer {

	private ToneGenerator mProgressTone;

	public AudioPlayer(Context context) {
	}

	public void playProgressTone() {
		// Any earlier generator is stopped and released first, so repeated calls keep only one.
		stopProgressTone();
		// Half the maximum volume, on the voice-call stream.
		mProgressTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
		mProgressTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
	}

	public void stopProgressTone() {
		if (mProgressTone != null) {
			mProgressTone.stopTone();
			mProgressTone.release();
			mProgressTone = null;
		}
	}
}
