/*
 * Stand-in for the Sinch calling SDK (com.sinch.android.rtc), which can not be had here: the
 * calling client and its calls. No network, audio or video: the started clients of this process
 * reach each other by user id. A placed call reaches its callee after REACH_MS and is then
 * progressing, the callee getting it as an incoming call; answered, it is established at both
 * ends; hung up, it has ended at both ends; unanswered, it times out after TIMEOUT_MS. A
 * conference call is established once someone else is in its conference. Listeners hear of
 * each change on the main thread.
 */
package com.sinch.android.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.calling.CallDetails;
import com.sinch.android.rtc.calling.CallDirection;
import com.sinch.android.rtc.calling.CallEndCause;
import com.sinch.android.rtc.calling.CallListener;
import com.sinch.android.rtc.calling.CallState;
import com.sinch.android.rtc.video.VideoCallListener;
import com.sinch.android.rtc.video.VideoController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Sinch {
	public static final long REACH_MS = 1000;
	public static final long TIMEOUT_MS = 45000;

	private static final Map<String, Client> online = new HashMap<String, Client>();
	private static final Map<String, List<LocalCall>> conferences = new HashMap<String, List<LocalCall>>();

	private Sinch() {
	}

	/**
	 * Needs no application key or environment, unlike the SDK's client builder.
	 */
	public static SinchClient getSinchClient(Context context, String userId) {
		return new Client(context.getApplicationContext(), userId);
	}

	private static final class Client implements SinchClient, CallClient, AudioController, VideoController {
		final Context context;
		final String userId;
		final Handler handler = new Handler(Looper.getMainLooper());
		final Map<String, LocalCall> calls = new HashMap<String, LocalCall>();
		final List<CallClientListener> listeners = new ArrayList<CallClientListener>();
		boolean started;
		View localView, remoteView;

		Client(Context context, String userId) {
			this.context = context;
			this.userId = userId;
		}

		public void start() {
			// Started at once; the SDK starts asynchronously and reports onClientStarted to its
			// listeners.
			started = true;
			online.put(userId, this);
		}

		public boolean isStarted() {
			return started;
		}

		public void terminate() {
			started = false;
			if (online.get(userId) == this) {
				online.remove(userId);
			}
			for (LocalCall call : new ArrayList<LocalCall>(calls.values())) {
				call.hangup();
			}
		}

		public CallClient getCallClient() {
			return this;
		}

		public AudioController getAudioController() {
			return this;
		}

		public VideoController getVideoController() {
			return this;
		}

		public void addCallClientListener(CallClientListener listener) {
			listeners.add(listener);
		}

		public Call callUser(String userId) {
			return place(userId, false, null);
		}

		public Call callUserVideo(String userId) {
			return place(userId, true, null);
		}

		public Call callConference(String conferenceId) {
			return place(conferenceId, false, conferenceId);
		}

		public Call getCall(String callId) {
			return calls.get(callId);
		}

		private Call place(String remoteUserId, boolean video, String conferenceId) {
			final LocalCall call = new LocalCall(this, UUID.randomUUID().toString(), remoteUserId,
					CallDirection.OUTGOING, video, conferenceId);
			handler.postDelayed(new Runnable() {
				public void run() {
					call.reach();
				}
			}, REACH_MS);
			if (conferenceId == null) {
				handler.postDelayed(new Runnable() {
					public void run() {
						call.timeOut();
					}
				}, TIMEOUT_MS);
			}
			return call;
		}

		// The audio goes the way the phone's AudioManager is set.
		private AudioManager audio() {
			return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}

		public void mute() {
			audio().setMicrophoneMute(true);
		}

		public void unmute() {
			audio().setMicrophoneMute(false);
		}

		public void enableSpeaker() {
			audio().setSpeakerphoneOn(true);
		}

		public void disableSpeaker() {
			audio().setSpeakerphoneOn(false);
		}

		// Video: plain views of a light colour each (the call screen's texts stay readable on them),
		// the local one named after the camera in use.
		public View getLocalView() {
			if (localView == null) {
				localView = new View(context);
				localView.setBackgroundColor(0xFFFFCC80);
				localView.setContentDescription("front camera");
			}
			return localView;
		}

		public View getRemoteView() {
			if (remoteView == null) {
				remoteView = new View(context);
				remoteView.setBackgroundColor(0xFFC5E1A5);
				remoteView.setContentDescription(userId);
			}
			return remoteView;
		}

		public void toggleCaptureDevicePosition() {
			View local = getLocalView();
			local.setContentDescription("front camera".contentEquals(local.getContentDescription())
					? "back camera" : "front camera");
		}
	}

	private static final class LocalCall implements Call, CallDetails {
		final Client client;
		final String callId, remoteUserId, conferenceId;
		final CallDirection direction;
		final boolean video;
		final List<CallListener> listeners = new ArrayList<CallListener>();
		LocalCall peer;
		CallState state = CallState.INITIATING;
		CallEndCause endCause = CallEndCause.NONE;
		// In seconds, as the call screens count a call's length.
		long establishedTime, endedTime;

		LocalCall(Client client, String callId, String remoteUserId, CallDirection direction,
				boolean video, String conferenceId) {
			this.client = client;
			this.callId = callId;
			this.remoteUserId = remoteUserId;
			this.direction = direction;
			this.video = video;
			this.conferenceId = conferenceId;
			client.calls.put(callId, this);
		}

		public String getCallId() {
			return callId;
		}

		public String getRemoteUserId() {
			return remoteUserId;
		}

		public CallState getState() {
			return state;
		}

		public CallDirection getDirection() {
			return direction;
		}

		public CallDetails getDetails() {
			return this;
		}

		public CallEndCause getEndCause() {
			return endCause;
		}

		public long getEstablishedTime() {
			return establishedTime;
		}

		public long getEndedTime() {
			return endedTime;
		}

		public boolean isVideoOffered() {
			return video;
		}

		public void addCallListener(CallListener listener) {
			listeners.add(listener);
		}

		public void removeCallListener(CallListener listener) {
			listeners.remove(listener);
		}

		/** Answers an incoming call; a conference call needs no answer. */
		public void answer() {
			if (direction == CallDirection.INCOMING && state == CallState.PROGRESSING) {
				establish();
				peer.establish();
			}
		}

		public void hangup() {
			if (state == CallState.ENDED) {
				return;
			}
			CallEndCause cause;
			if (state == CallState.ESTABLISHED) {
				cause = CallEndCause.HUNG_UP;
			} else if (direction == CallDirection.OUTGOING) {
				cause = CallEndCause.CANCELED;
			} else {
				cause = CallEndCause.DENIED;
			}
			end(cause);
			if (peer != null) {
				peer.end(cause);
			}
		}

		// The call got to its callee, or into its conference.
		void reach() {
			if (state != CallState.INITIATING) {
				return;
			}
			progress();
			if (conferenceId != null) {
				List<LocalCall> members = conferences.get(conferenceId);
				if (members == null) {
					members = new ArrayList<LocalCall>();
					conferences.put(conferenceId, members);
				}
				members.add(this);
				if (members.size() > 1) {
					for (LocalCall member : members) {
						if (member.state != CallState.ESTABLISHED) {
							member.establish();
						}
					}
				}
				return;
			}
			Client callee = online.get(remoteUserId);
			if (callee != null) {
				peer = new LocalCall(callee, callId, client.userId, CallDirection.INCOMING, video, null);
				peer.peer = this;
				peer.progress();
				for (CallClientListener listener : new ArrayList<CallClientListener>(callee.listeners)) {
					listener.onIncomingCall(callee, peer);
				}
			}
		}

		void timeOut() {
			if (state == CallState.INITIATING || state == CallState.PROGRESSING) {
				end(CallEndCause.TIMEOUT);
				if (peer != null) {
					peer.end(CallEndCause.CANCELED);
				}
			}
		}

		private void progress() {
			state = CallState.PROGRESSING;
			tell();
		}

		private void establish() {
			state = CallState.ESTABLISHED;
			establishedTime = System.currentTimeMillis() / 1000;
			tell();
		}

		private void end(CallEndCause cause) {
			state = CallState.ENDED;
			endCause = cause;
			endedTime = System.currentTimeMillis() / 1000;
			client.calls.remove(callId);
			List<LocalCall> members = conferences.get(conferenceId);
			if (members != null && members.remove(this) && members.isEmpty()) {
				conferences.remove(conferenceId);
			}
			tell();
		}

		// Tells the listeners of the state the call is in now, on the main thread.
		private void tell() {
			final CallState now = state;
			client.handler.post(new Runnable() {
				public void run() {
					for (CallListener listener : new ArrayList<CallListener>(listeners)) {
						if (now == CallState.PROGRESSING) {
							listener.onCallProgressing(LocalCall.this);
						} else if (now == CallState.ESTABLISHED) {
							listener.onCallEstablished(LocalCall.this);
							if (video && listener instanceof VideoCallListener) {
								((VideoCallListener) listener).onVideoTrackAdded(LocalCall.this);
							}
						} else {
							listener.onCallEnded(LocalCall.this);
						}
					}
				}
			});
		}
	}
}
