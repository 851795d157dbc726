/*
 * Binds ManageImportContactModel rows to item_import_contact views, showing only each row's import
 * mobile number; swapItems replaces the backing list and redraws.
 */
package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.ManageImportContactModel;

import java.util.List;

/**
 * The verified numbers of the user's other devices, one row each, to import from.
 */
public class ImportContactAdapter extends BaseAdapter {

	Context ctx;
	/**
	 * The list is held by reference, not copied; getCount and getView read whichever list was
	 * passed last, to the constructor or to swapItems.
	 */
	List<ManageImportContactModel> itemList;

	public ImportContactAdapter(Context ctx, List<ManageImportContactModel> itemList) {
		this.ctx = ctx;
		this.itemList = itemList;
	}

	/** Shows the given rows instead, e.g. after a number was added. */
	public void swapItems(List<ManageImportContactModel> itemList) {
		this.itemList = itemList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position in the current list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are recycled when possible; the number text is set on every call, so a reused row
		// never keeps an old number.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_import_contact, parent, false);
		}
		TextView tv_contact_no = (TextView) convertView.findViewById(R.id.tv_contact_no);
		tv_contact_no.setText(itemList.get(position).getImportMobileNumber());
		return convertView;
	}
}
