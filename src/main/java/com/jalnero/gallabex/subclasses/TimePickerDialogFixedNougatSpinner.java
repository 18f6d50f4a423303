/*
 * The dialog is built with the step index as its minute and no listener of its own; onCreate
 * relabels the platform minute spinner with the step values, and onClick turns the chosen index
 * back into minutes for the caller's listener.
 */
package com.jalnero.gallabex.subclasses;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A time picker in the spinner (Holo) look whose minutes move in steps of minuteInterval: with 30
 * the minute spinner shows 00 and 30, and the listener gets the minute itself, not the step.
 */
public class TimePickerDialogFixedNougatSpinner extends TimePickerDialog {

    private final OnTimeSetListener mTimeSetListener;
    private final int mMinuteInterval;
    private TimePicker mTimePicker;

    /**
     * minute / minuteInterval rounds down: minute 40 with interval 15 gives index 2, which shows
     * 30; an interval of 0 throws ArithmeticException here.
     */
    public TimePickerDialogFixedNougatSpinner(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                              boolean is24HourView, int minuteInterval) {
        // The picker holds the step's index, e.g. 1 for 30 minutes.
        super(context, THEME_HOLO_LIGHT, null, hourOfDay, minute / minuteInterval, is24HourView);
        mTimeSetListener = listener;
        mMinuteInterval = minuteInterval;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform's own picker and minute spinner are found by their internal id names,
        // looked up at run time.
        mTimePicker = (TimePicker) findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        NumberPicker minuteSpinner = (NumberPicker) mTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        // One label per step: interval 15 gives 60 / 15 = 4 labels, 00, 15, 30 and 45, and the
        // spinner's range becomes 0 to 3.
        String[] minutes = new String[60 / mMinuteInterval];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.format(Locale.getDefault(), "%02d", i * mMinuteInterval);
        }
        minuteSpinner.setMinValue(0);
        minuteSpinner.setMaxValue(minutes.length - 1);
        minuteSpinner.setDisplayedValues(minutes);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && mTimeSetListener != null) {
            // The picker's minute is the step index, so index 2 with interval 15 reports 30.
            mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute() * mMinuteInterval);
        } else {
            // Other buttons, or a null listener, go to the base dialog, which was given no
            // listener.
            super.onClick(dialog, which);
        }
    }
}
