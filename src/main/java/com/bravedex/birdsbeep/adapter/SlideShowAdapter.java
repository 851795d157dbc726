/*
 * Shows a swipeable set of advertisement images, one ImageView per page, each loaded from its
 * entry's ImageUrl through the shared AQuery instance held by AdvertiseActivity. A tap splits the
 * view tag into a redirect URL and a click-count URL, keeps the redirect in ad_url and requests
 * the count URL. The redirect opens in a VIEW intent started from the static act only when the
 * JSON reply's Response is "1". ad_url and imageView are single fields shared by every page, so
 * they hold whichever page was tapped or created last.
 */
package com.bravedex.birdsbeep.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bravedex.birdsbeep.AdvertiseActivity;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class SlideShowAdapter extends PagerAdapter {


	ArrayList<HashMap<String, String>> advertizeList;
	public Context context;
   /**
    * Static, so each newly built adapter replaces the activity that every instance uses to start
    * the redirect intent.
    */
   public static Activity act;
	
	ImageView imageView;
	LayoutInflater inf;
	Bitmap myBitmap;
	private ProgressDialog pDialog;
	 String ad_url;
	Activity activity;
	public SlideShowAdapter(Context ctx,ArrayList<HashMap<String, String>> mediaList,Activity ac) {
		this.context = ctx;
		this.advertizeList= mediaList;
		act = ac;
	}

	@Override
	public int getCount() {
		return advertizeList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so the test is reference
		// identity.
		return view == ((ImageView) object);
	}

	@SuppressLint("NewApi") @Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// A new view is created for every page. The field only keeps the most recent one.
		imageView = new ImageView(context);
		 try{
			 HashMap<String, String> map = advertizeList.get(position);
			 AdvertiseActivity.aq.id(imageView).image(map.get("ImageUrl").toString());
	            // tag holds "redirectUrl,clickUrl" for the click handler
	            AdvertiseActivity.aq.id(imageView).tag(map.get("RedirectUrl").toString()+","+map.get("ClickUrl").toString());
	            imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				 try{
					String urls = v.getTag().toString();
					// StringTokenizer drops empty tokens. An empty RedirectUrl leaves a single
					// token, the second nextToken throws, the catch absorbs it and no request is
					// sent. A comma inside either URL also shifts the split.
					StringTokenizer st = new StringTokenizer(urls, ",");
					ad_url = st.nextToken();
					String ad_count_url = st.nextToken();
					
					callAdvertizeClick(ad_count_url);
				 }catch (Exception e) {
					e.printStackTrace();
				}
				}
			});
	            
	        }catch (Exception e) {
			// A missing ImageUrl, RedirectUrl or ClickUrl throws above. The page is still added,
			// possibly without its image or click handler.
			e.printStackTrace();
		}
		 
		( (ViewPager) container).addView(imageView ,0);
		 return imageView;
	}

	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}
	
	
	/*call advertisment Click
	 * **/
	private void callAdvertizeClick(String ad_count_url){
		// A fresh, non-cancelable dialog is created for each click and handed to AQuery as the
		// progress indicator for this request.
		pDialog = new ProgressDialog(context);
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		
		if (checkNetwork()) {
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("Country", Common.getSetting(context,"Country" , ""));
			AdvertiseActivity.aq.progress(pDialog).ajax(ad_count_url,JSONObject.class,
					 
					new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,AjaxStatus status) {
					
						Log.d("ERROR RESPONSE", "" + status.getError());
						// A null json, from a failed request or an unparsable reply, skips
						// everything, so nothing opens.
						if (json!=null) {
						try {
							
								pDialog.dismiss();
							// Response is compared as text, ignoring case. Any other value leaves
							// the user on the slideshow.
							if(json.getString("Response").equalsIgnoreCase("1"))
							{
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(ad_url));
								act.startActivity(i);
								
							}
								
						} catch (Exception e) {
							e.printStackTrace();
						}
						}
					}
				});

		} else {
			// An offline tap only shows a long toast, and the count URL is never called.
			Toast.makeText(context,
					context.getResources().getString(R.string.No_Internet_Connection_Available), Toast.LENGTH_LONG).show();
		}
	
	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected. A null active
	 * network counts as offline.
	 */
	public boolean checkNetwork() {
		ConnectivityManager connMgr = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}

		else {
			return false;
		}

	}
	
	
}
