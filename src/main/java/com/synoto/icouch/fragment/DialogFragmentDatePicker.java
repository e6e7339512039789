package com.synoto.icouch.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import com.synoto.icouch.interfaces.DatePickerActivities;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.Calendar;

public final class DialogFragmentDatePicker extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {
	private static final String TAG = "DialogFragmentDatePicker::";

	private DatePickerActivities datePickerActivities;
	private String strSelDate = "";

	public DialogFragmentDatePicker() {

	}

	/**
	 * Creates a new instance of this fragment.
	 * 
	 * @param datePickerActivities
	 *            receiver of the selected date
	 * @param strSelDate
	 *            initially selected date as year-month-day
	 * @return the new fragment
	 */
	public static DialogFragmentDatePicker newInstance(
			DatePickerActivities datePickerActivities, String strSelDate) {
		DialogFragmentDatePicker fragment = new DialogFragmentDatePicker();
		try {
			// set the parameters; the receiver fragment and the date outlive a recreation
			fragment.setTargetFragment((Fragment) datePickerActivities, 0);
			Bundle args = new Bundle();
			args.putString("SelDate", strSelDate);
			fragment.setArguments(args);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DatePickerDialog datePickerDialog = null;
		try {
			datePickerActivities = (DatePickerActivities) getTargetFragment();
			strSelDate = getArguments().getString("SelDate");
			// Use the current date as the default date in the picker
			final Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH); // January = 0
			int day = cal.get(Calendar.DAY_OF_MONTH);

			// set the passed date as default
			if (!Util.isEmptyString(strSelDate)) {
				try {
					// Fewer than three parts throw and are only logged; fields assigned before the
					// throw keep their parsed values.
					String[] arrDate = strSelDate.split("-");
					if (arrDate != null) {
						year = Util.parseInt(arrDate[0]);
						// The stored month counts from 1 and the dialog's month from 0, so
						// "2015-3-9" opens on month index 2.
						month = Util.parseInt(arrDate[1]) - 1;
						day = Util.parseInt(arrDate[2]);
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}

			}
			Log.e(TAG, "Date set initially: " + year + "-" + month + "-" + day);

			// Create a new instance of DatePickerDialog and return it
			datePickerDialog = new DatePickerDialog(getActivity(), this, year,
					month, day);

			// set the maximum date
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// cal still holds the current time, so dates after today cannot be chosen;
				// setMaxDate exists only from Honeycomb on.
				datePickerDialog.getDatePicker().setMaxDate(
						cal.getTimeInMillis());
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		return datePickerDialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		try {
			// date as year-month-day, month counted from 1
			String strSelDate = year + "-" + (month + 1) + "-" + day;
			Log.e(TAG, "Date selected: " + strSelDate);

			// perform operations with selected date
			if (datePickerActivities != null) {
				if (!Util.isEmptyString(strSelDate)) {
					// This is a plain text comparison, so setDate runs only when the text differs;
					// "2015-03-09" and "2015-3-9" count as different.
					if (!(strSelDate.equals(datePickerActivities.getDate()))) {
						datePickerActivities.setDate(strSelDate);
					} else {
						Log.e(TAG, "Old and new date is same");
					}
				} else {
					Log.e(TAG, "Selected date is null or empty");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Log.e(TAG, "onResume");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			Log.e(TAG, "onPause");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
