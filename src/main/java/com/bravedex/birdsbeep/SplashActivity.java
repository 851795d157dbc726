package com.bravedex.birdsbeep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.MyService;

import java.util.Calendar;
import java.util.Locale;

/**
 * Launch screen: waits SPLASH_TIME_OUT ms, then stores screen size, seeds default settings and
 * signs the stored user in on a worker thread and routes to the contact list or the welcome screen.
 */
public class SplashActivity extends Activity {

	/** Duration of wait **/
	private static int SPLASH_TIME_OUT = 2000;
	public static Context ctx;
	int width;
	int height;
	/**
	 * Set by onBackPressed so the delayed runnable does nothing once the user has left during the
	 * wait.
	 */
	private boolean isBackPressed = false;
	/**
	 * Mirrors the stored "i" setting; storeLastSeenLabel appends it to "last_seen", so the key
	 * alternates between "last_seen0" and "last_seen1".
	 */
	public static String lastSeenSlot = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;

		setContentView(R.layout.splash);
		Common.overrideFonts(this, ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));

		// Held statically so the worker thread and the static helpers can reach settings after
		// this activity finishes.
		ctx = this;
		new Handler().postDelayed(new Runnable() {

			/*
			 * Showing splash screen with a timer.
			 */

			@Override
			public void run() {
				// This method will be executed once the timer is over
				// Start your app main activity
				if (!isBackPressed) {
					new Thread(new Runnable() {
						@Override
						public void run() {

							Common.setSetting(ctx, "screen_height", "" + height);

							Common.setSetting(ctx, "screen_width", "" + width);

							// Flips "i" on every launch: empty becomes "0", "0" becomes "1", "1"
							// becomes "0". Any other stored value is left as is.
							if (Common.getSetting(ctx, "i", "").equalsIgnoreCase("")) {
								lastSeenSlot = "0";
								Common.setSetting(ctx, "i", "" + lastSeenSlot);

							} else if (Common.getSetting(ctx, "i", "").equalsIgnoreCase("0")) {

								lastSeenSlot = "1";
								Common.setSetting(ctx, "i", "" + lastSeenSlot);

							} else if (Common.getSetting(ctx, "i", "").equalsIgnoreCase("1")) {
								lastSeenSlot = "0";
								Common.setSetting(ctx, "i", "" + lastSeenSlot);

							}

							String[] smile = { "Online", "Busy", "Away", "At work", "At school", "Driving",
									"Urgent Only", "Sleeping" };
							// "smil_key" marks that the eight default status strings have been
							// written, so they are stored only on the first run and later edits
							// are kept.
							if (Common.getSetting(ctx, "smil_key", "").equalsIgnoreCase("")) {
								for (int i = 0; i < smile.length; i++) {
									Common.setSetting(ctx, "smil_data" + i, smile[i]);
								}
								Common.setSetting(ctx, "smil_key", "fillData");
								Common.setSetting(ctx, "my_status", "");
							}

							if (!Common.getSetting(SplashActivity.this, "user", "").equals("")) {
								if (Common.isNetworkAvailable(ctx) && MyService.connection == null) {
									new MyService(ctx, "1", false);
								}
							}

							setCurrentDate(ctx);

						}
					}).start();

					// Routing runs on the UI thread right after the worker starts, so it does not
					// wait for the settings above to be written.
					if (Common.getSetting(ctx, "ccmobileNumber", "") != null
							&& !Common.getSetting(ctx, "ccmobileNumber", "").equals("")) {

						Intent i = new Intent(ctx, ContactListActivity.class);
						startActivity(i);
						finish();

					} else {
						Intent i = new Intent(ctx, WelcomeActivity.class);
						startActivity(i);
						finish();

					}
				}
			}
		}, SPLASH_TIME_OUT);
	}

	/**
	 * Called to set application language
	 * 
	 * @param langeCode
	 */
	public void setAppLanguage(String langeCode) {
		// Stores the code and replaces the default locale and the resource configuration; only
		// values loaded after this call use it.
		String idioma = langeCode;
		Common.setSetting(ctx, "languageCode", idioma);
		Locale locale = new Locale(idioma);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		ctx.getResources().updateConfiguration(config, null);
	}

	/**
	 * Writes a "last seen" label for the given time under "last_seen" plus the current value of
	 * lastSeenSlot.
	 */
	public static void storeLastSeenLabel(long smsTimeInMilis, Context ctx) {
		Calendar smsTime = Calendar.getInstance();
		smsTime.setTimeInMillis(smsTimeInMilis);

		Calendar now = Calendar.getInstance();

		// Compares only day of month, so a time on the 5th of another month also counts as today.
		if (now.get(Calendar.DATE) == smsTime.get(Calendar.DATE)) {
			String da = "" + DateFormat.format("h:mm aa", smsTime);
			Common.setSetting(ctx, "last_seen" + lastSeenSlot, "Today " + da);
		} else if ((now.get(Calendar.DATE) - smsTime.get(Calendar.DATE)) == 1) {

			Common.setSetting(ctx, "last_seen" + lastSeenSlot, "Today " + DateFormat.format("h:mm aa", smsTime));
		} else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
			Common.setSetting(ctx, "last_seen" + lastSeenSlot,
					DateFormat.format("EEEE, MMMM d, h:mm aa", smsTime).toString());
		} else {
			Common.setSetting(ctx, "last_seen" + lastSeenSlot,
					DateFormat.format("MMMM dd yyyy, h:mm aa", smsTime).toString());
		}
	}

	/**
	 * Both branches format the current time; only the value stored under "first" differs ("ok" on
	 * the first run, "reddy" after).
	 */
	public static void setCurrentDate(Context ctx) {

		long seconds = System.currentTimeMillis();

		if (Common.getSetting(ctx, "first", "").equalsIgnoreCase("")) {
			Common.setSetting(ctx, "first", "ok");
			storeLastSeenLabel(seconds, ctx);
		} else {
			Common.setSetting(ctx, "first", "reddy");
			storeLastSeenLabel(seconds, ctx);
		}

	}

	@Override
	public void onBackPressed() {
		isBackPressed = true;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
