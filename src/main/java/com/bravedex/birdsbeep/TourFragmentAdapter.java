package com.bravedex.birdsbeep;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

// SKELETON(issue 3): compiles for its callers; the issue writes the real class.
public class TourFragmentAdapter extends FragmentPagerAdapter {
	public static final String[] CONTENT = new String[] {};
	public static int pos = 0;

	public TourFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return new Fragment();
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}
}
