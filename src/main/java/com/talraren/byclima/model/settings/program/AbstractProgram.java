/*
 * Holds the five temperature setpoints of a program, plus flags and durations for timed manual and
 * timed off modes. getTemperature and setTemperature route a SetPointType to the matching field,
 * so callers can handle setpoints generically. setAllSetpoints fills the scheduled setpoints in
 * one call and ties antifreeze to the thermoregulation mode. The id from DatabaseObject and all
 * fields go through a Parcel in a fixed order that the reading constructor and writeToParcel must
 * share.
 */
package com.talraren.byclima.model.settings.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.DatabaseObject;
import com.talraren.byclima.model.settings.TempRegulationSettings;

/**
 * Class that represent the setpoints of a generic program.
 * Setpoints could be absence, antifreeze, economy, comfort and manual.
 * When not heating, antifreeze is always {@link Float#MAX_VALUE}.
 */
public abstract class AbstractProgram extends DatabaseObject implements Parcelable {
    /**
     * Same value that setAllSetpoints stores as antifreeze when not heating.
     */
    public static final float COOLING_ABSENCE_OFF = Float.MAX_VALUE;
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one.
     */
    public static final float HEATING_ABSENCE_ANTIFREEZE = Float.MIN_VALUE;

    /**
     * Scheduled setpoints have values 0 to 2; MANUAL and ANTIFREEZE use negative values outside
     * that range.
     */
    public enum SetPointType {
        ABSENCE         (0),
        ECONOMY         (1),
        COMFORT         (2),
        MANUAL          (-1),
        ANTIFREEZE      (-2);

        private int value;

        SetPointType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only 1 and 2 map to ECONOMY and COMFORT; 0 and every other int, including -1 and -2, map
         * to ABSENCE, so MANUAL and ANTIFREEZE cannot be recovered by this method.
         */
        public static SetPointType getFromValue(int value) {
            switch(value) {
                case 0:
                default:
                    return ABSENCE;
                case 1:
                    return ECONOMY;
                case 2:
                    return COMFORT;
            }
        }
    }

    private float absence;
    private float antifreeze;
    private float comfort;
    private float economy;
    private float manual;
    /**
     * Timed manual and timed off both default to enabled with a duration of 1.
     */
    private int timedManualDuration = 1;
    private boolean timedManual = true;
    private int timedOffDuration = 1;
    private boolean timedOff = true;

    /**
     * All five enum constants are handled, so the final return of 0 is reached by no non-null
     * argument; a null argument throws NullPointerException at the switch.
     */
    public float getTemperature(SetPointType setPointType) {
        switch (setPointType) {
            case ABSENCE:
                return getAbsence();
            case ECONOMY:
                return getEconomy();
            case COMFORT:
                return getComfort();
            case MANUAL:
                return getManual();
            case ANTIFREEZE:
                return getAntifreeze();
        }
        return 0;
    }

    /**
     * A null type throws NullPointerException at the switch; each constant sets exactly one field.
     */
    public void setTemperature(SetPointType setPointType, float temperature) {
        switch (setPointType) {
            case ABSENCE:
                setAbsence(temperature);
                break;
            case ECONOMY:
                setEconomy(temperature);
                break;
            case COMFORT:
                setComfort(temperature);
                break;
            case MANUAL:
                setManual(temperature);
                break;
            case ANTIFREEZE:
                setAntifreeze(temperature);
                break;
        }
    }

    public float getAbsence() {
        return absence;
    }

    public void setAbsence(float absence) {
        this.absence = absence;
    }

    public float getAntifreeze() {
        return antifreeze;
    }

    public void setAntifreeze(float antifreeze) {
        this.antifreeze = antifreeze;
    }

    /**
     * Set values for all setpoints
     *
     * @param thermoregulationType Thermoregulation mode (Heating/Cooling)
     * @param absence Value for absence setpoint
     * @param economy Value for economy setpoint
     * @param comfort Value for comfort setpoint
     * @param antifreeze Value for antifreeze setpoint (used only when heating)
     */
    public void setAllSetpoints(TempRegulationSettings.ThermoregulationType thermoregulationType, float absence, float economy, float comfort, float antifreeze) {
        // Manual is not touched here; it only changes through setManual or setTemperature(MANUAL).
        setAbsence(absence);
        setEconomy(economy);
        setComfort(comfort);
        // Any mode other than HEATING, null included, ignores the antifreeze argument; for
        // example, COOLING with antifreeze 7 stores Float.MAX_VALUE.
        if(thermoregulationType == TempRegulationSettings.ThermoregulationType.HEATING) {
            setAntifreeze(antifreeze);
        } else {
            setAntifreeze(Float.MAX_VALUE);
        }
    }

    public float getComfort() {
        return comfort;
    }

    public void setComfort(float comfort) {
        this.comfort = comfort;
    }

    public float getEconomy() {
        return economy;
    }

    public void setEconomy(float economy) {
        this.economy = economy;
    }

    public float getManual() {
        return manual;
    }

    public void setManual(float manual) {
        this.manual = manual;
    }

    public boolean isTimedManual() {
        return timedManual;
    }

    public void setTimedManual(boolean timedManual) {
        this.timedManual = timedManual;
    }

    public int getTimedManualDuration() {
        return timedManualDuration;
    }

    public void setTimedManualDuration(int timedManualDuration) {
        this.timedManualDuration = timedManualDuration;
    }

    public boolean isTimedOff() {
        return timedOff;
    }

    public void setTimedOff(boolean timedOff) {
        this.timedOff = timedOff;
    }

    public int getTimedOffDuration() {
        return timedOffDuration;
    }

    public void setTimedOffDuration(int timedOffDuration) {
        this.timedOffDuration = timedOffDuration;
    }

    protected AbstractProgram() {

    }

    /**
     * Must read in exactly the order writeToParcel writes: id, five floats, then duration and flag
     * pairs.
     */
    protected AbstractProgram(Parcel in) {
        setId(in.readLong());
        this.absence = in.readFloat();
        this.antifreeze = in.readFloat();
        this.comfort = in.readFloat();
        this.economy = in.readFloat();
        this.manual = in.readFloat();
        this.timedManualDuration = in.readInt();
        // Booleans travel as ints; only 1 reads as true, any other value as false.
        this.timedManual = in.readInt() == 1;
        this.timedOffDuration = in.readInt();
        this.timedOff = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeFloat(this.absence);
        dest.writeFloat(this.antifreeze);
        dest.writeFloat(this.comfort);
        dest.writeFloat(this.economy);
        dest.writeFloat(this.manual);
        dest.writeInt(this.timedManualDuration);
        dest.writeInt(this.timedManual ? 1 : 0);
        dest.writeInt(this.timedOffDuration);
        dest.writeInt(this.timedOff ? 1 : 0);
    }
}
