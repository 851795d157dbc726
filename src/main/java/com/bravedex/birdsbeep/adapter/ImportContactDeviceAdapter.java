/*
 * Shows the entries of a JSONArray in item_import_contact rows, one per array element, reading
 * each element's DeviceName.
 */
package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;

import org.json.JSONArray;

/**
 * The devices of a number, as GetDevices lists them: one row per device, showing its name.
 */
public class ImportContactDeviceAdapter extends BaseAdapter {

	Context ctx;
	JSONArray devices;

	public ImportContactDeviceAdapter(Context ctx, JSONArray devices) {
		this.ctx = ctx;
		this.devices = devices;
	}

	@Override
	public int getCount() {
		return devices.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject gives null instead of throwing when the entry at this position is not a
		// JSON object.
		return devices.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_import_contact, parent, false);
		}
		TextView tv_contact_no = (TextView) convertView.findViewById(R.id.tv_contact_no);
		// optString returns an empty string when DeviceName is missing, so such a device shows a
		// blank row.
		tv_contact_no.setText(devices.optJSONObject(position).optString("DeviceName"));
		return convertView;
	}
}
