/*
 * Shows a friend's album images in a grid, one cell per image map, with the remove control always
 * hidden. Each bind marks images whose imageId is in the update list and shows createdDate as
 * yyyy/MM/dd. When a network is active, it loads the picture with AQuery from a URL built from jId
 * and image_name. Offline, it clears the picture and shows a no-internet toast, at most once until
 * a later bind finds a connection again. There is no try block, so bad map data throws out of
 * getView.
 */
package com.bravedex.birdsbeep.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.ConstantsData;
import com.bravedex.birdsbeep.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class AlbumFrndGridAdapter extends BaseAdapter {
	Context ctx;
	ArrayList<HashMap<String, String>> album_image = new ArrayList<HashMap<String,String>>();
	LayoutInflater inflater;
	 String jId;
	 ArrayList<String> updateFrndImagelist = new ArrayList<String>();
	 /**
	  * This flag is shared by all cells. Any bind that sees a connection resets it, so the toast
	  * can appear again after the next loss of connectivity.
	  */
	 private boolean offlineToastShown = false;

	
	
	public AlbumFrndGridAdapter(Context ctx, String jId, 
			ArrayList<HashMap<String, String>> album_image,
			ArrayList<String> updateFrndImagelist)
	{
		this.ctx=ctx;
		this.album_image=album_image;
		this.jId = jId;
		this.updateFrndImagelist = updateFrndImagelist;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public int getCount() {
		return album_image.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; callers cannot get the map through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Caches the cell's four views at inflation and is stored as the view's tag so recycled cells
	 * skip findViewById.
	 */
	public class Holder
	{
		ImageView image;
		LinearLayout remove;
		TextView tv_createdDate;
		LinearLayout updateBulb;
	}

	@Override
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
		
			holder.remove.setVisibility(View.GONE);
			HashMap<String, String> map = album_image.get(position);
			// imageId is dereferenced only when the update list is non-empty. A null value then
			// throws NullPointerException.
			String imageId = map.get("imageId");

			// The bulb is reset first so a recycled cell does not keep the bulb from an
			// earlier image.
			holder.updateBulb.setVisibility(View.GONE);
			if (updateFrndImagelist != null && updateFrndImagelist.size() > 0) {
				for (int i = 0; i < updateFrndImagelist.size(); i++) {
					if (imageId.equalsIgnoreCase(updateFrndImagelist.get(i))) {
						holder.updateBulb.setVisibility(View.VISIBLE);
					}
				}
			}
			
			String createdDateStrmillis = map.get("createdDate");
			// createdDate must be "millis+hhmm" or "millis-hhmm". Without a sign, spliteddate[1]
			// throws out of getView.
			String[] spliteddate = createdDateStrmillis.split("[+-]");
			
			long servertimestamp = Long.parseLong(spliteddate[0]);
			// Dividing by 100 keeps only the hour digits. For example, 0530 gives 5 × 3600000 =
			// 18000000 ms, and the 30 minutes are not added.
			long timedelipmeter = (Long.parseLong(spliteddate[1])/100) * 3600000;
			long createdmillis = 0;
			if(createdDateStrmillis.contains("+"))
				 createdmillis = servertimestamp + timedelipmeter;
			else
				createdmillis = servertimestamp - timedelipmeter;
			
			Calendar cal = Calendar.getInstance();
			TimeZone tz = cal.getTimeZone();
			// The date is shown in the device's current default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			sdf.setTimeZone(tz);
			String createdDate = sdf.format(new Date(createdmillis));
			holder.tv_createdDate.setText(createdDate+"");
			
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx
					 .getSystemService(ctx.CONNECTIVITY_SERVICE);
			 NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			 
	       	   // Loads only when connected. Otherwise a toast appears once while offline, and
	       	   // the image view is cleared.
	       	   if(networkInfo!=null && networkInfo.isConnected()){
	       		 offlineToastShown = false;
				 // The URL is fileupload_useralbum + jId + "/" + image_name + ".jpg". A missing
				 // image_name throws on toString().
				 String url= ConstantsData.fileupload_useralbum+jId+"/"+map.get("image_name").toString()+".jpg";
					if(url!=null){
						// A new AQuery is built for each online bind.
						AQuery aq = new AQuery(ctx);
						aq.id(holder.image).image(url);
					}
	       	   }else{
	       		   holder.image.setImageDrawable(null);
	       		   if(!offlineToastShown){
	       			   offlineToastShown = true;
	       			   ToastUtil.ToastCenter(ctx, ctx.getResources().getString(R.string.nointernet));
	       		   }
	       	   }
			 
		
		
		return convertView;
	}

}
