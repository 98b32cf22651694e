/*
 * Time picker whose minute spinner moves in 5-minute steps. The constructor divides the incoming
 * minute by 5 to get a spinner index, onAttachedToWindow replaces the system minute spinner's
 * range with 12 labelled entries, and onClick multiplies the chosen index back. Example: minute 37
 * becomes index 7, shown as "35" and returned as 35.
 */
package com.talraren.byclima.ui.fragments.device.programming;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.NumberPicker;

import com.talraren.byclima.ui.fragments.common.TimePickerDialogWithApi24Fix;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Variant of {@code TimePickerDialog} that shows minutes every 5: it accepts as input only multiples
 * of TIME_PICKER_INTERVAL.
 */
class EventTimePickerDialog extends TimePickerDialogWithApi24Fix {

	private static final int TIME_PICKER_INTERVAL = 5;

	private final TimePickerDialog.OnTimeSetListener callback;

	EventTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callBack, int hourOfDay,
						  int minuteInterval, boolean is24HourView) {
		// Integer division rounds down, so minutes that are not multiples of 5 open on the step
		// below.
		super(context, callBack, hourOfDay, minuteInterval / TIME_PICKER_INTERVAL, is24HourView);
		callback = callBack;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button reports a time; the other buttons report nothing.
		if (which == DialogInterface.BUTTON_POSITIVE && callback != null && timePicker != null) {
			timePicker.clearFocus();
			int hour = timePicker.getHour();
			int minute = timePicker.getMinute();
			// The spinner value is an index from 0 to 11, so multiplying by 5 gives minutes from 0
			// to 55.
			callback.onTimeSet(timePicker, hour, minute * TIME_PICKER_INTERVAL);
		}
	}

	@Override
	protected void onStop() {
		// Intentionally empty.
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			Resources systemResources = Resources.getSystem();
			// The minute spinner is found by the platform's internal id name; if any step fails,
			// the exception is only printed and the dialog still opens.
			int minuteSpinnerId = systemResources.getIdentifier("minute", "id", "android");
			NumberPicker minuteSpinner = (NumberPicker) timePicker.findViewById(minuteSpinnerId);
			minuteSpinner.setMinValue(0);
			// A maximum of 60 / 5 - 1 = 11 gives 12 entries, matching the 12 labels built below.
			minuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
			List<String> displayedValues = new ArrayList<>();
			for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
				displayedValues.add(String.format(Locale.getDefault(), "%02d", i));
			}
			minuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Ignored: the title is only set through setTitle(int).
	}
	
	@Override
	public void setTitle(int titleResId) {
		super.setTitle(getContext().getString(titleResId));
	}

}
