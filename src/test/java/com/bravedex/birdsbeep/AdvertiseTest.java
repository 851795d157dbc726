/*
 * Robolectric tests of AdvertiseActivity against the live backend. The first gives the emulated
 * GPS a fix, posts two adverts for a freshly named state and makes every Geocoder report that
 * state. It then checks the pager's first title, the address saved as myAddress, the slide to the
 * second advert and the browser link that a page opens. The second turns location off and expects
 * the enablegps toast.
 */
package com.bravedex.birdsbeep;

import static com.bravedex.birdsbeep.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The adverts of the user's state as a slideshow. */
@RunWith(RobolectricTestRunner.class)
public class AdvertiseTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/** The geocoder's answer, the same for every Geocoder: Robolectric's own keeps one per instance. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Static so the test can set the answer before the activity creates its own Geocoder;
		 * getFromLocation ignores the coordinates and maxResults.
		 */
		static List<Address> found = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return found;
		}
	}

	@Test
	@Config(shadows = Places.class)
	public void advertsOfTheStateSlideAndATapOpensTheirLink() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.78);
		here.setLongitude(-89.65);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);
		// The nanoTime suffix makes the state name new on each run, so the only adverts for it on
		// the backend are the two posted below.
		String state = "Springfield" + System.nanoTime();
		for (String title : new String[] { "Fresh bread", "Cheap flights" }) {
			TestSupport.http(ConstantsData.MyService_svc + "AddAdvertisment", "AdvertTitle=" + Uri.encode(title) + "&State=" + state
					+ "&ImageUrl=" + Uri.encode(ConstantsData.server + "FileUpload/Advertisment/none.png")
					+ "&RedirectUrl=" + Uri.encode("http://shop.example/" + title.charAt(0)));
		}
		Address place = new Address(Locale.US);
		place.setAdminArea(state);
		place.setAddressLine(0, "1 Main Street");
		// Set before the activity is built, so its geocoding of the simulated fix already sees the
		// state.
		Places.found = Arrays.asList(place);
		ActivityController<AdvertiseActivity> controller = Robolectric.buildActivity(AdvertiseActivity.class).setup();
		AdvertiseActivity screen = controller.get();
		ViewPager gallery = (ViewPager) screen.findViewById(R.id.gallery);
		TextView title = (TextView) screen.findViewById(R.id.date);
		List<String> shown = new ArrayList<String>();
		// Records each selected page with the title text shown at that moment, so "1 Cheap
		// flights" means the pager reached page 1 while showing the second advert's title.
		gallery.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				shown.add(page + " " + title.getText());
			}
		});
		waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);
		assertEquals("Fresh bread", title.getText().toString());
		assertEquals("1 Main Street", Common.getSetting(context, "myAddress", ""));
		// The slideshow moves on every 5 seconds; on the last page it fetches the adverts again.
		waitFor(() -> shown.contains("1 Cheap flights"));

		// The tap is on the pager's first child; the link it opens is read from the shadow
		// activity's started intents once the click's work has run.
		gallery.getChildAt(0).performClick();
		Intent link = waitFor(() -> shadowOf(screen).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().startsWith("http://shop.example/"));
		controller.destroy();
	}

	@Test
	public void advertsNeedTheLocation() throws Exception {
		// This test has no Places shadow: with location switched off, the screen is expected to
		// answer with the enablegps toast.
		shadowOf(locations).setLocationEnabled(false);
		ActivityController<AdvertiseActivity> controller = Robolectric.buildActivity(AdvertiseActivity.class).setup();
		assertEquals(context.getString(R.string.enablegps), ShadowToast.getTextOfLatestToast());
		controller.destroy();
	}
}
