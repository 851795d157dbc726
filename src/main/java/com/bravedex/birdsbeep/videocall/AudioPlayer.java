package com.bravedex.birdsbeep.videocall;

import android.content.Context;

// SKELETON(issue 10): compiles for its callers; the issue writes the real class.
public class AudioPlayer {
	public AudioPlayer(Context context) {
	}

	public void playProgressTone() {
	}

	public void stopProgressTone() {
	}
}
