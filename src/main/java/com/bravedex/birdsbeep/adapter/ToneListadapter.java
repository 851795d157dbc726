/*
 * Feeds a list view with one row per tone name and marks as checked only the row whose index
 * equals the stored "chkPos" setting. On every row build, getView first brings "chkPos" in line
 * with the "finalPos" and "chkstatus" settings, then compares it with the position.
 */
package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;

public class ToneListadapter extends BaseAdapter {
	Context ctx;
	LayoutInflater inflator;
	String toneList[];

	int index = -1;

	public ToneListadapter(Context c, String[] list) {
		ctx = c;
		toneList = list;
		inflator = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return toneList.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the tone name, so callers receive an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Reuses a recycled row when one is given and inflates item_tone only when there is none.
		if (convertView == null) {
			convertView = inflator.inflate(R.layout.item_tone, null);
		}

		// SELECT TONE LOGIC

		final ImageView chk_tone = (ImageView) convertView
				.findViewById(R.id.chk_toneItem);

		TextView tv_toneName = (TextView) convertView
				.findViewById(R.id.tv_toneName);

		tv_toneName.setText("" + toneList[position]);

		// With no saved "finalPos", the checked position is reset to -1, which matches no row, so
		// every row shows unchecked.
		if (Common.getSetting(ctx, "finalPos", "").equalsIgnoreCase("")) {
			Common.setSetting(ctx, "chkPos", "-1");

		} else {
			// With "finalPos" saved and "chkstatus" empty, "chkPos" is copied from "finalPos";
			// when "chkstatus" has a value, "chkPos" keeps its current value.
			if (Common.getSetting(ctx, "chkstatus", "").equalsIgnoreCase("")) {
				Common.setSetting(ctx, "chkPos",
						Common.getSetting(ctx, "finalPos", ""));
			}
		}
		
		String get_chkPos=Common.getSetting(ctx, "chkPos", "");

		// For example, with "chkPos" "3" only the row at position 3 gets the checked image, and
		// the tag records that state on the view.
		if (Integer.parseInt(get_chkPos) == position) {
			chk_tone.setImageResource(R.drawable.checked);
			chk_tone.setTag("check");
		} else {
			chk_tone.setImageResource(R.drawable.unchecked);
			chk_tone.setTag("");
		}

		return convertView;
	}
}
