package com.bravedex.birdsbeep;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravedex.birdsbeep.database.DatabaseManager;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.Foreground;
import com.bravedex.birdsbeep.util.MyService;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * Robolectric gives each test a new application and a new data folder, while the app's static
 * state outlives the test: reset() clears it. Call it in each test class's @Before.
 */
public final class TestSupport {

	public static void reset() throws Exception {
		set(DatabaseManager.class, "instance", null);
		set(DatabaseManager.class, "mDatabaseHelper", null);
		if (MyService.connection != null && MyService.connection.isConnected()) {
			MyService.connection.disconnect();
		}
		MyService.connection = null;
		// holds the receivers of earlier tests' screens, MyService's broadcast would reach them
		set(LocalBroadcastManager.class, "mInstance", null);
		// holds the storage folders of the test that first shared a file
		set(FileProvider.class, "sCache", new HashMap<String, Object>());
		// counts the screens of earlier tests that were never stopped
		set(Foreground.class, "started", 0);
		Foreground.IS_IMPLICIT = false;
	}

	static void set(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * The app signed in as the number, the way sign-up leaves it: the user known to the backend
	 * (FillUserInfo), the XMPP account made, the settings "user", "ccmobileNumber" and
	 * "mobileNumber" stored, and MyService.connection connected and logged in.
	 */
	public static XMPPConnection signIn(String number) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		known(number);
		peer(number).disconnect();
		Common.setSetting(context, "ccmobileNumber", number);
		Common.setSetting(context, "mobileNumber", number);
		Common.setSetting(context, "user", jid(number));
		new MyService(context, "1", false);
		waitFor(() -> MyService.connection != null && MyService.connection.isAuthenticated());
		return MyService.connection;
	}

	/** The number is a user of the app: the backend knows it (FillUserInfo). */
	public static void known(String number) throws Exception {
		soap("FillUserInfo", "<JData>{\"jid\":\"" + jid(number) + "\",\"username\":\"" + number + "\"}</JData>");
	}

	/** Another user, on a connection of its own: the account is made when it doesn't exist. */
	public static XMPPConnection peer(String number) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(ConstantsData.host, ConstantsData.xmppPort,
				ConstantsData.domain);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.connect();
		try {
			AccountManager.getInstance(connection).createAccount(number, number);
		} catch (XMPPException.XMPPErrorException exists) {
		}
		connection.login(number, number, "peer");
		return connection;
	}

	/**
	 * Runs the main looper until the value is there (not null, not false) and returns it; fails
	 * after 20 seconds.
	 */
	public static <T> T waitFor(Callable<T> value) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}

	private static final String RUN = String.format("%05d", new Random().nextInt(100000));
	private static final AtomicInteger next = new AtomicInteger();

	/**
	 * A number of the area (its prefix, 1555N) new in each run, so that nothing the servers kept
	 * from an earlier run is met: the prefix, five digits of the run and a counter.
	 */
	public static String number(String prefix) {
		return prefix + RUN + String.format("%03d", next.incrementAndGet());
	}

	/** A US number of the 201 area, new each time: sign-up takes only numbers that libphonenumber finds valid. */
	public static String usNumber() {
		return "201" + (200 + new Random().nextInt(800)) + String.format("%04d", new Random().nextInt(10000));
	}

	/** SignUp0Activity: the United States and the number, then Next; the screen it opens. */
	@SuppressWarnings("unchecked")
	public static Intent enterNumber(String mobile) throws Exception {
		SignUp0Activity screen = Robolectric.buildActivity(SignUp0Activity.class).setup().get();
		Spinner countries = (Spinner) screen.findViewById(R.id.spinner1);
		countries.setSelection(((ArrayAdapter<String>) countries.getAdapter()).getPosition("United States"));
		idle();
		((EditText) screen.findViewById(R.id.mobileNumber)).setText(mobile);
		screen.findViewById(R.id.create_btn).performClick();
		waitFor(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null || asked() != null);
		if (asked() != null) {
			asked().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> screen.isFinishing());
		}
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * A user whose plan the test itself has paid (the backend's SetSubscriptionPlan, which no
	 * screen calls), signed up by number, so that the app holds the paid plan "1"; its number.
	 */
	public static String paidSignUp() throws Exception {
		String number = "1" + usNumber();
		known(number);
		soap("SetSubscriptionPlan", "<JID>" + jid(number) + "</JID><SubscriptionPlan>1</SubscriptionPlan>");
		enterNumber(number.substring(1));
		return number;
	}

	/** The question that SignUp0Activity asks before it reactivates an account, if it shows. */
	private static AlertDialog asked() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? dialog : null;
	}

	public static String jid(String number) {
		return number + "@" + ConstantsData.domain;
	}

	/** The backend's answer to its function fn, given the SOAP-like body the app sends. */
	public static String soap(String fn, String body) throws Exception {
		return http(ConstantsData.MyService_svc + fn, "<" + fn + " xmlns=\"http://tempuri.org/\">" + body + "</" + fn + ">");
	}

	/**
	 * The next service of the type that the app started, or null. Robolectric lists a bound
	 * service among the started ones, and each screen binds SinchService (Common.onCreate).
	 */
	public static Intent nextService(Class<?> type) {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	/** The view under root that shows the text, or null. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the shown view whose text is the string, and lets the screen act on it. */
	public static void click(Activity screen, String text) {
		View view = withText(screen.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	public static void click(Activity screen, int text) {
		click(screen, screen.getString(text));
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the date field and the time field (if not null) and picks the day and time in the dialogs. */
	public static void pick(View date, View time, Calendar when) {
		date.performClick();
		idle();
		DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dates.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		if (time != null) {
			time.performClick();
			idle();
			TimePickerDialog times = (TimePickerDialog) ShadowDialog.getLatestDialog();
			times.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
			times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
	}

	/** Runs the service as Android would for the intent, and waits until it stopped itself. */
	public static <T extends Service> void run(Class<T> type, Intent intent) throws Exception {
		T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	/** The first packet that the collector gets, within 10 s each, that passes the test; else null. */
	@SuppressWarnings("unchecked")
	public static <T extends Packet> T next(PacketCollector collector, Predicate<T> test) {
		for (Packet packet; (packet = collector.nextResult(10000)) != null;) {
			if (test.test((T) packet)) {
				return (T) packet;
			}
		}
		return null;
	}

	/** The next message said in the room (the room's subject is skipped), or null. */
	public static Message said(MultiUserChat room) throws Exception {
		for (Message m = room.nextMessage(10000); m != null; m = room.nextMessage(10000)) {
			if (m.getBody() != null) {
				return m;
			}
		}
		return null;
	}

	/** What the backend serves at the url, or null when it has nothing there. */
	public static byte[] fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	/** The answer of the url: a POST of the body, or a GET when the body is null. */
	public static String http(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return answer;
	}
}
