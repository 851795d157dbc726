/* Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which can not be had here: a plain stand-in that lets the call screens run. */
package com.sinch.android.rtc.video;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;

public interface VideoCallListener extends CallListener {
	void onVideoTrackAdded(Call call);

	void onVideoTrackPaused(Call call);

	void onVideoTrackResumed(Call call);
}
