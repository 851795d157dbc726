/* Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which can not be had here: a plain stand-in that lets the call screens run. */
package com.sinch.android.rtc;

import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.video.VideoController;

/** The calling client of one user; Sinch.getSinchClient makes one. */
public interface SinchClient {
	/** Puts the user online: from now on calls to the user reach this client. */
	void start();

	boolean isStarted();

	/** Takes the user offline and hangs up the client's calls. */
	void terminate();

	CallClient getCallClient();

	AudioController getAudioController();

	VideoController getVideoController();
}
