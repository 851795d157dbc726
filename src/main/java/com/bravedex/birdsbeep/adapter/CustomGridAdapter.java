/*
 * Shows a grid of media thumbnails, one cell per map in the list given to the constructor. The
 * map's "type" entry picks the picture. "image" decodes the file at "path" as a reduced bitmap,
 * while "video", "voice" and "audio" each show a fixed drawable. Recycled cells are reused and
 * only inflated when none is passed in.
 */
package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bravedex.birdsbeep.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomGridAdapter extends BaseAdapter
{
	ArrayList<HashMap<String,String>> mediaList;
	Context ctx;
	LayoutInflater inflator;
	
	public CustomGridAdapter(Context ctx,ArrayList<HashMap<String,String>> mediaList)
	{
		this.ctx = ctx;
		this.mediaList = mediaList;
	}
	
	@Override
	public int getCount() 
	{
		return mediaList.size();
	}

	@Override
	public Object getItem(int arg0) 
	{
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(int pos, View item, ViewGroup parent) 
	{
		inflator=(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(item==null) 
		{
			item=inflator.inflate(R.layout.image_view, null);
		} 

		HashMap<String,String> data = mediaList.get(pos);
		
		ImageView img=(ImageView)item.findViewById(R.id.img);
		
		// Every map needs a non-null "type" entry, otherwise equals is called on null and throws
		// NullPointerException.
		if(data.get("type").equals("image"))
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// decode a downscaled thumbnail to save memory
			options.inSampleSize=8;

			// With inSampleSize 8 the decoder keeps one pixel in eight along each side, so a
			// 4000x3000 photo becomes a 500x375 bitmap, 1/64 of the pixels.
			Bitmap bm = BitmapFactory.decodeFile(data.get("path"),options);
			img.setImageBitmap(bm);
		}
		else if(data.get("type").equals("video"))
		{
			img.setImageResource(R.drawable.default_video);
		}
		else if(data.get("type").equals("voice"))
		{
			img.setImageResource(R.drawable.default_voice);
		}
		else if(data.get("type").equals("audio"))
		{
			img.setImageResource(R.drawable.default_audio);
		}
		return item;
	}

}
