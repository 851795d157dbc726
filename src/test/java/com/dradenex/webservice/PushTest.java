/*
 * Checks push delivery and device registration with the notify service. setUp resets shared state,
 * gives the device an ANDROID_ID unique to the run, and stores the app key under AppID; the
 * registration calls are keyed by these two values. One test sends a push broadcast and checks the
 * service it starts. It also resolves the FCM messaging action to the app's listener and shows a
 * push event on SecondActivity. Another test signs up a number, waits for registration's tags,
 * then sets tags, saves a location and unregisters. The last test expects the service client's
 * Network Error for unreachable addresses.
 */
package com.dradenex.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.arellomobile.android.bulkpush.request.SaveLocation;
import com.arellomobile.android.bulkpush.request.SetTagsRequest;
import com.arellomobile.android.bulkpush.request.UnregisterDeviceRequest;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.TestSupport;
import com.bravedex.birdsbeep.fcm.MyFcmListenerService;
import com.bravedex.birdsbeep.util.Common;
import com.dradenex.test.tags.sample.apps.SecondActivity;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The push receivers, and registration at the notify service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The application whose content resolver, settings, package manager and started services the
	 * tests use.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	// A device of its own each run: the backend keeps what earlier runs stored.
	private final String device = "155510" + System.currentTimeMillis();
	// the app's key at the notify service, as sign-up registers the device under it
	private static final String APP = "YOUR_APP_KEY";

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// The device key the registration uses and that GetTags, AppOpenLog and the requests are
		// queried by.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		Common.setSetting(app, "AppID", APP);
	}

	/**
	 * Parses the answer as JSON and returns its Result field as text; a missing field throws
	 * JSONException.
	 */
	static String result(String answer) throws Exception {
		return new JSONObject(answer).get("Result").toString();
	}

	@Test
	public void pushesReachTheirReceivers() {
		// The broadcast carries the app's package as category; idling the main looper lets the
		// receiver run and start the push intent service with the same extras.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app.getPackageName()).putExtra("message", "hello"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent gcm = shadowOf(app).getNextStartedService();
		assertEquals(GCMBaseIntentService.class.getName(), gcm.getComponent().getClassName());
		assertEquals("hello", gcm.getStringExtra("message"));

		// resolveService only checks that the manifest routes the messaging action to the app's
		// listener; no service is started.
		Intent fcm = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		assertEquals(MyFcmListenerService.class.getName(),
				app.getPackageManager().resolveService(fcm, 0).serviceInfo.name);

		SecondActivity event = Robolectric.buildActivity(SecondActivity.class,
				new Intent(app, SecondActivity.class).putExtra("PUSH_RECEIVE_EVENT", "hello")).setup().get();
		assertEquals("hello", ((TextView) event.findViewById(R.id.msgText)).getText().toString());
	}

	/** The device that signs up is subscribed, configured and tagged; it then sets tags and leaves. */
	@Test
	public void signUpRegistersTheDevice() throws Exception {
		TestSupport.enterNumber(TestSupport.usNumber());
		TestSupport.waitFor(() -> tags().has("Alias")); // SaveTag, the registration's last step

		Map<String, Object> tags = new HashMap<String, Object>();
		tags.put("FavNumber", 42);
		SetTagsRequest setTags = new SetTagsRequest(tags);
		setTags.send(app);
		// Of the tags in the request, Alias and PrceOpertaion are reported as skipped. FavNumber
		// is stored as "42", and Alias keeps the "BirdsBeep" value registration gave it.
		assertEquals("Alias,PrceOpertaion", setTags.getSkippedTags());
		JSONObject kept = tags();
		assertEquals("42", kept.getString("FavNumber"));
		assertEquals("BirdsBeep", kept.getString("Alias"));

		Location here = new Location("gps");
		here.setLatitude(52.5);
		here.setLongitude(13.4);
		new SaveLocation(here).send(app);
		// After the location is saved, the app-open log for this device and key answers Result
		// "1".
		assertEquals("1", result(Webservices.AppOpenLog(device, APP)));
		// A one-element array lets the anonymous request hand back the response it parsed.
		JSONObject[] left = new JSONObject[1];
		new UnregisterDeviceRequest() {
			@Override
			public void parseResponse(JSONObject response) throws JSONException {
				left[0] = response.getJSONObject("response");
			}
		}.send(app);
		assertEquals("Unsubscribed", left[0].getString("Result"));
	}

	private JSONObject tags() throws Exception {
		// Reads this device's tags from the service and returns the Result object.
		return new JSONObject(Webservices.GetTags(device, APP)).getJSONObject("Result");
	}

	@Test
	public void unreachableServiceIsANetworkError() throws Exception {
		try {
			// An empty address fails as a CustomException whose display message is Network Error.
			Webservices.httpGet("");
			fail();
		} catch (CustomException e) {
			assertEquals("Network Error", e.getDisplayMessage());
		}
		// Points the client at a loopback port where no answer is expected; the finally block
		// restores the real address so no later test keeps the broken one.
		String weburl = Webservices.weburl;
		Webservices.weburl = "http://127.0.0.1:9/1.0/NotifyService.svc/";
		try {
			Webservices.GetTags(device, APP);
			fail();
		} catch (CustomException e) {
			assertEquals("Network Error", e.getDisplayMessage());
		} finally {
			Webservices.weburl = weburl;
		}
	}
}
