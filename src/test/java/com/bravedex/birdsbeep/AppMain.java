/*
 * Launches the splash screen under Robolectric and lets its delayed work run. It then builds the
 * activity the splash started and prints each visible, non-empty text in that screen's view tree,
 * depth first.
 */
package com.bravedex.birdsbeep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Not a test: the start of the program (tools/start.sh runs it). Launches SplashActivity in
 * Robolectric, follows the screen it opens and prints that screen with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMain {

	@Test
	public void start() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("Started " + splash.getClass().getSimpleName());
		// Advances the paused main looper by 2000 ms of virtual time, so work the splash posts
		// with a delay runs before its started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Passing the same intent hands the next screen its extras.
		Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
		System.out.println("Reached " + screen.getClass().getSimpleName() + ":");
		print(screen.getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(View view) {
		// Button and EditText extend TextView, so they print too, tagged with their own class
		// name; hidden or empty ones are skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
