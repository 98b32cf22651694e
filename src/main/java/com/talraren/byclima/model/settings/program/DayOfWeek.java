/*
 * Converts between a Monday-first day index from 0 to 6, the Sunday-first day numbers of
 * java.util.Calendar, and Parcels. getFromDate turns a Calendar day number into the index with
 * modular arithmetic, and getCalendarDayOfWeekValue maps back through an explicit switch. A Parcel
 * carries only the index, and createFromParcel reads it back through values().
 */
package com.talraren.byclima.model.settings.program;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;

/**
 * Day of the week, Monday first: getValue() is 0 for MONDAY up to 6 for SUNDAY.
 */
public enum DayOfWeek implements Parcelable {
    MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;

    public int getValue() {
        return ordinal();
    }

    public static DayOfWeek getFromValue(int value) throws InvalidDayOfWeekException {
        // Accepts only 0 to 6, one index per constant.
        if (value < 0 || value >= values().length) {
            throw new InvalidDayOfWeekException("Invalid day of week value: " + value);
        }
        return values()[value];
    }

    public static DayOfWeek getFromDate(Date date) throws InvalidDayOfWeekException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar counts from SUNDAY = 1 to SATURDAY = 7.
        int calendarDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Shifts Sunday-first 1..7 onto Monday-first 0..6, e.g. MONDAY 2 gives (2+5)%7 = 0,
        // SATURDAY 7 gives 12%7 = 5, and SUNDAY 1 gives 6; every Calendar day lands inside the
        // range getFromValue accepts.
        return getFromValue((calendarDay + 5) % 7);
    }

    /**
     * Today's day of the week.
     */
    public static DayOfWeek getFromDate() throws InvalidDayOfWeekException {
        return getFromDate(new Date());
    }

    /**
     * The matching java.util.Calendar constant, e.g. Calendar.MONDAY for MONDAY.
     */
    public int getCalendarDayOfWeekValue() throws InvalidDayOfWeekException {
        switch (this) {
            case MONDAY:
                return Calendar.MONDAY;
            case TUESDAY:
                return Calendar.TUESDAY;
            case WEDNESDAY:
                return Calendar.WEDNESDAY;
            case THURSDAY:
                return Calendar.THURSDAY;
            case FRIDAY:
                return Calendar.FRIDAY;
            case SATURDAY:
                return Calendar.SATURDAY;
            case SUNDAY:
                return Calendar.SUNDAY;
            // All seven constants are handled above; this branch makes every path return or throw.
            default:
                throw new InvalidDayOfWeekException("Invalid day of week: " + this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getValue());
    }

    public static final Creator<DayOfWeek> CREATOR = new Creator<DayOfWeek>() {
        @Override
        public DayOfWeek createFromParcel(Parcel in) {
            // Reads the index written by writeToParcel and takes the constant at that ordinal.
            return values()[in.readInt()];
        }

        @Override
        public DayOfWeek[] newArray(int size) {
            return new DayOfWeek[size];
        }
    };

    /**
     * A checked exception, so callers of getFromValue, getFromDate and getCalendarDayOfWeekValue
     * must catch or declare it.
     */
    public static class InvalidDayOfWeekException extends Exception {
        public InvalidDayOfWeekException(String message) {
            super(message);
        }
    }
}
