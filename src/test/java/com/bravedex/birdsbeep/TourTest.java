/*
 * Drives TourActivity under Robolectric and checks both ways out of the tour, the right arrow and
 * the cross, each ending in ProfileActivity with "registration" as fromActivity while the tour
 * finishes. The arrow test checks at each page that the pager's current item,
 * TourFragmentAdapter's static pos and the text on screen agree with CONTENT. It then clicks once
 * more to leave.
 */
package com.bravedex.birdsbeep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tour pages, then ProfileActivity for the new account. */
@RunWith(RobolectricTestRunner.class)
public class TourTest {

	@Before
	public void setUp() throws Exception {
		// Clears the app's static state left by earlier tests before each test builds its own
		// TourActivity.
		TestSupport.reset();
	}

	private static void assertProfileNext(TourActivity tour) {
		// getNextStartedActivity gives null when nothing was started, so next.getComponent() then
		// fails with a NullPointerException rather than an assertion message.
		Intent next = shadowOf(tour).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("registration", next.getStringExtra("fromActivity"));
		assertTrue(tour.isFinishing());
	}

	private static boolean shows(ViewPager pager, String text) {
		// Looks only at the pages the pager holds as children, not just the current one, and casts
		// each child to TextView, so a child of another type throws ClassCastException.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((TextView) pager.getChildAt(i)).getText().toString().equals(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void arrowPagesThroughTheTourToProfile() {
		TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
		ViewPager pager = (ViewPager) tour.findViewById(R.id.pager);
		View arrow = tour.findViewById(R.id.swipe_right);
		int pages = TourFragmentAdapter.CONTENT.length;
		for (int page = 0; page < pages; page++) {
			// Idled first so that the page change posted by the previous click has taken effect
			// before the asserts.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, pager.getCurrentItem());
			assertEquals(page, TourFragmentAdapter.pos);
			assertTrue(shows(pager, tour.getString(TourFragmentAdapter.CONTENT[page])));
			arrow.performClick();
		}
		// The last click only moved the count past the last page; the next one leaves.
		assertNull(shadowOf(tour).getNextStartedActivity());
		arrow.performClick();
		assertProfileNext(tour);
	}

	@Test
	public void crossSkipsTheTour() {
		TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
		tour.findViewById(R.id.cross).performClick();
		assertProfileNext(tour);
	}
}
