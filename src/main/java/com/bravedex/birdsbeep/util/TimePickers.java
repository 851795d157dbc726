package com.bravedex.birdsbeep.util;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bravedex.birdsbeep.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a time of day, starting at now, and writes it as hh:mm AM/PM into the selectTime field of
 * the screen that shows it, the time half of the text that DatePickers begins.
 */
public class TimePickers extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// The dialog follows the device's 12- or 24-hour setting, but the written text is always
		// 12-hour.
		return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		// Only the hour and minute are set, and the date isn't written. Locale.ENGLISH keeps AM/PM
		// in English on every device: 14:05 becomes "02:05 PM".
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		((TextView) getActivity().findViewById(R.id.selectTime))
				.setText(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(c.getTime()));
	}
}
