package com.bravedex.birdsbeep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.bravedex.birdsbeep.util.ConstantsData;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Packet;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.function.Predicate;

/** What the settings tests share besides TestSupport: packets, taps by text, date and time dialogs. */
final class SettingsSupport {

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

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity screen, String text) {
		TestSupport.withText(screen.getWindow().getDecorView(), text).performClick();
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

	/** The bytes at the backend path, or null when it has none there. */
	static byte[] fetch(String path) {
		try (InputStream in = new URL(ConstantsData.server + path).openStream()) {
			return in.readAllBytes();
		} catch (Exception e) {
			return null;
		}
	}
}
