/*
 * Renders album comments, each a map holding a comment id, encrypted text, a liked flag, the
 * author's JID and a date string. Each row hides the approve and reject buttons and shows a "new"
 * marker when its id is in frndUpdateComment. It sets the like icon from "IsLiked" and shows the
 * remove button only on comments by the JID stored in the "user" setting. Like and remove clicks
 * go to the Context, cast to View.OnClickListener, with "commentId,flag" tags set here. The date
 * is parsed from a "(millis±hhmm)" form, shifted by its offset and formatted through getDate. The
 * author's name comes from a phone-number lookup in the device contacts.
 */
package com.bravedex.birdsbeep.adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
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
import com.bravedex.birdsbeep.util.MyService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

public class FriendAlbumCommentAdapter extends BaseAdapter {
	/**
	 * Rows in display order; getItem returns these maps themselves.
	 */
	ArrayList<HashMap<String, Object>> commentList;
	/**
	 * The context this adapter instance was constructed with.
	 */
	Context ctx;
	LayoutInflater inflater;
	String isAlbum = "";
	
	/**
	 * Comment ids that get the "new" marker, matched against each row's "CommentId" ignoring case.
	 */
	ArrayList<String> frndUpdateComment;

	public FriendAlbumCommentAdapter(Context ctx, ArrayList<HashMap<String, Object>> list,String isAlbum,ArrayList<String> frndUpdateComment) {
		this.commentList = list;
		this.ctx = ctx;
		this.isAlbum = isAlbum;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.frndUpdateComment=frndUpdateComment;
		Log.e("commentList.size", ""+commentList.size());
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view still carries the previous row's visibilities and icons, which is why
		// every one of them is set again below.
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.manage_album_comment_inflater, null);
		}
		try{
		HashMap<String, Object> listdata = commentList.get(position);

		TextView tv_comment = (TextView) convertView.findViewById(R.id.txt_commnet_details);
		ImageButton img_btn_like = (ImageButton) convertView.findViewById(R.id.img_btn_like);
		ImageButton img_btn_iAaprove = (ImageButton) convertView.findViewById(R.id.img_btn_iAaprove);
		ImageButton img_btn_rejection = (ImageButton) convertView.findViewById(R.id.img_btn_rejection);
		img_btn_iAaprove.setVisibility(View.GONE);
		img_btn_rejection.setVisibility(View.GONE);
		
		ImageButton img_btn_remove = (ImageButton) convertView.findViewById(R.id.img_btn_remove);
		ImageView iv_updatedCmmt=(ImageView)convertView.findViewById(R.id.img_newbulb);
		
				// Hidden first and shown again further down only for the user's own comments, so a
				// recycled row cannot keep an earlier row's button.
				img_btn_remove.setVisibility(View.GONE);
				ArrayList<String> list=(ArrayList<String>)listdata.get("likeList");
				String likeFlage="0";
				
				// Reset to hidden, then turned on by the loop when any id in frndUpdateComment
				// matches this row.
				iv_updatedCmmt.setVisibility(View.GONE);
				
				if(frndUpdateComment.size()>0)
				{
					for(int i=0;i<frndUpdateComment.size();i++)
					{
						if(listdata.get("CommentId").toString().equalsIgnoreCase(frndUpdateComment.get(i))){
							iv_updatedCmmt.setVisibility(View.VISIBLE);
						}
					}
				}
				
				if (listdata.get("IsLiked").equals("true")) {
					
					img_btn_like.setImageResource(R.drawable.icon_like_down);
				} else {
					img_btn_like.setImageResource(R.drawable.icon_like);
				}

				
				
				
				// Tags carry "id,flag" text for the click handler. For example, comment 42 liked
				// gives "42,true" on like and "42,0" on remove, since likeFlage stays "0".
				img_btn_like.setTag(listdata.get("CommentId").toString()+","+listdata.get("IsLiked"));
				img_btn_remove.setTag(listdata.get("CommentId").toString()+","+likeFlage);
				
				img_btn_like.setOnClickListener((View.OnClickListener)ctx);
				img_btn_remove.setOnClickListener((View.OnClickListener)ctx);
				
				
				String defaultuser = Common.getSetting(ctx, "user", "");
				// The text from "/" onward is cut from both JIDs before comparing, so
				// "12345@host/phone" matches "12345@host".
				defaultuser= defaultuser.split("/")[0];
				String cmmtBy =listdata.get("CommentByJid").toString().split("/")[0];
				if(defaultuser.equalsIgnoreCase(cmmtBy)){
					img_btn_remove.setVisibility(View.VISIBLE);
				}
			TextView tv_postBy = (TextView) convertView.findViewById(R.id.tv_postBy);
			
				Log.i("commnet", listdata.get("Comment").toString());
				
				String cmmt_time = listdata.get("CommentDate").toString();
				StringTokenizer stringTokenizer = new StringTokenizer(cmmt_time, "(");
				// The text between "(" and ")" is kept. For example, "/Date(1400000000000+0530)/"
				// yields "1400000000000+0530", and splitting on + or - gives the millis and the
				// offset. Without an offset, spliteddate[1] throws and the catch below leaves the
				// row partly bound.
				String cdate = cmmt_time.split("\\(")[1];
				cdate = cdate.split("\\)")[0];
				String[] spliteddate = cdate.split("[+-]");
				long c_millis=0;
                long servertimestamp = Long.parseLong(spliteddate[0]);
                long timedelipmeter = 0;
                timedelipmeter = Long.parseLong(spliteddate[1]);
                // The hhmm offset is split into hours and minutes: 0530 gives 5 hours and
                // 30 minutes (19800000 ms).
                timedelipmeter = (timedelipmeter / 100) * 60 * 60 * 1000 + (timedelipmeter % 100) * 60 * 1000;
                // The sign is read back from cdate because the split drops it. "-0200" subtracts
                // 7200000 ms, while "+0530" adds 19800000 ms.
                if(cdate.contains("+"))
                {
                    c_millis= servertimestamp + timedelipmeter;
                }
                else
                {
                    c_millis= servertimestamp - timedelipmeter;
                }
                
                // The shifted instant is formatted in the device's default time zone on a 12-hour
                // clock with an AM/PM marker.
                String comment_date = getDate(c_millis, "dd/MM/yyyy hh:mm aa");
                
                // The stored comment text is passed through MyService.DecryptText before it is
                // shown.
                tv_comment.setText(MyService.DecryptText(listdata.get("Comment").toString()));
                // The part before "@" is looked up as a phone number. A JID without "@" makes
                // indexOf return -1, so substring throws and the exception is caught below.
                String uName = retrieveContactRecord(listdata.get("CommentByJid").toString().substring(0, listdata.get("CommentByJid").toString().indexOf("@")));

				// This check compares the whole JID, including any "/" part, with the setting,
				// unlike the remove-button check above.
				if (Common.getSetting(ctx, "user", "").equalsIgnoreCase(listdata.get("CommentByJid").toString()))
				{
					tv_postBy.setText(ctx.getResources().getString(R.string.Posted_by_Me) + "   "+comment_date);
				} else {
						// retrieveContactRecord returns its input when no contact matches, so
						// uName is empty only when the JID starts with "@". Otherwise the first
						// branch shows either the contact name or the bare number.
						if (!uName.equals("")) 
						{
							tv_postBy.setText(ctx.getResources().getString(R.string.Posted_by) + "  "
									+ retrieveContactRecord(listdata.get("CommentByJid").toString().substring(0,listdata.get("CommentByJid").toString().indexOf("@"))) + "     " + comment_date);
						}
						else
						{
							tv_postBy.setText(ctx.getResources().getString(R.string.Posted_by) + "  "
									+ listdata.get("CommentByJid").toString().substring(0,listdata.get("CommentByJid").toString().indexOf("@")) + "\n" + "Time : " + comment_date);
						}
				}

				
		

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Looks up the address as a phone number through the PhoneLookup filter URI and returns the
	 * first match's display name. It returns the address unchanged when the resolver is null,
	 * nothing matches, or the query throws.
	 */
	private String retrieveContactRecord(String address) {
		String name = address;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
			String[] projection = new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME };
			String selection = null;
			String[] selectionArgs = null;
			String sortOrder = ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

			ContentResolver cr = ctx.getContentResolver();
			Cursor resultCur = null;

			if (cr != null) {
				resultCur = cr.query(uri, projection, selection, selectionArgs, sortOrder);
			}
			if (resultCur != null) {
				if (resultCur.moveToNext()) {
					name = resultCur.getString(resultCur.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
					Log.e("Info", "Contact Display Name : " + name);
				}
				resultCur.close();
			}
		} catch (Exception sfg) {
			Log.e("Error", "Error in loadContactRecord : " + sfg.toString());
		}
		return name;
	}
	/**
	 * Formats an epoch time in milliseconds with the given SimpleDateFormat pattern in the
	 * device's default zone and locale. A new formatter is made on each call.
	 */
	@SuppressLint("SimpleDateFormat")
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified
        // format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in
        // milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

}
