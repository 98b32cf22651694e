package com.talraren.byclima.ui.fragments.common;

import android.annotation.TargetApi;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TimePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * This is a fixed version of the {@link TimePickerDialog} class in order to fix a bug with the
 * {@link TimePickerDialog} not displaying properly the clock on the spinners.
 */
@SuppressWarnings("ConstantConditions")
public class TimePickerDialogWithApi24Fix extends TimePickerDialog {

    protected TimePicker timePicker;

    /**
     * @see {@link TimePickerDialog#TimePickerDialog(Context, int, OnTimeSetListener, int, int,
     * boolean)}
     */
    public TimePickerDialogWithApi24Fix(Context context,
                                       OnTimeSetListener listener,
                                       int hourOfDay,
                                       int minute,
                                       boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);

        // Runs after the super constructor has created mTimePicker, which is read back through
        // reflection.
        fixSpinner(context, hourOfDay, minute, is24HourView);
    }

    /**
     * Attempts to fix the badly rendered spinner by replacing the delegate the
     * {@link TimePicker} uses to perform its layout and rendering with a spinner delegate.
     *
     * @param context    Context of the {@link TimePickerDialog}.
     * @param hourOfDay  The hour to initialize the time picker with (0-23)
     * @param minute     The minute to initialize the time picker with (0-59)
     * @param is24HourView A boolean denoting whether the mode of the time picker should be 24-hour
     *                   or AM/PM. If true, 24-hour format is used. If false, AM/PM is used.
     */
    @TargetApi(23)
    private void fixSpinner(Context context,
                            int hourOfDay,
                            int minute,
                            boolean is24HourView) {
        try {
            // get the private field mTimePicker from the TimePickerDialog
            java.lang.reflect.Field timePickerField = findField(TimePickerDialog.class, TimePicker.class, "mTimePicker");
            if (timePickerField != null) {
                this.timePicker = (TimePicker) timePickerField.get(this);

                // get the private field mDelegate from the TimePicker
                java.lang.reflect.Field delegateField = findField(TimePicker.class,
                        Class.forName("android.widget.TimePicker$TimePickerDelegate"), "mDelegate");
                if (delegateField != null) {
                    Object delegate = delegateField.get(this.timePicker);
                    Class<?> spinnerDelegate = Class.forName("android.widget.TimePickerSpinnerDelegate");
                    // Only reset the delegate of the TimePicker if it's not already an instance of TimePickerSpinnerDelegate,
                    // which is the delegate we want to revert to.
                    if (delegate.getClass() != spinnerDelegate) {
                        // The delegate is cleared before removeAllViews so the view removal does
                        // not run through the old delegate.
                        delegateField.set(this.timePicker, null); // Set the delegate to null before calling removeAllViews()
                        this.timePicker.removeAllViews();

                        // This relies on TimePickerDialog implementing OnTimeChangedListener, so
                        // the dialog stays the listener after the swap.
                        TimePicker.OnTimeChangedListener mOnTimeChangedListener = (TimePicker.OnTimeChangedListener) this;

                        // Instantiate and insert the new delegate
                        Constructor constructor = spinnerDelegate.getConstructor(TimePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                        constructor.setAccessible(true);
                        // The new delegate receives a null AttributeSet and the default
                        // timePickerStyle attribute, so it uses default styling.
                        Object spinnerDelegateNew = constructor.newInstance(
                                this.timePicker,
                                context,
                                null,
                                android.R.attr.timePickerStyle,
                                0);

                        delegateField.set(this.timePicker, spinnerDelegateNew);

                        // Restore the time picker's state and values.
                        this.timePicker.setIs24HourView(is24HourView);
                        // setHour and setMinute need API 23, which matches the TargetApi
                        // annotation.
                        this.timePicker.setHour(hourOfDay);
                        this.timePicker.setMinute(minute);

                        // and set again the OnTimeChangedListener
                        this.timePicker.setOnTimeChangedListener(mOnTimeChangedListener);
                    }
                }
            }
        } catch (Exception ex) {
            // Any reflection failure is logged and the dialog keeps the picker it already has.
            Log.w("TimePickerDialogWithApi24Fix", "Unable to replace the time picker delegate", ex);
        }
    }

    /**
     * Returns null only if neither the name nor the type matches; callers then skip the fix.
     */
    protected static Field findField(Class instanceClass, Class fieldType, String fieldName) {
        try {
            Field f = instanceClass.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException ex) {
            for (Field field : instanceClass.getDeclaredFields()) {
                if (field.getType() == fieldType) {
                    field.setAccessible(true);
                    return field;
                }
            }
            return null;
        }
    }
}
