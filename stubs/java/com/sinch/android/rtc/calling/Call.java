/* Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which can not be had here: a plain stand-in that lets the call screens run. */
package com.sinch.android.rtc.calling;

public interface Call {
	String getCallId();

	String getRemoteUserId();

	CallState getState();

	CallDirection getDirection();

	CallDetails getDetails();

	void addCallListener(CallListener listener);

	void removeCallListener(CallListener listener);

	void answer();

	void hangup();
}
