/*
 * Shows the tour pages from TourFragmentAdapter in a ViewPager with a circle indicator, starting
 * at the adapter's static pos. The swipe_right arrow moves forward one page per tap. After the
 * last page, it opens ProfileActivity with fromActivity set to "registration". onResume re-reads
 * index from the pager before each step, so pages reached by hand-swiping count too. Back clears
 * the stored registration settings and ends the process.
 */
package com.bravedex.birdsbeep;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.bravedex.birdsbeep.util.Common;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class TourActivity extends FragmentActivity {
	ViewPager mPager;
	PageIndicator mIndicator;
	int index = 0;
	TourFragmentAdapter mAdapter;

	ImageView cross, swipe_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.slidelayout);

		// Starts at the page saved in the adapter; onResume takes index from the shown page.
		index = TourFragmentAdapter.pos;

		mAdapter = new TourFragmentAdapter(getSupportFragmentManager());

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator = indicator;
		indicator.setViewPager(mPager);

		// Radius and stroke are given in dp and scaled to pixels by the screen density.
		final float density = getResources().getDisplayMetrics().density;

		indicator.setRadius(5 * density);
		indicator.setStrokeWidth(2 * density);

		// false jumps to the saved page without a slide animation.
		mPager.setCurrentItem(index, false);
		mAdapter.notifyDataSetChanged();

		cross = (ImageView) findViewById(R.id.cross);
		swipe_right = (ImageView) findViewById(R.id.swipe_right);

		cross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// A view keeps one click listener, so this listener, set later, is the one that runs on
		// cross.
		cross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(TourActivity.this, ProfileActivity.class);
				i.putExtra("fromActivity", "registration");
				startActivity(i);
				finish();
			}
		});

		swipe_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < TourFragmentAdapter.CONTENT.length) {
					index++;
					mPager.setCurrentItem(index, true);

				} else {

					Intent i = new Intent(TourActivity.this, ProfileActivity.class);
					i.putExtra("fromActivity", "registration");
					startActivity(i);
					finish();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		// Called after onCreate and on every return, so the step count follows the pager's
		// current page.
		index = mPager.getCurrentItem();
		swipe_right = (ImageView) findViewById(R.id.swipe_right);
		// This listener replaces the one set in onCreate. Example with CONTENT.length 3 on item 2:
		// the first tap sets index to 3 and the pager stays on the last page. The second tap keeps
		// index at 3 and opens the profile screen.
		swipe_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index < TourFragmentAdapter.CONTENT.length
						|| mPager.getCurrentItem() < TourFragmentAdapter.CONTENT.length - 1) {
					index = mPager.getCurrentItem();
				}
				Log.d("index tour", "" + index);

				if (index < TourFragmentAdapter.CONTENT.length) {
					index++;
					mPager.setCurrentItem(index, true);

				} else {

					Intent i = new Intent(TourActivity.this, ProfileActivity.class);
					i.putExtra("fromActivity", "registration");
					startActivity(i);
					finish();
				}
			}
		});
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// These stored values are wiped before the process is killed, so registration starts again
		// on the next launch.
		Common.setSetting(TourActivity.this, "vcode", "");
		Common.setSetting(TourActivity.this, "countryCode", "");
		Common.setSetting(TourActivity.this, "mobileNumber", "");
		Common.setSetting(TourActivity.this, "ccmobileNumber", "");
		Common.setSetting(TourActivity.this, "user", "");
		android.os.Process.killProcess(android.os.Process.myPid());

	}
}
