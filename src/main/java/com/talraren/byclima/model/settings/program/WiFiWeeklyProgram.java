/*
 * Extends the observable weekly program with calls that push its set points and weekly schedule to
 * a Chronotherm, or read them back, returning the device's String reply. Set point changes are
 * first stored locally through the inherited setters and then translated for the device: absence
 * values outside the device's range become 0, and each event becomes a step with a formatted start
 * time and a T code. InvalidParametersException from the set calls is turned into
 * AsyncWiFiOperationException. The chronotherm reference is not parcelled, so a rebuilt instance
 * must be given one again.
 */
package com.talraren.byclima.model.settings.program;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.OpenTalrarenDeviceInterface;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.service.MinuteFormatter;
import com.talraren.openvimar.Chronotherm;
import com.talraren.openvimar.InvalidParametersException;
import com.talraren.openvimar.OpenTalrarenProgramStep;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Weekly program that can also be sent to or read from an OpenTalraren chronotherm. Every async call
 * needs setOpenTalrarenChronotherm first, otherwise it throws AsyncWiFiOperationException.
 */
public class WiFiWeeklyProgram extends ObservableWeeklyProgram implements OpenTalrarenDeviceInterface {

    /**
     * Connection used by every device call; null until set, and not restored from a parcel.
     */
    private Chronotherm openTalrarenChronotherm;

    public WiFiWeeklyProgram() {
    }

    /*************************** WiFiDevice OpenTalraren Interface **********************************/

    @Override
    public void setOpenTalrarenChronotherm(Chronotherm openTalrarenChronotherm) {
        this.openTalrarenChronotherm = openTalrarenChronotherm;
    }

    /**
     * Asynchronously set antifreeze value
     * @param antifreeze New antifreeze
     * @return Result of the heating set points request
     */
    public String setAntifreezeAsync(float antifreeze) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        // The local value changes before the null check in setHeatingSetPointsAsync, so it is kept
        // even when that call then throws.
        this.setAntifreeze(antifreeze);
        return setHeatingSetPointsAsync();
    }

    /**
     * Sends all four heating values in one request, taking absence, economy and comfort from the
     * current state; an InvalidParametersException is logged and turned into
     * AsyncWiFiOperationException.
     */
    private String setHeatingSetPointsAsync() throws AbstractWiFiDevice.AsyncWiFiOperationException {
        if(openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            /**
             * Absence on HEATING in OpenTalraren device is limited to min value (10°C),
             * lower values are sent as 0
             */
            float value = getAbsence();
            // An absence of 7 is sent as 0 and 12 as 12; Float.MIN_VALUE, the smallest positive
            // float, also falls below 10.
            if(value == Float.MIN_VALUE || value < 10)
                value = 0;

            return openTalrarenChronotherm._setHeatingSetpoints(value, this.getEconomy(), this.getComfort(), this.getAntifreeze());
        } catch (InvalidParametersException e) {
            Log.e("WiFi", e.getLocalizedMessage());
        }
        throw new AbstractWiFiDevice.AsyncWiFiOperationException();
    }

    public String getManualAsync(TempRegulationSettings.ThermoregulationType thermoregulationType) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        if(openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        // cTm is read for COOLING and hTm for any other type, null included.
        if(thermoregulationType == TempRegulationSettings.ThermoregulationType.COOLING)
            return openTalrarenChronotherm.readParam("cTm");
        else
            return openTalrarenChronotherm.readParam("hTm");
    }

    public String getCurrentManualAsync() throws AbstractWiFiDevice.AsyncWiFiOperationException {
        if(openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        // Reads the current manual temperature without choosing a mode, unlike getManualAsync.
        return openTalrarenChronotherm._readManualTemp();
    }

    public String getSetPointsAsync(TempRegulationSettings.ThermoregulationType thermoregulationType) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        if(openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        // Any type other than COOLING, null included, reads the heating set points.
        if(thermoregulationType == TempRegulationSettings.ThermoregulationType.COOLING)
            return openTalrarenChronotherm._readConditioningSetpoint();
        else
            return openTalrarenChronotherm._readHeatingSetpoint();
    }

    public String setSetPointsAsync(
            TempRegulationSettings.ThermoregulationType thermoregulationType,
            float absence,
            float economy,
            float comfort) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        /** First update the status */
        setAllSetpoints(thermoregulationType, absence, economy, comfort, this.getAntifreeze());

        // The check comes after the local update, so the new set points are kept even when no
        // device is attached and the method throws.
        if(openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        try {
            if(thermoregulationType == TempRegulationSettings.ThermoregulationType.COOLING){
                /**
                 * Absence on COOLING in OpenTalraren device is limited to max value (35°C),
                 * higher values are sent as 0
                 */
                float value = absence;
                // A cooling absence of 38 is sent as 0 and 30 as 30; Float.MAX_VALUE is above 35
                // as well.
                if(absence == Float.MAX_VALUE || value > 35)
                    value = 0;

                // The conditioning request takes no antifreeze value, unlike the heating one.
                return openTalrarenChronotherm._setConditioningSetpoints(value, economy, comfort);
            }
            else{
                /**
                 * Absence on HEATING in OpenTalraren device is limited to min value (10°C),
                 * lower values are sent as 0
                 */
                float value = absence;
                if(absence == Float.MIN_VALUE || value < 10)
                    value = 0;

                // Antifreeze comes from the current state, not from a parameter.
                return openTalrarenChronotherm._setHeatingSetpoints(value, economy, comfort, this.getAntifreeze());
            }
        } catch (InvalidParametersException e) {
            // Unlike setHeatingSetPointsAsync, the parameter error is not logged here.
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    public String getWeeklyProgramAsync(TempRegulationSettings.ThermoregulationType thermoregulationType) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        if(openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        Log.d("WiFi", "reading program");
        if(thermoregulationType == TempRegulationSettings.ThermoregulationType.COOLING)
            return openTalrarenChronotherm._readConditioningProgram();
        else
            return openTalrarenChronotherm._readHeatingProgram();
    }

    public String setWeeklyProgramAsync(TempRegulationSettings.ThermoregulationType thermoregulationType) throws AbstractWiFiDevice.AsyncWiFiOperationException {
        if(openTalrarenChronotherm == null)
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();

        // One entry per day, keyed by a day code with a mode prefix, each holding that day's steps
        // in stored order.
        HashMap<String, ArrayList<OpenTalrarenProgramStep>> weekProgram = new HashMap<>();

        for (DailyProgram dailyProgram : this.getDailyPrograms()){

            String day;

            // The mode decides the key prefix: COOLING uses the c keys, any other type including
            // null the h keys.
            if (thermoregulationType == TempRegulationSettings.ThermoregulationType.COOLING){
                switch (dailyProgram.getDayOfWeek()) {

                    case MONDAY:
                        day = "cmon";
                        break;
                    case TUESDAY:
                        day = "ctue";
                        break;
                    case WEDNESDAY:
                        day = "cwed";
                        break;
                    case THURSDAY:
                        day = "cthu";
                        break;
                    case FRIDAY:
                        day = "cfri";
                        break;
                    case SATURDAY:
                        day = "csat";
                        break;
                    case SUNDAY:
                        day = "csun";
                        break;
                    default:
                        // Any other day value abandons the whole send before a request is made.
                        throw new AbstractWiFiDevice.AsyncWiFiOperationException();
                }
            }else{
                switch (dailyProgram.getDayOfWeek()) {

                    case MONDAY:
                        day = "hmon";
                        break;
                    case TUESDAY:
                        day = "htue";
                        break;
                    case WEDNESDAY:
                        day = "hwed";
                        break;
                    case THURSDAY:
                        day = "hthu";
                        break;
                    case FRIDAY:
                        day = "hfri";
                        break;
                    case SATURDAY:
                        day = "hsat";
                        break;
                    case SUNDAY:
                        day = "hsun";
                        break;
                    default:
                        throw new AbstractWiFiDevice.AsyncWiFiOperationException();
                }
            }

            ArrayList<OpenTalrarenProgramStep> openTalrarenProgramSteps = new ArrayList<>();

            for (ProgramEvent programEvent : dailyProgram.getProgramEvents()) {
                String setPointType;
                // ABSENCE, ECONOMY and COMFORT map to T0, T1 and T2; any other set point type
                // abandons the whole send.
                switch (programEvent.getSetPointType()) {
                    case ABSENCE:
                        setPointType = "T0";
                        break;
                    case ECONOMY:
                        setPointType = "T1";
                        break;
                    case COMFORT:
                        setPointType = "T2";
                        break;
                    default:
                        throw new AbstractWiFiDevice.AsyncWiFiOperationException();
                }

                try {
                    OpenTalrarenProgramStep openTalrarenProgramStep = new OpenTalrarenProgramStep();
                    // The start time is the event's minute passed through MinuteFormatter; if the
                    // step rejects it, no request is made.
                    openTalrarenProgramStep.setStartTime(MinuteFormatter.getFormattedMinute(programEvent.getMinute(), false));
                    openTalrarenProgramStep.setSetpoint(setPointType);

                    openTalrarenProgramSteps.add(openTalrarenProgramStep);
                } catch (InvalidParametersException e) {
                    throw new AbstractWiFiDevice.AsyncWiFiOperationException();
                }
            }

            // If two DailyPrograms share a day, the later one replaces the earlier entry.
            weekProgram.put(day, openTalrarenProgramSteps);
        }

        try {
            // The request is made only after every day has been converted, so a failure in any day
            // means nothing is sent by this call.
            if(thermoregulationType == TempRegulationSettings.ThermoregulationType.COOLING)
                return openTalrarenChronotherm._setConditioningProgram(weekProgram);
            else
                return openTalrarenChronotherm._setHeatingProgram(weekProgram);
        } catch (InvalidParametersException e) {
            throw new AbstractWiFiDevice.AsyncWiFiOperationException();
        }
    }

    /*************************** Parcelable Methods **********************************/

    protected WiFiWeeklyProgram(Parcel in) {
        // Only the inherited weekly data is read, so the chronotherm link starts null.
        super(in);
    }

    public static final Parcelable.Creator<WiFiWeeklyProgram> CREATOR = new Parcelable.Creator<WiFiWeeklyProgram>() {
        @Override
        public WiFiWeeklyProgram createFromParcel(Parcel in) {
            return new WiFiWeeklyProgram(in);
        }

        @Override
        public WiFiWeeklyProgram[] newArray(int size) {
            return new WiFiWeeklyProgram[size];
        }
    };
}
