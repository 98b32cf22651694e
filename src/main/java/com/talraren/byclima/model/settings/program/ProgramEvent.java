/*
 * A single change of set point within a day: the minute of the day it starts and which set point
 * applies from then on. Events sort by minute alone, but equality also needs the set point type to
 * match. Instances are passed around as Parcelables carrying the database id, the minute and the
 * set point's integer value.
 */
package com.talraren.byclima.model.settings.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.DatabaseObject;

public class ProgramEvent extends DatabaseObject implements Comparable<ProgramEvent>, Parcelable {

    private int minute = 0;
    private AbstractProgram.SetPointType setPointType = AbstractProgram.SetPointType.ABSENCE;

    public ProgramEvent() {
    }

    ProgramEvent(int minute, AbstractProgram.SetPointType setPointType) {
        this.minute = minute;
        this.setPointType = setPointType;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public AbstractProgram.SetPointType getSetPointType() {
        return setPointType;
    }

    public void setSetPointType(AbstractProgram.SetPointType setPointType) {
        this.setPointType = setPointType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ProgramEvent))
            return false;
        else
            return minute == ((ProgramEvent) o).minute &&
                    setPointType == ((ProgramEvent) o).setPointType;
    }

    @Override
    public int compareTo(ProgramEvent programEvent) {
        // Subtracting gives a negative, zero or positive result by minute; for example 480 against
        // 1020 gives -540, so 08:00 sorts before 17:00.
        return minute - programEvent.minute;
    }

    /*************************** Parcelable Methods **********************************/

    protected ProgramEvent(Parcel in) {
        // Fields are read in the same order writeToParcel writes them (id, minute, set point
        // value); changing one side alone misaligns every later read.
        setId(in.readLong());
        minute = in.readInt();
        setPointType = AbstractProgram.SetPointType.getFromValue(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeLong(getId());
        dest.writeInt(minute);
        // The set point is stored as its integer value and turned back into the enum by
        // getFromValue when read.
        dest.writeInt(setPointType.getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProgramEvent> CREATOR = new Creator<ProgramEvent>() {
        @Override
        public ProgramEvent createFromParcel(Parcel in) {
            return new ProgramEvent(in);
        }

        @Override
        public ProgramEvent[] newArray(int size) {
            return new ProgramEvent[size];
        }
    };
}
