package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;

// SKELETON(issue 9): compiles for its callers; the issue writes the real adapter.
public class ImportContactDeviceAdapter extends BaseAdapter {
	public ImportContactDeviceAdapter(Context context, JSONArray devices) {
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
