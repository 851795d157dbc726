/*
 * Binds a grid of recent media entries, each a map with "title", "type" and "path", and opens a
 * matching viewer on tap. getView builds a fresh cell on every call, hides titles equal to
 * "Duplicate", and picks a thumbnail by type: a decoded image file, a micro video frame with a
 * play icon, or a fixed audio icon. Each thumbnail gets an OnImageClickListener holding its
 * position, which switches on the same "type" value to a full-screen image activity, an external
 * video player or the audio player activity.
 */
package com.bravedex.birdsbeep.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravedex.birdsbeep.AudioPlayerActivity;
import com.bravedex.birdsbeep.FullScreenViewActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.ImageLoader;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RecentMediaGViewAdapter extends BaseAdapter {

	private Activity _activity;
	private ArrayList<HashMap<String, String>> mList;
	/**
	 * This holder is reassigned on every getView call and keeps the views of the most recent cell.
	 */
	ViewHolder holder = null;

	public RecentMediaGViewAdapter(Activity activity,
			ArrayList<HashMap<String, String>> photoList) {
		super();
		this._activity = activity;
		this.mList = photoList;
		_activity = activity;

	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is printed and the cell built so far is returned, so one bad
		// entry does not stop the grid from drawing.
		try {

			LayoutInflater inflater = (LayoutInflater) _activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is always replaced by a fresh inflate, so the play icon shown for a
			// video cell never carries over to another entry.
			convertView = inflater.inflate(R.layout.filter_grid_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.h_view = (ImageView) convertView.findViewById(R.id.h_view);
			holder.icon_play = (ImageView) convertView
					.findViewById(R.id.play_icon);

			holder.title.setText(mList.get(position).get("title"));

			if (holder.title.getText().toString().equalsIgnoreCase("Duplicate")) {
				holder.title.setVisibility(View.INVISIBLE);
			} else {
				holder.title.setVisibility(View.VISIBLE);
			}

			// Types are compared case-insensitively; an unknown type leaves the image view as
			// inflated, with no thumbnail.
			if (mList.get(position).get("type").equalsIgnoreCase("image")) {

				ImageLoader imgLoader = new ImageLoader(_activity);
				Bitmap map = imgLoader.decodeFile(new File(
						mList.get(position).get("path")));
				holder.h_view.setImageBitmap(map);
			}

			else if (mList.get(position).get("type").equalsIgnoreCase("video")) {
				Bitmap image = getTumbnail(mList.get(position).get("path"));
				System.out.println("video bitmap" + image);
				holder.h_view.setImageBitmap(image);
				holder.icon_play.setVisibility(View.VISIBLE);
			}

			else if (mList.get(position).get("type").equalsIgnoreCase("audio")) {
				holder.h_view.setImageResource(R.drawable.default_audio);
			}

			holder.h_view.setOnClickListener(new OnImageClickListener(position));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * ThumbnailUtils extracts a small frame from the video; it returns null when no frame can be
	 * read, which leaves the cell's image empty.
	 */
	public Bitmap getTumbnail(String file) {
		return ThumbnailUtils.createVideoThumbnail(file.toString(),
				MediaStore.Video.Thumbnails.MICRO_KIND);

	}

	/**
	 * The position is captured when the cell is bound and is used to look up the entry again on
	 * click.
	 */
	class OnImageClickListener implements View.OnClickListener {

		int _postion;

		// constructor
		public OnImageClickListener(int position) {
			_postion = position;
		}

		@Override
		public void onClick(View v) {
			try {
				if (mList.get(_postion).get("type").equalsIgnoreCase("image")) {
					Intent i = new Intent(_activity,
							FullScreenViewActivity.class);
					i.putExtra("position", _postion);
					i.putExtra("imgPath", mList.get(_postion).get("path"));
					// The intent carries the position, the image path and a fixed "0" under
					// "intentFrm".
					i.putExtra("intentFrm", "0");
					_activity.startActivity(i);

				}

				else if (mList.get(_postion).get("type")
						.equalsIgnoreCase("video")) {
					Intent tostart = new Intent(Intent.ACTION_VIEW);
					String videoPath = mList.get(_postion).get("path")
							.toString();
					Uri videoUri = Uri.parse(videoPath);
					if (videoUri.getScheme() == null) {
						videoUri = Uri.fromFile(new File(videoPath));
					}
					tostart.setDataAndType(videoUri, "video/*");
					_activity.startActivity(tostart);
				}

				else if (mList.get(_postion).get("type")
						.equalsIgnoreCase("audio")) {
					Intent audiointent = new Intent(_activity,
							AudioPlayerActivity.class);
					audiointent.putExtra("audioFile", mList.get(_postion)
							.get("path").toString());
					_activity.startActivity(audiointent);
				}

				else {
					ToastUtil.ToastCenter(
							_activity,
							_activity.getResources().getString(
									R.string.Media_is_not_in_supporting_formate));
				}
			} catch (Exception e) {
				// Any exception, including having no app to handle the video intent, shows the
				// install-a-player toast whatever the media type.
				e.printStackTrace();
				ToastUtil
						.ToastCenter(
								_activity,
								_activity
										.getResources()
										.getString(
												R.string.Please_install_the_video_players_to_this_video));
			}
		}
	}

	class ViewHolder {
		TextView title;
		ImageView h_view;
		ImageView icon_play;
	}

}
