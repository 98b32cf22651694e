/*
 * Defines and opens the app's local SQLite database, which holds a devices table, per-device
 * settings tables linked to it, a three-level chain of program tables, and a standalone alarms
 * table. On first open, onCreate runs every CREATE TABLE and CREATE INDEX statement in one
 * transaction. When the stored version is below DATABASE_VERSION, onUpgrade asks
 * DatabaseMigratorManager for a migrator covering the two versions and runs it in a transaction.
 * onConfigure turns on foreign keys for each connection, which is what makes the ON DELETE CASCADE
 * clauses remove child rows. The column arrays give other classes in the package table-qualified
 * projections for queries that join these tables.
 */
package com.talraren.byclima.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talraren.byclima.service.database.migration.DatabaseMigratorInterface;
import com.talraren.byclima.service.database.migration.DatabaseMigratorManager;

class DbOpenHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file and calls
     * onUpgrade when the stored one is lower, so raising it needs a migrator for the old/new pair.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * A plain file name, so the database is created in the app's default database directory.
     */
    private static final String DATABASE_NAME = "byclima.db";

    /**
     * Root table that every settings table and programs points to through device_id. VARCHAR, BOOL
     * and DOUBLE get SQLite's TEXT, NUMERIC and REAL affinities, so booleans are stored as the
     * integers 0 and 1. AUTOINCREMENT stops a deleted device's _id from being handed out again.
     */
    private static final String CREATE_TABLE_DEVICES = "CREATE TABLE 'devices' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'class_type' VARCHAR, "
            + "'name' VARCHAR NOT NULL, "
            + "'sms_forwarding' BOOL DEFAULT 0, "
            + "'sms_language' INTEGER DEFAULT 0, "
            + "'addr_label' VARCHAR, "
            + "'sms_report_language' INTEGER DEFAULT 0, "
            + "'status_change_after_ringtone' BOOL DEFAULT 0, "
            + "'user_thermic_delta' DOUBLE, "
            + "'fw_version' VARCHAR DEFAULT '', "
            + "'remote_name' VARCHAR DEFAULT NULL,"
            + "'cached_control_mode' VARCHAR DEFAULT NULL)";

    /**
     * Serves lookups and ordering by device name, which is not declared unique here.
     */
    private static final String CREATE_INDEX_DEVICES_NAME = "CREATE INDEX devices_name "
            + "ON devices (name)";

    /**
     * Like the other settings tables, it is tied to one device row. REFERENCES devices with no
     * column list points at that table's primary key, _id. With foreign keys on, deleting the
     * device deletes this row too.
     */
    private static final String CREATE_TABLE_ADVANCED_SETTINGS = "CREATE TABLE 'advanced_settings' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'pin_code' VARCHAR, "
            + "'time_sync' BOOL DEFAULT 0, "
            + "'timezone' VARCHAR DEFAULT NULL, "
            + "'device_id' INTEGER NOT NULL REFERENCES devices ON DELETE CASCADE)";

    /**
     * Each per-device settings table gets an index on device_id. This speeds up fetching or
     * joining a device's settings, and helps the cascade find child rows when a device is deleted.
     */
    private static final String CREATE_INDEX_ADVANCED_SETTINGS_DEVICE = "CREATE INDEX advanced_settings_device "
            + "ON advanced_settings(device_id)";

    /**
     * alarm_activation_delay and alarm_deactivation_delay have no DEFAULT, so they read back as
     * NULL unless an insert sets them.
     */
    private static final String CREATE_TABLE_AUX_INPUT_SETTINGS = "CREATE TABLE 'aux_input_settings' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'label' VARCHAR, "
            + "'aux_in_alert' BOOL DEFAULT 0, "
            + "'aux_in_mode' INTEGER DEFAULT 0, "
            + "'alarm_activation_delay' INTEGER, "
            + "'alarm_deactivation_delay' INTEGER, "
            + "'device_id' INTEGER NOT NULL REFERENCES devices ON DELETE CASCADE)";

    private static final String CREATE_INDEX_AUX_INPUT_SETTINGS_DEVICE = "CREATE INDEX aux_input_settings_device "
            + "ON aux_input_settings(device_id)";

    private static final String CREATE_TABLE_AUX_OUTPUT_SETTINGS = "CREATE TABLE 'aux_output_settings' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'label' VARCHAR, "
            + "'enabled' BOOL DEFAULT 0, "
            + "'aux_out_mode' INTEGER DEFAULT 0, "
            + "'monostable_activation_delay' INTEGER, "
            + "'device_id' INTEGER NOT NULL REFERENCES devices ON DELETE CASCADE)";

    private static final String CREATE_INDEX_AUX_OUTPUT_SETTINGS_DEVICE = "CREATE INDEX aux_output_settings_device "
            + "ON aux_output_settings(device_id)";

    /**
     * Three probes, each stored as an enabled flag plus a calibration string.
     */
    private static final String CREATE_TABLE_ENERGY_PROBE_SETTINGS = "CREATE TABLE 'energy_probe_settings' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'alarm_threshold' DOUBLE, "
            + "'overload_alarm_enabled' BOOL DEFAULT 0, "
            + "'probe1_enabled' BOOL DEFAULT 0, "
            + "'probe1_calibration' VARCHAR, "
            + "'probe2_enabled' BOOL DEFAULT 0, "
            + "'probe2_calibration' VARCHAR, "
            + "'probe3_enabled' BOOL DEFAULT 0, "
            + "'probe3_calibration' VARCHAR, "
            + "'device_id' INTEGER NOT NULL REFERENCES devices ON DELETE CASCADE)";

    private static final String CREATE_INDEX_ENERGY_PROBE_SETTINGS_DEVICE = "CREATE INDEX energy_probe_settings_device "
            + "ON energy_probe_settings(device_id)";

    private static final String CREATE_TABLE_EXTERNAL_PROBE_SETTINGS = "CREATE TABLE 'external_probe_settings' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'external_probe' INTEGER, "
            + "'limitation' DOUBLE, "
            + "'temperature_probe_limit_alarm' BOOL DEFAULT 0, "
            + "'device_id' INTEGER NOT NULL REFERENCES devices ON DELETE CASCADE)";

    private static final String CREATE_INDEX_EXTERNAL_PROBE_SETTINGS_DEVICE = "CREATE INDEX external_probe_settings_device "
            + "ON external_probe_settings(device_id)";

    /**
     * phone_number and pin are NOT NULL, so inserting a row without them fails. mobile_operator
     * falls back to 0 when omitted.
     */
    private static final String CREATE_TABLE_GSM_SETTINGS = "CREATE TABLE 'gsm_settings' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'last_command_date' DATETIME, "
            + "'last_command_type' VARCHAR, "
            + "'phone_number' VARCHAR NOT NULL, "
            + "'pin' VARCHAR NOT NULL, "
            + "'mobile_operator' INTEGER NOT NULL DEFAULT 0, "
            + "'credit_query_method' VARCHAR, "
            + "'credit_phone_number' VARCHAR, "
            + "'credit_sms_text' VARCHAR, "
            + "'device_id' INTEGER NOT NULL REFERENCES devices ON DELETE CASCADE)";

    private static final String CREATE_INDEX_GSM_SETTINGS_DEVICE = "CREATE INDEX gsm_settings_device "
            + "ON gsm_settings(device_id)";

    /**
     * Child of gsm_settings rather than of devices, so the cascade runs devices to gsm_settings to
     * notification_receivers. Deleting a device therefore also removes its receivers.
     */
    private static final String CREATE_TABLE_NOTIFICATION_RECEIVERS = "CREATE TABLE 'notification_receivers' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'gsm_settings_id' INTEGER NOT NULL REFERENCES gsm_settings ON DELETE CASCADE, "
            + "'name' VARCHAR NOT NULL, "
            + "'phone_number' VARCHAR NOT NULL, "
            + "'enabled_alarms' VARCHAR)";

    private static final String CREATE_INDEX_NOTIFICATION_RECEIVERS_GSM_SETTINGS = "CREATE INDEX notification_receivers_gsm_settings "
            + "ON notification_receivers (gsm_settings_id)";

    private static final String CREATE_TABLE_MULTIFUNCTIONAL_INPUT_SETTINGS = "CREATE TABLE 'multifunctional_input_settings' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'multifunctional_in' INTEGER, "
            + "'night_reduction' DOUBLE, "
            + "'device_id' INTEGER NOT NULL REFERENCES devices ON DELETE CASCADE)";

    private static final String CREATE_INDEX_MULTIFUNCTIONAL_INPUT_SETTINGS_DEVICE = "CREATE INDEX multifunctional_input_settings_device "
            + "ON multifunctional_input_settings(device_id)";

    private static final String CREATE_TABLE_POWER_ALARMS_SETTINGS = "CREATE TABLE 'power_alarms_settings' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'power_issue_alert' BOOL DEFAULT 0, "
            + "'alarm_activation_delay' INTEGER, "
            + "'alarm_deactivation_delay' INTEGER, "
            + "'device_id' INTEGER NOT NULL REFERENCES devices ON DELETE CASCADE)";

    private static final String CREATE_INDEX_POWER_ALARMS_SETTINGS_DEVICE = "CREATE INDEX power_alarms_settings_device "
            + "ON power_alarms_settings(device_id)";

    /**
     * sound_alerts_enabled defaults to 1, unlike most flags in the schema which default to 0, so
     * rows inserted without it start with sound alerts on.
     */
    private static final String CREATE_TABLE_SOUND_ASPECT_SETTINGS = "CREATE TABLE 'sound_aspect_settings' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'custom_color_hue' INTEGER, "
            + "'display_brightness' INTEGER, "
            + "'display_color_mode' INTEGER, "
            + "'temperature_measurement_unit' INTEGER DEFAULT 0, "
            + "'sound_alerts_enabled' BOOL DEFAULT 1, "
            + "'device_id' INTEGER NOT NULL REFERENCES devices ON DELETE CASCADE)";

    private static final String CREATE_INDEX_SOUND_ASPECT_SETTINGS_DEVICE = "CREATE INDEX sound_aspect_settings_device "
            + "ON sound_aspect_settings(device_id)";

    /**
     * Stores four numbered threshold slots, each with its own enabled flag, plus a single dta
     * value.
     */
    private static final String CREATE_TABLE_TEMP_ALARMS_SETTINGS = "CREATE TABLE 'temp_alarms_settings' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'hta1_enabled' BOOL DEFAULT 0, "
            + "'hta1_threshold' DOUBLE, "
            + "'hta2_enabled' BOOL DEFAULT 0, "
            + "'hta2_threshold' DOUBLE, "
            + "'lta1_enabled' BOOL DEFAULT 0, "
            + "'lta1_threshold' DOUBLE, "
            + "'lta2_enabled' BOOL DEFAULT 0, "
            + "'lta2_threshold' DOUBLE, "
            + "'dta' DOUBLE, "
            + "'device_id' INTEGER NOT NULL REFERENCES devices ON DELETE CASCADE)";

    private static final String CREATE_INDEX_TEMP_ALARMS_SETTINGS_DEVICE = "CREATE INDEX temp_alarms_settings_device "
            + "ON temp_alarms_settings(device_id)";

    private static final String CREATE_TABLE_TEMP_REGULATION_SETTINGS = "CREATE TABLE 'temp_regulation_settings' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'period' INTEGER, "
            + "'prop_band' DOUBLE, "
            + "'regulation_type' INTEGER, "
            + "'temp_offset' DOUBLE, "
            + "'thermic_switch' DOUBLE, "
            + "'thermoregulation' INTEGER DEFAULT 0, "
            + "'device_id' INTEGER NOT NULL REFERENCES devices ON DELETE CASCADE)";

    private static final String CREATE_INDEX_TEMP_REGULATION_SETTINGS_DEVICE = "CREATE INDEX temp_regulation_settings_device "
            + "ON temp_regulation_settings(device_id)";

    /**
     * class_type is an INTEGER here but a VARCHAR in devices, so code reading one cannot reuse the
     * other's type handling. timed_manual and timed_off default to 1.
     */
    private static final String CREATE_TABLE_PROGRAMS = "CREATE TABLE 'programs' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'class_type' INTEGER NOT NULL DEFAULT 0, "
            + "'absence' DOUBLE, "
            + "'antifreeze' DOUBLE, "
            + "'comfort' DOUBLE, "
            + "'economy' DOUBLE,"
            + "'manual' DOUBLE,"
            + "'timed_manual_duration' INTEGER,"
            + "'timed_off_duration' INTEGER,"
            + "'timed_manual' BOOLEAN DEFAULT 1,"
            + "'timed_off' BOOLEAN DEFAULT 1, "
            + "'device_id' INTEGER NOT NULL REFERENCES devices ON DELETE CASCADE)";

    private static final String CREATE_INDEX_PROGRAMS_DEVICE = "CREATE INDEX programs_device "
            + "ON programs(device_id)";

    /**
     * Middle level of the program chain: one program row can own several daily_programs rows.
     * Deleting the program, or its device, cascades down to them.
     */
    private static final String CREATE_TABLE_DAILY_PROGRAMS = "CREATE TABLE 'daily_programs' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'program_id' INTEGER NOT NULL REFERENCES programs ON DELETE CASCADE, "
            + "'day_of_week' INTEGER NOT NULL DEFAULT 0)";

    private static final String CREATE_INDEX_DAILY_PROGRAMS_PROGRAM = "CREATE INDEX daily_programs_program "
            + "ON daily_programs (program_id)";

    /**
     * Lowest level of the program chain. minute and setpoint_type are NOT NULL with default 0, so
     * an event inserted without them still exists with both set to 0.
     */
    private static final String CREATE_TABLE_PROGRAM_EVENTS = "CREATE TABLE 'program_events' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'daily_program_id' INTEGER NOT NULL REFERENCES daily_programs ON DELETE CASCADE, "
            + "'minute' INTEGER NOT NULL DEFAULT 0, "
            + "'setpoint_type' INTEGER NOT NULL DEFAULT 0)";

    private static final String CREATE_INDEX_PROGRAM_EVENTS_DAILY_PROGRAM = "CREATE INDEX program_events_daily_program "
            + "ON program_events (daily_program_id)";

    /**
     * unique_id and wifi_network are NOT NULL and must be supplied on insert. dhcp_enabled
     * defaults to 1 and the static address columns default to NULL. wifi_key_index defaults to 1,
     * not 0.
     */
    private static final String CREATE_TABLE_NETWORK_SETTINGS = "CREATE TABLE 'network_settings' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'unique_id' VARCHAR NOT NULL, "
            + "'password' VARCHAR, "
            + "'vcloud_enabled' BOOLEAN DEFAULT 0, "
            + "'push_language' INTEGER DEFAULT 0, "
            + "'device_id' INTEGER NOT NULL REFERENCES devices ON DELETE CASCADE,"
            + "'wifi_network' VARCHAR NOT NULL, "
            + "'wifi_security' INTEGER DEFAULT 0, "
            + "'wifi_key_1' VARCHAR, "
            + "'wifi_key_2' VARCHAR, "
            + "'wifi_key_3' VARCHAR, "
            + "'wifi_key_4' VARCHAR, "
            + "'wifi_key_index' INTEGER DEFAULT 1, "
            + "'dhcp_enabled' BOOLEAN DEFAULT 1, "
            + "'static_ip' VARCHAR DEFAULT NULL, "
            + "'static_netmask' VARCHAR DEFAULT NULL, "
            + "'static_gateway' VARCHAR DEFAULT NULL)";

    /**
     * Lets a settings row be found by unique_id without knowing the device's _id. This index is
     * not declared UNIQUE, so the column itself does not reject repeated values.
     */
    private static final String CREATE_INDEX_NETWORK_SETTINGS_UNIQUE_ID = "CREATE INDEX network_settings_unique_id "
            + "ON network_settings (unique_id)";

    private static final String CREATE_INDEX_NETWORK_SETTINGS_DEVICE = "CREATE INDEX network_settings_device "
            + "ON network_settings(device_id)";

    /**
     * Has no foreign key to devices. Rows are tied to a device only through the device_unique_id
     * string, so deleting a device leaves its alarms in place. timestamp is stored as an INTEGER
     * that defaults to 0.
     */
    private static final String CREATE_TABLE_ALARMS = "CREATE TABLE 'alarms' "
            + "('_id' INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "'device_unique_id' VARCHAR NOT NULL, "
            + "'timestamp' INTEGER NOT NULL DEFAULT 0, "
            + "'type' VARCHAR, "
            + "'status' BOOLEAN DEFAULT 0, "
            + "'unread' BOOLEAN DEFAULT 1, "
            + "'message' VARCHAR,"
            + "'event_id' VARCHAR DEFAULT NULL, "
            + "'event_data', VARCHAR)";

    private static final String CREATE_INDEX_ALARMS_DEVICE_UNIQUE_ID = "CREATE INDEX alarms_device_unique_id "
            + "ON alarms (device_unique_id)";

    /**
     * Two-column index for queries that filter by device and by the unread flag together, such as
     * counting a device's unread alarms.
     */
    private static final String CREATE_INDEX_ALARMS_DEVICE_UNIQUE_ID_UNREAD = "CREATE INDEX alarms_device_unique_id_unread "
            + "ON alarms (device_unique_id, unread)";

    /**
     * Supports looking up alarms by event_id, which can be NULL.
     */
    private static final String CREATE_INDEX_ALARMS_EVENT_ID = "CREATE INDEX alarms_event_id "
            + "ON alarms (event_id)";

    // Prefix each field with table name to avoid ambiguous columns when joining tables together
    static final String[] DEVICE_FIELDS = new String[] {"devices._id", "devices.class_type",
            "devices.name", "devices.sms_forwarding", "devices.sms_language", "devices.addr_label",
            "devices.sms_report_language", "devices.status_change_after_ringtone",
            "devices.user_thermic_delta", "devices.remote_name", "devices.cached_control_mode",
            "devices.fw_version"};

    /**
     * Each array lists one table's columns prefixed with the table name, for use as a query
     * projection. A cursor's column indexes follow the array's order, so reordering an entry
     * shifts the index of every later column for code that reads by position.
     */
    static final String[] ADVANCED_SETTINGS_FIELDS = new String[] {"advanced_settings._id",
            "advanced_settings.pin_code", "advanced_settings.time_sync",
            "advanced_settings.timezone", "advanced_settings.device_id"};

    static final String[] AUX_INPUT_SETTINGS_FIELDS = new String[] {"aux_input_settings._id",
            "aux_input_settings.label", "aux_input_settings.aux_in_alert",
            "aux_input_settings.aux_in_mode", "aux_input_settings.alarm_activation_delay",
            "aux_input_settings.alarm_deactivation_delay", "aux_input_settings.device_id"};

    static final String[] AUX_OUTPUT_SETTINGS_FIELDS = new String[] {"aux_output_settings._id",
            "aux_output_settings.label", "aux_output_settings.enabled",
            "aux_output_settings.aux_out_mode", "aux_output_settings.monostable_activation_delay",
            "aux_output_settings.device_id"};

    static final String[] ENERGY_PROBE_SETTINGS_FIELDS = new String[] {
            "energy_probe_settings._id", "energy_probe_settings.alarm_threshold",
            "energy_probe_settings.overload_alarm_enabled", "energy_probe_settings.probe1_enabled",
            "energy_probe_settings.probe1_calibration", "energy_probe_settings.probe2_enabled",
            "energy_probe_settings.probe2_calibration", "energy_probe_settings.probe3_enabled",
            "energy_probe_settings.probe3_calibration", "energy_probe_settings.device_id"};

    static final String[] EXTERNAL_PROBE_SETTINGS_FIELDS = new String[] {
            "external_probe_settings._id", "external_probe_settings.external_probe",
            "external_probe_settings.limitation",
            "external_probe_settings.temperature_probe_limit_alarm",
            "external_probe_settings.device_id"};

    static final String[] GSM_SETTINGS_FIELDS = new String[] {"gsm_settings._id",
            "gsm_settings.last_command_date", "gsm_settings.last_command_type",
            "gsm_settings.phone_number", "gsm_settings.pin", "gsm_settings.mobile_operator",
            "gsm_settings.credit_query_method", "gsm_settings.credit_phone_number",
            "gsm_settings.credit_sms_text", "gsm_settings.device_id"};

    /**
     * gsm_settings_id, not device_id, is the parent link. Reaching a device's receivers takes a
     * join through gsm_settings.
     */
    static final String[] NOTIFICATION_RECEIVER_FIELDS = new String[] {"notification_receivers._id",
            "notification_receivers.gsm_settings_id", "notification_receivers.name",
            "notification_receivers.phone_number", "notification_receivers.enabled_alarms"};

    static final String[] MULTIFUNCTIONAL_INPUT_SETTINGS_FIELDS = new String[] {
            "multifunctional_input_settings._id", "multifunctional_input_settings.multifunctional_in",
            "multifunctional_input_settings.night_reduction",
            "multifunctional_input_settings.device_id"};

    static final String[] POWER_ALARMS_SETTINGS_FIELDS = new String[] {
            "power_alarms_settings._id", "power_alarms_settings.power_issue_alert",
            "power_alarms_settings.alarm_activation_delay",
            "power_alarms_settings.alarm_deactivation_delay", "power_alarms_settings.device_id"};

    static final String[] SOUND_ASPECT_SETTINGS_FIELDS = new String[] {"sound_aspect_settings._id",
            "sound_aspect_settings.custom_color_hue", "sound_aspect_settings.display_brightness",
            "sound_aspect_settings.display_color_mode",
            "sound_aspect_settings.temperature_measurement_unit",
            "sound_aspect_settings.sound_alerts_enabled", "sound_aspect_settings.device_id"};

    static final String[] TEMP_ALARMS_SETTINGS_FIELDS = new String[] {"temp_alarms_settings._id",
            "temp_alarms_settings.hta1_enabled", "temp_alarms_settings.hta1_threshold",
            "temp_alarms_settings.hta2_enabled", "temp_alarms_settings.hta2_threshold",
            "temp_alarms_settings.lta1_enabled", "temp_alarms_settings.lta1_threshold",
            "temp_alarms_settings.lta2_enabled", "temp_alarms_settings.lta2_threshold",
            "temp_alarms_settings.dta", "temp_alarms_settings.device_id"};

    static final String[] TEMP_REGULATION_SETTINGS_FIELDS = new String[] {
            "temp_regulation_settings._id", "temp_regulation_settings.period",
            "temp_regulation_settings.prop_band", "temp_regulation_settings.regulation_type",
            "temp_regulation_settings.temp_offset", "temp_regulation_settings.thermic_switch",
            "temp_regulation_settings.thermoregulation", "temp_regulation_settings.device_id"};

    static final String[] PROGRAM_FIELDS = new String[] {"programs._id", "programs.class_type",
            "programs.absence", "programs.antifreeze", "programs.comfort", "programs.economy",
            "programs.manual", "programs.timed_manual_duration", "programs.timed_off_duration",
            "programs.timed_manual", "programs.timed_off", "programs.device_id"};

    static final String[] DAILY_PROGRAM_FIELDS = new String[] {"daily_programs._id",
            "daily_programs.program_id", "daily_programs.day_of_week"};

    static final String[] PROGRAM_EVENT_FIELDS = new String[] {"program_events._id",
            "program_events.daily_program_id", "program_events.minute",
            "program_events.setpoint_type"};

    /**
     * device_id is the sixth entry here, placed as in the CREATE statement rather than last as in
     * most other arrays.
     */
    static final String[] NETWORK_SETTINGS_FIELDS = new String[] {"network_settings._id",
            "network_settings.unique_id", "network_settings.password",
            "network_settings.vcloud_enabled", "network_settings.push_language",
            "network_settings.device_id", "network_settings.wifi_network",
            "network_settings.wifi_security", "network_settings.wifi_key_1",
            "network_settings.wifi_key_2", "network_settings.wifi_key_3",
            "network_settings.wifi_key_4", "network_settings.wifi_key_index",
            "network_settings.dhcp_enabled", "network_settings.static_ip",
            "network_settings.static_netmask", "network_settings.static_gateway"};

    /**
     * Holds every alarms column, including event_id and event_data, which are free text.
     */
    static final String[] ALARMS_FIELDS = new String[] {"alarms._id", "alarms.device_unique_id",
            "alarms.timestamp", "alarms.type", "alarms.status", "alarms.unread", "alarms.message",
            "alarms.event_id", "alarms.event_data"};

    /**
     * Package-private, so only classes in this package can open the database through it.
     */
    DbOpenHelper(Context context) {
        // Passing the application context keeps a long-lived helper from holding on to a
        // shorter-lived context such as an Activity. The null argument selects the default cursor
        // factory.
        super(context.getApplicationContext(), DbOpenHelper.DATABASE_NAME, null,
                DbOpenHelper.DATABASE_VERSION);
    }

    /**
     * Runs only when the database file has no stored version, meaning on first open after install
     * or after the app's data is cleared. It is not called on later opens.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All statements share one transaction. If any statement throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back, so a failure leaves no partial schema behind.
        db.beginTransaction();
        try {
            DbOpenHelper.execCreateSql(db);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * The database is only ever upgraded through a migrator that covers oldVersion to newVersion.
     * If none exists, this method changes nothing and the existing tables stay as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The manager picks the migration for the exact version pair, for example 1 to 2 with the
        // current DATABASE_VERSION. A null result means no migration is known for that pair.
        DatabaseMigratorInterface dbObserver = DatabaseMigratorManager.getMigrator(oldVersion, newVersion);
        if (dbObserver != null) {
            // Migration steps run in one transaction, so a migrator that throws part way through
            // leaves the old schema untouched instead of half-migrated.
            db.beginTransaction();
            try {
                dbObserver.migrate(db);
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // SQLite keeps foreign-key enforcement off by default and the setting lasts only for
            // the connection. Without it, the REFERENCES clauses are not enforced and ON DELETE
            // CASCADE does not fire.
            db.execSQL("PRAGMA foreign_keys=1;");
        }
    }

    /**
     * Runs before onCreate, onUpgrade and onOpen, so settings applied here are already in force
     * while the schema is built or migrated.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=1;");
        }
        // Enables the same foreign-key setting through the framework API, with no read-only check
        // around it.
        db.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Creates each table and then the indexes that depend on it. A CREATE INDEX fails if its table
     * does not exist yet, so each index must follow its table. Parents are created before the
     * tables that reference them: devices first, gsm_settings before notification_receivers, and
     * programs, daily_programs, program_events in chain order.
     */
    private static void execCreateSql(SQLiteDatabase db) {
        db.execSQL(DbOpenHelper.CREATE_TABLE_DEVICES);
        db.execSQL(DbOpenHelper.CREATE_INDEX_DEVICES_NAME);

        db.execSQL(DbOpenHelper.CREATE_TABLE_ADVANCED_SETTINGS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_ADVANCED_SETTINGS_DEVICE);

        db.execSQL(DbOpenHelper.CREATE_TABLE_AUX_INPUT_SETTINGS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_AUX_INPUT_SETTINGS_DEVICE);

        db.execSQL(DbOpenHelper.CREATE_TABLE_AUX_OUTPUT_SETTINGS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_AUX_OUTPUT_SETTINGS_DEVICE);

        db.execSQL(DbOpenHelper.CREATE_TABLE_ENERGY_PROBE_SETTINGS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_ENERGY_PROBE_SETTINGS_DEVICE);

        db.execSQL(DbOpenHelper.CREATE_TABLE_EXTERNAL_PROBE_SETTINGS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_EXTERNAL_PROBE_SETTINGS_DEVICE);

        db.execSQL(DbOpenHelper.CREATE_TABLE_GSM_SETTINGS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_GSM_SETTINGS_DEVICE);

        // Must come after gsm_settings, the table it references.
        db.execSQL(DbOpenHelper.CREATE_TABLE_NOTIFICATION_RECEIVERS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_NOTIFICATION_RECEIVERS_GSM_SETTINGS);

        db.execSQL(DbOpenHelper.CREATE_TABLE_MULTIFUNCTIONAL_INPUT_SETTINGS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_MULTIFUNCTIONAL_INPUT_SETTINGS_DEVICE);

        db.execSQL(DbOpenHelper.CREATE_TABLE_POWER_ALARMS_SETTINGS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_POWER_ALARMS_SETTINGS_DEVICE);

        db.execSQL(DbOpenHelper.CREATE_TABLE_SOUND_ASPECT_SETTINGS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_SOUND_ASPECT_SETTINGS_DEVICE);

        db.execSQL(DbOpenHelper.CREATE_TABLE_TEMP_ALARMS_SETTINGS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_TEMP_ALARMS_SETTINGS_DEVICE);

        db.execSQL(DbOpenHelper.CREATE_TABLE_TEMP_REGULATION_SETTINGS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_TEMP_REGULATION_SETTINGS_DEVICE);

        // programs, daily_programs and program_events are created in parent-to-child order,
        // matching the cascade chain.
        db.execSQL(DbOpenHelper.CREATE_TABLE_PROGRAMS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_PROGRAMS_DEVICE);

        db.execSQL(DbOpenHelper.CREATE_TABLE_DAILY_PROGRAMS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_DAILY_PROGRAMS_PROGRAM);

        db.execSQL(DbOpenHelper.CREATE_TABLE_PROGRAM_EVENTS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_PROGRAM_EVENTS_DAILY_PROGRAM);

        // network_settings gets two indexes, one on unique_id and one on device_id, unlike the
        // single device_id index on the other settings tables.
        db.execSQL(DbOpenHelper.CREATE_TABLE_NETWORK_SETTINGS);
        db.execSQL(DbOpenHelper.CREATE_INDEX_NETWORK_SETTINGS_UNIQUE_ID);
        db.execSQL(DbOpenHelper.CREATE_INDEX_NETWORK_SETTINGS_DEVICE);

        // alarms is created last. It has no REFERENCES clause, so its position in this sequence
        // does not depend on any other table.
        db.execSQL(DbOpenHelper.CREATE_TABLE_ALARMS);
        // Three indexes cover the alarms queries: by device, by device and unread together, and by
        // event_id.
        db.execSQL(DbOpenHelper.CREATE_INDEX_ALARMS_DEVICE_UNIQUE_ID);
        db.execSQL(DbOpenHelper.CREATE_INDEX_ALARMS_DEVICE_UNIQUE_ID_UNREAD);
        db.execSQL(DbOpenHelper.CREATE_INDEX_ALARMS_EVENT_ID);
    }
}
