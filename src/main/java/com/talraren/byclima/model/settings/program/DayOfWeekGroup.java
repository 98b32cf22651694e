/*
 * Holds a sorted, duplicate-free set of weekdays, answers weekend, workday and whole-week
 * questions about it, and passes the set through a Parcel as a length-prefixed typed array.
 */
package com.talraren.byclima.model.settings.program;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

public class DayOfWeekGroup implements Parcelable {
    public final SortedSet<DayOfWeek> daysOfWeek;

    public DayOfWeekGroup(DayOfWeek... daysOfWeek) {
        this.daysOfWeek = new TreeSet<>();
        // Duplicates in the arguments collapse; for example, MONDAY, MONDAY, FRIDAY gives a set of
        // two days.
        Collections.addAll(this.daysOfWeek, daysOfWeek);
    }

    public DayOfWeekGroup(DayOfWeek dayOfWeek) {
        // The array is built explicitly because this(dayOfWeek) would select this same constructor
        // and call itself.
        this(new DayOfWeek[]{dayOfWeek});
    }

    private DayOfWeekGroup(Parcel in) {
        DayOfWeek[] dayOfWeeks = new DayOfWeek[in.readInt()];
        in.readTypedArray(dayOfWeeks, DayOfWeek.CREATOR);
        daysOfWeek = new TreeSet<>();
        Collections.addAll(daysOfWeek, dayOfWeeks);
    }

    public boolean containsWeekend() {
        // Needs both SATURDAY and SUNDAY; other days may also be present.
        return daysOfWeek.contains(DayOfWeek.SATURDAY) && daysOfWeek.contains(DayOfWeek.SUNDAY);
    }

    public boolean isWeekend() {
        // Exactly the two weekend days; for example, adding MONDAY to SATURDAY and SUNDAY makes
        // this false while containsWeekend stays true.
        return containsWeekend() && daysOfWeek.size() == 2;
    }

    public boolean containsWorkDays() {
        return daysOfWeek.contains(DayOfWeek.MONDAY) && daysOfWeek.contains(DayOfWeek.TUESDAY) && daysOfWeek.contains(DayOfWeek.WEDNESDAY) && daysOfWeek.contains(DayOfWeek.THURSDAY) && daysOfWeek.contains(DayOfWeek.FRIDAY);
    }

    public boolean isWorkDays() {
        // Needs MONDAY through FRIDAY with neither weekend day.
        return containsWorkDays() && !daysOfWeek.contains(DayOfWeek.SATURDAY) && !daysOfWeek.contains(DayOfWeek.SUNDAY);
    }

    public boolean isAllWeek() {
        // Counts distinct days only, since the set holds no duplicates.
        return daysOfWeek.size() == 7;
    }

    public boolean contains(DayOfWeek dayOfWeek) {
        return daysOfWeek.contains(dayOfWeek);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        DayOfWeek[] daysOfWeek = new DayOfWeek[this.daysOfWeek.size()];
        this.daysOfWeek.toArray(daysOfWeek);
        // The length goes first so the reading constructor can size its array before
        // readTypedArray.
        dest.writeInt(daysOfWeek.length);
        dest.writeTypedArray(daysOfWeek, flags);
    }

    public static final Creator<DayOfWeekGroup> CREATOR = new Creator<DayOfWeekGroup>() {
        @Override
        public DayOfWeekGroup createFromParcel(Parcel in) {
            return new DayOfWeekGroup(in);
        }

        @Override
        public DayOfWeekGroup[] newArray(int size) {
            return new DayOfWeekGroup[size];
        }
    };
}
