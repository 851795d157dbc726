/*
 * Shows contacts as rows of first name, last name and a checkbox, and collects the "conId" of
 * every ticked row into the static idList, which every instance shares. Rows are recycled through
 * MyViewHolder. Each bind retags the checkbox with its current index, so the one listener created
 * per view reads the entry it now shows.
 */
package com.bravedex.birdsbeep.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LinkedInAdapter extends BaseAdapter {

	/**
	 * The inflater is static and reassigned by each new adapter.
	 */
	public static LayoutInflater inflater = null;

	Activity activity;

	ArrayList<HashMap<String, String>> myList;

	View vi;

	public static ArrayList<String> idList = new ArrayList<String>();

	public LinkedInAdapter(Activity act,
			ArrayList<HashMap<String, String>> arrList) {
		activity = act;
		myList = arrList;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return myList.size();
	}

	/**
	 * getItem returns the position itself, not the entry's map.
	 */
	public Object getItem(int pos) {
		return pos;
	}

	public long getItemId(int arg0) {

		return 0;
	}

	public View getView(int index, View view, final ViewGroup parent) {

		MyViewHolder holder;

		if (view == null) {

			view = inflater.inflate(R.layout.linkedin_adapter, null);
			holder = new MyViewHolder();
			holder.firstName = (TextView) view.findViewById(R.id.fName);
			holder.lastName = (TextView) view.findViewById(R.id.lName);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);

			// The tag holds the index of the entry the row is currently bound to.
			holder.checkBox.setTag(Integer.valueOf(index));

			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							// Ticking adds the id to idList with no duplicates; unticking removes it.
							if (buttonView.isChecked()) {

								if (!idList.contains(myList.get(
										(Integer) buttonView.getTag()).get("conId")))
									idList.add(myList.get(
											(Integer) buttonView.getTag()).get("conId"));

							} else {
								idList.remove(myList.get(
										(Integer) buttonView.getTag()).get("conId"));
							}
						}

					});

			view.setTag(holder);

		} else {
			holder = (MyViewHolder) view.getTag();

		}
		// Retagging has to happen before the setChecked calls below, since they fire the listener,
		// which looks up the entry by this tag.
		holder.checkBox.setTag(Integer.valueOf(index));

		final HashMap<String, String> fbData = myList.get(index);
		// The snapshot is taken first because setChecked(false) on a recycled, checked box fires
		// the listener and removes this entry's id from idList; the copy lets the loop restore it.
		final ArrayList<String> selectedIds = new ArrayList<String>(idList);
		holder.checkBox.setChecked(false);

		// The row is checked when its id was selected before binding; setting it true also
		// fires the listener and keeps the id in idList.
		for (int i = 0; i < selectedIds.size(); i++) {
			if (selectedIds.get(i)
					.equalsIgnoreCase(fbData.get("conId").toString())) {
				holder.checkBox.setChecked(true);
				break;
			}
		}

		holder.firstName.setText(myList.get(index).get("firstName"));
		holder.lastName.setText(myList.get(index).get("lastName"));

		return view;

	}

	private class MyViewHolder {
		CheckBox checkBox;

		TextView firstName, lastName;
	}

}
