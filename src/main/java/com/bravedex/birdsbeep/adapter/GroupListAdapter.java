package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;

import com.bravedex.birdsbeep.database.RoomModel;

import java.util.List;

// SKELETON(issue 6): compiles for its callers; the issue writes the real adapter.
public class GroupListAdapter extends BaseAdapter {
	public GroupListAdapter(Context context, List<RoomModel> values) {
	}

	public Filter getFilter() {
		return null;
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
