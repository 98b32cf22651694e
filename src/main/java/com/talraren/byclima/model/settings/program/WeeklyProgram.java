/*
 * Holds one DailyProgram per weekday and answers which set point is active at a given moment. The
 * list is indexed by DayOfWeek.getValue(), so the constructor's Monday-to-Sunday order must match
 * those values for getProgram and setProgram to reach the right day. getSetPointType turns a Date
 * into a weekday and a minute of the day, then walks that day's events, expecting them in
 * ascending minute order.
 */
package com.talraren.byclima.model.settings.program;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeeklyProgram extends AbstractProgram {

    /** Element for each day of the week */
    final private List<DailyProgram> dailyPrograms = new ArrayList<>(7);

    public WeeklyProgram() {
        dailyPrograms.add(new DailyProgram(DayOfWeek.MONDAY));
        dailyPrograms.add(new DailyProgram(DayOfWeek.TUESDAY));
        dailyPrograms.add(new DailyProgram(DayOfWeek.WEDNESDAY));
        dailyPrograms.add(new DailyProgram(DayOfWeek.THURSDAY));
        dailyPrograms.add(new DailyProgram(DayOfWeek.FRIDAY));
        dailyPrograms.add(new DailyProgram(DayOfWeek.SATURDAY));
        dailyPrograms.add(new DailyProgram(DayOfWeek.SUNDAY));
    }

    public DailyProgram getProgram(DayOfWeek dayOfWeek) {
        // List.get throws IndexOutOfBoundsException if the value falls outside 0 to 6.
        return dailyPrograms.get(dayOfWeek.getValue());
    }

    public void setProgram(DayOfWeek dayOfWeek, DailyProgram dailyProgram) {
        dailyPrograms.set(dayOfWeek.getValue(), dailyProgram);
    }

    public List<DailyProgram> getDailyPrograms() {
        // Returns the live list itself, so callers' changes alter this program.
        return dailyPrograms;
    }

    public SetPointType getSetPointType(Date date){
        try {
            DayOfWeek dayOfWeek = DayOfWeek.getFromDate(date);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Minute of the day; 14:35 gives 14*60+35 = 875.
            int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

            DailyProgram dailyProgram = getProgram(dayOfWeek);
            // Before the day's first event, or on a day with no events, the result stays ABSENCE;
            // nothing carries over from the previous day.
            SetPointType setPointType = SetPointType.ABSENCE;
            for (ProgramEvent programEvent : dailyProgram.getProgramEvents()) {
                // Keeps the last event starting at or before now and stops at the first later one;
                // with COMFORT at 420 and ECONOMY at 1320, minute 875 yields COMFORT.
                if(programEvent.getMinute() <= minutes)
                    setPointType = programEvent.getSetPointType();
                else
                    break;
            }

            return setPointType;
        } catch (DayOfWeek.InvalidDayOfWeekException e) {
        }
        // Reached only when the weekday cannot be resolved; that exception is swallowed.
        return SetPointType.ABSENCE;
    }

    /*************************** Parcelable Methods **********************************/

    protected WeeklyProgram(Parcel in) {
        super(in);
        // This constructor does not run the no-argument one, so the list starts empty and all its
        // days come only from the parcel.
        in.readTypedList(dailyPrograms, DailyProgram.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);
        // Written after the parent's data, matching the read order in the parcel constructor.
        dest.writeTypedList(dailyPrograms);
    }

    public static final Parcelable.Creator<WeeklyProgram> CREATOR = new Parcelable.Creator<WeeklyProgram>() {
        @Override
        public WeeklyProgram createFromParcel(Parcel in) {
            return new WeeklyProgram(in);
        }

        @Override
        public WeeklyProgram[] newArray(int size) {
            return new WeeklyProgram[size];
        }
    };
}
