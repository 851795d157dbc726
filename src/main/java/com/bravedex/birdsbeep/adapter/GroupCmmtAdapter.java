/*
 * Lists group comments, each a map with the author's JID under "cmmtJid" and the text under
 * "Comment", using the same row layout as the album comment screen. Every action button and the
 * new-comment marker are hidden, so a row shows only the text and a red "posted by" line. The
 * poster reads as "me" when the JID equals the "user" setting. Otherwise the part before "@" is
 * looked up as a phone number in the device contacts, showing the contact's name or the number
 * itself. Errors while binding are printed, and the row is returned as far as it was filled.
 */
package com.bravedex.birdsbeep.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.util.Common;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupCmmtAdapter extends BaseAdapter
{
	/**
	 * The empty list is replaced in the constructor by the caller's list, which is then held by
	 * reference.
	 */
	ArrayList<HashMap<String,String>> data=new ArrayList<HashMap<String,String>>();
	Context ctx;
	LayoutInflater inflater;
	
	public GroupCmmtAdapter(Context ctx,ArrayList<HashMap<String,String>> data)
	{
		this.ctx=ctx;
		this.data=data;
		inflater=(LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// Views are inflated only when none is recycled; each bind below resets every visibility
		// and the colour, so nothing carries over from an earlier row.
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.manage_album_comment_inflater, null);
		}
		try
		{
			HashMap<String, String> itemdata=data.get(position);
			
			TextView tv_comment = (TextView) convertView.findViewById(R.id.txt_commnet_details);
			ImageButton img_btn_like = (ImageButton) convertView.findViewById(R.id.img_btn_like);
			ImageButton img_btn_iAaprove = (ImageButton) convertView.findViewById(R.id.img_btn_iAaprove);
			ImageButton img_btn_rejection = (ImageButton) convertView.findViewById(R.id.img_btn_rejection);
			ImageButton img_btn_remove = (ImageButton) convertView.findViewById(R.id.img_btn_remove);
			ImageView iv_updatedCmmt=(ImageView)convertView.findViewById(R.id.img_newbulb);
			TextView tv_postBy = (TextView) convertView.findViewById(R.id.tv_postBy);
			// "#FF0000" parses to opaque red.
			tv_postBy.setTextColor(Color.parseColor("#FF0000"));
			
			img_btn_like.setVisibility(View.GONE);
			img_btn_iAaprove.setVisibility(View.GONE);
			img_btn_rejection.setVisibility(View.GONE);
			img_btn_remove.setVisibility(View.GONE);
			iv_updatedCmmt.setVisibility(View.GONE);
			
			// A "cmmtJid" without "@" makes indexOf return -1, so substring throws and the row is
			// left as far as it got.
			String uName = retrieveContactRecord(itemdata.get("cmmtJid").toString().substring(0, itemdata.get("cmmtJid").toString().indexOf("@")));
			tv_comment.setText(itemdata.get("Comment"));
			// The whole JID is compared with the "user" setting, ignoring case.
			if (Common.getSetting(ctx, "user", "").equalsIgnoreCase(itemdata.get("cmmtJid").toString())) {
				tv_postBy.setText(ctx.getResources().getString(R.string.Posted_by_Me));
			} else {
			// The lookup returns its input when nothing matches, so uName is empty only when the
			// JID starts with "@". Only then is the "+" branch taken, with nothing after the "+".
			if (!uName.equals("")) {
				tv_postBy.setText(ctx.getResources().getString(R.string.Posted_by) + "  "
						+ retrieveContactRecord(itemdata.get("cmmtJid").toString().substring(0, itemdata.get("cmmtJid").toString().indexOf("@"))));
			}

			else {
				tv_postBy.setText(ctx.getResources().getString(R.string.Posted_by) + "  "
						+"+"+itemdata.get("cmmtJid").toString().substring(0, itemdata.get("cmmtJid").toString().indexOf("@")));
			}
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Returns the display name of the first contact whose number matches address. It returns
	 * address itself when the resolver is null, no row is found, or anything throws.
	 */
	private String retrieveContactRecord(String address) 
	{
		
		String name = address;
		
		try 
		{
			// Uri.encode escapes the number so characters such as "+" or spaces stay inside the
			// single path segment of the filter URI.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
			
			String[] projection = new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME };
			String selection = null;
			String[] selectionArgs = null;
			String sortOrder = ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

			ContentResolver cr = ctx.getContentResolver();
			Cursor resultCur = null;

			if (cr != null) 
			{
				resultCur = cr.query(uri, projection, selection, selectionArgs, sortOrder);
			}

			if (resultCur != null) 
			{
				// Only the first row is read. With rows sorted by display name in locale order,
				// several contacts sharing a number resolve to the alphabetically first one.
				if (resultCur.moveToNext()) 
				{
					name = resultCur.getString(resultCur.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
					Log.e("Info", "Contact Display Name : " + name);
				}

				resultCur.close();
			}
		}
		catch (Exception sfg)
		{
			Log.e("Error", "Error in loadContactRecord : " + sfg.toString());
		}

		return name;
	}

}
