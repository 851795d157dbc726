/*
 * Lists status strings, one per row, and highlights the one equal to the status stored under the
 * "my_status" setting. Rows reuse the item_import_contact layout and are recycled through a Holder
 * kept in the view tag.
 */
package com.bravedex.birdsbeep.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;

import java.util.ArrayList;

public class SmileAdapter extends BaseAdapter {
	Context ctx;
	ArrayList<String> toneList;
	LayoutInflater inflator;
	int index = -1;

	public SmileAdapter(Context context, ArrayList<String> jArray) {
		this.ctx = context;
		this.toneList = jArray;

		inflator = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return toneList.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the string at that position.
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = inflator.inflate(R.layout.item_import_contact, null);

			holder.tv_toneName = (TextView) view
					.findViewById(R.id.tv_contact_no);

			

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		try {

			holder.tv_toneName.setText(toneList.get(position));

			// highlight the entry matching the current status
			if (Common.getSetting(ctx, "my_status", "").equalsIgnoreCase(
					toneList.get(position))) {
				// The setting is read again for every bound row, and the match ignores case. With
				// no stored status the default "" matches only an empty entry.
				holder.tv_toneName.setTextColor(Color.parseColor("#E89F25"));
			} else {
				holder.tv_toneName.setTextColor(Color.parseColor("#000000"));

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	class Holder {
		TextView tv_toneName;
	}

}
