/* Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which can not be had here: a plain stand-in that lets the call screens run. */
package com.sinch.android.rtc.calling;

public interface CallClient {
	void addCallClientListener(CallClientListener listener);

	Call callUser(String userId);

	Call callUserVideo(String userId);

	/** Joins the conference of that id; it is established while someone else is in it. */
	Call callConference(String conferenceId);

	/** The client's call of that id, or null when there is none or it has ended. */
	Call getCall(String callId);
}
