package com.bravedex.birdsbeep;

import static com.bravedex.birdsbeep.SettingsSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.GPSTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Job 13, its advertisement part: the adverts of the user's state as a slideshow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdvertiseTest.LocationOn.class, instrumentedPackages = "com.bravedex.birdsbeep.util.GPSTracker")
public class AdvertiseTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** A phone whose location is on (GPSTracker itself is still issue 3's skeleton). */
	@Implements(GPSTracker.class)
	public static class LocationOn {
		public static boolean on = true;

		@Implementation
		protected boolean canGetLocation() {
			return on;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		LocationOn.on = true;
	}

	@Test
	public void advertsOfTheStateSlideAndATapOpensTheirLink() throws Exception {
		String state = "Springfield" + System.nanoTime();
		for (String title : new String[] { "Fresh bread", "Cheap flights" }) {
			SettingsSupport.post("AddAdvertisment", "AdvertTitle=" + Uri.encode(title) + "&State=" + state
					+ "&ImageUrl=" + Uri.encode(SettingsSupport.BACKEND + "FileUpload/Advertisment/none.png")
					+ "&RedirectUrl=" + Uri.encode("http://shop.example/" + title.charAt(0)));
		}
		Common.setSetting(context, "cityName", state);
		ActivityController<AdvertiseActivity> controller = Robolectric.buildActivity(AdvertiseActivity.class).setup();
		AdvertiseActivity screen = controller.get();
		ViewPager gallery = (ViewPager) screen.findViewById(R.id.gallery);
		TextView title = (TextView) screen.findViewById(R.id.date);
		waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);
		assertEquals("Fresh bread", title.getText().toString());
		// The slideshow moves on every 5 seconds.
		waitFor(() -> "Cheap flights".equals(title.getText().toString()));
		assertEquals(1, gallery.getCurrentItem());

		gallery.getChildAt(0).performClick();
		Intent link = waitFor(() -> shadowOf(screen).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().startsWith("http://shop.example/"));
		controller.destroy();
	}

	@Test
	public void advertsNeedTheLocation() throws Exception {
		LocationOn.on = false;
		ActivityController<AdvertiseActivity> controller = Robolectric.buildActivity(AdvertiseActivity.class).setup();
		assertEquals(context.getString(R.string.enablegps), ShadowToast.getTextOfLatestToast());
		controller.destroy();
	}
}
