package com.bravedex.birdsbeep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.MyService;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** What the settings tests share: XMPP sessions on the local server, waiting, the backend. */
final class SettingsSupport {
	static final String BACKEND = "http://localhost:8085/";

	/** A session of the account named by the number (user = password), registered if new. */
	static XMPPTCPConnection login(String number, String resource) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.connect();
		try {
			AccountManager.getInstance(connection).createAccount(number, number);
		} catch (XMPPException.XMPPErrorException e) {
			// already registered
		}
		connection.login(number, number, resource);
		return connection;
	}

	/** Signs the app in as the number: MyService's connection and the settings sign-up leaves. */
	static void signIn(String number) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MyService.connection = login(number, "app");
		Common.setSetting(context, "user", MyService.connection.getUser());
		Common.setSetting(context, "ccmobileNumber", number);
	}

	/** Runs the main looper until the condition holds (10 s at most); returns the last value. */
	static <T> T waitFor(Callable<T> value) throws Exception {
		T result = null;
		for (int i = 0; i < 200; i++) {
			idle();
			result = value.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(50);
		}
		return result;
	}

	/** The first packet that the collector gets, within 5 s each, that passes the test. */
	@SuppressWarnings("unchecked")
	static <T extends Packet> T next(PacketCollector collector, Predicate<T> test) {
		for (Packet packet; (packet = collector.nextResult(5000)) != null;) {
			if (test.test((T) packet)) {
				return (T) packet;
			}
		}
		return null;
	}

	/** Posts the form to the backend's function; returns its answer. */
	static String post(String function, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(BACKEND + "MyService.svc/" + function).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view under root that shows the text. */
	static View withText(View root, String text) {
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

	static void click(Activity screen, String text) {
		withText(screen.getWindow().getDecorView(), text).performClick();
	}

	/** Taps the date field and the time field (if not null) and picks the day and time in the dialogs. */
	static void pick(View date, View time, Calendar when) {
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

	/** The bytes at the backend url, or null when it has none there. */
	static byte[] fetch(String path) {
		try (InputStream in = new URL(BACKEND + path).openStream()) {
			return in.readAllBytes();
		} catch (Exception e) {
			return null;
		}
	}
}
