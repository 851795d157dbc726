/* Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which can not be had here: a plain stand-in that lets the call screens run. */
package com.sinch.android.rtc.calling;

import com.sinch.android.rtc.PushPair;

import java.util.List;

public interface CallListener {
	void onCallProgressing(Call call);

	void onCallEstablished(Call call);

	void onCallEnded(Call call);

	void onShouldSendPushNotification(Call call, List<PushPair> pushPairs);
}
