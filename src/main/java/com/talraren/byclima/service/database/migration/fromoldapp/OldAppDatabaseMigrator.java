/*
 * Reads devices from a legacy SQLite database file, opened read-only from the app's database
 * directory, and rebuilds each one as a model object that is saved through DaoService. migrate()
 * walks the DEVICES_USER rows, and for each row createDevice picks the model from CODE, sets the
 * name, mode and unit, then fills advanced settings and model-specific tables that are keyed by
 * the same ID. The helpers come in overloaded pairs: one runs the query and closes its cursor, the
 * other copies columns from the positioned row into the device. Integer temperatures and
 * thresholds are stored in tenths and are divided by ten on the way in. The thermoregulation mode
 * must be set before the helpers run, because several of them choose heating or cooling columns
 * from it.
 */
package com.talraren.byclima.service.database.migration.fromoldapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.device.impl.talraren2906.Talraren2906Device;
import com.talraren.byclima.model.device.impl.talraren2955.Talraren2955Device;
import com.talraren.byclima.model.settings.AdvancedSettings;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.EnergyProbeSettings;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.model.settings.MultifunctionalInputSettings;
import com.talraren.byclima.model.settings.NotificationReceiver;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempAlarmsSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.model.settings.program.DailyProgram;
import com.talraren.byclima.model.settings.program.DayOfWeek;
import com.talraren.byclima.model.settings.program.WeeklyProgram;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.database.DaoService;

import java.io.File;
import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class is responsible for migrating the devices stored in the database of the old app
 * into the application database.
 *
 * <p>The migration consists in the following steps:
 * <ul>
 * <li>checking if the old database file exists, if it is not there, the migration is not needed</li>
 * <li>open a connection to the old database, in read-only mode</li>
 * <li>retrieve the devices data -- check what device is, the create a matching result bean</li>
 * <li>fill the result bean with data from other tables, based on the device</li>
 * <li>persist the data in the application database</li>
 * </ul>
 */
public class OldAppDatabaseMigrator {

    /**
     * Bare file name, resolved against the app's own database directory by getOldDatabaseFile, so
     * the old data must sit in that directory to be found.
     */
    private static final String OLD_DATABASE_NAME = "talraren_devices.db";

    /**
     * Used both to locate the old database file and to write the installer mode preference.
     */
    private final Context context;
    /**
     * Obtained once in the constructor and reused for every device persisted during migrate().
     */
    private final DaoService daoService;

    /**
     * Ctor
     *
     * @param context the application context
     */
    public OldAppDatabaseMigrator(Context context) {
        this.context = context;
        // The shared DaoService is looked up here rather than on each save, so all devices go
        // through the same instance.
        this.daoService = DaoService.getInstance(context);
    }

    /**
     * Import the devices from the old database, if present. The installer mode preference is also saved.
     *
     * @return false if the old database could not be read, true otherwise
     */
    public boolean migrate() {
        // The try covers opening the database, every query and every helper, so an SQLiteException
        // from any of them ends the whole import with false. Devices saved before the failure stay
        // saved.
        if (isMigrationNeeded()) try {

            SQLiteDatabase db = openOldDatabase();

            // retrieve the devices list
            Cursor cursor = db.query("DEVICES_USER", new String[] {"ID", "CODE", "NAME", "MODE", "TEMP_UNIT", "APP_MODE"},
                    null, null, null, null, null);
            // Stays false when there are no rows, so the preference is written as false in that
            // case.
            boolean installerMode = false;
            while (cursor.moveToNext()) {
                // The check runs before createDevice, so a row that is later skipped still
                // switches installer mode on. Once true, the flag stays true for the rest of the
                // loop; e.g. rows with APP_MODE "USER", "inst", "USER" end with true.
                if (cursor.getString(cursor.getColumnIndex("APP_MODE")).equalsIgnoreCase("INST") || installerMode)
                    installerMode = true;
                // Each device is persisted right after it is built. A row with an unsupported
                // model or an invalid program day is skipped, and the next rows are imported.
                try {
                    // Builds the complete device, including all model-specific tables, before
                    // anything is written, so a row that throws leaves no partial device behind.
                    AbstractDevice<?> device = createDevice(db, cursor);
                    // updateDevice is called once for each successfully built row.
                    daoService.updateDevice(device);
                } catch (DeviceModel.UnsupportedDeviceException e) {
                    Log.e("Import", "Error importing -- UnsupportedException");
                } catch (DayOfWeek.InvalidDayOfWeekException e) {
                    Log.e("Import", "Error importing -- InvalidDayOfWeekException");
                }
            }

            // A skipped row still counts as read, so the method returns true. The cursor and the
            // old database are not closed on this path.
            PreferencesUtilities.putBoolean(context, "installerMode", installerMode);

            return true;
        } catch (SQLiteException ignored) {
            // Reached when the old file exists but cannot be opened or queried; the installer
            // preference is not written on this path.
            return false;
        }

        // No old file means nothing to import, which counts as success.
        return true;
    }

    /**
     * Check if the old database is present.
     *
     * @return true if the old database file exists
     */
    public boolean isMigrationNeeded() {
        // Only the presence of the file is checked; its contents are not inspected here.
        return getOldDatabaseFile().exists();
    }

    /**
     * Get the old database file.
     *
     * @return the database file
     */
    private File getOldDatabaseFile() {
        // getDatabasePath maps the bare name to the path inside the app's database directory.
        return context.getDatabasePath(OLD_DATABASE_NAME);
    }

    /**
     * Open the old database connection.
     *
     * @return the database, opened in read/only mode
     *
     * @throws SQLiteException in the case any database error occurs
     */
    private SQLiteDatabase openOldDatabase() throws SQLiteException {
        // Read-only mode, so the import never writes to the legacy file.
        return SQLiteDatabase.openDatabase(getOldDatabaseFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Builds one device from the current DEVICES_USER row, then runs the model-specific helpers
     * with the row's ID. Any model other than the two handled in the switch gets only the base
     * fields and the advanced settings.
     */
    private AbstractDevice<?> createDevice(SQLiteDatabase db, Cursor cursor) throws DeviceModel.UnsupportedDeviceException,
            DayOfWeek.InvalidDayOfWeekException {
        // getFromValue throws UnsupportedDeviceException for a code it does not know, which skips
        // this row in migrate().
        DeviceModel model = DeviceModel.getFromValue(cursor.getString(cursor.getColumnIndex("CODE")));

        // Starts from the defaults of the model instance; any table without a matching row leaves
        // those defaults in place.
        AbstractDevice<?> device = model.createInstance();
        device.setName(cursor.getString(cursor.getColumnIndex("NAME")));

        // Only the exact value "CONDITIONING" (ignoring case) selects cooling; any other text,
        // including an unknown one, gives heating.
        if (cursor.getString(cursor.getColumnIndex("MODE")).equalsIgnoreCase("CONDITIONING"))
            device.getTempRegulationSettings().setThermoregulationMode(TempRegulationSettings.ThermoregulationType.COOLING);
        else
            device.getTempRegulationSettings().setThermoregulationMode(TempRegulationSettings.ThermoregulationType.HEATING);

        // Any value other than "FAHRENHEIT" falls back to Celsius.
        if (cursor.getString(cursor.getColumnIndex("TEMP_UNIT")).equalsIgnoreCase("FAHRENHEIT"))
            device.getSoundAspectSettings().setMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit.FAHRENHEIT);
        else
            device.getSoundAspectSettings().setMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit.CELSIUS);

        // The ID is read as text and passed as the selection argument of every per-device query
        // below.
        final String deviceId = cursor.getString(cursor.getColumnIndex("ID"));
        // Runs after the mode is set, because migrateAdvanced reads the mode to decide whether
        // antifreeze is copied.
        migrateAdvanced(db, device, deviceId);

        // The cast in each case is chosen by the model, and it selects the matching overload of
        // migrateDevice and migrateProbes at compile time.
        switch (device.getDeviceDescriptor().getModel()) {
            case TALRAREN_2906: {
                Talraren2906Device talraren2906Device = (Talraren2906Device) device;
                migrateDevice(db, talraren2906Device, deviceId);
                migrateProbes(db, talraren2906Device, deviceId);
                // Contacts are imported only for this model; the other model has no contact table
                // query.
                migrateContacts(db, talraren2906Device, deviceId);

                break;
            } case TALRAREN_2955: {
                Talraren2955Device talraren2955Device = (Talraren2955Device) device;
                migrateDevice(db, talraren2955Device, deviceId);
                migrateProbes(db, talraren2955Device, deviceId);
                // Runs last, after mode and set points, because the program query filters rows by
                // the mode already set on the device.
                migrateProgram(db, talraren2955Device, deviceId);

                break;
            }
        }

        return device;
    }


    /**
     * Only the first row matching the ID is used; with no row, the advanced settings keep their
     * defaults.
     */
    private void migrateAdvanced(SQLiteDatabase db, AbstractDevice<?> device, String devId) {
        Cursor cursor = db.query("DEVICES_ADVANCED",
                new String[] {"DISPLAY_COLOR", "BACKLIGHT_MODE", "BRIGHTNESS", "SOUND_ALERTS", "TIME_SYNC", "PIN_CODE",
                        "ALG_REG", "PROP_BAND", "REG_PER", "TH_NOFREEZE", "TEMP_OFFSET", "TERM_DIFF", "TERM_DELTA"},
                "ID = ?", new String[] { devId }, null, null, null);

        if (cursor.moveToFirst()) migrateAdvanced(device, cursor);

        // Closed here whether or not a row was found.
        cursor.close();
    }

    /**
     * Copies the row into three settings objects. The model-specific block runs first, then the
     * columns shared by both models.
     */
    private void migrateAdvanced(AbstractDevice<?> device, Cursor cursor) {
        SoundAspectSettings soundAspectSettings = device.getSoundAspectSettings();
        AdvancedSettings advancedSettings = device.getAdvancedSettings();
        TempRegulationSettings tempSettings = device.getTempRegulationSettings();

        // DISPLAY_COLOR, BACKLIGHT_MODE, TIME_SYNC and TH_NOFREEZE are read only for this model,
        // and TERM_DELTA only for the other one.
        if (device.getDeviceDescriptor().getModel() == DeviceModel.TALRAREN_2955) {
            soundAspectSettings.setCustomColorHue(cursor.getInt(cursor.getColumnIndex("DISPLAY_COLOR")));

            String backlightMode = cursor.getString(cursor.getColumnIndex("BACKLIGHT_MODE"));
            SoundAspectSettings.DisplayColorMode displayColorMode;
            // Matches ignore case, and any unrecognised backlight text becomes WHITE.
            if (backlightMode.equalsIgnoreCase("ORANGE"))
                displayColorMode = SoundAspectSettings.DisplayColorMode.ORANGE;
            else if (backlightMode.equalsIgnoreCase("BLUE"))
                displayColorMode = SoundAspectSettings.DisplayColorMode.BLUE;
            else if (backlightMode.equalsIgnoreCase("GREEN"))
                displayColorMode = SoundAspectSettings.DisplayColorMode.GREEN;
            else if (backlightMode.equalsIgnoreCase("ECOMETER"))
                displayColorMode = SoundAspectSettings.DisplayColorMode.ECOMETER;
            else if (backlightMode.equalsIgnoreCase("CUSTOM"))
                displayColorMode = SoundAspectSettings.DisplayColorMode.CUSTOM;
            else
                displayColorMode = SoundAspectSettings.DisplayColorMode.WHITE;
            soundAspectSettings.setDisplayColorMode(displayColorMode);

            // Only 1 means enabled; 0 and any other number mean disabled.
            advancedSettings.setTimeSync(cursor.getInt(cursor.getColumnIndex("TIME_SYNC")) == 1);

            // Antifreeze is copied only in heating mode; in cooling the program keeps its default
            // antifreeze.
            if (tempSettings.getThermoregulationMode() == TempRegulationSettings.ThermoregulationType.HEATING) {
                AbstractProgram program = device.getProgram();
                program.setAntifreeze(parseFloatValue(cursor.getInt(cursor.getColumnIndex("TH_NOFREEZE"))));
            }
        } else if (device.getDeviceDescriptor().getModel() == DeviceModel.TALRAREN_2906) {
            ((Talraren2906Device) device).setUserThermicDelta(parseFloatValue(cursor.getInt(cursor.getColumnIndex("TERM_DELTA"))));
        }

        // properties common for all mobile devices
        soundAspectSettings.setDisplayBrightness(cursor.getInt(cursor.getColumnIndex("BRIGHTNESS")));
        // Same rule as the other flags: the stored value 1 is true, anything else false.
        soundAspectSettings.setSoundAlertsEnabled(cursor.getInt(cursor.getColumnIndex("SOUND_ALERTS")) == 1);

        advancedSettings.setPinCode(cursor.getString(cursor.getColumnIndex("PIN_CODE")));

        String algReg = cursor.getString(cursor.getColumnIndex("ALG_REG"));
        // Only "PID" (ignoring case) selects proportional regulation; everything else becomes
        // on/off.
        tempSettings.setRegulationType(algReg.equalsIgnoreCase("PID") ? TempRegulationSettings.RegulationType.PROPORTIONAL :
                TempRegulationSettings.RegulationType.ON_OFF);
        tempSettings.setPropBand(parseFloatValue(cursor.getInt(cursor.getColumnIndex("PROP_BAND"))));
        // The period is copied as stored, with no division by ten, unlike the surrounding
        // temperature values.
        tempSettings.setPeriod(cursor.getInt(cursor.getColumnIndex("REG_PER")));
        tempSettings.setTempOffset(parseFloatValue(cursor.getInt(cursor.getColumnIndex("TEMP_OFFSET"))));
        tempSettings.setThermicSwitch(parseFloatValue(cursor.getInt(cursor.getColumnIndex("TERM_DIFF"))));
    }

    /**
     * Reads the GSM-related row for this model; with no matching row the device keeps its
     * defaults.
     */
    private void migrateDevice(SQLiteDatabase db, Talraren2906Device device, String devId) {
        Cursor cursor = db.query("DEVICES_BYPHONE",
                new String[] {"PHONE_NUMBER", "PIN", "FLAG_ALARM", "FLAG_FORWARD", "FLAG_RING", "LANGUAGE",
                        "TEMP_ABSENCE_H", "TEMP_ABSENCE_C", "TEMP_NOFREEZE", "NIGHT_REDUCTION", "TEMP_MANUAL",
                        "LAST_COMMAND", "LAST_COMMAND_TIME"},
                "ID = ?", new String[] { devId }, null, null, null);

        if (cursor.moveToFirst()) migrateDevice(device, cursor);

        cursor.close();
    }

    /**
     * Copies the phone, the flags, the language, the set points and the last command into the
     * device.
     */
    private void migrateDevice(Talraren2906Device device, Cursor cursor) {
        GSMSettings gsmSettings = device.getGSMSettings();

        gsmSettings.setPhoneNumber(cursor.getString(cursor.getColumnIndex("PHONE_NUMBER")));
        gsmSettings.setPin(cursor.getString(cursor.getColumnIndex("PIN")));

        device.getPowerAlarmsSettings().setPowerIssueAlert(cursor.getInt(cursor.getColumnIndex("FLAG_ALARM")) == 1);
        device.setSmsForwarding(cursor.getInt(cursor.getColumnIndex("FLAG_FORWARD")) == 1);
        device.setStatusChangeAfterRingtone(cursor.getInt(cursor.getColumnIndex("FLAG_RING")) == 1);

        Language language = Language.ENGLISH;
        // Only "IT" selects Italian; any other code keeps English.
        if (cursor.getString(cursor.getColumnIndex("LANGUAGE")).equalsIgnoreCase("IT")) language = Language.ITALIAN;
        device.setSmsReportLanguage(language);

        AbstractProgram program = device.getProgram();
        float temp;
        // The absence temperature comes from the cooling or heating column to match the mode. Only
        // heating also copies TEMP_NOFREEZE into antifreeze.
        if (device.getTempRegulationSettings().getThermoregulationMode() == TempRegulationSettings.ThermoregulationType.COOLING) {
            temp = parseFloatValue(cursor.getInt(cursor.getColumnIndex("TEMP_ABSENCE_C")));
        } else {
            temp = parseFloatValue(cursor.getInt(cursor.getColumnIndex("TEMP_ABSENCE_H")));
            program.setAntifreeze(parseFloatValue(cursor.getInt(cursor.getColumnIndex("TEMP_NOFREEZE"))));
        }
        program.setAbsence(temp);

        temp = parseFloatValue(cursor.getInt(cursor.getColumnIndex("NIGHT_REDUCTION")));
        // The night reduction value is stored on the multifunctional input settings, not on the
        // program.
        device.getMultifunctionalInputSettings().setNightReduction(temp);

        temp = parseFloatValue(cursor.getInt(cursor.getColumnIndex("TEMP_MANUAL")));
        program.setManual(temp);

        // Stays null when the stored text matches none of the labels below.
        CommandType lastCommand = null;
        String lastCommandStr = cursor.getString(cursor.getColumnIndex("LAST_COMMAND"));
        // The last command is stored as a display label in English or Italian, so both spellings
        // map to the same CommandType; e.g. "Antigelo" and "antifreeze" both give
        // DEVICE_ANTIFREEZE.
        if (lastCommandStr.equalsIgnoreCase("Absence") || lastCommandStr.equalsIgnoreCase("Assenza")) {
            lastCommand = CommandType.DEVICE_ABSENCE;
        } else if (lastCommandStr.equalsIgnoreCase("Antifreeze") || lastCommandStr.equalsIgnoreCase("Antigelo")) {
            lastCommand = CommandType.DEVICE_ANTIFREEZE;
        } else if (lastCommandStr.equalsIgnoreCase("Manual mode") || lastCommandStr.equalsIgnoreCase("Modalit\u00e0 manuale")) {
            lastCommand = CommandType.DEVICE_MANUAL;
        } else if (lastCommandStr.equalsIgnoreCase("Night") || lastCommandStr.equalsIgnoreCase("Notte")) {
            lastCommand = CommandType.DEVICE_NIGHTREDUCTION;
        } else if (lastCommandStr.equalsIgnoreCase("Off") || lastCommandStr.equalsIgnoreCase("Spento")) {
            lastCommand = CommandType.DEVICE_OFF;
        }
        // When no label matched, neither the command nor LAST_COMMAND_TIME is copied. The time
        // value is passed to Date as milliseconds.
        if (lastCommand != null)
            gsmSettings.setLastCommandType(lastCommand, new Date(cursor.getLong(cursor.getColumnIndex("LAST_COMMAND_TIME"))));
    }

    /**
     * Reads the temperature alarm and external probe row for this model.
     */
    private void migrateProbes(SQLiteDatabase db, Talraren2906Device device, String devId) {
        Cursor cursor = db.query("DEVICES_BYPHONE_PROBES",
                new String[] {"UNDER_ALARM", "UNDER_LIMIT", "OVER_ALARM", "OVER_LIMIT", "DIFF_ALARM",
                        "EXT_FUNCTION", "EXT_PROT_LIMIT", "EXT_ALARM_UNDER", "EXT_UNDER_LIMIT", "EXT_ALARM_OVER",
                        "EXT_OVER_LIMIT", "EXT_ALARM_PROT"},
                "ID = ?", new String[] { devId }, null, null, null);

        if (cursor.moveToFirst()) migrateProbes(device, cursor);

        cursor.close();
    }

    /**
     * Internal probe alarms go into set 1 and external probe alarms into set 2 of the same
     * TempAlarmsSettings object.
     */
    private void migrateProbes(Talraren2906Device device, Cursor cursor) {
        TempAlarmsSettings tempAlarmsSettings = device.getTempAlarmsSettings();
        ExternalProbeSettings probeSettings = device.getExternalProbeSettings();

        tempAlarmsSettings.setLowerTempAlarm1Enabled(cursor.getInt(cursor.getColumnIndex("UNDER_ALARM")) == 1);
        // Thresholds are in tenths; e.g. a stored 55 becomes 5.5.
        tempAlarmsSettings.setLowerTempAlarm1Threshold(parseFloatValue(cursor.getInt(cursor.getColumnIndex("UNDER_LIMIT"))));
        tempAlarmsSettings.setHigherTempAlarm1Enabled(cursor.getInt(cursor.getColumnIndex("OVER_ALARM")) == 1);
        tempAlarmsSettings.setHigherTempAlarm1Threshold(parseFloatValue(cursor.getInt(cursor.getColumnIndex("OVER_LIMIT"))));
        tempAlarmsSettings.setDta(parseFloatValue(cursor.getInt(cursor.getColumnIndex("DIFF_ALARM"))));

        // Any function text other than the three matched values leaves the external probe OFF.
        ExternalProbeSettings.ExternalProbe probe = ExternalProbeSettings.ExternalProbe.OFF;
        final String function = cursor.getString(cursor.getColumnIndex("EXT_FUNCTION"));
        if (function.equalsIgnoreCase("LIMITATION")) {
            probe = ExternalProbeSettings.ExternalProbe.LIMIT;
        } else if (function.equalsIgnoreCase("THERMOREGULATION")) {
            probe = ExternalProbeSettings.ExternalProbe.REGULATION;
        } else if (function.equalsIgnoreCase("VISUALIZATION")) {
            probe = ExternalProbeSettings.ExternalProbe.VISUALIZATION;
        }

        probeSettings.setExternalProbe(probe);
        // The limitation value is copied even when the probe function resolves to OFF.
        probeSettings.setLimitation(parseFloatValue(cursor.getInt(cursor.getColumnIndex("EXT_PROT_LIMIT"))));

        tempAlarmsSettings.setLowerTempAlarm2Enabled(cursor.getInt(cursor.getColumnIndex("EXT_ALARM_UNDER")) == 1);
        tempAlarmsSettings.setLowerTempAlarm2Threshold(parseFloatValue(cursor.getInt(cursor.getColumnIndex("EXT_UNDER_LIMIT"))));
        tempAlarmsSettings.setHigherTempAlarm2Enabled(cursor.getInt(cursor.getColumnIndex("EXT_ALARM_OVER")) == 1);
        tempAlarmsSettings.setHigherTempAlarm2Threshold(parseFloatValue(cursor.getInt(cursor.getColumnIndex("EXT_OVER_LIMIT"))));
        probeSettings.setTemperatureProbeLimitAlarm(cursor.getInt(cursor.getColumnIndex("EXT_ALARM_PROT")) == 1);
    }

    /**
     * Unlike the other per-device queries, every matching row is processed, one notification
     * receiver per row; zero rows add none.
     */
    private void migrateContacts(SQLiteDatabase db, Talraren2906Device device, String devId) {
        Cursor cursor = db.query("DEVICES_CONTACT",
                new String[] {"CONTACT_NAME", "CONTACT_PHONE", "SMS_TEMP", "SMS_FORWARD", "SMS_POWER"},
                "ID = ?", new String[] { devId }, null, null, null);

        while (cursor.moveToNext()) migrateContacts(device, cursor);

        cursor.close();
    }

    /**
     * Creates one receiver from the current row and registers it for three alarm types.
     */
    private void migrateContacts(Talraren2906Device device, Cursor cursor) {
        GSMSettings gsmSettings = device.getGSMSettings();

        NotificationReceiver receiver = new NotificationReceiver();
        receiver.setName(cursor.getString(cursor.getColumnIndex("CONTACT_NAME")));
        receiver.setPhoneNumber(cursor.getString(cursor.getColumnIndex("CONTACT_PHONE")));

        boolean smsTemp = cursor.getInt(cursor.getColumnIndex("SMS_TEMP")) == 1;
        boolean smsForward = cursor.getInt(cursor.getColumnIndex("SMS_FORWARD")) == 1;
        boolean smsPower = cursor.getInt(cursor.getColumnIndex("SMS_POWER")) == 1;

        // The receiver is added first and the same instance is then passed to each registration
        // call, so the flags attach to the receiver just added.
        gsmSettings.addNotificationReceiver(receiver);
        // Each flag is set explicitly, both true and false, instead of registering only the
        // enabled alarms.
        gsmSettings.setNotificationReceiverRegisteredForAlarm(receiver, AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE, smsTemp);
        gsmSettings.setNotificationReceiverRegisteredForAlarm(receiver, AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING,
                smsForward);
        gsmSettings.setNotificationReceiverRegisteredForAlarm(receiver, AbstractGSMDevice.DeviceAlarm.POWER_FAULT,
                smsPower);
    }

    /**
     * Reads the set point row for this model; with no match the program defaults stay.
     */
    private void migrateDevice(SQLiteDatabase db, Talraren2955Device device, String devId) {
        Cursor cursor = db.query("DEVICES_BYSOUND",
                new String[] {"TEMP_ABSENCE_H", "TEMP_ECONOMY_H", "TEMP_COMFORT_H", "TEMP_ABSENCE_C",
                        "TEMP_ECONOMY_C", "TEMP_COMFORT_C"},
                "ID = ?", new String[] { devId }, null, null, null);

        if (cursor.moveToFirst()) migrateDevice(device, cursor);

        cursor.close();
    }

    /**
     * Copies absence, economy and comfort set points from the column group that matches the mode.
     */
    private void migrateDevice(Talraren2955Device device, Cursor cursor) {
        AbstractProgram program = device.getProgram();

        float temp, temp2, temp3;
        // Cooling reads the _C columns and any other mode reads the _H columns; e.g.
        // TEMP_COMFORT_H stored as 210 gives comfort 21.0 in heating.
        if (device.getTempRegulationSettings().getThermoregulationMode() == TempRegulationSettings.ThermoregulationType.COOLING) {
            temp = parseFloatValue(cursor.getInt(cursor.getColumnIndex("TEMP_ABSENCE_C")));
            temp2 = parseFloatValue(cursor.getInt(cursor.getColumnIndex("TEMP_ECONOMY_C")));
            temp3 = parseFloatValue(cursor.getInt(cursor.getColumnIndex("TEMP_COMFORT_C")));
        } else {
            temp = parseFloatValue(cursor.getInt(cursor.getColumnIndex("TEMP_ABSENCE_H")));
            temp2 = parseFloatValue(cursor.getInt(cursor.getColumnIndex("TEMP_ECONOMY_H")));
            temp3 = parseFloatValue(cursor.getInt(cursor.getColumnIndex("TEMP_COMFORT_H")));
        }
        program.setAbsence(temp);
        program.setEconomy(temp2);
        program.setComfort(temp3);
    }

    /**
     * Reads the energy probe, remote probe and contact input row for this model.
     */
    private void migrateProbes(SQLiteDatabase db, Talraren2955Device device, String devId) {
        Cursor cursor = db.query("DEVICES_BYSOUND_PROBES",
                new String[] {"ALARM_STATUS", "ALARM_LEVEL", "PROBE_1_STATUS", "PROBE_1_VALUE", "PROBE_2_STATUS",
                        "PROBE_2_VALUE", "PROBE_3_STATUS", "PROBE_3_VALUE", "PROBE_FUNCTION", "PROBE_LIMIT",
                        "CONTACT_FUNCTION", "CONTACT_REDUCTION"},
                "ID = ?", new String[] { devId }, null, null, null);

        if (cursor.moveToFirst()) migrateProbes(device, cursor);

        cursor.close();
    }

    /**
     * Fills three settings groups from one row: energy probes, the remote probe and the
     * multifunctional input.
     */
    private void migrateProbes(Talraren2955Device device, Cursor cursor) {
        // energy probes settings
        EnergyProbeSettings energyProbeSettings = device.getEnergyProbeSettings();

        energyProbeSettings.setOverloadAlarmEnabled(cursor.getInt(cursor.getColumnIndex("ALARM_STATUS")) == 1);
        // Divided by ten like the temperatures; e.g. 35 becomes 3.5.
        energyProbeSettings.setAlarmThreshold(parseFloatValue(cursor.getInt(cursor.getColumnIndex("ALARM_LEVEL"))));
        energyProbeSettings.setProbe1Enabled(cursor.getInt(cursor.getColumnIndex("PROBE_1_STATUS")) == 1);
        // The calibration is kept as text and handed over as a char array, not parsed as a number.
        energyProbeSettings.setProbe1Calibration(cursor.getString(cursor.getColumnIndex("PROBE_1_VALUE")).toCharArray());
        energyProbeSettings.setProbe2Enabled(cursor.getInt(cursor.getColumnIndex("PROBE_2_STATUS")) == 1);
        energyProbeSettings.setProbe2Calibration(cursor.getString(cursor.getColumnIndex("PROBE_2_VALUE")).toCharArray());
        energyProbeSettings.setProbe3Enabled(cursor.getInt(cursor.getColumnIndex("PROBE_3_STATUS")) == 1);
        energyProbeSettings.setProbe3Calibration(cursor.getString(cursor.getColumnIndex("PROBE_3_VALUE")).toCharArray());

        // remote probe settings
        ExternalProbeSettings probeSettings = device.getExternalProbeSettings();

        // Same mapping as the other model's EXT_FUNCTION: unknown text leaves OFF.
        ExternalProbeSettings.ExternalProbe probe = ExternalProbeSettings.ExternalProbe.OFF;
        final String function = cursor.getString(cursor.getColumnIndex("PROBE_FUNCTION"));
        if (function.equalsIgnoreCase("LIMITATION")) {
            probe = ExternalProbeSettings.ExternalProbe.LIMIT;
        } else if (function.equalsIgnoreCase("THERMOREGULATION")) {
            probe = ExternalProbeSettings.ExternalProbe.REGULATION;
        } else if (function.equalsIgnoreCase("VISUALIZATION")) {
            probe = ExternalProbeSettings.ExternalProbe.VISUALIZATION;
        }
        probeSettings.setExternalProbe(probe);
        probeSettings.setLimitation(parseFloatValue(cursor.getInt(cursor.getColumnIndex("PROBE_LIMIT"))));

        // multifunctional input settings
        MultifunctionalInputSettings multIn = device.getMultifunctionalInputSettings();

        // Unrecognised contact functions leave the input OFF.
        MultifunctionalInputSettings.MultifunctionalIn multInValue = MultifunctionalInputSettings.MultifunctionalIn.OFF;
        final String contactFunction = cursor.getString(cursor.getColumnIndex("CONTACT_FUNCTION"));
        if (contactFunction.equalsIgnoreCase("COM_TEL")) {
            multInValue = MultifunctionalInputSettings.MultifunctionalIn.COM_TEL;
        } else if (contactFunction.equalsIgnoreCase("HEAT_COND")) {
            multInValue = MultifunctionalInputSettings.MultifunctionalIn.HEATING_COOLING;
        } else if (contactFunction.equalsIgnoreCase("NIGHT_REDUCTION")) {
            multInValue = MultifunctionalInputSettings.MultifunctionalIn.REDUCTION;
        }
        multIn.setMultifunctionalIn(multInValue);
        // The reduction value is copied even when the input function is OFF.
        multIn.setNightReduction(parseFloatValue(cursor.getInt(cursor.getColumnIndex("CONTACT_REDUCTION"))));
    }

    /**
     * Loads the weekly schedule for the device's current mode only; schedule rows for the other
     * mode are ignored.
     */
    private void migrateProgram(SQLiteDatabase db, Talraren2955Device device, String devId)
            throws DayOfWeek.InvalidDayOfWeekException {
        // These strings are the values compared against the MODE column; cooling maps to
        // "CONDITIONING", everything else to "HEATING".
        String mode = "HEATING";
        if (device.getTempRegulationSettings().getThermoregulationMode() ==
                TempRegulationSettings.ThermoregulationType.COOLING)
            mode = "CONDITIONING";

        // Sorting by day and then minute makes each day's rows one contiguous run, which the
        // grouping loop in migrateProgram needs so that each day is flushed only once.
        Cursor cursor = db.query("DEVICES_PROGRAM",
                new String[] { "WEEK_DAY", "MINUTES", "TEMP_MODE" },
                "ID = ? AND MODE = ?", new String[] { devId, mode }, null, null,
                "WEEK_DAY ASC, MINUTES ASC");

        // Called even when the query returns no rows; in that case the program is left unchanged.
        migrateProgram(device, cursor);

        cursor.close();
    }

    /**
     * Groups the sorted rows by day into a minute-to-set-point map and stores one DailyProgram per
     * day found.
     */
    private void migrateProgram(Talraren2955Device device, Cursor cursor) throws DayOfWeek.InvalidDayOfWeekException {
        // This cast holds because migrateProgram is called only for the TALRAREN_2955 model.
        WeeklyProgram program = (WeeklyProgram) device.getProgram();

        // Stays null until the first row arrives, so an empty cursor skips the final flush below.
        SortedMap<Integer, AbstractProgram.SetPointType> programMap = null;

        DayOfWeek previousDayOfWeek = null;
        DayOfWeek day;
        while (cursor.moveToNext()) {
            // WEEK_DAY is stored one higher than the value DayOfWeek.getFromValue expects, so 1
            // maps to index 0; a stored value outside the accepted range throws
            // InvalidDayOfWeekException, which skips this device in migrate().
            day = DayOfWeek.getFromValue(cursor.getInt(cursor.getColumnIndex("WEEK_DAY")) - 1);

            // The first row only opens a map. A change of day first stores the finished day, then
            // opens a new map. Rows (1,360,COMFORT), (1,1320,ECONOMY), (2,420,COMFORT) give day
            // index 0 with {360:COMFORT, 1320:ECONOMY}, stored when index 1 appears.
            if (previousDayOfWeek == null) {
                programMap = new TreeMap<Integer, AbstractProgram.SetPointType>();
                previousDayOfWeek = day;
            } else if (day != previousDayOfWeek) {
                DailyProgram dailyProgram = new DailyProgram(previousDayOfWeek);
                dailyProgram.assignProgramEventsFromMap(programMap);

                program.setProgram(previousDayOfWeek, dailyProgram);

                programMap = new TreeMap<Integer, AbstractProgram.SetPointType>();
                previousDayOfWeek = day;
            }

            // Minutes are used unchanged as the key of the map, so events come out ordered by time
            // of day.
            int minutes = cursor.getInt(cursor.getColumnIndex("MINUTES"));
            String tempMode = cursor.getString(cursor.getColumnIndex("TEMP_MODE"));

            // Any TEMP_MODE other than ECONOMY or COMFORT, matched ignoring case, becomes ABSENCE.
            AbstractProgram.SetPointType setPoint = AbstractProgram.SetPointType.ABSENCE;
            if (tempMode.equalsIgnoreCase("ECONOMY")) {
                setPoint = AbstractProgram.SetPointType.ECONOMY;
            } else if (tempMode.equalsIgnoreCase("COMFORT")) {
                setPoint = AbstractProgram.SetPointType.COMFORT;
            }

            // A second row with the same minutes on the same day replaces the earlier set point.
            programMap.put(minutes, setPoint);
        }

        // add the last parsed day
        if (programMap != null && previousDayOfWeek != null) {
            // The loop only stores a day when the next day begins, so the last day is stored here;
            // in the example above, day index 1 with {420:COMFORT}.
            DailyProgram dailyProgram = new DailyProgram(previousDayOfWeek);
            dailyProgram.assignProgramEventsFromMap(programMap);

            program.setProgram(previousDayOfWeek, dailyProgram);
        }
    }

    /**
     * Converts stored tenths into a float: 215 gives 21.5, -5 gives -0.5 and 0 gives 0.0.
     */
    private float parseFloatValue(int value) {
        return value / 10.0f;
    }

}
