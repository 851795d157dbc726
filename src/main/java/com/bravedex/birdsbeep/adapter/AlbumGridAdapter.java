/*
 * Shows the user's own album as a grid. Position 0 is always an add-album tile drawn from a
 * drawable; every later position is an image. The map at index 0 is never read, but it still
 * counts in getCount. Image cells show a remove control whose tag is the position and whose clicks
 * go to the context. They also mark updated images by imageId and show createdDate as yyyy/MM/dd.
 * The picture is loaded from a file under external storage when one exists, or otherwise from the
 * upload URL for the stored user when a network is active.
 */
package com.bravedex.birdsbeep.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ConstantsData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

@SuppressLint("CutPasteId")
public class AlbumGridAdapter extends BaseAdapter {
	Context ctx;
	ArrayList<HashMap<String, String>> album_image = new ArrayList<HashMap<String,String>>();
	LayoutInflater inflater;
	 /**
	  * A single AQuery instance serves every bind of this adapter.
	  */
	 AQuery aq;
	 ArrayList<String> updateImageList;
	
	public AlbumGridAdapter(Context ctx, ArrayList<HashMap<String, String>> album_image,
			ArrayList<String> updateImageList)
	{
		this.ctx=ctx;
		this.album_image=album_image;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		aq = new AQuery(ctx);
		this.updateImageList = updateImageList;
	}

	@Override
	public int getCount() {
		return album_image.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Caches the cell's views at inflation and is kept as the view's tag for reuse.
	 */
	public class Holder
	{
		ImageView image;
		LinearLayout remove;
		TextView tv_createdDate;
		LinearLayout updateBulb;
	}

	@SuppressLint("SimpleDateFormat") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if(convertView == null)
		{
			holder = new Holder();
			convertView = inflater.inflate(R.layout.second, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image_album);
			holder.remove = (LinearLayout) convertView.findViewById(R.id.remove);
			holder.tv_createdDate = (TextView) convertView.findViewById(R.id.createdDate);
			holder.updateBulb = (LinearLayout) convertView.findViewById(R.id.update_bulb);
			convertView.setTag(holder);
		}
		else 
			holder = (Holder) convertView.getTag();
		
		
		
		// Bulb and date are cleared on every bind, so recycled cells keep neither; the add tile at
		// position 0 leaves them empty.
		holder.updateBulb.setVisibility(View.GONE);
		holder.tv_createdDate.setText("");
		if(position == 0)
		{
			aq.id(holder.image).image(R.drawable.adalbumimg);
			holder.remove.setVisibility(View.GONE);
		}
		else
		{
			holder.remove.setVisibility(View.VISIBLE);
			// This cast throws ClassCastException if the context is not a View.OnClickListener,
			// and nothing here catches it.
			holder.remove.setOnClickListener((View.OnClickListener) ctx);
			// The tag is the adapter position as text, for example "3", which is also the index
			// into album_image.
			holder.remove.setTag(""+position);
			HashMap<String, String> map = album_image.get(position);
			String imageId = map.get("imageId");

			// The bulb starts hidden for every bind and is shown only for updated images.
			if(updateImageList != null && updateImageList.size()>0)
			{
				for(int i=0; i< updateImageList.size(); i++)
				{
					if(imageId.equalsIgnoreCase(updateImageList.get(i))){
						holder.updateBulb.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// If createdDate cannot be parsed, the exception is caught and the date text stays
			// empty from the reset above.
			try {
			
			
			String createdDateStrmillis = map.get("createdDate");
			String[] spliteddate = createdDateStrmillis.split("[+-]");
			
			long servertimestamp = Long.parseLong(spliteddate[0]);
			// Only the hour digits of the offset count. For example, +0530 adds 5 × 3600000 =
			// 18000000 ms.
			long timedelipmeter = (Long.parseLong(spliteddate[1])/100) * 3600000;
			long createdmillis = 0;
			if(createdDateStrmillis.contains("+"))
				 createdmillis = servertimestamp + timedelipmeter;
			else
				createdmillis = servertimestamp - timedelipmeter;
			
			Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			sdf.setTimeZone(tz);
			String createdDate = sdf.format(new Date(createdmillis));
			holder.tv_createdDate.setText(createdDate+"");
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The local copy is looked for at <external
			// storage>/birdsbeep/.MYALBUM/<image_name>.jpg. A missing image_name throws here,
			// outside the try block.
			String imageSdPath= Environment.getExternalStorageDirectory()+"/birdsbeep/.MYALBUM/"+map.get("image_name").toString()+".jpg";
			File file = new File(imageSdPath);
			if(file.exists()){
				aq.id(holder.image).image(imageSdPath);
			}else{
				ConnectivityManager connectivityManager = (ConnectivityManager) ctx
						 .getSystemService(ctx.CONNECTIVITY_SERVICE);
				 NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				 
		       	   // Offline and with no local file, no image is set during this bind.
		       	   if(networkInfo!=null && networkInfo.isConnected()){
					 // The folder in the URL is the stored "user" setting, not a jId passed in.
					 String url= ConstantsData.fileupload_useralbum+Common.getSetting(ctx, "user", "")+"/"+map.get("image_name").toString()+".jpg";
						if(url!=null){
							aq.id(holder.image).image(url);
						}
		       	   }
			}
		}
		
		return convertView;
	}

}
