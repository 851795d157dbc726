/*
 * Adapts a list of RoomModel groups for a ListView. The constructor points allRooms and rooms at
 * the same list. The filter builds a new list from allRooms and swaps it into rooms. getCount,
 * getItem and getView all read rooms, so they always follow the latest filter result. Each row's
 * picture is read from external storage and decoded each time getView binds the row.
 */
package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.database.RoomModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the group list: each group's picture (saved as profile/<roomid>.png on the external
 * storage, as RejoinRoomsService downloads it) and name. getFilter() keeps the groups whose name
 * contains the typed text, ignoring case; an empty text shows them all again.
 */
public class GroupListAdapter extends BaseAdapter {
	Context context;
	/**
	 * allRooms is the unfiltered source and is never reassigned after construction; rooms is what
	 * the list shows. Filtering only replaces rooms with a new list, so allRooms keeps every
	 * group.
	 */
	List<RoomModel> allRooms, rooms;

	public GroupListAdapter(Context context, List<RoomModel> values) {
		this.context = context;
		allRooms = values;
		rooms = values;
	}

	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<RoomModel> found = new ArrayList<RoomModel>();
				for (RoomModel room : allRooms) {
					// Both sides are lowercased before the substring test, so "club" matches "Bird
					// Club". An empty text matches every name, because contains("") is true, so
					// all groups come back.
					if (room.getRoomname().toLowerCase().contains(constraint.toString().toLowerCase())) {
						found.add(room);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// publishResults runs on the UI thread after performFiltering has finished.
				// Swapping rooms and then calling notifyDataSetChanged makes getCount and getView
				// read the new list.
				rooms = (List<RoomModel>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the current filtered list, so a group's id changes whenever
		// the filter changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; the title and picture below are set on every call, so a
		// reused row never shows another group's data.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_list_item, parent, false);
		}
		RoomModel room = rooms.get(position);
		((TextView) convertView.findViewById(R.id.row_title)).setText(room.getRoomname());
		ImageView image = (ImageView) convertView.findViewById(R.id.contactImage);
		// For roomid "abc" this is <external storage>/birdsbeep/profile/abc.png. When that file is
		// absent, the row falls back to no_image.
		File file = new File(Environment.getExternalStorageDirectory() + "/birdsbeep/profile/" + room.getRoomid() + ".png");
		if (file.exists()) {
			image.setImageBitmap(BitmapFactory.decodeFile(file.toString()));
		} else {
			image.setImageResource(R.drawable.no_image);
		}
		return convertView;
	}
}
