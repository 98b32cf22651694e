/*
 * Holds a device's PIN code, time-sync flag and time zone, and stores its database id from
 * DatabaseObject. It is passed between Android components through Parcel. The Parcel constructor
 * reads id, PIN, sync flag and time zone ID in the same order that writeToParcel writes them. A
 * change on one side must be mirrored on the other.
 */
package com.talraren.byclima.model.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.DatabaseObject;

import java.util.TimeZone;

public class AdvancedSettings extends DatabaseObject implements Parcelable {

    private String pinCode;

    private boolean timeSync;

    private TimeZone timeZone;

    public AdvancedSettings() {
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public boolean isTimeSync() {
        return timeSync;
    }

    public void setTimeSync(boolean timeSync) {
        this.timeSync = timeSync;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    protected AdvancedSettings(Parcel in) {
        setId(in.readLong());
        pinCode = in.readString();
        // The flag is sent as an int, and only 1 reads back as true.
        timeSync = in.readInt() == 1;
        String timeZoneID = in.readString();
        // A null ID, written for a null time zone, leaves the field null. TimeZone.getTimeZone
        // returns GMT for an ID it does not recognise.
        if (timeZoneID != null) {
            this.timeZone = TimeZone.getTimeZone(timeZoneID);
        }
    }

    public static final Creator<AdvancedSettings> CREATOR = new Creator<AdvancedSettings>() {
        @Override
        public AdvancedSettings createFromParcel(Parcel in) {
            return new AdvancedSettings(in);
        }

        @Override
        public AdvancedSettings[] newArray(int size) {
            return new AdvancedSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(pinCode);
        dest.writeInt(timeSync ? 1 : 0);
        // Sends the zone as its ID string, since TimeZone is not itself written to the Parcel.
        dest.writeString(timeZone == null ? null : timeZone.getID());
    }
}
