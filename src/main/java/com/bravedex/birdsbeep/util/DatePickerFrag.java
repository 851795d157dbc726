package com.bravedex.birdsbeep.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import com.bravedex.birdsbeep.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The birth date picker of ProfileActivity: opens on the date in its dob field (today when it
 * holds none), allows no date after today, and writes the chosen date back as MM/dd/yyyy, the
 * form SignUp0Activity stores the date of birth in.
 */
public class DatePickerFrag extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	/**
	 * Shared by every instance; both uses run on the main thread. The English locale keeps the
	 * digits ASCII whatever the device language is.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		String dob = ((EditText) getActivity().findViewById(R.id.dob)).getText().toString();
		try {
			// An empty or malformed field throws here and leaves c on today.
			c.setTime(FORMAT.parse(dob));
		} catch (ParseException e) {
			// no date yet: start on today
		}
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Today is the last date the picker allows, so no birth date lies in the future.
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// The picker's month counts from 0, as Calendar's does; the time of day is left as it is
		// and the format drops it.
		c.set(year, month, day);
		((EditText) getActivity().findViewById(R.id.dob)).setText(FORMAT.format(c.getTime()));
	}
}
