/*
 * Binds each room object of a JSON search result to a list row that shows the room name, its
 * rating and a join button. The room id is looked up in the local RoomDataSource to decide whether
 * the join button appears. Clicks on that button go to the hosting activity, which finds the room
 * id in the button tag. Rows are recycled through a Holder kept in the view tag.
 */
package com.bravedex.birdsbeep.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.database.RoomDataSource;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGroupAdapter extends BaseAdapter {
	Activity act;
	JSONArray jArray;
	/**
	 * Local room store, queried once for every bound row.
	 */
	RoomDataSource roomDataSource;
	LayoutInflater inflator;

	public SearchGroupAdapter(Activity activity, JSONArray jArray) {
		this.act = activity;
		this.jArray = jArray;
		roomDataSource = new RoomDataSource(act);

		inflator = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return jArray.length();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View view, ViewGroup parent) {
		try {
			Holder holder;
			if (view == null) {
				view = inflator.inflate(R.layout.item_search_group, null);

				holder = new Holder();
				holder.tv_roomName = (TextView) view
						.findViewById(R.id.tv_room_name);

				holder.btn_groupJoin = (Button) view
						.findViewById(R.id.btn_groupJoin);
				holder.ratingBar = (RatingBar) view
						.findViewById(R.id.ratingBar);

				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			JSONObject jObj = jArray.getJSONObject(position);

			// A result equal to a single space is treated as a room with no local record, and that
			// decides the branch below.
			String roomName = roomDataSource.getRoomName(jObj
					.getString("roomid"));

			// the join button is shown only for rooms not stored locally
			if (roomName.equalsIgnoreCase(" ")) {
				holder.btn_groupJoin.setVisibility(View.VISIBLE);
				holder.btn_groupJoin.setTag(jObj.getString("roomid"));
			} else {
				holder.btn_groupJoin.setVisibility(View.GONE);
				holder.btn_groupJoin.setTag("");
			}

			// The hosting activity must implement View.OnClickListener. If it does not, this cast
			// throws, the catch below absorbs it, and the row's name and rating stay unset.
			holder.btn_groupJoin.setOnClickListener((View.OnClickListener) act);

			holder.tv_roomName.setText(jObj.getString("roomname"));

			if (jObj.getString("Rating") != null) {
				// A non-numeric Rating string makes parseFloat throw, which ends binding for this
				// row inside the catch.
				holder.ratingBar
						.setRating(Float.parseFloat(jObj.getString("Rating")));
			} else {
				holder.ratingBar.setRating(Float.parseFloat("0"));
			}

			LayerDrawable stars = (LayerDrawable) holder.ratingBar
					.getProgressDrawable();
			// Layer index 2 of the rating bar's layer list is tinted with the fixed color using
			// SRC_ATOP, so only that layer's drawn pixels take the color.
			stars.getDrawable(2).setColorFilter(
					Color.parseColor("#FDE57B"),
					PorterDuff.Mode.SRC_ATOP);

		} catch (Exception e) {
			// Errors are only printed, and the row is still returned. A recycled view may keep
			// values from its earlier binding.
			e.printStackTrace();
		}
		return view;
	}

	public class Holder {
		TextView tv_roomName;
		TextView tv_rateCount;
		Button btn_groupJoin;
		RatingBar ratingBar;
	}
}
