package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravedex.birdsbeep.util.ManageImportContactModel;

import java.util.List;

// SKELETON(issue 9): compiles for its callers; the issue writes the real adapter.
public class ImportContactAdapter extends BaseAdapter {
	public ImportContactAdapter(Context context, List<ManageImportContactModel> list) {
	}

	public void swapItems(List<ManageImportContactModel> list) {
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
