/*
 * Shows a checkable list of contacts, each a map with "name" and "number", plus a profile picture
 * from external storage when one exists. Per-row check state lives in statuss rather than in the
 * recycled row views. The static ScheduleMessageActivity.checkes flag overrides that state while
 * rows are bound, which lets the screen select or clear all rows at once.
 */
package com.bravedex.birdsbeep.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.ScheduleMessageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class StandardArrayAdapter extends BaseAdapter {
	public final ArrayList<HashMap<String, String>> items;
	String name = "";
	String number = "";
	Context context;
	/**
	 * Indexed by position and filled with one false per item in the constructor, so it matches
	 * only the list given at construction.
	 */
	ArrayList<Boolean> statuss = new ArrayList<Boolean>();

	public StandardArrayAdapter(@SuppressWarnings("rawtypes") Context ctx,
			ArrayList<HashMap<String, String>> args) {

		this.items = args;
		this.context = ctx;
		for (int i = 0; i < items.size(); i++) {
			statuss.add(false);
		}
	}

	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.select_contact_row, null);

		}

		HashMap<String, String> map = new HashMap<String, String>();
		String data = items.get(position).toString();
		map = items.get(position);

		StringTokenizer str = new StringTokenizer(data, ",");
		name = map.get("name");
		AQuery aq = new AQuery(context);
		TextView textView = (TextView) rowView.findViewById(R.id.row_title);
		ImageView image = (ImageView) rowView.findViewById(R.id.contactImage);
		CheckBox cb = (CheckBox) rowView.findViewById(R.id.check);
		// The listener is replaced before setChecked runs below. Otherwise a recycled row's old
		// listener would write the new check value into that row's former position.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (statuss.size() > 0) {
					if (isChecked)
						statuss.set(position, true);
					else
						statuss.set(position, false);
				}
			}
		});
		// checkes: 1 = select all, 0 = clear all, anything else keeps per-row state
		if (ScheduleMessageActivity.checkes == 1) {
			cb.setChecked(true);
			statuss.set(position, true);
		} else if (ScheduleMessageActivity.checkes == 0) {
			cb.setChecked(false);
			statuss.set(position, false);
			// Binding the last position ends a clear-all: checkes becomes 17, which is neither 0
			// nor 1, so later binds fall through to the stored per-row state. With 5 items this
			// happens when position 4 is bound.
			if (statuss.size() == position + 1) {
				ScheduleMessageActivity.checkes = 17;
			}
		} else {
			cb.setChecked((boolean) statuss.get(position));
		}

		if (textView != null) {
			if (items.size() > 0) {

				aq.id(textView).text(name);
				aq.id(textView).getTextView().setTag(name + "," + number);
			}

		}
		// Only the part before "@" names the picture file. For example, "12345@host" looks for
		// birdsbeep/profile/12345.png, and a number without "@" is used whole.
		String phoneNumberAfterShift = map.get("number").split("@")[0];
		File imagePathbirds = new File(
				Environment.getExternalStorageDirectory()
						+ "/birdsbeep/profile/"
						+ phoneNumberAfterShift + ".png");
		if (imagePathbirds.exists()) {
			image.setImageURI(Uri.fromFile(imagePathbirds));

		} else {
			// Set explicitly because a recycled row may still show another contact's picture.
			image.setImageResource(R.drawable.no_image);

		}
		return rowView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
