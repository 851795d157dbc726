/*
 * Binds video entries, each a map of string fields, to item_youtube rows showing title,
 * description, duration, view count and a thumbnail loaded through ImageLoader. The share button's
 * tag carries the video's link and title. Any exception while binding is printed, and the row is
 * returned with whatever content it already had.
 */
package com.bravedex.birdsbeep.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class YoutubeAdapter extends BaseAdapter {

	Activity activity;
	Context ct;
	LayoutInflater inf;
	ArrayList<HashMap<String, String>> itemList;
	AQuery aq;

	/**
	 * Created once in the constructor and shared by every row for thumbnail loading.
	 */
	ImageLoader profileLoader = null;

	public YoutubeAdapter(Activity a, ArrayList<HashMap<String, String>> array) {
		activity = a;
		itemList = array;
		ct = a;
		aq = new AQuery(activity);
		profileLoader = new ImageLoader(ct);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Entries are not exposed through getItem; they are only reachable through itemList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View item, ViewGroup parent) {

		// The inflater is fetched again on every call and stored in the field.
		inf = (LayoutInflater) activity
				.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		if (item == null) {
			item = inf.inflate(R.layout.item_youtube, null);
		}

		try {
			// Fields are read by key: duration, title, descript, viewCount, defaultLink and img.
			HashMap<String, String> video = itemList.get(position);

			TextView title = (TextView) item.findViewById(R.id.tv_title);
			TextView desc = (TextView) item.findViewById(R.id.tv_desc);
			TextView vCount = (TextView) item.findViewById(R.id.v_count);
			Button share = (Button) item.findViewById(R.id.share_button);
			TextView tv_dura = (TextView) item.findViewById(R.id.tv_dura);

			ImageView iv_img = (ImageView) item.findViewById(R.id.iv_img);

			tv_dura.setText(video.get("duration"));

			title.setText(video.get("title"));
			desc.setText(video.get("descript"));

			// A missing viewCount is concatenated as the text "null", giving "Viewers null".
			vCount.setText("Viewers " + video.get("viewCount"));

			final String defaultLink = video.get("defaultLink");

			String img_url = video.get("img");
			profileLoader.DisplayImage(img_url, iv_img);

			// Joins link and title with "$"; for example, link "L" and title "T" give the tag
			// "L$T".
			share.setTag(defaultLink + "$" + video.get("title"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

}
