package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravedex.birdsbeep.util.FsqVenue;

import java.util.ArrayList;

// SKELETON(issue 5): compiles for its callers; the issue writes the real adapter.
public class NearbyAdapter extends BaseAdapter {
	public NearbyAdapter(Context context) {
	}

	public void setData(ArrayList<FsqVenue> venues, int type) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
