package com.bravedex.birdsbeep.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a day, starting at today, and writes it as dd-MM-yyyy into the selectDate field of the screen
 * that shows it (NotificationMute, ScheduleMessageActivity), the date half of the
 * "dd-MM-yyyy hh:mm a" text those screens parse.
 */
public class DatePickers extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Opens on today, with no earliest or latest date.
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// The picker's month counts from 0, as Calendar's does: day 5 with month index 2 is
		// written "05-03-" and then the year.
		c.set(year, month, day);
		((TextView) getActivity().findViewById(R.id.selectDate))
				.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(c.getTime()));
	}
}
