/*
 * Opens a WiFi thermostat's settings from its connected page and changes one group of settings per
 * test. Each value is checked as the thermostat's parameter string and, where it is kept locally,
 * in DaoService. setUp installs the device and opens the settings activity before every test, so
 * each test starts at the settings menu; menu picks an entry and waits for its fragment. Saving a
 * group returns to HomeActivity, so a second group needs settings opened again from the page, as
 * the alarm test does.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import static com.talraren.byclima.WiFiHost.MAC;
import static com.talraren.byclima.WiFiHost.PIN;
import static com.talraren.byclima.WiFiHost.await;
import static com.talraren.byclima.WiFiHost.click;
import static com.talraren.byclima.WiFiHost.menu;
import static com.talraren.byclima.WiFiHost.next;
import static com.talraren.byclima.WiFiHost.select;
import static com.talraren.byclima.WiFiHost.view;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.talraren.byclima.R;
import com.talraren.byclima.WiFiHost;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.model.settings.SoundAspectSettings.TemperatureMeasurementUnit;
import com.talraren.byclima.model.settings.TempRegulationSettings.RegulationType;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.ui.activities.HomeActivity;
import com.talraren.byclima.ui.fragments.device.settings.NetworkChangedMessageFragment;
import com.talraren.byclima.ui.fragments.device.settings.NetworkSettingsFragment;
import com.talraren.byclima.ui.fragments.device.settings.NetworksListFragment;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings of a WiFi thermostat, reached from its page. */
@RunWith(RobolectricTestRunner.class)
public class WiFiSettingsJobsTest {

    /**
     * JUnit builds a new test object for each test, so each one gets a fresh host and thermostat.
     */
    @Rule
    public final WiFiHost host = new WiFiHost();
    /**
     * Set in setUp; a test that goes back to the page reassigns it to the newly opened settings
     * activity.
     */
    private FragmentActivity settings;

    @Before
    public void setUp() {
        WiFiHost.installed("Living room", MAC, PIN);
        settings = WiFiHost.open(WiFiHost.connectedPage(), R.id.button_settings);
    }

    /** Name on the thermostat, °F, beeps off, keypad PIN and a new connection PIN. */
    @Test
    public void savesTheUserInterfaceSettings() {
        menu(settings, R.string.settings_ui, SoundAspectSettingsWiFi29xxFragment.class);
        ((EditText) view(settings, R.id.field_remote_name)).setText("Studio");
        select(settings, R.id.field_measurement_unit, TemperatureMeasurementUnit.FAHRENHEIT);
        // Turning sound alerts off is sent as soundfeed "0".
        select(settings, R.id.field_sound_alerts_enabled, false);
        ((EditText) view(settings, R.id.field_pin_code)).setText("432");
        ((EditText) view(settings, R.id.field_pin)).setText("5678");
        click(settings, R.id.button_next);

        // Changing the connection PIN raises a confirmation after next; confirm accepts it, and
        // then the activity moves on to HomeActivity.
        WiFiHost.confirm();
        assertEquals(HomeActivity.class, next(settings).getClass());
        assertEquals("Studio", host.thermostat.getParameter("hname"));
        // Fahrenheit is sent as tempunit "f".
        assertEquals("f", host.thermostat.getParameter("tempunit"));
        assertEquals("0", host.thermostat.getParameter("soundfeed"));
        assertEquals("432", host.thermostat.getParameter("localpin"));
        assertEquals("5678", host.thermostat.getParameter("networkpin"));
        // The new connection PIN is stored locally too, so later connections from the app use it.
        assertEquals("5678", DaoService.getInstance(settings).getWiFiDeviceByUniqueId(MAC).getNetworkSettings().getPassword());
    }

    /** PID regulation with its offset, and the thermostat's clock set from the phone. */
    @Test
    public void savesTheAdvancedSettings() {
        menu(settings, R.string.settings_advanced, AdvancedSettingsWiFi29xxFragment.class);
        // PROPORTIONAL is sent as regalgo "pid", and the 1.5f offset as "1.5".
        select(settings, R.id.field_thermoregulation_algorithm, RegulationType.PROPORTIONAL);
        ((TemperatureSelectorView) view(settings, R.id.field_temp_offset)).setValue(1.5f);
        click(settings, R.id.button_next);

        assertEquals(HomeActivity.class, next(settings).getClass());
        assertEquals("pid", host.thermostat.getParameter("regalgo"));
        assertEquals("1.5", host.thermostat.getParameter("t_offset"));
        // No clock field is touched, yet saving the advanced settings enables the thermostat's
        // clock, IsClockEn "1".
        assertEquals("1", host.thermostat.getParameter("IsClockEn"));
    }

    /** A low temperature alarm on the room probe and a high one on the external probe. */
    @Test
    public void savesTheAlarmSettings() {
        menu(settings, R.string.settings_alarms, AlarmsSettingsWiFi29xxFragment.class);
        select(settings, R.id.field_lower_temp_enabled, true);
        ((TemperatureSelectorView) view(settings, R.id.field_lower_temp_threshold)).setValue(7.0f);
        click(settings, R.id.button_next);
        // The threshold is awaited first, then the enable flag is checked, since the same save
        // sends both.
        host.awaitParameter("lowtempprobethr", "7.0");
        assertEquals("1", host.thermostat.getParameter("lowtempalarm"));

        // next returns to the page, and settings are opened again from it to reach the aux alarms.
        settings = WiFiHost.open(WiFiHost.page(next(settings)), R.id.button_settings);
        menu(settings, R.string.settings_aux_alarms, AuxAlarmsSettingsWiFi29xxFragment.class);
        select(settings, R.id.field_higher_temp_enabled, true);
        ((TemperatureSelectorView) view(settings, R.id.field_higher_temp_threshold)).setValue(30.0f);
        click(settings, R.id.button_next);
        // The aux menu writes the external probe's parameters, separate from the room probe's
        // lowtempprobethr.
        host.awaitParameter("hitempauxprobethr", "30.0");
        assertEquals("1", host.thermostat.getParameter("hitempauxalarm"));
    }

    /** Another network picked from the thermostat's own scan, a WEP one with key 1 only. */
    @Test
    public void movesTheThermostatToAnotherNetwork() {
        menu(settings, R.string.settings_network, NetworkSettingsFragment.class);
        click(settings, R.id.button_wifi_search);
        await(settings, NetworksListFragment.class);
        ListView list = view(settings, android.R.id.list);
        // The scan list fills asynchronously; more than one entry is awaited before it is
        // searched.
        WiFiHost.waitFor(() -> list.getAdapter().getCount() > 1, "the thermostat's scan");
        // Entries that aren't WiFiNetwork are skipped, and every one named Lab-Net is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object network = list.getAdapter().getItem(i);
            if (network instanceof NetworkSettings.WiFiNetwork && ((NetworkSettings.WiFiNetwork) network).essId.equals("Lab-Net")) {
                list.performItemClick(null, i, i);
            }
        }
        click(settings, R.id.button_next);
        await(settings, NetworkSettingsFragment.class);
        // Picking a network fills its name into the field back on NetworkSettingsFragment.
        assertEquals("Lab-Net", ((EditText) view(settings, R.id.field_wifi_name)).getText().toString());
        ((EditText) view(settings, R.id.field_wifi_password1)).setText("C0FFEE1234");
        click(settings, R.id.button_next);

        await(settings, NetworkChangedMessageFragment.class);
        assertEquals("Lab-Net", host.thermostat.getParameter("ssid"));
        assertEquals("3", host.thermostat.getParameter("security"));
        // The key typed into field_wifi_password1 is the first of four entries; the other three
        // were never filled.
        assertEquals("[\"C0FFEE1234\",\"\",\"\",\"\"]", host.thermostat.getParameter("password"));
        AbstractWiFiDevice saved = DaoService.getInstance(settings).getWiFiDeviceByUniqueId(MAC);
        // The stored current network follows the move, so the app looks for the thermostat on
        // Lab-Net.
        assertEquals("Lab-Net", saved.getNetworkSettings().getCurrentWiFiNetwork());
    }
}
