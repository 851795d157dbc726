/*
 * Shows a grid of recent media and opens the item the user taps. The list arrives in the launching
 * intent under "mList", as maps that each carry "type" and "path" keys. Images are decoded into
 * the static imageBitmap before SimpleFullImageView starts, videos go to any app that handles
 * ACTION_VIEW, and audio paths go to AudioPlayerActivity.
 */
package com.bravedex.birdsbeep;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bravedex.birdsbeep.adapter.CustomGridAdapter;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.UploadService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaGridView extends Common{

	GridView gridView;
	ArrayList<HashMap<String, String>> mList;
	Context ctx;

	static Bitmap imageBitmap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_grid_view);
		overrideFonts(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		TextView tv_header=(TextView) findViewById(R.id.textView1);
		tv_header.setText(getResources().getString(R.string.recentMedia));
		
		gridView = (GridView) findViewById(R.id.gridview);
		ctx = MediaGridView.this;
		
		// The cast assumes the extra is a list of string maps. The same list backs both the
		// adapter and the click lookup, so grid positions index straight into it.
		mList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("mList");
		
		gridView.setAdapter(new CustomGridAdapter(ctx, mList));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				HashMap<String, String> map = mList.get(position);
				String type = map.get("type");
				
				String filePath = map.get("path");
				// Any type other than image, video or audio does nothing. The type must be
				// non-null, since equals is called on it.
				if(type.equals("image")){
					// the full image view reads the bitmap from this static field
					imageBitmap = UploadService.decodeScaledBitmapFromSdCard(filePath, 100, 100);
					
					// If decoding yields null, the viewer is not opened.
					if (imageBitmap != null) {
						Intent intent = new Intent(MediaGridView.this, SimpleFullImageView.class);
				        intent.putExtra("profile_img_flag", "2");
				        startActivity(intent);
					}
				}else if(type.equals("video")){
					Intent tostart = new Intent(Intent.ACTION_VIEW);
					Uri videoUri = Uri.parse(filePath);
					// A plain path such as /sdcard/x.mp4 parses to a Uri with no scheme, so it is
					// rebuilt as a file Uri; a path that already carries a scheme is kept as it
					// is.
					if (videoUri.getScheme() == null) videoUri = Uri.fromFile(new File(filePath));
					tostart.setDataAndType(videoUri, "video/*");
					try {
						startActivity(tostart);
					} catch (ActivityNotFoundException e) {
						// no installed player handles this video
					}
				}else if(type.equals("audio")){
					Intent audiointent=new Intent(MediaGridView.this,AudioPlayerActivity.class);
								audiointent.putExtra("audioFile", filePath);
								startActivity(audiointent);
				}
			}
		});
	}
}
