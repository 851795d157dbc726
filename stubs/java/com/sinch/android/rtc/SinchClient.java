/* Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which can not be had here: a plain stand-in that lets the call screens run. */
package com.sinch.android.rtc;

import com.sinch.android.rtc.video.VideoController;

public interface SinchClient {
	AudioController getAudioController();

	VideoController getVideoController();
}
