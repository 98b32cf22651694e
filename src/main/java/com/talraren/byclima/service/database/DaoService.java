/*
 * Stores and reloads devices, their settings rows, programs, SMS notification receivers and alarm
 * records in one SQLite database opened through DbOpenHelper. A single instance from getInstance
 * holds the writable database. Most public write methods open a transaction, hand the database to
 * a private static method, commit, and then send a local broadcast that names the kind of change.
 * Each stored object carries an id, where -1 means not yet saved: the static writers insert such
 * rows and write the new id back into the object, and update by id otherwise. Reading runs the
 * other way: a device is built from its devices row, and then each settings object is filled from
 * the child table rows keyed by device_id.
 */
package com.talraren.byclima.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talraren.byclima.model.DatabaseObject;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.Alarm;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.model.device.impl.talraren2906.Talraren2906Device;
import com.talraren.byclima.model.device.impl.talraren2955.Talraren2955Device;
import com.talraren.byclima.model.settings.AdvancedSettings;
import com.talraren.byclima.model.settings.AuxInputSettings;
import com.talraren.byclima.model.settings.AuxOutputSettings;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.EnergyProbeSettings;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.model.settings.MultifunctionalInputSettings;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.model.settings.NotificationReceiver;
import com.talraren.byclima.model.settings.PowerAlarmsSettings;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempAlarmsSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.model.settings.program.DailyProgram;
import com.talraren.byclima.model.settings.program.DayOfWeek;
import com.talraren.byclima.model.settings.program.ProgramEvent;
import com.talraren.byclima.model.settings.program.SimpleProgram;
import com.talraren.byclima.model.settings.program.WeeklyProgram;
import com.talraren.byclima.model.settings.program.WiFiWeeklyProgram;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Servizio di accesso al database.
 */
public class DaoService
{
    /**
     * Tipi di operazioni sul database.
     */
    public enum DatabaseOperationType implements Parcelable
    {
        /**
         * Each constant travels through a Parcel as its ordinal (DEVICE_UPDATE is 0, ALARM_UPDATE
         * is 4), so reordering or inserting constants changes which constant a reader decodes.
         */
        DEVICE_UPDATE,
        DEVICE_DELETE,
        NOTIFICATIONRECEIVER_UPDATE,
        NOTIFICATIONRECEIVER_DELETE,
        ALARM_UPDATE;

        /**
         * Rebuilds a constant by indexing values() with the int that writeToParcel wrote; an int
         * outside 0 to 4 raises ArrayIndexOutOfBoundsException.
         */
        public static final Parcelable.Creator<DatabaseOperationType> CREATOR = new Parcelable.Creator<DatabaseOperationType>()
        {
            public DatabaseOperationType createFromParcel(Parcel in)
            {
                return values()[in.readInt()];
            }
            public DatabaseOperationType[] newArray(int size)
            {
                return new DatabaseOperationType[size];
            }
        };
        /**
         * Returns 0 because the parcel holds only a plain int and no file descriptors.
         */
        @Override public int describeContents()
        {
            return 0;
        }
        /**
         * Writes only the ordinal, which createFromParcel turns back into the same constant.
         */
        @Override public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(ordinal());
        }
    }
    /**
     * Intent emesso localmente per notificare un'operazione sul database.
     */
    public static final String INTENT_DATABASEOPERATION = "com.talraren.byclima.service.database.DaoService.Intent.OPERATION";

    /**
     * Extra contenente il tipo di operazione ({@link com.talraren.byclima.service.database.DaoService.DatabaseOperationType}).
     */
    public static final String EXTRA_DATABASEOPERATION_TYPE = "com.talraren.byclima.service.database.DaoService.Extras.DatabaseOperationType";
    /**
     * Extra contenente l'oggetto modificato (se presente).
     */
    public static final String EXTRA_DATABASEOPERATION_PAYLOAD = "com.talraren.byclima.service.database.DaoService.Extras.DatabaseOperationPayload";

    /**
     * Valori della colonna class_type della tabella programs.
     */
    private static final int PROGRAM_SIMPLE = 0;
    /**
     * updateProgram stores this value and assignProgram tests for it; any class_type other than
     * PROGRAM_WEEKLY, including PROGRAM_SIMPLE, is rebuilt as a SimpleProgram.
     */
    private static final int PROGRAM_WEEKLY = 1;

    /**
     * Emette un evento di operazione sul database.
     */
    private static void databaseOperation(Context context, DatabaseOperationType operationType)
    {
        // Sends the notification without a payload extra.
        databaseOperation(context, operationType, null);
    }
    /**
     * Emette un evento di operazione sul database.
     */
    private static void databaseOperation(Context context, DatabaseOperationType operationType, Parcelable data)
    {
        // LocalBroadcastManager delivers only to receivers registered in this process, and the
        // intent does not leave the app.
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(INTENT_DATABASEOPERATION);
        intent.setPackage(context.getPackageName());
        // The cast selects the putExtra(String, Parcelable) overload. An enum that implements
        // Parcelable also matches putExtra(String, Serializable), so the call would not compile as
        // ambiguous without it.
        intent.putExtra(EXTRA_DATABASEOPERATION_TYPE, (Parcelable) operationType);
        // The payload extra is added only when data is non-null, so a receiver has to treat it as
        // optional.
        if (data != null) intent.putExtra(EXTRA_DATABASEOPERATION_PAYLOAD, data);
        mgr.sendBroadcast(intent);
    }
    /**
     * A lazily created singleton shared by every caller of getInstance.
     */
    private static DaoService instance;
    public static DaoService getInstance(Context context)
    {
        if (instance == null)
        {
            // Keeping the application context stops the long-lived singleton from holding on to
            // whichever component called first. If the constructor throws, instance stays null and
            // the next call tries again.
            instance = new DaoService(context.getApplicationContext());
        }
        return instance;
    }
    /**
     * Separatore degli allarmi abilitati nella colonna enabled_alarms.
     */
    private static final String REGISTERED_ALARMS_SEPARATOR = "|";
    /**
     * Opened once in the constructor and used by every query and write. The static helpers take it
     * as a parameter so they run inside the transaction their caller opened.
     */
    private final SQLiteDatabase db;
    /**
     * The application context, used for the broadcasts, the package name and the external cache
     * directory.
     */
    private final Context context;

    private DaoService(Context context)
    {
        this.context = context;
        DbOpenHelper dbOpenHelper = new DbOpenHelper(context);
        db = dbOpenHelper.getWritableDatabase();
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Closes the shared connection when the singleton is garbage-collected.
        if (db != null) db.close();
        super.finalize();
    }

    /**
     * Copies the raw database file into a new temporary file in the external cache directory and
     * returns a file Uri to it, or null after any IOException.
     */
    public Uri getDatabaseDumpUri()
    {
        // getExternalCacheDir can return null when external storage is unavailable, and
        // createTempFile then falls back to the default temporary directory.
        File extsdir = context.getExternalCacheDir();
        File f = null;
        try
        {
            f = File.createTempFile("byclima", ".db", extsdir);
            final InputStream inStream = new FileInputStream(db.getPath());
            final OutputStream outStream = new FileOutputStream(f);
            // Copies in 2048-byte chunks until read returns -1 at end of file; a 5000-byte
            // database is written as 2048, 2048 and 904 bytes.
            byte[] buf = new byte[2048];
            int len;
            while ((len = inStream.read(buf)) > 0)
            {
                outStream.write(buf, 0, len);
            }
            outStream.flush();
            outStream.close();
            inStream.close();
            // The copy is only marked for deletion at process exit, so the returned Uri stays
            // readable until then.
            f.deleteOnExit();
            return Uri.fromFile(f);
        }
        catch (IOException exc)
        {
            // Removes the partly written copy so a failed dump leaves no file behind.
            if (f != null) f.delete();
            return null;
        }
    }

    public Cursor getDevicesCursor()
    {
        // Returns all devices with the DEVICE_FIELDS columns, ordered by _id; the caller owns the
        // cursor and must close it.
        return db.query("devices", DbOpenHelper.DEVICE_FIELDS, null, null, null, null, "_id");
    }
    public Cursor getWiFiDevicesCursor(DeviceModel model)
    {
        // Returns only the rows whose class_type equals the given model's value, ordered by _id.
        // The caller closes the cursor.
        return db.query("devices", DbOpenHelper.DEVICE_FIELDS, "class_type = ?", new String[]{model.getValue()}, null, null, "_id");
    }
    private Cursor getAllWiFiDevicesCursor()
    {
        // Matches rows of the TALRAREN_2907 or TALRAREN_2911 models, the same pair that
        // assignProgram gives a WiFiWeeklyProgram.
        return db.query("devices", DbOpenHelper.DEVICE_FIELDS, "class_type = ? OR class_type = ?",
                new String[]{DeviceModel.TALRAREN_2907.getValue(), DeviceModel.TALRAREN_2911.getValue()}, null, null, "_id");
    }
    public List<AbstractWiFiDevice> getWiFiDevicesList()
    {
        // Builds a full device for each matching row, child settings and program included, so each
        // row costs one query per settings table it reads.
        Cursor cursor = getAllWiFiDevicesCursor();
        List<AbstractWiFiDevice> list = new ArrayList<AbstractWiFiDevice>();
        while (cursor.moveToNext())
        {
            try
            {
                // A row whose model cannot be built, or whose device is not an AbstractWiFiDevice,
                // throws here and is skipped, so the list can be shorter than the cursor.
                AbstractWiFiDevice dev = (AbstractWiFiDevice)createDevice(cursor);
                list.add(dev);
            }
            catch (Exception exc)
            {
                // I dispositivi non leggibili vengono ignorati.
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Conta quanti dispositivi sono configurati.
     */
    public int countDevices()
    {
        // COUNT(*) returns exactly one row, so simpleQueryForLong normally yields the count; the
        // SQLiteDoneException branch turns a missing row into 0.
        final String sql = "SELECT COUNT(*) FROM devices";
        SQLiteStatement statement = db.compileStatement(sql);
        long count;
        try
        {
            count = statement.simpleQueryForLong();
        }
        catch(SQLiteDoneException exc)
        {
            return 0;
        }
        // The long is narrowed to int, which holds any count up to Integer.MAX_VALUE.
        return (int)count;
    }
    /**
     * Conta quanti dispositivi WiFi sono configurati.
     */
    public int countWiFiDevices(DeviceModel model)
    {
        final String sql = "SELECT COUNT(*) FROM devices WHERE class_type = ?";
        SQLiteStatement statement = db.compileStatement(sql);
        // The model value is bound as text. bindString rejects null, so a model whose value is
        // null throws IllegalArgumentException.
        statement.bindString(1, model.getValue());
        long count;
        try
        {
            count = statement.simpleQueryForLong();
        }
        catch(SQLiteDoneException exc)
        {
            return 0;
        }
        return (int)count;
    }

    public boolean isDeviceNameAlreadyUsed(String name, long deviceId)
    {
        // Returns true when another row already has this exact name. The row with deviceId is
        // excluded, so saving a device under its current name is not reported as a clash. An
        // unsaved device passes -1, which excludes only a row with id -1.
        Cursor cur = db.query("devices", new String[] {"_id", "name"},
                "name = ? AND _id != ?", new String[] {name, String.valueOf(deviceId)}, null, null, null);
        boolean result = cur.getCount() > 0;
        cur.close();
        return result;
    }
    public AbstractDevice<?> getDeviceById(long id) throws DeviceModel.UnsupportedDeviceException
    {
        // Returns the fully loaded device for the id, or null when no row has it. Model errors
        // propagate as UnsupportedDeviceException.
        AbstractDevice<?> device = null;
        Cursor cur = db.query("devices", DbOpenHelper.DEVICE_FIELDS, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        // Only the first row is read.
        if (cur.moveToFirst())
        {
            device = createDevice(cur);
        }
        cur.close();
        return device;
    }

    /**
     * Crea o aggiorna un device.
     */
    public long updateDevice(AbstractDevice<?> device)
    {
        // Returns the device's row id, or -1 for a null device. Every write sits in one
        // transaction, and the broadcast follows endTransaction, so listeners read committed data.
        // No broadcast is sent for a null device or when the write throws.
        long result;

        if (device != null)
        {
            db.beginTransaction();
            try
            {
                result = updateDevice(db, device);
                // If any child write throws, setTransactionSuccessful is never reached, and
                // endTransaction rolls back the device row and every settings row together.
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            databaseOperation(context, DatabaseOperationType.DEVICE_UPDATE);
        }
        else
        {
            result = -1;
        }
        return result;
    }
    private static long updateDevice(SQLiteDatabase db, AbstractDevice<?> device)
    {
        long deviceId;
        // Writes the devices row first, then each settings table under the resulting id, and
        // returns that id. It runs inside the caller's transaction.
        final AbstractDevice.DeviceDescriptor deviceDescriptor = device.getDeviceDescriptor();

        ContentValues values = new ContentValues();
        // class_type stores the model value that createDevice later passes to
        // DeviceModel.getFromValue to choose the subclass, so writer and reader must agree on it.
        values.put("class_type", deviceDescriptor.getModel().getValue());
        values.put("name", device.getName());

        final AbstractDevice.TransmissionTechnology transmissionTechnology = deviceDescriptor.getTransmissionTechnology();
        /*
        Arricchisce il ContentValues in base al tipo di dispositivo.
         */
        switch (transmissionTechnology)
        {
            // Only SMS and WIFI devices add model-specific columns to the devices row; a SOUND
            // device is stored here with just class_type and name.
            case SMS:
                populateContentValues(db, (AbstractGSMDevice)device, values);
                break;
            case WIFI:
                populateContentValues(db, (AbstractWiFiDevice)device, values);
                break;
        }


        // An id of -1 marks an unsaved device; any other value is taken to be an existing _id.
        deviceId = device.getId();

        if (deviceId != -1) // UPDATE
        {
            // An update whose id matches no row changes nothing and throws nothing, and the child
            // writes below still run with that id.
            db.update("devices", values, "_id = ?", new String[]{String.valueOf(deviceId)});
        }
        else // INSERT
        {
            // insertOrThrow throws SQLException on a constraint failure instead of returning -1,
            // which rolls back the whole save. The new id goes back into the device, so the child
            // rows below get a real device_id and the next save updates instead of inserting.
            deviceId = db.insertOrThrow("devices", null, values);
            device.setId(deviceId);
        }

        // A device without a program leaves any earlier programs row untouched.
        AbstractProgram program = device.getProgram();
        if (program != null)
        {
            updateProgram(db, program, deviceId);
        }
        // These five settings blocks are written for every model. They match the five that
        // createDevice reads back for every model.
        updateAdvancedSettings(db, device.getAdvancedSettings(), deviceId);
        updateExternalProbeSettings(db, device.getExternalProbeSettings(), deviceId);
        updateMultifunctionalInputSettings(db, device.getMultifunctionalInputSettings(), deviceId);
        updateSoundAspectSettings(db, device.getSoundAspectSettings(), deviceId);
        updateTempRegulationSettings(db, device.getTempRegulationSettings(), deviceId);
        // The second switch writes the settings that only subclasses own. TempAlarmsSettings
        // appears in both the SMS and the WIFI branch because both device families carry it.
        switch (transmissionTechnology)
        {
            case SMS:
                AbstractGSMDevice gsmDevice = (AbstractGSMDevice)device;
                updateGSMSettings(db, gsmDevice.getGSMSettings(), deviceId);
                updatePowerAlarmsSettings(db, gsmDevice.getPowerAlarmsSettings(), deviceId);
                updateTempAlarmsSettings(db, gsmDevice.getTempAlarmsSettings(), deviceId);
                // Only the TALRAREN_1913 model has aux input and output rows, matching
                // populateTalraren1913Device on the read side.
                if (deviceDescriptor.getModel() == DeviceModel.TALRAREN_1913)
                {
                    Talraren1913Device genericModemDevice = (Talraren1913Device) device;
                    updateAuxInputSettings(db, genericModemDevice.getAuxInputSettings(), deviceId);
                    updateAuxOutputSettings(db, genericModemDevice.getAuxOutputSettings(), deviceId);
                }
                break;

            case SOUND:
                // Among SOUND devices, only TALRAREN_2955 has an energy probe row, matching the
                // SOUND branch of createDevice.
                if (deviceDescriptor.getModel() == DeviceModel.TALRAREN_2955)
                {
                    Talraren2955Device talraren2955Device = (Talraren2955Device) device;
                    updateEnergyProbeSettings(db, talraren2955Device.getEnergyProbeSettings(), deviceId);
                }
                break;

            case WIFI:
                AbstractWiFiDevice wiFiDevice = (AbstractWiFiDevice) device;
                updateTempAlarmsSettings(db, wiFiDevice.getTempAlarmsSettings(), deviceId);
                // The network row holds the unique_id that alarms refer to and that
                // getWiFiDeviceIdByUniqueId searches for.
                updateNetworkSettings(db, wiFiDevice.getNetworkSettings(), deviceId);
                break;
        }
        return deviceId;
    }
    /**
     * Arricchisce il set di campi relativo a un dispositivo GSM.
     */
    private static void populateContentValues(SQLiteDatabase db, AbstractGSMDevice device, ContentValues values)
    {
        // Stored as 1 or 0. populateGSMDevice reads it back with == 1, so only exactly 1 counts as
        // true.
        values.put("sms_forwarding", device.isSmsForwarding() ? 1 : 0);
        final DeviceModel deviceModel = device.getDeviceDescriptor().getModel();
        // GSM models other than TALRAREN_1913 and TALRAREN_2906 add only sms_forwarding to the
        // devices row.
        switch (deviceModel)
        {
            case TALRAREN_1913:
                populateContentValues(db, (Talraren1913Device)device, values);
                break;

            case TALRAREN_2906:
                populateContentValues(db, (Talraren2906Device)device, values);
                break;
        }
    }
    /**
     * Arricchisce il set di campi relativo a un dispositivo modem GSM generico.
     */
    private static void populateContentValues(SQLiteDatabase db, Talraren1913Device device, ContentValues values)
    {
        // The language is stored as its numeric value and read back with Language.getFromValue in
        // populateTalraren1913Device.
        values.put("sms_language", device.getSmsLanguage().getValue());
        // A null label is stored as SQL NULL and read back by getString as null.
        values.put("addr_label", device.getAddrLabel());
    }
    /**
     * Arricchisce il set di campi relativo a una centralina TALRAREN 2906.
     */
    private static void populateContentValues(SQLiteDatabase db, Talraren2906Device device, ContentValues values)
    {
        // The report language is stored as its numeric value and decoded with
        // Language.getFromValue in populateTalraren2906Device; the flag is stored as 1 or 0.
        values.put("sms_report_language", device.getSmsReportLanguage().getValue());
        values.put("status_change_after_ringtone", device.isStatusChangeAfterRingtone() ? 1 : 0);
        // The delta is a float column, read back with getFloat; a NULL there would load as 0.0.
        values.put("user_thermic_delta", device.getUserThermicDelta());
    }
    /**
     * Arricchisce il set di campi relativo a un dispositivo con radio Wi-Fi.
     */
    private static void populateContentValues(SQLiteDatabase db, AbstractWiFiDevice device, ContentValues values)
    {
        String c = device.getRemoteName();
        // A null remote name or firmware version is stored as an empty string, so after a reload
        // it comes back as "" rather than null.
        values.put("remote_name", c != null ? c : "");
        c = device.getFirmwareVersion();
        values.put("fw_version", c != null ? c : "");
        // A null control mode is kept as SQL NULL, so populateWiFiDevice can restore null without
        // decoding anything.
        CommandType controlMode = device.getControlMode();
        if (controlMode != null)
        {
            values.put("cached_control_mode", controlMode.getValue());
        }
        else
        {
            values.putNull("cached_control_mode");
        }
    }
    /**
     * Cancella un dispositivo e, se Wi-Fi, i relativi allarmi.
     */
    public void deleteDevice(AbstractDevice<?> device)
    {
        // Removes the devices row and, for a Wi-Fi device, every alarm under its network unique
        // id, in one transaction. Alarms are keyed by unique id rather than by device id, so they
        // need this explicit delete.
        db.beginTransaction();
        try
        {
            db.delete("devices", "_id = ?", new String[]{String.valueOf(device.getId())});
            if (device instanceof AbstractWiFiDevice) deleteAlarms(db, ((AbstractWiFiDevice)device).getNetworkSettings().getUniqueId());
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        // Only DEVICE_DELETE is broadcast, even when alarms were removed as well.
        databaseOperation(context, DatabaseOperationType.DEVICE_DELETE);
    }
    /**
     * Crea un dispositivo a partire da un cursore sulla tabella devices, corredato di tutti i dati secondari.
     */
    public AbstractDevice<?> createDevice(Cursor cursor) throws DeviceModel.UnsupportedDeviceException
    {
        // class_type chooses the concrete subclass, and createInstance supplies a fresh object
        // whose settings objects are then filled from their tables.
        final DeviceModel model = DeviceModel.getFromValue(cursor.getString(cursor.getColumnIndex("class_type")));
        AbstractDevice<?> device = model.createInstance();
        long deviceId = cursor.getLong(cursor.getColumnIndex("_id"));
        device.setId(deviceId);
        device.setName(cursor.getString(cursor.getColumnIndex("name")));

        // The settings are loaded before assignProgram, which reads the TempRegulationSettings
        // thermoregulation mode. Moving assignProgram above these calls would make it test a mode
        // that has not been loaded yet.
        populateAdvancedSettings(device.getAdvancedSettings(), deviceId);
        populateExternalProbeSettings(device.getExternalProbeSettings(), deviceId);
        populateMultifunctionalInputSettings(device.getMultifunctionalInputSettings(), deviceId);
        populateSoundAspectSettings(device.getSoundAspectSettings(), deviceId);
        populateTempRegulationSettings(device.getTempRegulationSettings(), deviceId);

        // A COOLING device gets antifreeze Float.MAX_VALUE here instead of the stored column,
        // based on the mode loaded just above.
        assignProgram(device);

        final AbstractDevice.TransmissionTechnology transmissionTechnology = device.getDeviceDescriptor().getTransmissionTechnology();

        // The SMS and WIFI branches read further columns from this same cursor, so it must still
        // point at the device row and include every column they name.
        switch (transmissionTechnology)
        {
            case SMS:
                AbstractGSMDevice gsmDevice = (AbstractGSMDevice)device;
                populateGSMDevice(gsmDevice, cursor);
                break;

            case SOUND:
                if (device.getDeviceDescriptor().getModel() == DeviceModel.TALRAREN_2955)
                {
                    Talraren2955Device talraren2955Device = (Talraren2955Device) device;
                    populateEnergyProbeSettings(talraren2955Device.getEnergyProbeSettings(), deviceId);
                }
                break;

            case WIFI:
                AbstractWiFiDevice wiFiDevice = (AbstractWiFiDevice)device;
                populateWiFiDevice(wiFiDevice, cursor);
                break;
        }

        return device;
    }
    /**
     * Popola proprietà relative a un dispositivo GSM.
     */
    private void populateGSMDevice(AbstractGSMDevice gsmDevice, Cursor cursor)
    {
        // Only the value 1 is true; 0, NULL (read as 0) or any other number is false.
        gsmDevice.setSmsForwarding(cursor.getInt(cursor.getColumnIndex("sms_forwarding")) == 1);
        // The child settings are found by the id that createDevice set. populateGSMSettings also
        // loads the notification receivers by the GSM settings id that it reads.
        populateGSMSettings(gsmDevice.getGSMSettings(), gsmDevice.getId());
        populatePowerAlarmsSettings(gsmDevice.getPowerAlarmsSettings(), gsmDevice.getId());
        populateTempAlarmsSettings(gsmDevice.getTempAlarmsSettings(), gsmDevice.getId());

        // Model columns are read only for TALRAREN_1913 and TALRAREN_2906, mirroring the dispatch
        // in the GSM populateContentValues.
        final DeviceModel model = gsmDevice.getDeviceDescriptor().getModel();
        switch (model)
        {
            case TALRAREN_1913:
                populateTalraren1913Device((Talraren1913Device)gsmDevice, cursor);
                break;

            case TALRAREN_2906:
                populateTalraren2906Device((Talraren2906Device)gsmDevice, cursor);
                break;
        }
    }
    /**
     * Popola proprietà relative a un modem GSM generico.
     */
    private void populateTalraren1913Device(Talraren1913Device device, Cursor cursor)
    {
        long modemId;

        // The aux rows are keyed by the device id, like the other child tables.
        modemId = device.getId();
        populateAuxInputSettings(device.getAuxInputSettings(), modemId);
        populateAuxOutputSettings(device.getAuxOutputSettings(), modemId);
        // sms_language holds the numeric Language value written by populateContentValues, and
        // getFromValue maps it back.
        device.setSmsLanguage(Language.getFromValue(cursor.getInt(cursor.getColumnIndex("sms_language"))));
        device.setAddrLabel(cursor.getString(cursor.getColumnIndex("addr_label")));
    }
    /**
     * Proprietà relative a un Talraren 2906.
     */
    private void populateTalraren2906Device(Talraren2906Device device, Cursor cursor)
    {
        // The same numeric language encoding as sms_language, here for the report language.
        device.setSmsReportLanguage(Language.getFromValue(cursor.getInt(cursor.getColumnIndex("sms_report_language"))));
        // The flag is true only when the column is exactly 1.
        device.setStatusChangeAfterRingtone(cursor.getInt(cursor.getColumnIndex("status_change_after_ringtone")) == 1);
        device.setUserThermicDelta(cursor.getFloat(cursor.getColumnIndex("user_thermic_delta")));
    }
    /**
     * Popola proprietà relative a un dispositivo con radio Wi-Fi.
     */
    private void populateWiFiDevice(AbstractWiFiDevice device, Cursor cursor)
    {
        // Devices saved with a null remote name or firmware version come back with "", because
        // that is what populateContentValues stored.
        device.setRemoteName(cursor.getString(cursor.getColumnIndex("remote_name")));
        device.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("fw_version")));
        populateNetworkSettings(device.getNetworkSettings(), device.getId());
        populateTempAlarmsSettings(device.getTempAlarmsSettings(), device.getId());

        // A NULL column restores a null control mode without calling CommandType.getFromValue;
        // otherwise the stored text is decoded.
        final int cachedControlModeIdx = cursor.getColumnIndex("cached_control_mode");
        if (!cursor.isNull(cachedControlModeIdx))
        {
            device.setControlMode(CommandType.getFromValue(cursor.getString(cachedControlModeIdx)));
        }
        else
        {
            device.setControlMode(null);
        }
    }
    private void populateAdvancedSettings(AdvancedSettings advancedSettings, long deviceId)
    {
        // Reads the device's advanced_settings row. With no row, the object keeps its current
        // values and id, so the next save inserts or updates according to that id. The other
        // single-row populate methods follow the same pattern.
        Cursor cursor = db.query("advanced_settings", DbOpenHelper.ADVANCED_SETTINGS_FIELDS, "device_id = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor.moveToFirst())
        {
            populateAdvancedSettings(advancedSettings, cursor);
        }
        cursor.close();
    }
    private void populateAdvancedSettings(AdvancedSettings advancedSettings, Cursor cursor)
    {
        // Copying the row id makes a later updateAdvancedSettings update this row instead of
        // inserting a second one.
        advancedSettings.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        advancedSettings.setPinCode(cursor.getString(cursor.getColumnIndex("pin_code")));
        advancedSettings.setTimeSync(cursor.getInt(cursor.getColumnIndex("time_sync")) == 1);
        int timezoneFiledIdx = cursor.getColumnIndex("timezone");
        if (!cursor.isNull(timezoneFiledIdx))
        {
            // TimeZone.getTimeZone returns GMT for an id it does not know, so an unrecognised
            // stored id loads as GMT.
            advancedSettings.setTimeZone(TimeZone.getTimeZone(cursor.getString(timezoneFiledIdx)));
        }
        else
        {
            // NULL, stored when the settings had no time zone, loads as the current default zone,
            // so a saved null comes back as a zone.
            advancedSettings.setTimeZone(TimeZone.getDefault());
        }
    }
    private void populateAuxInputSettings(AuxInputSettings auxInSettings, long deviceId)
    {
        // Reads the aux_input_settings row of the device, if one exists, using the same single-row
        // pattern as the other settings.
        Cursor cursor = db.query("aux_input_settings", DbOpenHelper.AUX_INPUT_SETTINGS_FIELDS, "device_id = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor.moveToFirst())
        {
            populateAuxInputSettings(auxInSettings, cursor);
        }
        cursor.close();
    }
    private void populateAuxInputSettings(AuxInputSettings auxInSettings, Cursor cursor)
    {
        auxInSettings.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        auxInSettings.setLabel(cursor.getString(cursor.getColumnIndex("label")));
        // aux_in_alert holds the alarm-enabled flag as 1 or 0.
        auxInSettings.setAuxInAlarmEnabled(cursor.getInt(cursor.getColumnIndex("aux_in_alert")) == 1);
        // aux_in_mode holds the numeric mode value that updateAuxInputSettings wrote.
        auxInSettings.setMode(AuxInputSettings.AuxInMode.getFromValue(cursor.getInt(cursor.getColumnIndex("aux_in_mode"))));
        auxInSettings.setAlarmActivationDelay(cursor.getInt(cursor.getColumnIndex("alarm_activation_delay")));
        auxInSettings.setAlarmDeactivationDelay(cursor.getInt(cursor.getColumnIndex("alarm_deactivation_delay")));
    }
    private void populateAuxOutputSettings(AuxOutputSettings auxOutSettings, long deviceId)
    {
        // Reads the aux_output_settings row of the device, if one exists.
        Cursor cursor = db.query("aux_output_settings", DbOpenHelper.AUX_OUTPUT_SETTINGS_FIELDS, "device_id = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor.moveToFirst())
        {
            populateAuxOutputSettings(auxOutSettings, cursor);
        }
        cursor.close();
    }
    private void populateAuxOutputSettings(AuxOutputSettings auxOutSettings, Cursor cursor)
    {
        auxOutSettings.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        auxOutSettings.setLabel(cursor.getString(cursor.getColumnIndex("label")));
        auxOutSettings.setEnabled(cursor.getInt(cursor.getColumnIndex("enabled")) == 1);
        // aux_out_mode holds the numeric mode value that updateAuxOutputSettings wrote.
        auxOutSettings.setMode(AuxOutputSettings.AuxOutMode.getFromValue(cursor.getInt(cursor.getColumnIndex("aux_out_mode"))));
        auxOutSettings.setMonostableActivationDelay(cursor.getInt(cursor.getColumnIndex("monostable_activation_delay")));
    }

    private void populateEnergyProbeSettings(EnergyProbeSettings energyProbeSettings, long deviceId)
    {
        // Reads the energy_probe_settings row; createDevice calls this only for TALRAREN_2955
        // devices.
        Cursor cursor = db.query("energy_probe_settings", DbOpenHelper.ENERGY_PROBE_SETTINGS_FIELDS, "device_id = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor.moveToFirst())
        {
            populateEnergyProbeSettings(energyProbeSettings, cursor);
        }
        cursor.close();
    }
    private void populateEnergyProbeSettings(EnergyProbeSettings energyProbeSettings, Cursor cursor)
    {
        energyProbeSettings.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        energyProbeSettings.setAlarmThreshold(cursor.getFloat(cursor.getColumnIndex("alarm_threshold")));
        energyProbeSettings.setOverloadAlarmEnabled(cursor.getInt(cursor.getColumnIndex("overload_alarm_enabled")) == 1);
        energyProbeSettings.setProbe1Enabled(cursor.getInt(cursor.getColumnIndex("probe1_enabled")) == 1);
        // Each calibration column must be non-NULL, because toCharArray is called on the returned
        // string. updateEnergyProbeSettings stores String.valueOf of the array, so {'0','5'} is
        // saved as "05" and reads back as the same two chars.
        energyProbeSettings.setProbe1Calibration(cursor.getString(cursor.getColumnIndex("probe1_calibration")).toCharArray());
        energyProbeSettings.setProbe2Enabled(cursor.getInt(cursor.getColumnIndex("probe2_enabled")) == 1);
        energyProbeSettings.setProbe2Calibration(cursor.getString(cursor.getColumnIndex("probe2_calibration")).toCharArray());
        energyProbeSettings.setProbe3Enabled(cursor.getInt(cursor.getColumnIndex("probe3_enabled")) == 1);
        energyProbeSettings.setProbe3Calibration(cursor.getString(cursor.getColumnIndex("probe3_calibration")).toCharArray());
    }

    private void populateExternalProbeSettings(ExternalProbeSettings extProbeSettings, long deviceId)
    {
        // Reads the external_probe_settings row of the device, if one exists.
        Cursor cursor = db.query("external_probe_settings", DbOpenHelper.EXTERNAL_PROBE_SETTINGS_FIELDS, "device_id = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor.moveToFirst())
        {
            populateExternalProbeSettings(extProbeSettings, cursor);
        }
        cursor.close();
    }
    private void populateExternalProbeSettings(ExternalProbeSettings extProbeSettings, Cursor cursor)
    {
        extProbeSettings.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // external_probe holds the numeric ExternalProbe value that updateExternalProbeSettings
        // wrote.
        extProbeSettings.setExternalProbe(ExternalProbeSettings.ExternalProbe.getFromValue(cursor.getInt(cursor.getColumnIndex("external_probe"))));
        extProbeSettings.setLimitation(cursor.getFloat(cursor.getColumnIndex("limitation")));
        extProbeSettings.setTemperatureProbeLimitAlarm(cursor.getInt(cursor.getColumnIndex("temperature_probe_limit_alarm")) == 1);
    }
    private void populateMultifunctionalInputSettings(MultifunctionalInputSettings multiInputSettings, long deviceId)
    {
        // Reads the multifunctional_input_settings row of the device, if one exists.
        Cursor cursor = db.query("multifunctional_input_settings", DbOpenHelper.MULTIFUNCTIONAL_INPUT_SETTINGS_FIELDS, "device_id = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor.moveToFirst())
        {
            populateMultifunctionalInputSettings(multiInputSettings, cursor);
        }
        cursor.close();
    }
    private void populateMultifunctionalInputSettings(MultifunctionalInputSettings multiInputSettings, Cursor cursor)
    {
        multiInputSettings.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // multifunctional_in holds the numeric enum value written on save; night_reduction is a
        // float.
        multiInputSettings.setMultifunctionalIn(MultifunctionalInputSettings.MultifunctionalIn.getFromValue(cursor.getInt(cursor.getColumnIndex("multifunctional_in"))));
        multiInputSettings.setNightReduction(cursor.getFloat(cursor.getColumnIndex("night_reduction")));
    }
    private void populateNetworkSettings(NetworkSettings networkSettings, long deviceId)
    {
        // Reads the network_settings row of a Wi-Fi device, if one exists.
        Cursor cursor = db.query("network_settings", DbOpenHelper.NETWORK_SETTINGS_FIELDS, "device_id = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor.moveToFirst())
        {
            populateNetworkSettings(networkSettings, cursor);
        }
        cursor.close();
    }
    private void populateNetworkSettings(NetworkSettings networkSettings, Cursor cursor)
    {
        networkSettings.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // unique_id is the value that alarms and getWiFiDeviceIdByUniqueId use to find this
        // device.
        networkSettings.setUniqueId(cursor.getString(cursor.getColumnIndex("unique_id")));
        networkSettings.setPassword(cursor.getString(cursor.getColumnIndex("password")));
        networkSettings.setVcloudEnabled(cursor.getInt(cursor.getColumnIndex("vcloud_enabled")) == 1);
        networkSettings.setNotificationsLanguage(Language.getFromValue(cursor.getInt(cursor.getColumnIndex("push_language"))));
        networkSettings.setCurrentWiFiNetwork(cursor.getString(cursor.getColumnIndex("wifi_network")));
        networkSettings.setCurrentWiFiSecurity(NetworkSettings.WiFiSecurity.getFromValue(cursor.getInt(cursor.getColumnIndex("wifi_security"))));
        // The four key columns are passed in order 1 to 4, the same order in which
        // updateNetworkSettings reads them from the keys array.
        networkSettings.setCurrentWiFiKeys(
                cursor.getString(cursor.getColumnIndex("wifi_key_1")), cursor.getString(cursor.getColumnIndex("wifi_key_2")),
                cursor.getString(cursor.getColumnIndex("wifi_key_3")), cursor.getString(cursor.getColumnIndex("wifi_key_4")));
        networkSettings.setCurrentWiFiKeyIndex(cursor.getInt(cursor.getColumnIndex("wifi_key_index")));
        networkSettings.setDhcpEnabled(cursor.getInt(cursor.getColumnIndex("dhcp_enabled")) == 1);
        // Each static address column is checked for NULL, so NULL columns reach
        // setStaticIpConfiguration as null, matching the NULLs that updateNetworkSettings stores
        // for absent values.
        int tmpFieldIdx = cursor.getColumnIndex("static_ip");
        String c = !cursor.isNull(tmpFieldIdx) ? cursor.getString(tmpFieldIdx) : null;
        final String staticIp = c;
        tmpFieldIdx = cursor.getColumnIndex("static_netmask");
        c = !cursor.isNull(tmpFieldIdx) ? cursor.getString(tmpFieldIdx) : null;
        final String staticNetmask = c;
        tmpFieldIdx = cursor.getColumnIndex("static_gateway");
        c = !cursor.isNull(tmpFieldIdx) ? cursor.getString(tmpFieldIdx) : null;
        final String staticGateway = c;
        // The three address values are applied together in one call.
        networkSettings.setStaticIpConfiguration(staticIp, staticNetmask, staticGateway);
    }

    private void populateSoundAspectSettings(SoundAspectSettings soundAspectSettings, long deviceId)
    {
        // Reads the sound_aspect_settings row of the device, if one exists.
        Cursor cursor = db.query("sound_aspect_settings", DbOpenHelper.SOUND_ASPECT_SETTINGS_FIELDS, "device_id = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor.moveToFirst())
        {
            populateSoundAspectSettings(soundAspectSettings, cursor);
        }
        cursor.close();
    }
    private void populateSoundAspectSettings(SoundAspectSettings soundAspectSettings, Cursor cursor)
    {
        soundAspectSettings.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        soundAspectSettings.setCustomColorHue(cursor.getInt(cursor.getColumnIndex("custom_color_hue")));
        soundAspectSettings.setDisplayBrightness(cursor.getInt(cursor.getColumnIndex("display_brightness")));
        // The display color mode and the measurement unit are stored as their numeric enum values;
        // hue and brightness are plain ints.
        soundAspectSettings.setDisplayColorMode(SoundAspectSettings.DisplayColorMode.getFromValue(cursor.getInt(cursor.getColumnIndex("display_color_mode"))));
        soundAspectSettings.setMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit.getFromValue(cursor.getInt(cursor.getColumnIndex("temperature_measurement_unit"))));
        soundAspectSettings.setSoundAlertsEnabled(cursor.getInt(cursor.getColumnIndex("sound_alerts_enabled")) == 1);
    }

    private void populateTempRegulationSettings(TempRegulationSettings tempRegulationSettings, long deviceId)
    {
        // Reads the temp_regulation_settings row, whose thermoregulation mode assignProgram later
        // tests.
        Cursor cursor = db.query("temp_regulation_settings", DbOpenHelper.TEMP_REGULATION_SETTINGS_FIELDS, "device_id = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor.moveToFirst())
        {
            populateTempRegulationSettings(tempRegulationSettings, cursor);
        }
        cursor.close();
    }
    private void populateTempRegulationSettings(TempRegulationSettings tempRegulationSettings, Cursor cursor)
    {
        tempRegulationSettings.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        tempRegulationSettings.setPeriod(cursor.getInt(cursor.getColumnIndex("period")));
        tempRegulationSettings.setPropBand(cursor.getFloat(cursor.getColumnIndex("prop_band")));
        tempRegulationSettings.setRegulationType(TempRegulationSettings.RegulationType.getFromValue(cursor.getInt(cursor.getColumnIndex("regulation_type"))));
        tempRegulationSettings.setTempOffset(cursor.getFloat(cursor.getColumnIndex("temp_offset")));
        tempRegulationSettings.setThermicSwitch(cursor.getFloat(cursor.getColumnIndex("thermic_switch")));
        // thermoregulation holds the numeric ThermoregulationType value; a COOLING value changes
        // how assignProgram sets antifreeze.
        tempRegulationSettings.setThermoregulationMode(TempRegulationSettings.ThermoregulationType.getFromValue(cursor.getInt(cursor.getColumnIndex("thermoregulation"))));
    }

    private void populateGSMSettings(GSMSettings gsmSettings, long deviceId)
    {
        // Reads the gsm_settings row of an SMS device, if one exists.
        Cursor cursor = db.query("gsm_settings", DbOpenHelper.GSM_SETTINGS_FIELDS, "device_id = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor.moveToFirst())
        {
            populateGSMSettings(gsmSettings, cursor);
        }
        cursor.close();
    }
    private void populateGSMSettings(GSMSettings gsmSettings, Cursor cursor)
    {
        gsmSettings.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // A NULL last_command_date, stored when there was no date, reads as 0 and so becomes a
        // Date at the epoch rather than null.
        Date date = new Date(cursor.getLong(cursor.getColumnIndex("last_command_date")));
        // The command type and its date are applied together through one setter.
        gsmSettings.setLastCommandType(CommandType.getFromValue(cursor.getString(cursor.getColumnIndex("last_command_type"))), date);
        gsmSettings.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone_number")));
        gsmSettings.setPin(cursor.getString(cursor.getColumnIndex("pin")));
        gsmSettings.setMobileOperator(GSMSettings.MobileOperator.getFromValue(cursor.getInt(cursor.getColumnIndex("mobile_operator"))));
        int idx;
        // The three credit columns are applied only when non-NULL, so a NULL leaves the object's
        // existing value in place.
        if (!cursor.isNull((idx = cursor.getColumnIndex("credit_query_method"))))
        {
            gsmSettings.setCreditQueryMethod(GSMSettings.CreditQueryMethod.getFromValue(cursor.getString(idx)));
        }
        if (!cursor.isNull((idx = cursor.getColumnIndex("credit_phone_number"))))
        {
            gsmSettings.setCreditPhoneNumber(cursor.getString(idx));
        }
        if (!cursor.isNull((idx = cursor.getColumnIndex("credit_sms_text"))))
        {
            gsmSettings.setCreditSmsText(cursor.getString(idx));
        }

        // Receivers load last because their rows are found by the settings id set above. The list
        // is cleared first, so a reload does not duplicate entries.
        populateNotificationReceivers(gsmSettings.getNotificationReceivers(), gsmSettings);
    }
    private void populatePowerAlarmsSettings(PowerAlarmsSettings powerAlarmsSettings, long deviceId)
    {
        // Reads the power_alarms_settings row of an SMS device, if one exists.
        Cursor cursor = db.query("power_alarms_settings", DbOpenHelper.POWER_ALARMS_SETTINGS_FIELDS, "device_id = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor.moveToFirst())
        {
            populatePowerAlarmsSettings(powerAlarmsSettings, cursor);
        }
        cursor.close();
    }
    private void populatePowerAlarmsSettings(PowerAlarmsSettings powerAlarmsSettings, Cursor cursor)
    {
        powerAlarmsSettings.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // The alert flag is true only when the column is exactly 1; the two delays are ints.
        powerAlarmsSettings.setPowerIssueAlert(cursor.getInt(cursor.getColumnIndex("power_issue_alert")) == 1);
        powerAlarmsSettings.setAlarmActivationDelay(cursor.getInt(cursor.getColumnIndex("alarm_activation_delay")));
        powerAlarmsSettings.setAlarmDeactivationDelay(cursor.getInt(cursor.getColumnIndex("alarm_deactivation_delay")));
    }
    private void populateTempAlarmsSettings(TempAlarmsSettings tempAlarmsSettings, long deviceId)
    {
        // Reads the temp_alarms_settings row, shared by SMS and Wi-Fi devices.
        Cursor cursor = db.query("temp_alarms_settings", DbOpenHelper.TEMP_ALARMS_SETTINGS_FIELDS, "device_id = ?", new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor.moveToFirst())
        {
            populateTempAlarmsSettings(tempAlarmsSettings, cursor);
        }
        cursor.close();
    }
    private void populateTempAlarmsSettings(TempAlarmsSettings tempAlarmsSettings, Cursor cursor)
    {
        tempAlarmsSettings.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // The hta and lta columns hold the two higher and the two lower temperature alarms, each
        // as an enabled flag and a float threshold.
        tempAlarmsSettings.setHigherTempAlarm1Enabled(cursor.getInt(cursor.getColumnIndex("hta1_enabled")) == 1);
        tempAlarmsSettings.setHigherTempAlarm1Threshold(cursor.getFloat(cursor.getColumnIndex("hta1_threshold")));
        tempAlarmsSettings.setHigherTempAlarm2Enabled(cursor.getInt(cursor.getColumnIndex("hta2_enabled")) == 1);
        tempAlarmsSettings.setHigherTempAlarm2Threshold(cursor.getFloat(cursor.getColumnIndex("hta2_threshold")));
        tempAlarmsSettings.setLowerTempAlarm1Enabled(cursor.getInt(cursor.getColumnIndex("lta1_enabled")) == 1);
        tempAlarmsSettings.setLowerTempAlarm1Threshold(cursor.getFloat(cursor.getColumnIndex("lta1_threshold")));
        tempAlarmsSettings.setLowerTempAlarm2Enabled(cursor.getInt(cursor.getColumnIndex("lta2_enabled")) == 1);
        tempAlarmsSettings.setLowerTempAlarm2Threshold(cursor.getFloat(cursor.getColumnIndex("lta2_threshold")));
        tempAlarmsSettings.setDta(cursor.getFloat(cursor.getColumnIndex("dta")));
    }

    public Cursor getNotificationReceiversCursor(long gsmSettingsId)
    {
        // Returns the notification_receivers rows of one GSM settings row; the caller closes the
        // cursor.
        return db.query("notification_receivers", DbOpenHelper.NOTIFICATION_RECEIVER_FIELDS, "gsm_settings_id = ?", new String[]{String.valueOf(gsmSettingsId)}, null, null, null);
    }

    private void populateNotificationReceivers(List<NotificationReceiver> list, GSMSettings gsmSettings)
    {
        list.clear();
        Cursor cursor = getNotificationReceiversCursor(gsmSettings.getId());
        while (cursor.moveToNext())
        {
            list.add(createNotificationReceiver(cursor, gsmSettings));
        }
        cursor.close();
    }
    public NotificationReceiver createNotificationReceiver(Cursor cursor, GSMSettings gsmSettings)
    {
        // Builds a receiver from the current row and registers it on gsmSettings for each alarm
        // number in enabled_alarms. Registration goes through gsmSettings, and the list is filled
        // separately by populateNotificationReceivers.
        NotificationReceiver nor = new NotificationReceiver();
        nor.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        nor.setName(cursor.getString(cursor.getColumnIndex("name")));
        nor.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone_number")));
        // Pattern.quote is needed because | is regex alternation, and split("|") would cut between
        // every character. "3|12" gives ["3", "12"]; an empty column gives [""], which fails
        // parseInt and is logged. The column must be non-NULL.
        String[] alarms = cursor.getString(cursor.getColumnIndex("enabled_alarms")).split(Pattern.quote(REGISTERED_ALARMS_SEPARATOR));
        for (String s : alarms)
        {
            try
            {
                // Each part is parsed and mapped to a DeviceAlarm. A bad part is logged and
                // skipped while the remaining parts are still registered.
                gsmSettings.setNotificationReceiverRegisteredForAlarm(nor, AbstractGSMDevice.DeviceAlarm.getFromValue(Integer.parseInt(s)), true);
            }
            catch (NumberFormatException exc)
            {
                Log.e("DaoService", "createNotificationReceiver -- NumberFormatException");
            }
            catch (AbstractGSMDevice.DeviceAlarm.UnsupportedDeviceAlarmException exc)
            {
                Log.e("DaoService", "createNotificationReceiver -- UnsupportedDeviceAlarmException");
            }
        }
        return nor;
    }

    private void assignProgram(AbstractDevice<?> device)
    {
        // Loads the device's programs row, if any; with no row the device's program is left as it
        // was.
        Cursor cursor = db.query("programs", DbOpenHelper.PROGRAM_FIELDS, "device_id = ?", new String[]{String.valueOf(device.getId())}, null, null, null);
        if (cursor.moveToFirst())
        {
            assignProgram(cursor, device);
        }
        cursor.close();
    }
    public void assignProgram(Cursor cursor, AbstractDevice<?> device)
    {
        // Builds the program from the current programs row and installs it on the device,
        // replacing any previous program object. A caller of this public form must have loaded the
        // device's TempRegulationSettings first.
        AbstractProgram program;
        long programId = cursor.getLong(cursor.getColumnIndex("_id"));
        // class_type 1 (PROGRAM_WEEKLY) gives a weekly program with its daily schedules; 0 or any
        // other value gives a SimpleProgram with no daily rows.
        if (cursor.getInt(cursor.getColumnIndex("class_type")) == PROGRAM_WEEKLY)
        {
            final DeviceModel model = device.getDeviceDescriptor().getModel();

            // TALRAREN_2907 and TALRAREN_2911 get a WiFiWeeklyProgram, and every other model gets
            // a WeeklyProgram.
            switch (model)
            {
                case TALRAREN_2907:
                case TALRAREN_2911:
                    program = new WiFiWeeklyProgram();
                    break;

                default:
                    program = new WeeklyProgram();
            }
            // The id is set before populateDailyPrograms because the daily rows are found by
            // program_id.
            program.setId(programId);
            populateDailyPrograms((WeeklyProgram)program);
        }
        else
        {
            program = new SimpleProgram();
            program.setId(programId);
        }
        program.setAbsence(cursor.getFloat(cursor.getColumnIndex("absence")));
        // For a COOLING device the stored antifreeze is ignored and Float.MAX_VALUE is used
        // instead.
        if (device.getTempRegulationSettings().getThermoregulationMode() == TempRegulationSettings.ThermoregulationType.COOLING)
        {
            program.setAntifreeze(Float.MAX_VALUE);
        }
        else
        {
            program.setAntifreeze(cursor.getFloat(cursor.getColumnIndex("antifreeze")));
        }
        program.setComfort(cursor.getFloat(cursor.getColumnIndex("comfort")));
        program.setEconomy(cursor.getFloat(cursor.getColumnIndex("economy")));
        program.setManual(cursor.getFloat(cursor.getColumnIndex("manual")));
        // The durations are ints, and the two timed flags are true only when their column is
        // exactly 1.
        program.setTimedManualDuration(cursor.getInt(cursor.getColumnIndex("timed_manual_duration")));
        program.setTimedOffDuration(cursor.getInt(cursor.getColumnIndex("timed_off_duration")));
        program.setTimedManual(cursor.getInt(cursor.getColumnIndex("timed_manual")) == 1);
        program.setTimedOff(cursor.getInt(cursor.getColumnIndex("timed_off")) == 1);
        device.setProgram(program);
    }

    private void populateDailyPrograms(WeeklyProgram weeklyProgram)
    {
        // Loads each daily_programs row of this program, with its events, and stores it under its
        // day.
        Cursor cursor = getDailyProgramsCursor(weeklyProgram.getId());
        DailyProgram dailyProgram;
        while (cursor.moveToNext())
        {
            try
            {
                dailyProgram = createDailyProgram(cursor);
                // The day comes from the loaded row, so a day without a row keeps whatever daily
                // program the weekly program already held.
                weeklyProgram.setProgram(dailyProgram.getDayOfWeek(), dailyProgram);
            }
            catch (DayOfWeek.InvalidDayOfWeekException exc)
            {
                // I programmi con giorno non valido vengono ignorati.
            }
        }
        cursor.close();
    }
    private Cursor getDailyProgramsCursor(long programId)
    {
        // Returns the daily_programs rows with this program_id, in no particular order.
        return db.query("daily_programs", DbOpenHelper.DAILY_PROGRAM_FIELDS, "program_id = ?", new String[]{String.valueOf(programId)}, null, null, null);
    }
    private DailyProgram createDailyProgram(Cursor cursor) throws DayOfWeek.InvalidDayOfWeekException
    {
        // getFromValue throws InvalidDayOfWeekException for an unknown day value.
        // populateDailyPrograms catches it and drops the row, and its events are never read
        // because that happens after this line.
        DayOfWeek dayOfWeek = DayOfWeek.getFromValue(cursor.getInt(cursor.getColumnIndex("day_of_week")));
        final DailyProgram result = new DailyProgram(dayOfWeek);
        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
        result.setId(id);
        // The events are loaded under this daily program's row id.
        populateProgramEvents(result.getProgramEvents(), id);
        return result;
    }
    private void populateProgramEvents(SortedSet<ProgramEvent> programEvents, long dailyProgramId)
    {
        Cursor cursor = db.query("program_events", DbOpenHelper.PROGRAM_EVENT_FIELDS, "daily_program_id = ?", new String[]{String.valueOf(dailyProgramId)}, null, null, null);
        // Clearing first makes the set hold only stored rows. Because it is a SortedSet, two
        // events that compare as equal are kept only once.
        programEvents.clear();
        while (cursor.moveToNext())
        {
            programEvents.add(createProgramEvent(cursor));
        }
        cursor.close();
    }
    private ProgramEvent createProgramEvent(Cursor cursor)
    {
        ProgramEvent programEvent = new ProgramEvent();
        programEvent.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        programEvent.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
        // setpoint_type holds the numeric SetPointType value that updateProgramEvent wrote.
        programEvent.setSetPointType(AbstractProgram.SetPointType.getFromValue(cursor.getInt(cursor.getColumnIndex("setpoint_type"))));
        return programEvent;
    }

    private static long updateAdvancedSettings(SQLiteDatabase db, AdvancedSettings advancedSettings, long deviceId)
    {
        // Upserts the advanced_settings row linked to deviceId and returns its id. As in every
        // update method here, id -1 inserts and writes the new id back, and any other id updates
        // that row.
        long advancedSettingsId;

        ContentValues values = new ContentValues();

        values.put("pin_code", advancedSettings.getPinCode());
        values.put("time_sync", advancedSettings.isTimeSync() ? 1 : 0);
        values.put("device_id", deviceId);
        final TimeZone tz = advancedSettings.getTimeZone();
        // A null time zone is stored as NULL, which populateAdvancedSettings reads back as the
        // default zone; otherwise the zone id, such as "Europe/Rome", is stored.
        if (tz == null) values.putNull("timezone");
        else values.put("timezone", tz.getID());

        advancedSettingsId = advancedSettings.getId();

        if (advancedSettingsId != -1) // UPDATE
        {
            db.update("advanced_settings", values, "_id = ?", new String[]{String.valueOf(advancedSettingsId)});
        }
        else // INSERT
        {
            advancedSettingsId = db.insertOrThrow("advanced_settings", null, values);
            advancedSettings.setId(advancedSettingsId);
        }
        return advancedSettingsId;
    }
    private static long updateEnergyProbeSettings(SQLiteDatabase db, EnergyProbeSettings energyProbeSettings, long deviceId)
    {
        // Upserts the energy probe row; updateDevice calls this only for TALRAREN_2955 devices.
        long energyProbeSettingsId;
        ContentValues values = new ContentValues();

        values.put("alarm_threshold", energyProbeSettings.getAlarmThreshold());
        values.put("overload_alarm_enabled", energyProbeSettings.isOverloadAlarmEnabled() ? 1 : 0);
        values.put("probe1_enabled", energyProbeSettings.isProbe1Enabled() ? 1 : 0);
        // String.valueOf(char[]) builds a string from the characters, so {'0','5'} is stored as
        // "05". A null array throws NullPointerException, so every calibration has to be set.
        values.put("probe1_calibration", String.valueOf(energyProbeSettings.getProbe1Calibration()));
        values.put("probe2_enabled", energyProbeSettings.isProbe2Enabled() ? 1 : 0);
        values.put("probe2_calibration", String.valueOf(energyProbeSettings.getProbe2Calibration()));
        values.put("probe3_enabled", energyProbeSettings.isProbe3Enabled() ? 1 : 0);
        values.put("probe3_calibration", String.valueOf(energyProbeSettings.getProbe3Calibration()));
        values.put("device_id", deviceId);

        energyProbeSettingsId = energyProbeSettings.getId();

        if (energyProbeSettingsId != -1) // UPDATE
        {
            db.update("energy_probe_settings", values, "_id = ?", new String[]{String.valueOf(energyProbeSettingsId)});
        }
        else // INSERT
        {
            energyProbeSettingsId = db.insertOrThrow("energy_probe_settings", null, values);
            energyProbeSettings.setId(energyProbeSettingsId);
        }
        return energyProbeSettingsId;
    }

    private static long updateExternalProbeSettings(SQLiteDatabase db, ExternalProbeSettings extProbeSettings, long deviceId)
    {
        // Upserts the external probe row of the device.
        long extProbeSettingsId;
        ContentValues values = new ContentValues();

        // The probe is stored through getValue, so getExternalProbe must not be null.
        values.put("external_probe", extProbeSettings.getExternalProbe().getValue());
        values.put("limitation", extProbeSettings.getLimitation());
        values.put("temperature_probe_limit_alarm", extProbeSettings.isTemperatureProbeLimitAlarm() ? 1 : 0);
        values.put("device_id", deviceId);

        extProbeSettingsId = extProbeSettings.getId();

        if (extProbeSettingsId != -1) // UPDATE
        {
            db.update("external_probe_settings", values, "_id = ?", new String[]{String.valueOf(extProbeSettingsId)});
        }
        else // INSERT
        {
            extProbeSettingsId = db.insertOrThrow("external_probe_settings", null, values);
            extProbeSettings.setId(extProbeSettingsId);
        }
        return extProbeSettingsId;
    }
    private static long updateMultifunctionalInputSettings(SQLiteDatabase db, MultifunctionalInputSettings multiInputSettings, long deviceId)
    {
        // Upserts the multifunctional input row; getMultifunctionalIn must not be null, since its
        // value is stored unconditionally.
        long multiInputSettingsId;
        ContentValues values = new ContentValues();

        values.put("multifunctional_in", multiInputSettings.getMultifunctionalIn().getValue());
        values.put("night_reduction", multiInputSettings.getNightReduction());
        values.put("device_id", deviceId);

        multiInputSettingsId = multiInputSettings.getId();

        if (multiInputSettingsId != -1) // UPDATE
        {
            db.update("multifunctional_input_settings", values, "_id = ?", new String[]{String.valueOf(multiInputSettingsId)});
        }
        else // INSERT
        {
            multiInputSettingsId = db.insertOrThrow("multifunctional_input_settings", null, values);
            multiInputSettings.setId(multiInputSettingsId);
        }
        return multiInputSettingsId;
    }
    private static long updateSoundAspectSettings(SQLiteDatabase db, SoundAspectSettings soundAspectSettings, long deviceId)
    {
        // Upserts the sound aspect row; the color mode and measurement unit must be non-null,
        // since their values are stored unconditionally.
        long soundAspectSettingsId;
        ContentValues values = new ContentValues();

        values.put("custom_color_hue", soundAspectSettings.getCustomColorHue());
        values.put("display_brightness", soundAspectSettings.getDisplayBrightness());
        values.put("display_color_mode", soundAspectSettings.getDisplayColorMode().getValue());
        values.put("temperature_measurement_unit", soundAspectSettings.getMeasurementUnit().getValue());
        values.put("sound_alerts_enabled", soundAspectSettings.isSoundAlertsEnabled() ? 1 : 0);
        values.put("device_id", deviceId);

        soundAspectSettingsId = soundAspectSettings.getId();

        if (soundAspectSettingsId != -1) // UPDATE
        {
            db.update("sound_aspect_settings", values, "_id = ?", new String[]{String.valueOf(soundAspectSettingsId)});
        }
        else // INSERT
        {
            soundAspectSettingsId = db.insertOrThrow("sound_aspect_settings", null, values);
            soundAspectSettings.setId(soundAspectSettingsId);
        }
        return soundAspectSettingsId;
    }
    private static long updateTempRegulationSettings(SQLiteDatabase db, TempRegulationSettings tempRegulationSettings, long deviceId)
    {
        // Upserts the temp regulation row. The stored thermoregulation value later decides in
        // assignProgram whether antifreeze is read or forced to Float.MAX_VALUE.
        long tempRegulationSettingsId;
        ContentValues values = new ContentValues();

        values.put("period", tempRegulationSettings.getPeriod());
        values.put("prop_band", tempRegulationSettings.getPropBand());
        values.put("regulation_type", tempRegulationSettings.getRegulationType().getValue());
        values.put("temp_offset", tempRegulationSettings.getTempOffset());
        values.put("thermic_switch", tempRegulationSettings.getThermicSwitch());
        values.put("thermoregulation", tempRegulationSettings.getThermoregulationMode().getValue());
        values.put("device_id", deviceId);

        tempRegulationSettingsId = tempRegulationSettings.getId();

        if (tempRegulationSettingsId != -1) // UPDATE
        {
            db.update("temp_regulation_settings", values, "_id = ?", new String[]{String.valueOf(tempRegulationSettingsId)});
        }
        else // INSERT
        {
            tempRegulationSettingsId = db.insertOrThrow("temp_regulation_settings", null, values);
            tempRegulationSettings.setId(tempRegulationSettingsId);
        }
        return tempRegulationSettingsId;
    }

    public long updateGSMSettings(GSMSettings gsmSettings, long deviceId)
    {
        // Saves only the GSM settings and their receivers in a transaction, then broadcasts
        // DEVICE_UPDATE, so these settings can be stored without rewriting the whole device.
        long result;

        db.beginTransaction();
        try
        {
            result = updateGSMSettings(db, gsmSettings, deviceId);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        databaseOperation(context, DatabaseOperationType.DEVICE_UPDATE);
        return result;
    }
    private static long updateGSMSettings(SQLiteDatabase db, GSMSettings gsmSettings, long deviceId)
    {
        // Upserts gsm_settings, then brings notification_receivers into line under the resulting
        // id.
        long gsmSettingsId;
        ContentValues values = new ContentValues();

        // Dates are stored as epoch milliseconds. A null date is stored as NULL but reads back as
        // the epoch in populateGSMSettings.
        Date date = gsmSettings.getLastCommandDate();
        if (date == null)
        {
            values.putNull("last_command_date");
        }
        else
        {
            values.put("last_command_date", date.getTime());
        }
        // A null command type is stored as NULL; the value is otherwise the CommandType's own
        // value, decoded with getFromValue on load.
        CommandType lastCommandType = gsmSettings.getLastCommandType();
        if (lastCommandType == null)
        {
            values.putNull("last_command_type");
        }
        else
        {
            values.put("last_command_type", lastCommandType.getValue());
        }
        values.put("phone_number", gsmSettings.getPhoneNumber());
        values.put("pin", gsmSettings.getPin());
        // getMobileOperator must not be null, since its value is taken unconditionally.
        values.put("mobile_operator", gsmSettings.getMobileOperator().getValue());
        if (gsmSettings.getCreditQueryMethod() != null)
        {
            values.put("credit_query_method", gsmSettings.getCreditQueryMethod().getValue());
        }
        else
        {
            values.putNull("credit_query_method");
        }
        if (gsmSettings.getCreditPhoneNumber() != null)
        {
            values.put("credit_phone_number", gsmSettings.getCreditPhoneNumber());
        }
        else
        {
            values.putNull("credit_phone_number");
        }
        if (gsmSettings.getCreditQueryMethod() != null)
        {
            values.put("credit_sms_text", gsmSettings.getCreditSmsText());
        }
        else
        {
            values.putNull("credit_sms_text");
        }
        values.put("device_id", deviceId);

        gsmSettingsId = gsmSettings.getId();

        if (gsmSettingsId != -1) // UPDATE
        {
            db.update("gsm_settings", values, "_id = ?", new String[]{String.valueOf(gsmSettingsId)});
        }
        else // INSERT
        {
            gsmSettingsId = db.insertOrThrow("gsm_settings", null, values);
            gsmSettings.setId(gsmSettingsId);
        }
        // Runs after the upsert, so gsmSettings.getId() is a real row id for new receivers to link
        // to, even on the first save.
        updateNotificationReceivers(db, gsmSettings);
        return gsmSettingsId;
    }
    private static void updateNotificationReceivers(SQLiteDatabase db, GSMSettings gsmSettings)
    {
        // Rows in the deleted list go first, through an IN list: ids 4 and 9 give "_id IN (4,9)".
        // An empty list gives "_id IN ()", which SQLite accepts and which matches no row.
        db.delete("notification_receivers", "_id IN (" + getIdsListString(gsmSettings.getDeletedNotificationReceivers()) + ")", null);
        // Each receiver in the list is then inserted or updated; rows that are in neither list are
        // left as they are.
        for (NotificationReceiver nor : gsmSettings.getNotificationReceivers())
        {
            updateNotificationReceiver(db, nor, gsmSettings.getId());
        }
    }
    private static long updateNotificationReceiver(SQLiteDatabase db, NotificationReceiver nor, long gsmSettingsId)
    {
        long norId;
        ContentValues values = new ContentValues();

        values.put("gsm_settings_id", gsmSettingsId);
        values.put("name", nor.getName());
        values.put("phone_number", nor.getPhoneNumber());

        // Enabled alarms are joined by REGISTERED_ALARMS_SEPARATOR with no trailing separator.
        // Values 2 and 5 give "2|5", one alarm gives "2", and none gives "", which
        // createNotificationReceiver later logs as a parse failure.
        StringBuilder alarms = new StringBuilder();
        for (AbstractGSMDevice.DeviceAlarm da : nor.getEnabledAlarms())
        {
            if (alarms.length() > 0) alarms.append(REGISTERED_ALARMS_SEPARATOR);
            alarms.append(da.getValue());
        }
        values.put("enabled_alarms", alarms.toString());

        norId = nor.getId();

        if (norId != -1) // UPDATE
        {
            db.update("notification_receivers", values, "_id = ?", new String[]{String.valueOf(norId)});
        }
        else // INSERT
        {
            norId = db.insertOrThrow("notification_receivers", null, values);
            nor.setId(norId);
        }
        return norId;
    }
    private static long updatePowerAlarmsSettings(SQLiteDatabase db, PowerAlarmsSettings powerAlarmsSettings, long deviceId)
    {
        // Upserts the power alarms row of an SMS device, with the flag as 1 or 0 and both delays
        // as ints.
        long powerAlarmsSettingsId;
        ContentValues values = new ContentValues();

        values.put("power_issue_alert", powerAlarmsSettings.isPowerIssueAlert() ? 1 : 0);
        values.put("alarm_activation_delay", powerAlarmsSettings.getAlarmActivationDelay());
        values.put("alarm_deactivation_delay", powerAlarmsSettings.getAlarmDeactivationDelay());
        values.put("device_id", deviceId);

        powerAlarmsSettingsId = powerAlarmsSettings.getId();

        if (powerAlarmsSettingsId != -1) // UPDATE
        {
            db.update("power_alarms_settings", values, "_id = ?", new String[]{String.valueOf(powerAlarmsSettingsId)});
        }
        else // INSERT
        {
            powerAlarmsSettingsId = db.insertOrThrow("power_alarms_settings", null, values);
            powerAlarmsSettings.setId(powerAlarmsSettingsId);
        }
        return powerAlarmsSettingsId;
    }
    private static long updateTempAlarmsSettings(SQLiteDatabase db, TempAlarmsSettings tempAlarmsSettings, long deviceId)
    {
        // Upserts the temp alarms row, writing the two higher and the two lower alarms and dta
        // under the device id.
        long tempAlarmsSettingsId;
        ContentValues values = new ContentValues();

        values.put("hta1_enabled", tempAlarmsSettings.isHigherTempAlarm1Enabled() ? 1 : 0);
        values.put("hta1_threshold", tempAlarmsSettings.getHigherTempAlarm1Threshold());
        values.put("hta2_enabled", tempAlarmsSettings.isHigherTempAlarm2Enabled() ? 1 : 0);
        values.put("hta2_threshold", tempAlarmsSettings.getHigherTempAlarm2Threshold());

        values.put("lta1_enabled", tempAlarmsSettings.isLowerTempAlarm1Enabled() ? 1 : 0);
        values.put("lta1_threshold", tempAlarmsSettings.getLowerTempAlarm1Threshold());
        values.put("lta2_enabled", tempAlarmsSettings.isLowerTempAlarm2Enabled() ? 1 : 0);
        values.put("lta2_threshold", tempAlarmsSettings.getLowerTempAlarm2Threshold());

        values.put("dta", tempAlarmsSettings.getDta());

        values.put("device_id", deviceId);

        tempAlarmsSettingsId = tempAlarmsSettings.getId();

        if (tempAlarmsSettingsId != -1) // UPDATE
        {
            db.update("temp_alarms_settings", values, "_id = ?", new String[]{String.valueOf(tempAlarmsSettingsId)});
        }
        else // INSERT
        {
            tempAlarmsSettingsId = db.insertOrThrow("temp_alarms_settings", null, values);
            tempAlarmsSettings.setId(tempAlarmsSettingsId);
        }
        return tempAlarmsSettingsId;
    }
    private static long updateAuxInputSettings(SQLiteDatabase db, AuxInputSettings auxInSettings, long deviceId)
    {
        // Upserts the aux input row of a TALRAREN_1913 device; getMode must not be null.
        long auxInSettingsId;
        ContentValues values = new ContentValues();

        values.put("label", auxInSettings.getLabel());
        values.put("aux_in_alert", auxInSettings.isAuxInAlarmEnabled() ? 1 : 0);
        values.put("aux_in_mode", auxInSettings.getMode().getValue());
        values.put("alarm_activation_delay", auxInSettings.getAlarmActivationDelay());
        values.put("alarm_deactivation_delay", auxInSettings.getAlarmDeactivationDelay());
        values.put("device_id", deviceId);

        auxInSettingsId = auxInSettings.getId();

        if (auxInSettingsId != -1) // UPDATE
        {
            db.update("aux_input_settings", values, "_id = ?", new String[]{String.valueOf(auxInSettingsId)});
        }
        else // INSERT
        {
            auxInSettingsId = db.insertOrThrow("aux_input_settings", null, values);
            auxInSettings.setId(auxInSettingsId);
        }
        return auxInSettingsId;
    }
    private static long updateAuxOutputSettings(SQLiteDatabase db, AuxOutputSettings auxOutSettings, long deviceId)
    {
        // Upserts the aux output row of a TALRAREN_1913 device; getMode must not be null.
        long auxOutSettingsId;
        ContentValues values = new ContentValues();

        values.put("label", auxOutSettings.getLabel());
        values.put("enabled", auxOutSettings.isEnabled() ? 1 : 0);
        values.put("aux_out_mode", auxOutSettings.getMode().getValue());
        values.put("monostable_activation_delay", auxOutSettings.getMonostableActivationDelay());
        values.put("device_id", deviceId);

        auxOutSettingsId = auxOutSettings.getId();

        if (auxOutSettingsId != -1) // UPDATE
        {
            db.update("aux_output_settings", values, "_id = ?", new String[]{String.valueOf(auxOutSettingsId)});
        }
        else // INSERT
        {
            auxOutSettingsId = db.insertOrThrow("aux_output_settings", null, values);
            auxOutSettings.setId(auxOutSettingsId);
        }
        return auxOutSettingsId;
    }

    public long updateNetworkSettings(NetworkSettings networkSettings, long deviceId)
    {
        // Saves only the network settings in a transaction and broadcasts DEVICE_UPDATE after the
        // commit.
        long result;

        db.beginTransaction();
        try
        {
            result = updateNetworkSettings(db, networkSettings, deviceId);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        databaseOperation(context, DatabaseOperationType.DEVICE_UPDATE);
        return result;
    }
    private static long updateNetworkSettings(SQLiteDatabase db, NetworkSettings networkSettings, long deviceId)
    {
        long networkSettingsId;
        ContentValues values = new ContentValues();

        // unique_id is stored here, and alarms and getWiFiDeviceIdByUniqueId use it to find the
        // device.
        values.put("unique_id", networkSettings.getUniqueId());
        values.put("password", networkSettings.getPassword());
        values.put("vcloud_enabled", networkSettings.isVcloudEnabled() ? 1 : 0);
        values.put("push_language", networkSettings.getNotificationsLanguage().getValue());
        values.put("device_id", deviceId);
        values.put("wifi_network", networkSettings.getCurrentWiFiNetwork());
        values.put("wifi_security", networkSettings.getCurrentWiFiSecurity().getValue());
        // The keys array must hold at least four entries. Indexes 0 to 3 fill wifi_key_1 to
        // wifi_key_4, and a shorter array throws ArrayIndexOutOfBoundsException.
        String[] keys = networkSettings.getCurrentWiFiKeys();
        values.put("wifi_key_1", keys[0]);
        values.put("wifi_key_2", keys[1]);
        values.put("wifi_key_3", keys[2]);
        values.put("wifi_key_4", keys[3]);
        values.put("wifi_key_index", networkSettings.getCurrentWiFiKeyIndex());
        values.put("dhcp_enabled", networkSettings.isDhcpEnabled() ? 1 : 0);
        // Each static address is stored as NULL when absent, so populateNetworkSettings can
        // restore null.
        String c = networkSettings.getStaticIp();
        if (c != null) values.put("static_ip", c);
        else values.putNull("static_ip");
        c = networkSettings.getStaticNetmask();
        if (c != null) values.put("static_netmask", c);
        else values.putNull("static_netmask");
        c = networkSettings.getStaticGateway();
        if (c != null) values.put("static_gateway", c);
        else values.putNull("static_gateway");

        networkSettingsId = networkSettings.getId();

        if (networkSettingsId != -1) // UPDATE
        {
            db.update("network_settings", values, "_id = ?", new String[]{String.valueOf(networkSettingsId)});
        }
        else // INSERT
        {
            networkSettingsId = db.insertOrThrow("network_settings", null, values);
            networkSettings.setId(networkSettingsId);
        }
        return networkSettingsId;
    }

    private static long updateProgram(SQLiteDatabase db, AbstractProgram program, long deviceId)
    {
        // Upserts the programs row and then, for a weekly program only, its daily rows and their
        // events.
        long programId;
        ContentValues values = new ContentValues();

        values.put("absence", program.getAbsence());
        values.put("antifreeze", program.getAntifreeze());
        values.put("comfort", program.getComfort());
        values.put("economy", program.getEconomy());
        values.put("manual", program.getManual());
        values.put("timed_manual_duration", program.getTimedManualDuration());
        values.put("timed_off_duration", program.getTimedOffDuration());
        values.put("timed_manual", program.isTimedManual() ? 1 : 0);
        values.put("timed_off", program.isTimedOff() ? 1 : 0);
        values.put("device_id", deviceId);

        // The stored class_type is what assignProgram uses to choose which program type to
        // rebuild.
        boolean isWeeklyProgram = program instanceof WeeklyProgram;

        if (isWeeklyProgram)
            values.put("class_type", PROGRAM_WEEKLY);
        else
            values.put("class_type", PROGRAM_SIMPLE);

        programId = program.getId();

        if (programId != -1) // UPDATE
        {
            db.update("programs", values, "_id = ?", new String[]{String.valueOf(programId)});
        }
        else // INSERT
        {
            programId = db.insertOrThrow("programs", null, values);
            program.setId(programId);
        }
        // The daily programs need the id set just above, so they are written after the programs
        // upsert.
        if (isWeeklyProgram) updateDailyPrograms(db, (WeeklyProgram)program);
        return programId;
    }
    private static void updateDailyPrograms(SQLiteDatabase db, WeeklyProgram weeklyProgram)
    {
        // Every DayOfWeek value is written, so getProgram must return a non-null daily program for
        // each day.
        for (DayOfWeek dow : DayOfWeek.values())
        {
            updateDailyProgram(db, weeklyProgram.getProgram(dow), weeklyProgram.getId());
        }
    }
    private static long updateDailyProgram(SQLiteDatabase db, DailyProgram dailyProgram, long programId)
    {
        long dailyProgramId;
        ContentValues values = new ContentValues();

        // Each daily row is linked to its program through program_id.
        values.put("program_id", programId);
        values.put("day_of_week", dailyProgram.getDayOfWeek().getValue());

        dailyProgramId = dailyProgram.getId();

        if (dailyProgramId != -1) // UPDATE
        {
            db.update("daily_programs", values, "_id = ?", new String[]{String.valueOf(dailyProgramId)});
        }
        else // INSERT
        {
            dailyProgramId = db.insertOrThrow("daily_programs", null, values);
            dailyProgram.setId(dailyProgramId);
        }
        // The events follow the upsert above, so the daily program already has a row id to link
        // them to.
        updateProgramEvents(db, dailyProgram, programId);
        return dailyProgramId;
    }
    private static void updateProgramEvents(SQLiteDatabase db, DailyProgram dailyProgram, long programId)
    {
        // The -1 branch runs only when this is called before the daily program was saved. It saves
        // the program through updateDailyProgram, which calls back here with a real id to write
        // the events.
        long dailyProgramId = dailyProgram.getId();
        if (dailyProgramId == -1)
        {
            // Se non esiste ancora, lo aggiunge al DB e recupera il relativo ID.
            updateDailyProgram(db, dailyProgram, programId);
        }
        else
        {
            for (ProgramEvent pe : dailyProgram.getProgramEvents())
            {
                updateProgramEvent(db, pe, dailyProgramId);
            }
        }
        // Discarded events are deleted whichever branch ran.
        deleteProgramEvents(db, dailyProgram.getDiscardedProgramEvents());
    }
    private static long updateProgramEvent(SQLiteDatabase db, ProgramEvent programEvent, long dailyProgramId)
    {
        // Upserts one event under its daily program; getSetPointType must not be null.
        long programEventId;
        ContentValues values = new ContentValues();

        values.put("daily_program_id", dailyProgramId);
        values.put("minute", programEvent.getMinute());
        values.put("setpoint_type", programEvent.getSetPointType().getValue());

        programEventId = programEvent.getId();

        if (programEventId != -1) // UPDATE
        {
            db.update("program_events", values, "_id = ?", new String[]{String.valueOf(programEventId)});
        }
        else // INSERT
        {
            programEventId = db.insertOrThrow("program_events", null, values);
            programEvent.setId(programEventId);
        }
        return programEventId;
    }

    private static void deleteProgramEvents(SQLiteDatabase db, List<ProgramEvent> programEvents)
    {
        // Deletes the listed events by id and empties the list. Inside updateDevice this opens a
        // nested transaction, so the outer transaction still decides whether the delete is
        // committed. The list is cleared only after the delete returned, so it keeps its entries
        // if the delete throws.
        db.beginTransaction();
        try
        {
            db.delete("program_events", "_id IN (" + getIdsListString(programEvents) + ")", null);
            db.setTransactionSuccessful();
            // Svuota la lista degli eventi scartati (che sono stati cancellati).
            programEvents.clear();
        }
        finally
        {
            db.endTransaction();
        }
    }

    public Cursor getAlarmsCursor(String deviceUniqueId)
    {
        // Returns the alarms of one unique id, newest first by timestamp; the caller closes the
        // cursor.
        return db.query("alarms", DbOpenHelper.ALARMS_FIELDS, "device_unique_id = ?", new String[]{deviceUniqueId}, null, null, "timestamp DESC");
    }
    public Alarm createAlarm(Cursor cursor)
    {
        // Builds an alarm from the current row; a NULL event_id becomes null.
        Alarm alarm = new Alarm();
        alarm.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        // status and unread are true only when the column is exactly 1.
        alarm.setAlarmStatus(cursor.getInt(cursor.getColumnIndex("status")) == 1);
        alarm.setAlarmType(Alarm.AlarmType.getFromValue(cursor.getString(cursor.getColumnIndex("type"))));
        alarm.setDeviceUniqueId(cursor.getString(cursor.getColumnIndex("device_unique_id")));
        alarm.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        alarm.setUnread(cursor.getInt(cursor.getColumnIndex("unread")) == 1);
        alarm.setMessage(cursor.getString(cursor.getColumnIndex("message")));
        int colIdx = cursor.getColumnIndex("event_id");
        if (cursor.isNull(colIdx)) alarm.setEventId(null);
        else alarm.setEventId(cursor.getString(colIdx));
        alarm.setEventData(cursor.getString(cursor.getColumnIndex("event_data")));
        return alarm;
    }
    public long updateAlarm(Alarm alarm)
    {
        // Saves one alarm in its own transaction and broadcasts ALARM_UPDATE after the commit.
        long result;

        db.beginTransaction();
        try
        {
            result = updateAlarm(db, alarm);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        databaseOperation(context, DatabaseOperationType.ALARM_UPDATE);
        return result;
    }
    private static long updateAlarm(SQLiteDatabase db, Alarm alarm)
    {
        // Upserts an alarms row; getAlarmType must not be null, since its value is stored
        // unconditionally.
        long alarmId;
        ContentValues values = new ContentValues();

        values.put("status", alarm.isAlarmStatus() ? 1 : 0);
        values.put("type", alarm.getAlarmType().getValue());
        values.put("device_unique_id", alarm.getDeviceUniqueId());
        values.put("timestamp", alarm.getTimestamp());
        values.put("unread", alarm.isUnread() ? 1 : 0);
        values.put("message", alarm.getMessage());
        String c = alarm.getEventId();
        // A missing event id stays NULL. isAlarmExisting compares with =, and NULL = x is never
        // true in SQL, so such an alarm is never counted there.
        if (c == null) values.putNull("event_id");
        else values.put("event_id", c);
        values.put("event_data", alarm.getEventData());

        alarmId = alarm.getId();

        if (alarmId != -1) // UPDATE
        {
            db.update("alarms", values, "_id = ?", new String[]{String.valueOf(alarmId)});
        }
        else // INSERT
        {
            alarmId = db.insertOrThrow("alarms", null, values);
            alarm.setId(alarmId);
        }
        return alarmId;
    }
    public void deleteAlarms(String deviceUniqueId)
    {
        // Deletes every alarm of the unique id in a transaction and broadcasts ALARM_UPDATE even
        // when no row matched.
        db.beginTransaction();
        try
        {
            deleteAlarms(db, deviceUniqueId);
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        databaseOperation(context, DatabaseOperationType.ALARM_UPDATE);
    }
    private static void deleteAlarms(SQLiteDatabase db, String deviceUniqueId)
    {
        // Shared by deleteAlarms and deleteDevice; it runs in whichever transaction the caller
        // opened.
        db.delete("alarms", "device_unique_id = ?", new String[]{deviceUniqueId});
    }
    public int countUnreadAlarms(String deviceUniqueId)
    {
        // Counts rows where unread is exactly 1 for this unique id. The id must be non-null, since
        // bindString rejects null.
        final String sql = "SELECT COUNT(*) FROM alarms WHERE unread=1 AND device_unique_id = ?";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, deviceUniqueId);
        long count;
        try
        {
            count = statement.simpleQueryForLong();
        }
        catch(SQLiteDoneException exc)
        {
            return 0;
        }
        return (int)count;
    }
    public void setAllAlarmsRead(String deviceUniqueId)
    {
        // Marks every alarm of the unique id as read with one UPDATE and then broadcasts
        // ALARM_UPDATE.
        db.beginTransaction();
        try
        {
            ContentValues values = new ContentValues();
            values.put("unread", 0);
            db.update("alarms", values, "device_unique_id = ?", new String[] {deviceUniqueId});
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        databaseOperation(context, DatabaseOperationType.ALARM_UPDATE);
    }

    /**
     * Costruisce una stringa con una lista di ID separati da virgole.
     */
    private static String getIdsListString(List<? extends DatabaseObject> strIds)
    {
        // first keeps the comma off the front: ids 4, 9 and 12 give "4,9,12", and an empty list
        // gives "". Each id is a number, so the result can go straight into an SQL IN list.
        boolean first = true;
        StringBuilder idList = new StringBuilder();
        for (DatabaseObject delItem : strIds)
        {
            if (first) first = false;
            else idList.append(",");
            idList.append(delItem.getId());
        }
        return idList.toString();
    }

    public long getWiFiDeviceIdByUniqueId(String uniqueId)
    {
        // Returns the device_id of the first network_settings row with this unique id, or -1 when
        // uniqueId is null or no row matches. The null check keeps null from being bound as a
        // query argument.
        long result = -1;
        if (uniqueId != null)
        {
            Cursor cursor = db.rawQuery("SELECT network_settings.device_id FROM network_settings WHERE network_settings.unique_id=?", new String[]{uniqueId});
            if (cursor.moveToFirst())
            {
                result = cursor.getLong(0);
            }
            cursor.close();
        }
        return result;
    }

    public AbstractWiFiDevice getWiFiDeviceByUniqueId(String uniqueId)
    {
        // Returns null when no row matches, when loading throws, or when the stored device is not
        // an AbstractWiFiDevice, because the ClassCastException is caught too. A missing devices
        // row also gives null, since getDeviceById returns null.
        long deviceId = getWiFiDeviceIdByUniqueId(uniqueId);
        if (deviceId == -1) return null;
        try
        {
            return (AbstractWiFiDevice) getDeviceById(deviceId);
        }
        catch (Exception exc)
        {
            return null;
        }
    }

    public boolean isAlarmExisting(String eventId, String deviceUniqueId)
    {
        // Returns true when at least one alarm has both this event id and this unique id. Both
        // must be non-null, since bindString rejects null.
        final String sql = "SELECT COUNT(*) FROM alarms WHERE event_id = ? AND device_unique_id = ?";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindString(1, eventId);
        statement.bindString(2, deviceUniqueId);
        try
        {
            int count = (int) statement.simpleQueryForLong();
            return count <= 0 ? false : true;
        }
        catch (SQLiteDoneException exc)
        {
            return false;
        }
    }

    /**
     * Sostituisce il device unique ID.
     * Modifica l'ID degli allarmi relativi al vecchio device unique ID sostituendo quest'ultimo col nuovo.
     */
    public void replaceDevice(String oldUniqueId, String newUniqueId)
    {
        // Moves every alarm from the old unique id to the new one in one UPDATE. The
        // network_settings row is not touched here, and getWiFiDeviceIdByUniqueId searches that
        // table.
        db.beginTransaction();
        try
        {
            final ContentValues ctx = new ContentValues();
            ctx.put("device_unique_id", newUniqueId);
            db.update("alarms", ctx, "device_unique_id = ?", new String[] {oldUniqueId});
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        // ALARM_UPDATE is broadcast rather than DEVICE_UPDATE, because only alarm rows changed.
        databaseOperation(context, DatabaseOperationType.ALARM_UPDATE);
    }
}
