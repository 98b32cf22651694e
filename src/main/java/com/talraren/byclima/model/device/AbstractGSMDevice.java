/*
 * Base for devices driven by SMS, fixing the command payload to an array of message strings. It
 * adds GSM settings, temperature and power alarm settings and an SMS forwarding flag to the common
 * device state, and extends the Parcel format by appending these after the parent's fields. The
 * nested DeviceAlarm enum maps numeric alarm codes to alarm kinds and parcels itself by ordinal.
 */
package com.talraren.byclima.model.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talraren.byclima.model.GSMDefaults;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.model.settings.PowerAlarmsSettings;
import com.talraren.byclima.model.settings.TempAlarmsSettings;

public abstract class AbstractGSMDevice extends AbstractDevice<String[]> implements TempAlarmsCapableDeviceInterface {

    /**
     * Possible alarms that may interest the user, that come as GSM notifications.
     */
    public enum DeviceAlarm implements Parcelable {
        /**
         * Alarms on temperature issues.
         */
        TEMP_ISSUE(0),

        /**
         * Alarms on other alarm settings on device.
         */
        SMS_FORWARDING(1),

        /**
         * Alarms on power fault.
         */
        POWER_FAULT(2),

        /* Alarms on input fault. */
        AUXIN_ISSUE(3);

        public static class UnsupportedDeviceAlarmException extends Exception {

            private static final long serialVersionUID = 1L;
        }

        /**
         * Numeric code used by getFromValue; the Parcel form uses the ordinal instead, and the two
         * coincide (0 to 3) for the current constants.
         */
        private int value;

        DeviceAlarm(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps a code back to its constant, e.g. 2 gives POWER_FAULT; any code outside 0 to 3
         * throws the checked UnsupportedDeviceAlarmException, so callers must handle unknown
         * codes.
         */
        public static DeviceAlarm getFromValue(int value) throws UnsupportedDeviceAlarmException {
            switch (value) {
            case 0:
                return DeviceAlarm.TEMP_ISSUE;

            case 1:
                return DeviceAlarm.SMS_FORWARDING;

            case 2:
                return DeviceAlarm.POWER_FAULT;

            case 3:
                return DeviceAlarm.AUXIN_ISSUE;

            default:
                throw new UnsupportedDeviceAlarmException();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the ordinal, which createFromParcel uses to index values(), so writer and
            // reader must share the same constant order.
            dest.writeInt(this.ordinal());
        }

        public static final Creator<DeviceAlarm> CREATOR = new Creator<DeviceAlarm>() {

            @Override
            public DeviceAlarm createFromParcel(Parcel source) {
                return DeviceAlarm.values()[source.readInt()];
            }

            @Override
            public DeviceAlarm[] newArray(int size) {
                return new DeviceAlarm[size];
            }
        };
    }

    /**
     * SMS device descriptor; the transmission technology is final, so no GSM model can report
     * anything but SMS.
     */
    public static abstract class GSMDeviceDescriptor extends DeviceDescriptor {

        @Override
        public final TransmissionTechnology getTransmissionTechnology() {
            return TransmissionTechnology.SMS;
        }

        /**
         * Indicates this device supports the sending of multi part messages.
         *
         * @return {@code true} if this device supports multipart messages, {@code false} otherwise.
         */
        abstract public boolean supportsMultipartMessages();
    }

    /**
     * Alarms on power fault.
     */
    private final PowerAlarmsSettings powerAlarmsSettings;

    /**
     * Indicates if it's possible to forward the GSM messages back to the phone that generated the
     * actions.
     */
    private boolean smsForwarding;

    private final GSMSettings gsmSettings;

    private final TempAlarmsSettings tempAlarmsSettings;

    /**
     * Calls super first so the common settings exist, then creates GSM settings via the
     * overridable factory; the alarm settings are always plain instances.
     */
    public AbstractGSMDevice() {
        super();

        gsmSettings = createGSMSettings();

        tempAlarmsSettings = new TempAlarmsSettings();
        powerAlarmsSettings = new PowerAlarmsSettings();
    }

    protected GSMSettings createGSMSettings() {
        return new GSMSettings();
    }

    @Override
    public abstract GSMDeviceDescriptor getDeviceDescriptor();

    public abstract String[] getAntifreezeCommand(Context context);
    public abstract String[] getOffCommand(Context context);

    public abstract String[] getManualCommand(
            Context context,
            float temperature);

    public abstract String[] getGSMSettingsCommand(Context context);
    public abstract String[] getTempAlarmsSettingsCommand(Context context);

    public boolean isSmsForwarding() {
        return smsForwarding;
    }

    public void setSmsForwarding(boolean smsForwarding) {
        this.smsForwarding = smsForwarding;
    }

    public GSMSettings getGSMSettings() {
        return gsmSettings;
    }

    @Override
    public TempAlarmsSettings getTempAlarmsSettings() {
        return tempAlarmsSettings;
    }

    /**
     * @return the powerAlarmsSettings
     */
    public PowerAlarmsSettings getPowerAlarmsSettings() {
        return powerAlarmsSettings;
    }

    /**
     * True when either the lower or the higher first temperature alarm is enabled; no other alarm
     * setting is checked.
     */
    public boolean isTempIssueAlert() {
        return tempAlarmsSettings.isLowerTempAlarm1Enabled() ||
                tempAlarmsSettings.isHigherTempAlarm1Enabled();
    }

    @Override
    public abstract GSMDefaults<? extends AbstractGSMDevice> getDefaults();

    /**
     * Appends after the parent's fields: the forwarding flag as an int (1 or 0), then the GSM,
     * temperature alarm and power alarm settings; the Parcel constructor reads them back in this
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(smsForwarding ? 1 : 0);
        dest.writeParcelable(gsmSettings, flags);
        dest.writeParcelable(tempAlarmsSettings, flags);
        dest.writeParcelable(powerAlarmsSettings, flags);
    }

    protected AbstractGSMDevice(Parcel in) {
        super(in);
        // Any value other than 1 reads as false, matching the 1 or 0 written by writeToParcel.
        smsForwarding = in.readInt() == 1;

        gsmSettings =
                in.readParcelable(GSMSettings.class.getClassLoader());

        tempAlarmsSettings =
                in.readParcelable(TempAlarmsSettings.class.getClassLoader());

        powerAlarmsSettings =
                in.readParcelable(PowerAlarmsSettings.class.getClassLoader());
    }
}
