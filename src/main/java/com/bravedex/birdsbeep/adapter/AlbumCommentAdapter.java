/*
 * Binds a list of comment maps to rows of an album comment list. For each row, getView does
 * several things in turn. It marks comments whose id is in the updated-id list and packs the
 * comment id and a flag into each action button's tag. It sends every button click to the context
 * and shows or hides buttons by the album flag and by whether the stored user wrote the comment.
 * Last, it decrypts the comment text and builds a "posted by" line from a contact lookup and the
 * date parsed out of CommentDate. Any exception while binding is printed, and the row is returned
 * only partly filled.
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

public class AlbumCommentAdapter extends BaseAdapter {

	/**
	 * Each map is read for the keys CommentId, IsLiked, IsApproved, CommentByJid, Comment and
	 * CommentDate; a missing key throws inside getView's try block.
	 */
	ArrayList<HashMap<String, Object>> commentList = new ArrayList<HashMap<String, Object>>();
	/**
	 * The context this adapter was built with.
	 */
	Context ctx;
	LayoutInflater inflater;
	/**
	 * The value "1" hides all four action buttons in getView; any other value shows the remove
	 * button.
	 */
	String isAlbum = "";
	/**
	 * getView calls size() on this list inside its try block, so a null list stops binding right
	 * after the bulb is hidden.
	 */
	ArrayList<String> myupdatedCommentList;

	public AlbumCommentAdapter(Context context,
			ArrayList<HashMap<String, Object>> comList, String album, ArrayList<String> myupdatedCommentList) {
		commentList = comList;
		ctx = context;
		isAlbum = album;
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.myupdatedCommentList = myupdatedCommentList;
		Log.e("commentList.size", "" + commentList.size());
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

		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null)
			view = inflater.inflate(R.layout.manage_album_comment_inflater,
					null);

		try {

			HashMap<String, Object> listdata = commentList.get(position);

			TextView tv_comment = (TextView) view
					.findViewById(R.id.txt_commnet_details);
			ImageButton img_btn_like = (ImageButton) view
					.findViewById(R.id.img_btn_like);
			ImageButton img_btn_iAaprove = (ImageButton) view
					.findViewById(R.id.img_btn_iAaprove);
			ImageButton img_btn_rejection = (ImageButton) view
					.findViewById(R.id.img_btn_rejection);
			ImageButton img_btn_remove = (ImageButton) view
					.findViewById(R.id.img_btn_remove);
			ImageView iv_updatedCmmt = (ImageView) view.findViewById(R.id.img_newbulb);
			// The bulb is hidden first so a recycled row does not keep it. It is shown when
			// CommentId matches any listed id, ignoring case.
			iv_updatedCmmt.setVisibility(View.GONE);
			
			
			if(myupdatedCommentList.size() > 0)
			{
				for(int i=0; i< myupdatedCommentList.size(); i++)
				{
					if(listdata.get("CommentId").toString().equalsIgnoreCase(myupdatedCommentList.get(i)))
					{
						iv_updatedCmmt.setVisibility(View.VISIBLE);
						
					}
				}
			}
			
			

			HashMap<String, String> commentMap = new HashMap<String, String>();
			// This is Object.equals, so only the String "true" matches; a Boolean true would take
			// the else branch.
			if (listdata.get("IsLiked").equals("true")) {
				img_btn_like.setImageResource(R.drawable.like_album_icon_flip);
				// Tags have the form "id,flag", for example "42,true", so the one click handler on
				// the context can tell rows and states apart.
				img_btn_like.setTag(""
						+ listdata.get("CommentId").toString() + ","
						+ listdata.get("IsLiked"));
			} else {
				img_btn_like.setImageResource(R.drawable.like_album_icon);
				img_btn_like.setTag(listdata.get("CommentId").toString() + "," + "false");
			}


			img_btn_iAaprove
					.setTag(listdata.get("CommentId").toString() + ","
							+ listdata.get("IsApproved").toString());
			img_btn_rejection
					.setTag(listdata.get("CommentId").toString() + ","
							+ listdata.get("IsApproved").toString());
			// The remove tag carries the IsLiked flag, not the approval flag.
			img_btn_remove
					.setTag(listdata.get("CommentId").toString() + ","
							+ listdata.get("IsLiked").toString());

			// Approve is reset here and shown only when IsApproved is "false". The rejection
			// button is set to GONE in every path of this method.
			img_btn_iAaprove.setVisibility(View.GONE);
			img_btn_iAaprove.setImageResource(R.drawable.approve_icon);
			img_btn_rejection.setVisibility(View.GONE);

			if (listdata.get("IsApproved").toString().equalsIgnoreCase("false")) {
				img_btn_iAaprove.setVisibility(View.VISIBLE);

			}



			// These casts throw ClassCastException if the context does not implement
			// View.OnClickListener; the catch below then leaves the row partly bound.
			img_btn_like.setOnClickListener((View.OnClickListener) ctx);
			img_btn_iAaprove.setOnClickListener((View.OnClickListener) ctx);
			img_btn_rejection.setOnClickListener((View.OnClickListener) ctx);
			img_btn_remove.setOnClickListener((View.OnClickListener) ctx);

			if (isAlbum.equalsIgnoreCase("1")) {
				img_btn_like.setVisibility(View.GONE);
				img_btn_iAaprove.setVisibility(View.GONE);
				img_btn_rejection.setVisibility(View.GONE);
				img_btn_remove.setVisibility(View.GONE);
			} else {
				// Both ids are compared up to their first "/", so "a@h/phone" matches "a@h/tab".
				// For the author's own comment, approve is hidden; like is always hidden in this
				// branch.
				if (Common.getSetting(ctx, "user", "").split("/")[0]
						.equalsIgnoreCase(listdata.get("CommentByJid").toString().split("/")[0])) {
					img_btn_iAaprove.setVisibility(View.GONE);
					img_btn_rejection.setVisibility(View.GONE);
				}
				img_btn_like.setVisibility(View.GONE);
				img_btn_remove.setVisibility(View.VISIBLE);
			}

			TextView tv_postBy = (TextView) view.findViewById(R.id.tv_postBy);
			Log.i("commnet", listdata.get("Comment").toString());

			tv_comment.setText(MyService.DecryptText(listdata.get("Comment")
					.toString()));

			

			String cmmt_time = listdata.get("CommentDate").toString();
			StringTokenizer tokens = new StringTokenizer(cmmt_time, "(");
			// CommentDate must hold "(millis+hhmm)" or "(millis-hhmm)" inside its first
			// parentheses, for example "/Date(1400000000000+0530)/". If there is no sign,
			// spliteddate[1] throws.
			String cdate_millis_string = cmmt_time.split("\\(")[1].split("\\)")[0];
			String[] spliteddate = cdate_millis_string.split("[+-]");
			
			long servertimestamp = Long.parseLong(spliteddate[0]);
			// Converts the hhmm offset to ms. For example, 0530 gives 5 × 3600000 + 30 × 60000 =
			// 19800000 ms.
			long offsetValue = Long.parseLong(spliteddate[1]);
			long timedelipmeter = (offsetValue / 100) * 3600000 + (offsetValue % 100) * 60000;
			long c_millis=0;
			// The offset is added for "+" and subtracted for "-". With "1400000000000+0530", the
			// result is 1400000000000 + 19800000 = 1400019800000.
			if(cdate_millis_string.contains("+"))
				 c_millis = servertimestamp + timedelipmeter;
			else
				c_millis = servertimestamp - timedelipmeter;
			
			// The resulting millis are formatted in the device's default time zone.
			String comment_date = getDate(c_millis, "dd/MM/yyyy hh:mm aa");
			
				// A CommentByJid without "@" makes indexOf return -1, and substring then throws,
				// so the posted-by text is never set.
				String uName = retrieveContactRecord(listdata.get("CommentByJid").toString()
						.substring(
								0,
								listdata.get("CommentByJid").toString()
										.indexOf("@")));
				// Unlike the check above, this compares the full ids, including anything after
				// "/".
				if (Common.getSetting(ctx, "user", "")
						.equalsIgnoreCase(listdata.get("CommentByJid").toString())) {
					tv_postBy.setText(ctx.getResources().getString(R.string.Posted_by_Me)
									+ " "
									+ comment_date);
				} else {
					// retrieveContactRecord falls back to its argument, so uName is empty only
					// when the part before "@" is empty or the contact's display name is empty.
					if (!uName.equals("")) {
						tv_postBy
								.setText(ctx.getResources().getString(R.string.Posted_by)
										+ " "
										+ retrieveContactRecord(listdata
												.get("CommentByJid").toString()
												.substring(
														0,
														listdata.get("CommentByJid").toString()
																.indexOf("@")))
										+ "     "
										+ comment_date);

					} else {
						tv_postBy
								.setText(ctx.getResources().getString(R.string.Posted_by)
										+ " "
										+ listdata.get("CommentByJid")
												.toString()
												.substring(
														0,
														listdata.get("CommentByJid")
																.toString()
																.indexOf("@"))
										+ "\nTime : " + comment_date);
					}
				}
			

		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Looks up the phone number in the contacts' phone lookup and returns the display name from
	 * the first row, sorted by localized name. It returns the input unchanged when there is no
	 * match, no resolver, or any exception, such as a SecurityException when contacts cannot be
	 * read.
	 */
	private String retrieveContactRecord(String phoneNo) {
		String contactName = phoneNo;
		try {
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNo));
			String[] projection = { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME };
			String selection = null;
			String[] selectionArgs = null;
			String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
					+ " COLLATE LOCALIZED ASC";
			ContentResolver cr = ctx.getContentResolver();
			if (cr != null) {
				Cursor resultCur = cr.query(uri, projection, selection,
						selectionArgs, sortOrder);
				if (resultCur != null) {
					if (resultCur.moveToNext()) {
						contactName = resultCur
								.getString(resultCur
										.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
						Log.e("Info", "Contact Display Name : " + contactName);
					}
					resultCur.close();
				}
			}
		} catch (Exception sfg) {
			Log.e("Error", "Error in loadContactRecord : " + sfg.toString());
		}

		return contactName;
	}
	/**
	 * Builds a new formatter per call and formats in the default zone and locale. For example, 0
	 * with "dd/MM/yyyy" gives "01/01/1970" on a UTC device.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDate(long milliSeconds, String dateFormat)
	{
	    // Create a DateFormatter object for displaying date in specified format.
	    SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

	    // Create a calendar object that will convert the date and time value in milliseconds to date. 
	     Calendar calendar = Calendar.getInstance();
	     calendar.setTimeInMillis(milliSeconds);
	     return formatter.format(calendar.getTime());
	}

}
