/*
 * Runs three settings jobs through the real activities under Robolectric, starting from the
 * launcher home: deleting a device, the support screen and switching the app mode. Each test saves
 * its devices through DaoService first, launches the home and follows the started activities. The
 * reset before each test and the close after keep the tests apart. rowsOf reads the app's SQLite
 * file directly, so a deletion is checked in every table and not only through DaoService.
 */
package com.talraren.byclima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.model.device.impl.talraren2955.Talraren2955Device;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.ui.activities.device.settings.SettingsActivity;
import com.talraren.byclima.ui.views.HorizontalList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Deleting a device, the support information and user or installer mode, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetDatabaseOfPreviousTest() {
        // A new DaoService instance for each test, so no devices carry over from the previous one.
        AppHost.resetSingletons(DaoService.class);
    }

    @After
    public void closeApp() {
        AppHost.close();
    }

    @Test
    public void deletingADeviceFromItsSettingsRemovesItsRowsAndItsPage() throws Exception {
        // Two devices, so the home still has a page to show after one is deleted.
        Talraren2955Device living = new Talraren2955Device();
        living.setName("Living");
        DaoService.getInstance(app).updateDevice(living);
        Talraren1913Device cottage = new Talraren1913Device();
        cottage.setName("Cottage");
        cottage.getGSMSettings().setPhoneNumber("+390000000");
        DaoService.getInstance(app).updateDevice(cottage);
        // Checked before the delete, so the zero further down proves rows were removed, not that
        // none were ever written.
        assertTrue(rowsOf(living.getId()) > 0);

        Activity home = AppHost.launch();
        // The home opens on the first device saved.
        assertEquals("Living", AppHost.shownDeviceName(home));
        AppHost.shownPage(home).findViewById(R.id.button_settings).performClick();
        Activity settings = AppHost.next(home);
        assertTrue(settings instanceof SettingsActivity);

        settings.findViewById(R.id.button_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_delete_device_message), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog deletes the device; idle runs the work the click queued.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The same home instance comes back after the settings screen.
        assertEquals(home, AppHost.next(settings));

        assertEquals(0, rowsOf(living.getId()));
        // Only the device on view was removed.
        assertEquals(1, DaoService.getInstance(app).countDevices());
        ViewPager pager = home.findViewById(R.id.pager);
        // the gallery's loader reads the devices again in the background: one page is left
        AppHost.await(() -> pager.getAdapter().getCount() == 1);
        AppHost.idle();
        assertEquals("Cottage", AppHost.shownDeviceName(home));
    }

    @Test
    public void supportInformationShowsTheAppVersionAndOpensThePrivacyPolicy() throws Exception {
        Activity home = AppHost.launch();
        home.findViewById(R.id.button_settings).performClick();
        Activity settings = AppHost.next(home);

        AppHost.clickText(settings, R.string.settings_support_informations);
        AppHost.idle();
        // The support section becomes the settings screen's title.
        assertEquals(app.getString(R.string.settings_support_informations), settings.getTitle());
        assertEquals("2.4.8", ((TextView) settings.findViewById(R.id.field_app_version)).getText().toString());

        // The privacy button starts a VIEW intent whose address carries the language and the app's
        // package name.
        settings.findViewById(R.id.privacy_policy_B).performClick();
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://app-service.example/redirect/privacy/policy-app?lang=en&app_pname=com.talraren.byclima",
                browser.getDataString());
    }

    @Test
    public void installerModeChosenInAdvancedSettingsShowsTheInstallerMenus() throws Exception {
        Talraren1913Device cottage = new Talraren1913Device();
        cottage.setName("Cottage");
        cottage.getGSMSettings().setPhoneNumber("+390000000");
        DaoService.getInstance(app).updateDevice(cottage);

        Activity home = AppHost.launch();
        AppHost.shownPage(home).findViewById(R.id.button_settings).performClick();
        Activity settings = AppHost.next(home);
        // In user mode the settings menu has no power alarms entry.
        assertFalse(buttonTexts(settings).contains(app.getString(R.string.settings_power_alarms)));

        AppHost.clickText(settings, R.string.settings_advanced);
        AppHost.idle();
        HorizontalList appMode = settings.findViewById(R.id.field_app_mode);
        assertEquals(app.getString(R.string.selector_boolean_appmode_user), selectedText(appMode));
        assertEquals(View.GONE, settings.findViewById(R.id.layout_installer).getVisibility());

        // A tap on the selector's right half steps to the next item; the mode change shows the
        // installer section and stores the preference.
        AppHost.tapRightHalf(appMode);
        assertEquals(app.getString(R.string.selector_boolean_appmode_installer), selectedText(appMode));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_installer).getVisibility());
        assertTrue(PreferencesUtilities.getBoolean(app, "installerMode", false));

        settings.findViewById(R.id.button_back).performClick();
        AppHost.idle();
        // Back on the menu, installer mode adds the power alarms entry.
        assertTrue(buttonTexts(settings).contains(app.getString(R.string.settings_power_alarms)));
    }

    private static List<String> buttonTexts(Activity activity) {
        // Every child of the buttons layout must be a TextView, or the cast fails.
        ViewGroup buttons = activity.findViewById(R.id.layout_buttons);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            texts.add(((TextView) buttons.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static String selectedText(HorizontalList list) {
        // Reads the text1 of the selected child; this fails when nothing is selected, since
        // getSelectedView is then null.
        return ((TextView) list.getSelectedView().findViewById(android.R.id.text1)).getText().toString();
    }

    /** The device's rows in every table that has a device_id. */
    private int rowsOf(long deviceId) {
        int rows = 0;
        // Opened read-only, beside the app's own connection to the same file.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("byclima.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND sql LIKE ?",
                     new String[]{"%'device_id'%"})) {
            // Only tables whose stored CREATE statement contains device_id within single quotes
            // are counted.
            while (tables.moveToNext()) {
                // The table name is joined into the SQL and the id is bound as an argument;
                // try-with-resources closes each count cursor before the next table.
                try (Cursor count = db.rawQuery("SELECT COUNT(*) FROM " + tables.getString(0) + " WHERE device_id = ?",
                        new String[]{String.valueOf(deviceId)})) {
                    count.moveToFirst();
                    rows += count.getInt(0);
                }
            }
        }
        return rows;
    }
}
