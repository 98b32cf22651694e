/*
 * Checks that OldAppDatabaseMigrator copies devices from tables in the old app's layout into the
 * store that DaoService reads. Each test fills the old tables with raw SQL inserts and closes that
 * database. It then calls migrate(), rebuilds the imported devices through the devices cursor and
 * createDevice, and asserts on their names, settings, weekly program events, notification contacts
 * and the installer-mode preference. A reset before each test makes the device counts depend only
 * on that test's own migration.
 */
package com.talraren.byclima.service.database.migration.fromoldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talraren.byclima.AppHost;
import com.talraren.byclima.model.device.AbstractGSMDevice.DeviceAlarm;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.device.impl.talraren2906.Talraren2906Device;
import com.talraren.byclima.model.device.impl.talraren2955.Talraren2955Device;
import com.talraren.byclima.model.settings.NotificationReceiver;
import com.talraren.byclima.model.settings.SoundAspectSettings.DisplayColorMode;
import com.talraren.byclima.model.settings.SoundAspectSettings.TemperatureMeasurementUnit;
import com.talraren.byclima.model.settings.program.DayOfWeek;
import com.talraren.byclima.model.settings.program.ProgramEvent;
import com.talraren.byclima.model.settings.program.WeeklyProgram;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.database.DaoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OldAppDatabaseMigratorTest {

    /**
     * Runs before every test, so that the device counts asserted later are not carried over from
     * the other test's import.
     */
    @Before
    public void forgetDatabaseOfPreviousTest() {
        AppHost.resetSingletons(DaoService.class);
    }

    @Test
    public void oldDevicesWithSettingsContactsAndProgramAreImported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = AppHost.createOldAppDatabase(true);
        // Two old devices: a 2955 in HEATING mode marked USER, and a 2906 marked INST. The INST
        // row is what the installer-mode assertion at the end depends on.
        old.execSQL("INSERT INTO DEVICES_USER VALUES ('1', '02955', 'Living', 'HEATING', 'CELSIUS', 'USER'), "
                + "('2', '02906', 'Cottage', 'HEATING', 'FAHRENHEIT', 'INST')");
        old.execSQL("INSERT INTO DEVICES_ADVANCED VALUES ('1', 120, 'BLUE', 3, 1, 1, '1234', 'PID', 15, 10, 60, -5, 3, 0)");
        old.execSQL("INSERT INTO DEVICES_BYSOUND VALUES ('1', 160, 180, 215, 250, 260, 270)");
        // WEEK_DAY counts from 1 (Monday); only rows of the device's own mode are imported.
        old.execSQL("INSERT INTO DEVICES_PROGRAM VALUES ('1', 'HEATING', 1, 0, 'ABSENCE'), ('1', 'HEATING', 1, 420, 'COMFORT'), "
                + "('1', 'HEATING', 7, 480, 'ECONOMY'), ('1', 'CONDITIONING', 2, 600, 'COMFORT')");
        old.execSQL("INSERT INTO DEVICES_BYPHONE VALUES ('2', '+390000000', '5678', 1, 0, 0, 'IT', 150, 0, 50, 30, 200, "
                + "'Antigelo', 0)");
        old.execSQL("INSERT INTO DEVICES_CONTACT VALUES ('2', 'Anna', '+391111111', 1, 0, 1)");
        // The database is closed before migrating, since the migrator is given only the context
        // and must reach these rows by itself.
        old.close();

        // migrate() is expected to report success.
        assertTrue(new OldAppDatabaseMigrator(context).migrate());

        DaoService dao = DaoService.getInstance(context);
        assertEquals(2, dao.countDevices());
        Talraren2955Device sound;
        Talraren2906Device gsm;
        // The casts assume that the cursor returns Living first and Cottage second; in the other
        // order they would throw ClassCastException. The try-with-resources block closes the
        // cursor once both devices are built.
        try (Cursor cursor = dao.getDevicesCursor()) {
            cursor.moveToFirst();
            sound = (Talraren2955Device) dao.createDevice(cursor);
            cursor.moveToNext();
            gsm = (Talraren2906Device) dao.createDevice(cursor);
        }

        assertEquals("Living", sound.getName());
        assertEquals(21.5f, sound.getProgram().getComfort(), 0f);
        assertEquals(16f, sound.getProgram().getAbsence(), 0f);
        assertEquals(6f, sound.getProgram().getAntifreeze(), 0f);
        assertEquals(DisplayColorMode.BLUE, sound.getSoundAspectSettings().getDisplayColorMode());
        assertEquals("1234", sound.getAdvancedSettings().getPinCode());
        WeeklyProgram program = (WeeklyProgram) sound.getProgram();
        // Monday keeps both HEATING rows in minute order. Tuesday has no HEATING row, and its
        // CONDITIONING row must be dropped, so it shows only an ABSENCE event at minute 0.
        // WEEK_DAY 7 is expected to land on Sunday.
        assertEquals("0 ABSENCE, 420 COMFORT", events(program, DayOfWeek.MONDAY));
        assertEquals("0 ABSENCE", events(program, DayOfWeek.TUESDAY));
        assertEquals("480 ECONOMY", events(program, DayOfWeek.SUNDAY));

        assertEquals("Cottage", gsm.getName());
        assertEquals(TemperatureMeasurementUnit.FAHRENHEIT, gsm.getSoundAspectSettings().getMeasurementUnit());
        assertEquals("+390000000", gsm.getGSMSettings().getPhoneNumber());
        assertEquals("5678", gsm.getGSMSettings().getPin());
        // The 'IT' language column of the DEVICES_BYPHONE row is expected to become
        // Language.ITALIAN.
        assertEquals(Language.ITALIAN, gsm.getSmsReportLanguage());
        assertEquals(15f, gsm.getProgram().getAbsence(), 0f);
        // The one DEVICES_CONTACT row becomes the first notification receiver. Its flag columns
        // must register it for TEMP_ISSUE but not for SMS_FORWARDING.
        NotificationReceiver anna = gsm.getGSMSettings().getNotificationReceivers().get(0);
        assertEquals("+391111111", anna.getPhoneNumber());
        assertTrue(anna.isRegisteredForAlarm(DeviceAlarm.TEMP_ISSUE));
        assertEquals(false, anna.isRegisteredForAlarm(DeviceAlarm.SMS_FORWARDING));

        // Set because Cottage came from an INST row.
        assertTrue(PreferencesUtilities.getBoolean(context, PreferencesUtilities.INSTALLER_MODE_PREFKEY, false));
    }

    /**
     * An unknown model code and a program row with an out-of-range day must each skip only their
     * own device. The migration as a whole still succeeds and still imports the rows that follow.
     */
    @Test
    public void aRowThatCanNotBeImportedIsSkippedAndTheNextOnesStillAre() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = AppHost.createOldAppDatabase(true);
        // an unknown model, then a 2955 whose program names an eighth day, then a 2906 installer
        old.execSQL("INSERT INTO DEVICES_USER VALUES ('1', '09999', 'Garage', 'HEATING', 'CELSIUS', 'USER'), "
                + "('2', '02955', 'Living', 'HEATING', 'CELSIUS', 'USER'), "
                + "('3', '02906', 'Cottage', 'HEATING', 'CELSIUS', 'INST')");
        // Day 8 is outside the 1 to 7 range. The whole Living device is expected to be dropped,
        // not just this event.
        old.execSQL("INSERT INTO DEVICES_PROGRAM VALUES ('2', 'HEATING', 8, 0, 'ABSENCE')");
        old.execSQL("INSERT INTO DEVICES_BYPHONE VALUES ('3', '+390000000', '5678', 1, 0, 0, 'IT', 150, 0, 50, 30, 200, "
                + "'Antigelo', 0)");
        old.close();

        // Still true although two of the three devices are skipped.
        assertTrue(new OldAppDatabaseMigrator(context).migrate());

        DaoService dao = DaoService.getInstance(context);
        // Only the Cottage device survives.
        assertEquals(1, dao.countDevices());
        try (Cursor cursor = dao.getDevicesCursor()) {
            cursor.moveToFirst();
            assertEquals("Cottage", dao.createDevice(cursor).getName());
        }
        // Installer mode still comes from the surviving INST row, even after the earlier rows
        // failed.
        assertTrue(PreferencesUtilities.getBoolean(context, PreferencesUtilities.INSTALLER_MODE_PREFKEY, false));
    }

    /**
     * Formats a day's events as "minute type", joined by ", " in the order getProgramEvents
     * returns them. A day with no events gives an empty string.
     */
    private static String events(WeeklyProgram program, DayOfWeek day) {
        List<String> list = new ArrayList<>();
        for (ProgramEvent event : program.getProgram(day).getProgramEvents()) {
            list.add(event.getMinute() + " " + event.getSetPointType());
        }
        return String.join(", ", list);
    }
}
