/*
 * Shows FsqVenue name and address in the platform two-line list item, highlighting the row whose
 * position equals selected; setData replaces the list and the selection together and redraws.
 */
package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravedex.birdsbeep.util.FsqVenue;

import java.util.ArrayList;

/** The nearby places, each with its name over its address; the chosen one (-1: none) is marked. */
public class NearbyAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private ArrayList<FsqVenue> venues = new ArrayList<FsqVenue>();
	/**
	 * -1 equals no position, so with it no row is highlighted.
	 */
	private int selected = -1;

	public NearbyAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept by reference, not copied. The index is set in the same call so the
	 * highlight always refers to the new list.
	 */
	public void setData(ArrayList<FsqVenue> venues, int selected) {
		this.venues = venues;
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return venues.size();
	}

	@Override
	public Object getItem(int position) {
		return venues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		FsqVenue venue = venues.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(venue.name);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(venue.address);
		// Both branches set a colour, so a recycled view that was highlighted turns transparent
		// again when it shows another venue.
		convertView.setBackgroundColor(position == selected ? Color.LTGRAY : Color.TRANSPARENT);
		return convertView;
	}
}
