/*
 * Supplies one TourPage fragment for each string resource in CONTENT and passes the resource id
 * through the fragment's arguments. Records in a static field which page the pager last made
 * primary, readable without an adapter instance.
 */
package com.bravedex.birdsbeep;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The pages of the tour, one text each; pos is the page on screen.
 */
public class TourFragmentAdapter extends FragmentPagerAdapter {
	public static final int[] CONTENT = new int[] { R.string.tour_chat, R.string.tour_media,
			R.string.tour_album, R.string.tour_juniors };
	/**
	 * Updated whenever the pager sets the primary item, so it follows swipes; it starts at 0 and
	 * is shared by every instance.
	 */
	public static int pos = 0;

	public TourFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment page = new TourPage();
		Bundle args = new Bundle();
		// Passed as arguments, not through a constructor, because the framework recreates
		// fragments with the empty constructor and restores only their arguments.
		args.putInt("text", CONTENT[position]);
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		pos = position;
	}

	public static class TourPage extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView text = new TextView(getActivity());
			text.setGravity(Gravity.CENTER);
			// Padding is in raw pixels, so it looks smaller on denser screens.
			text.setPadding(48, 48, 48, 48);
			text.setText(getArguments().getInt("text"));
			return text;
		}
	}
}
