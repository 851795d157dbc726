/*
 * Lists block entries, each with a check box, and can be filtered by name. Check state is held in
 * the static BlockedRecieptActivity.statuss list, indexed by an entry's place in the full
 * unfiltered list, so it survives filtering. Checking a row adds its number to the static jids
 * list and puts it in AdapterunblockMap; unchecking removes one matching number from jids.
 * getFilter swaps the shown list for the matches, while allData keeps the full list for searching
 * and indexing.
 */
package com.bravedex.birdsbeep.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.BlockedRecieptActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.SearchContactAcitvity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class BlockUserAdapter extends BaseAdapter implements Filterable {
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	HashMap<String, String> user;
	private Activity activity;
	ViewHolder holder = null;
	/**
	 * A new map is created on each check, holding only the most recently checked number under
	 * "adapterNumber". Unchecking does not change it.
	 */
	static public HashMap<String, String> AdapterunblockMap;
	/**
	 * Static, so it is shared by every instance and outlives the adapter. It holds numbers in the
	 * order they were checked.
	 */
	public static ArrayList<String> jids = new ArrayList<String>();
	/**
	 * Holds the full list; performFiltering reads it but never changes it.
	 */
	private ArrayList<HashMap<String, String>> allData;
	String ActivityName;

	public BlockUserAdapter(Activity a, ArrayList<HashMap<String, String>> cList) {
		activity = a;
		data = cList;
		allData = cList;
		// Appends one false per entry to statuss. The getView lookups assume the list matches
		// allData's indexes from 0.
		for (int i = 0; i < cList.size(); i++) {
			BlockedRecieptActivity.statuss.add(false);
		}

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the currently shown list, which may be filtered.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.block_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		user = data.get(position);
		AQuery aq = new AQuery(activity);
		// The holder's views are looked up again on every bind, not only at inflation.
		holder.name = (TextView) convertView.findViewById(R.id.blockuserName);
		holder.blockuser_no = (TextView) convertView
				.findViewById(R.id.blockuser_no);
		holder.check = (CheckBox) convertView.findViewById(R.id.blockCheck);

		holder.image = (ImageView) convertView
				.findViewById(R.id.blockUserimage);

		holder.name.setTag(position);
		holder.blockuser_no.setTag(position);
		holder.check.setTag(position);
		// The listener is cleared before setChecked. Otherwise restoring the stored state on a
		// recycled box would fire the previous row's listener and change statuss and jids.
		holder.check.setOnCheckedChangeListener(null);
		// indexOf uses HashMap equality, so two entries with equal contents both resolve to the
		// first one's index.
		final int row = allData.indexOf(data.get(position));
		holder.check.setChecked(BlockedRecieptActivity.statuss.get(row));
		holder.check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton unblockCheckBox, boolean isChecked) {

						if (isChecked) {
							BlockedRecieptActivity.statuss.set(row, true);
							AdapterunblockMap = new HashMap<String, String>();
							// Both the map and the jids entry read data by position.
							AdapterunblockMap.put("adapterNumber",
									data.get(position).get("number"));
							
							String num =(String) data
									 .get(position).get("number"); 
							jids.add(num);
							Log.d("bloc sise",jids.size()+"");
						
						} else {
							BlockedRecieptActivity.statuss.set(row, false);
							
							String num =(String) data
									 .get(position).get("number"); 
							
							 // Only the first occurrence is removed; a number not in the list is
							 // ignored.
							 int index = jids.indexOf(num); 
							 if ( index >= 0 ) 
							 {
							 jids.remove(index); 
							 } 
							Log.d("bloc sise",jids.size()+"");
						}

					}
				});
		// "name" must hold at least three comma-separated parts, with the display name first and
		// the number third; the display name may hold commas. Fewer parts throw.
		String[] u_details = SearchContactAcitvity.splitPackedName(user.get("name"));

		holder.name.setText(u_details[0]);
		holder.blockuser_no.setText(u_details[2]);
		aq.id(convertView.findViewById(R.id.userid)).text(user.get("user_id"));
		// Set the user's stored profile image, or the placeholder if none exists
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/birdsbeep/profile/" + user.get("number").split("@")[0]
				+ ".png");
		// The image tag is set only when a file exists. The placeholder branch leaves any tag a
		// recycled view already had.
		if (file.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(file.toString());
			holder.image.setImageBitmap(bmp);
			holder.image.setTag(file.toString());
		} else {
			holder.image.setImageResource(R.drawable.no_image);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView name, blockuser_no;
		CheckBox check;
		ImageView image;
	}

	/**
	 * Decodes the string's bytes in the default charset as image data. BitmapFactory returns null
	 * when the bytes are not a decodable image.
	 */
	public static Bitmap getBitMapFromString(String src) {

		Log.i("b=", src.getBytes().length + "");

		Bitmap b = BitmapFactory.decodeByteArray(src.getBytes(), 0,
				src.getBytes().length);
		return b;
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {

			@SuppressLint("DefaultLocale")
			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {

				FilterResults results = new FilterResults();
				// Matches names by case-insensitive substring. An empty query restores the full
				// list.
				if (charSequence != null && charSequence.length() != 0) {

					ArrayList<HashMap<String, String>> filterResultsData = new ArrayList<HashMap<String, String>>();
					// Matching always scans allData, never the currently shown subset, so
					// narrowing a query does not depend on the last result.
					for (HashMap<String, String> datas : allData) {
						if (datas.get("name").toLowerCase()
								.contains(charSequence.toString().toLowerCase())) {
							filterResultsData.add(datas);
						}
					}
					results.values = filterResultsData;
					results.count = filterResultsData.size();

				} else {
					// Filters always search the full original list; check state is kept by
					// index in that list.
					results.values = allData;
					results.count = allData.size();
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence charSequence,
					FilterResults filterResults) {
				// After this swap, positions index the filtered list, while check state is still
				// reached through allData.indexOf in getView.
				data = (ArrayList<HashMap<String, String>>) filterResults.values;
				notifyDataSetChanged();

			}
		};
		return filter;
	}
}
