/*
 * Adds change notification to the weekly program's setpoints and daily schedules. Each setter
 * writes through the superclass only when the value differs, then marks the object changed and
 * notifies observers with one of the OBSERVABLE_* tokens, so equal values send nothing.
 * setAllSetpoints changes fields through the superclass setters so that one call sends at most one
 * notification. setDailyPrograms writes each listed day into its DailyProgram and then sends one
 * notification.
 */
package com.talraren.byclima.model.settings.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.settings.TempRegulationSettings;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

/**
 * Observable type for {@link WeeklyProgram}.
 * When changes occurred into value, observers are notified with one of the OBSERVABLE_* objects.
 */
public class ObservableWeeklyProgram extends WeeklyProgram {
    public static final Object OBSERVABLE_MANUAL = new Object();
    public static final Object OBSERVABLE_ANTIFREEZE = new Object();
    public static final Object OBSERVABLE_DAILY_PROGRAM = new Object();
    public static final Object OBSERVABLE_SETPOINTS = new Object();

    public ObservableWeeklyProgram() {

    }

    /**
     * A single antifreeze change notifies with OBSERVABLE_ANTIFREEZE, while an antifreeze change
     * made through setAllSetpoints notifies with OBSERVABLE_SETPOINTS.
     */
    @Override
    public void setAntifreeze(float antifreeze) {
        if (antifreeze != getAntifreeze()) {
            super.setAntifreeze(antifreeze);
            setChanged();
            notifyObservers(OBSERVABLE_ANTIFREEZE);
        }
    }

    @Override
    public void setAllSetpoints(TempRegulationSettings.ThermoregulationType thermoregulationType, float absence, float economy, float comfort, float antifreeze) {
        // Cooling forces antifreeze to Float.MAX_VALUE before the comparisons below, whatever
        // value was passed.
        if (thermoregulationType == TempRegulationSettings.ThermoregulationType.COOLING) {
            antifreeze = Float.MAX_VALUE;
        }
        //a value of 3e-45F leaves the setpoint unchanged
        if (absence != 3e-45F && absence != getAbsence()) {
            // Super setters are used so each field change does not send its own notification.
            super.setAbsence(absence);
            setChanged();
        }
        if (economy != 3e-45F && economy != getEconomy()) {
            super.setEconomy(economy);
            setChanged();
        }
        if (comfort != 3e-45F && comfort != getComfort()) {
            super.setComfort(comfort);
            setChanged();
        }
        if (antifreeze != 3e-45F && antifreeze != getAntifreeze()) {
            super.setAntifreeze(antifreeze);
            setChanged();
        }
        // One notification covers any number of changed fields; if none changed, observers are not
        // notified.
        if (hasChanged()) {
            notifyObservers(OBSERVABLE_SETPOINTS);
        }
    }

    @Override
    public void setAbsence(float absence) {
        if (absence != getAbsence()) {
            super.setAbsence(absence);
            setChanged();
            notifyObservers(OBSERVABLE_SETPOINTS);
        }
    }

    @Override
    public void setEconomy(float economy) {
        if (economy != getEconomy()) {
            super.setEconomy(economy);
            setChanged();
            notifyObservers(OBSERVABLE_SETPOINTS);
        }
    }

    @Override
    public void setComfort(float comfort) {
        if (comfort != getComfort()) {
            super.setComfort(comfort);
            setChanged();
            notifyObservers(OBSERVABLE_SETPOINTS);
        }
    }

    @Override
    public void setManual(float manual) {
        if (manual != getManual()) {
            super.setManual(manual);
            setChanged();
            notifyObservers(OBSERVABLE_MANUAL);
        }
    }

    /**
     * Set the new daily programs, notifying only if not empty
     * @param dailyProgramEvents Daily program events
     */
    public void setDailyPrograms(Map<DayOfWeek, SortedMap<Integer, SetPointType>> dailyProgramEvents) {
        // A null map throws NullPointerException here; an empty map changes nothing and notifies
        // no one.
        if (!dailyProgramEvents.isEmpty()) {
            Iterator<DayOfWeek> dayElem = dailyProgramEvents.keySet().iterator();
            while (dayElem.hasNext()) {
                DayOfWeek currentDay = dayElem.next();
                SortedMap<Integer, SetPointType> setPointsForCurrentElem = dailyProgramEvents.get(currentDay);
                // Each listed day's DailyProgram reuses its existing event objects; days missing
                // from the map keep their events.
                getProgram(currentDay).assignProgramEventsFromMap(setPointsForCurrentElem);
            }
            // Observers are notified after a non-empty map even if no day's events actually
            // changed.
            setChanged();
            notifyObservers(OBSERVABLE_DAILY_PROGRAM);
        }
    }

    protected ObservableWeeklyProgram(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ObservableWeeklyProgram> CREATOR = new Parcelable.Creator<ObservableWeeklyProgram>() {
        @Override
        public ObservableWeeklyProgram createFromParcel(Parcel in) {
            return new ObservableWeeklyProgram(in);
        }

        @Override
        public ObservableWeeklyProgram[] newArray(int size) {
            return new ObservableWeeklyProgram[size];
        }
    };
}
