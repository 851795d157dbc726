package com.bravedex.birdsbeep.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a list that sits inside a scrolling screen to the height of all its rows.
 */
public class Utility {

	/** Measures every row of the list's adapter and sets the list that tall; no adapter, no change. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Rows wrap at the list's width but may be as tall as their content.
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh row is made for each position, with no view recycled.
			View row = adapter.getView(i, null, listView);
			row.measure(width, View.MeasureSpec.UNSPECIFIED);
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. Three rows of 40 with a divider of 2 give 124; no rows
		// give 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
