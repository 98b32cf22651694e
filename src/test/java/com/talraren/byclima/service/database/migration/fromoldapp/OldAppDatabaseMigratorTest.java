package com.talraren.byclima.service.database.migration.fromoldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OldAppDatabaseMigratorTest {

    @Before
    public void forgetDatabaseOfPreviousTest() {
        ReflectionHelpers.setStaticField(DaoService.class, "instance", null);
    }

    @Test
    public void oldDevicesWithSettingsContactsAndProgramAreImported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("talraren_devices.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String table : new String[]{
                "DEVICES_USER (ID, CODE, NAME, MODE, TEMP_UNIT, APP_MODE)",
                "DEVICES_ADVANCED (ID, DISPLAY_COLOR, BACKLIGHT_MODE, BRIGHTNESS, SOUND_ALERTS, TIME_SYNC, PIN_CODE, "
                        + "ALG_REG, PROP_BAND, REG_PER, TH_NOFREEZE, TEMP_OFFSET, TERM_DIFF, TERM_DELTA)",
                "DEVICES_BYPHONE (ID, PHONE_NUMBER, PIN, FLAG_ALARM, FLAG_FORWARD, FLAG_RING, LANGUAGE, TEMP_ABSENCE_H, "
                        + "TEMP_ABSENCE_C, TEMP_NOFREEZE, NIGHT_REDUCTION, TEMP_MANUAL, LAST_COMMAND, LAST_COMMAND_TIME)",
                "DEVICES_BYPHONE_PROBES (ID, UNDER_ALARM, UNDER_LIMIT, OVER_ALARM, OVER_LIMIT, DIFF_ALARM, EXT_FUNCTION, "
                        + "EXT_PROT_LIMIT, EXT_ALARM_UNDER, EXT_UNDER_LIMIT, EXT_ALARM_OVER, EXT_OVER_LIMIT, EXT_ALARM_PROT)",
                "DEVICES_CONTACT (ID, CONTACT_NAME, CONTACT_PHONE, SMS_TEMP, SMS_FORWARD, SMS_POWER)",
                "DEVICES_BYSOUND (ID, TEMP_ABSENCE_H, TEMP_ECONOMY_H, TEMP_COMFORT_H, TEMP_ABSENCE_C, TEMP_ECONOMY_C, "
                        + "TEMP_COMFORT_C)",
                "DEVICES_BYSOUND_PROBES (ID, ALARM_STATUS, ALARM_LEVEL, PROBE_1_STATUS, PROBE_1_VALUE, PROBE_2_STATUS, "
                        + "PROBE_2_VALUE, PROBE_3_STATUS, PROBE_3_VALUE, PROBE_FUNCTION, PROBE_LIMIT, CONTACT_FUNCTION, "
                        + "CONTACT_REDUCTION)",
                "DEVICES_PROGRAM (ID, MODE, WEEK_DAY, MINUTES, TEMP_MODE)"}) {
            old.execSQL("CREATE TABLE " + table);
        }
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
        old.close();

        assertTrue(new OldAppDatabaseMigrator(context).migrate());

        DaoService dao = DaoService.getInstance(context);
        assertEquals(2, dao.countDevices());
        Talraren2955Device sound;
        Talraren2906Device gsm;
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
        assertEquals("0 ABSENCE, 420 COMFORT", events(program, DayOfWeek.MONDAY));
        assertEquals("0 ABSENCE", events(program, DayOfWeek.TUESDAY));
        assertEquals("480 ECONOMY", events(program, DayOfWeek.SUNDAY));

        assertEquals("Cottage", gsm.getName());
        assertEquals(TemperatureMeasurementUnit.FAHRENHEIT, gsm.getSoundAspectSettings().getMeasurementUnit());
        assertEquals("+390000000", gsm.getGSMSettings().getPhoneNumber());
        assertEquals("5678", gsm.getGSMSettings().getPin());
        assertEquals(Language.ITALIAN, gsm.getSmsReportLanguage());
        assertEquals(15f, gsm.getProgram().getAbsence(), 0f);
        NotificationReceiver anna = gsm.getGSMSettings().getNotificationReceivers().get(0);
        assertEquals("+391111111", anna.getPhoneNumber());
        assertTrue(anna.isRegisteredForAlarm(DeviceAlarm.TEMP_ISSUE));
        assertEquals(false, anna.isRegisteredForAlarm(DeviceAlarm.SMS_FORWARDING));

        assertTrue(PreferencesUtilities.getBoolean(context, PreferencesUtilities.INSTALLER_MODE_PREFKEY, false));
    }

    private static String events(WeeklyProgram program, DayOfWeek day) {
        List<String> list = new ArrayList<>();
        for (ProgramEvent event : program.getProgram(day).getProgramEvents()) {
            list.add(event.getMinute() + " " + event.getSetPointType());
        }
        return String.join(", ", list);
    }
}
