/*
 * Shows a user's status history, one UserStatusModel per row, with the status text and a date. The
 * stored timestamp string holds epoch milliseconds and a signed hhmm offset inside parentheses.
 * getView extracts both parts, shifts the milliseconds by the offset and prints the result as
 * "yyyy-MM-dd HH:mm". getFormattedDate gives a relative wording for a millisecond time.
 */
package com.bravedex.birdsbeep.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.database.UserStatusModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class StatusAdapter extends BaseAdapter {
	Context ctx;
	List<UserStatusModel> toneList;
	LayoutInflater inflator;
	int index = -1;

	public StatusAdapter(Context context, List<UserStatusModel> values) {
		this.ctx = context;
		this.toneList = values;

		inflator = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return toneList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = inflator.inflate(R.layout.item_user_status, null);

			holder.tv_toneName = (TextView) view
					.findViewById(R.id.tv_contact_no);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_datetime);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		try {

			UserStatusModel usModel = toneList.get(position);

			holder.tv_toneName.setText(usModel.getStatus());

			holder.tv_toneName.setTextColor(Color.parseColor("#000000"));

			// timestamp looks like "(millis+hhmm)" or "(millis-hhmm)"
			if(usModel.getTimeStamp() != null && !(usModel.getTimeStamp().equalsIgnoreCase("null")))
			{
				
				// Takes the text between the first "(" and the following ")", so
				// "(1500000000000+0530)" gives "1500000000000+0530". A string without "(" throws
				// here, the catch prints it, and this row's date is not set.
				String cdate_millis_string = usModel.getTimeStamp().toString().split("\\(")[1].split("\\)")[0];
				// Splitting on either sign yields the milliseconds and the offset digits. The sign
				// itself is recovered below with contains.
				String[] spliteddate = cdate_millis_string.split("[+-]");
				long servertimestamp = Long.parseLong(spliteddate[0]);
				// The offset is read as hours and minutes: "0530" gives 5 hours and 30
				// minutes, 19,800,000 ms.
				long timedelipmeter = (Long.parseLong(spliteddate[1])/100)* 3600000L + (Long.parseLong(spliteddate[1])%100)* 60000L;
				
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// "+" adds the offset and "-" subtracts it. SimpleDateFormat then renders the
				// shifted instant in the device's default time zone.
				if(cdate_millis_string.contains("+"))
					holder.tv_date.setText(formatter.format(servertimestamp+timedelipmeter));
				else
					holder.tv_date.setText(formatter.format(servertimestamp-timedelipmeter));
				
			}
			else
				holder.tv_date.setText("10.10 Am");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Compares calendar fields of the given time with the current time. Equal day-of-month values
	 * give only "h:mm aa", and a day-of-month one less gives "Yesterday " plus the time. Otherwise
	 * the same year gives weekday, month, day and time, and any other year adds the year.
	 */
	public String getFormattedDate(long smsTimeInMilis) {
		Calendar smsTime = Calendar.getInstance();
		smsTime.setTimeInMillis(smsTimeInMilis);

		Calendar now = Calendar.getInstance();

		final String timeFormatString = "h:mm aa";
		final String dateTimeFormatString = "EEEE, MMMM d, h:mm aa";
		if (now.get(Calendar.DATE) == smsTime.get(Calendar.DATE) ) {
			return "" + DateFormat.format(timeFormatString, smsTime);
		} else if (now.get(Calendar.DATE) - smsTime.get(Calendar.DATE) == 1  ){
			return "Yesterday " + DateFormat.format(timeFormatString, smsTime);
		}
		else if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
			return DateFormat.format(dateTimeFormatString, smsTime)
					.toString();
		} else {
			return DateFormat.format("MMMM dd yyyy, h:mm aa", smsTime)
					.toString();
		}
	}
	class Holder {
		TextView tv_toneName;
		TextView tv_date;
	}

}
