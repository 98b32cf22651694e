/*
 * Robolectric tests drive the WiFi thermostat wizard through its three paths: adding a new unit,
 * connecting one already installed, and replacing a stored one. Each test reaches the model's
 * wizard through startWizard, then walks its steps with the WiFiHost helpers. A step's views are
 * only touched after waiting for that step's fragment class. At the end each test checks the
 * parameters the wizard wrote to host.thermostat and what DaoService stored, so the rule's
 * simulated thermostat is the state shared between the wizard and the assertions.
 */
package com.talraren.byclima.ui.fragments.device.connect;

import static com.talraren.byclima.WiFiHost.await;
import static com.talraren.byclima.WiFiHost.click;
import static com.talraren.byclima.WiFiHost.next;
import static com.talraren.byclima.WiFiHost.select;
import static com.talraren.byclima.WiFiHost.view;
import static com.talraren.byclima.WiFiHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talraren.byclima.R;
import com.talraren.byclima.WiFiHost;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.Alarm;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.ui.activities.HomeActivity;
import com.talraren.byclima.ui.fragments.device.programming.wifi.WiFiDailyProgramEditorFragment;
import com.talraren.byclima.ui.fragments.device.programming.wifi.WiFiSimpleWeeklyProgramEditorFragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.TemperatureWiFi29xxEditorFragment;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A WiFi thermostat added new, connected when installed, or put in place of another. */
@RunWith(RobolectricTestRunner.class)
public class WiFiConnectJobsTest {

    /**
     * JUnit makes a new test instance for every test method, so each test gets its own rule and
     * its own simulated thermostat parameters.
     */
    @Rule
    public final WiFiHost host = new WiFiHost();

    /** Search, a wrong PIN then the right one (and a new one), name, mode, set points, program, WiFi network, end. */
    @Test
    public void addsANewThermostat() {
        FragmentActivity wizard = startWizard(DeviceModel.TALRAREN_2907);
        // Picks the add-new path; the choice only takes effect once next is clicked.
        click(wizard, R.id.button_new);
        click(wizard, R.id.button_next);
        await(wizard, WifiConfigurationAuthFragment.class);
        // a wrong PIN first: the thermostat refuses it, then the right one is typed
        ((EditText) view(wizard, R.id.field_pin)).setText("7777");
        // After a refused PIN the wizard stays on the auth step, so the same field can be filled
        // again below.
        click(wizard, R.id.button_next);
        // The view is fetched once, before waiting, so the lambda keeps reading this same
        // TextView; the second waitFor argument only describes what is awaited.
        TextView troubleshooting = view(wizard, R.id.layout_troubleshooting);
        waitFor(() -> wizard.getString(R.string.wifi_auth_wrongpin).equals(troubleshooting.getText().toString()), "the wrong PIN's message");
        ((EditText) view(wizard, R.id.field_pin)).setText(WiFiHost.PIN);
        ((EditText) view(wizard, R.id.field_pin_new)).setText("5678");
        // A new PIN is typed with the right one; it should come back as networkpin and as the
        // stored password.
        click(wizard, R.id.button_next);

        await(wizard, WifiConfigurationNameEditorFragment.class);
        ((EditText) view(wizard, android.R.id.edit)).setText("Living room");
        click(wizard, R.id.button_next);

        await(wizard, WiFiThermoregulationModeEditorFragment.class);
        // No next click follows, because the mode button alone leads to the set-point step;
        // cooling is expected as thermmode "cond".
        click(wizard, R.id.button_cooling);

        await(wizard, TemperatureWiFi29xxEditorFragment.class);
        // The first selector of the layout is set to 23.5, which the thermostat should receive as
        // cT2 "23.5".
        ViewGroup selectors = view(wizard, R.id.layout_temperatures);
        ((TemperatureSelectorView) selectors.getChildAt(0)).setValue(23.5f);
        click(wizard, R.id.button_next);

        await(wizard, WiFiProgrammingTypeFragment.class);
        ViewGroup buttons = view(wizard, R.id.layout_buttons);
        // The first programming-type button opens the daily program editor awaited next.
        buttons.getChildAt(0).performClick();
        await(wizard, WiFiDailyProgramEditorFragment.class);
        // The disc tap and the absence radio together shape the day checked later as csun.
        WiFiHost.tapDiscAt1800(wizard);
        click(wizard, R.id.radio_absence);
        click(wizard, R.id.button_next);
        await(wizard, WiFiSimpleWeeklyProgramEditorFragment.class);
        // The weekly editor is left as it is and passed with next.
        click(wizard, R.id.button_next);

        await(wizard, WiFiPreNetworkWizardFragment.class);
        click(wizard, R.id.button_network_settings);
        await(wizard, OnCreationNetworkSettingsFragment.class);
        ((EditText) view(wizard, R.id.field_wifi_name)).setText("Home");
        // WPA is expected on the thermostat as security "1"; the key typed next fills the first of
        // four password slots, and the other three stay empty strings.
        select(wizard, R.id.field_wifi_security, NetworkSettings.WiFiSecurity.WPA);
        ((EditText) view(wizard, R.id.field_wifi_password1)).setText("secret-key");
        click(wizard, R.id.button_next);
        await(wizard, OnCreationMoreNetworkSettingsFragment.class);
        click(wizard, R.id.button_next);
        await(wizard, WiFiEndWizardFragment.class);
        // Transmit sends the collected settings; next(wizard) then gives the activity that follows
        // the wizard.
        click(wizard, R.id.button_transmit);

        Activity home = next(wizard);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("5678", host.thermostat.getParameter("networkpin"));
        assertEquals("Living room", host.thermostat.getParameter("hname"));
        assertEquals("cond", host.thermostat.getParameter("thermmode"));
        assertEquals("23.5", host.thermostat.getParameter("cT2"));
        assertEquals("Home", host.thermostat.getParameter("ssid"));
        assertEquals("1", host.thermostat.getParameter("security"));
        assertEquals("[\"secret-key\",\"\",\"\",\"\"]", host.thermostat.getParameter("password"));
        // one program for the whole week, its day from 10:00 to 23:00 made absence
        assertEquals("[\"0000,T1\",\"1000,T0\",\"2300,T1\"]", host.thermostat.getParameter("csun"));
        // The device is stored under WiFiHost.MAC, the address of the simulated unit, not under
        // any value typed in the wizard.
        AbstractWiFiDevice saved = DaoService.getInstance(home).getWiFiDeviceByUniqueId(WiFiHost.MAC);
        assertEquals("Living room", saved.getName());
        assertEquals("5678", saved.getNetworkSettings().getPassword());
    }

    /** An installed thermostat found on the network; its name and mode are read, then stored. */
    @Test
    public void connectsAnInstalledThermostat() {
        // Set before the wizard starts, so the association path has a name and a mode to read from
        // the unit.
        host.thermostat.setParameter("hname", "Kitchen");
        host.thermostat.setParameter("thermmode", "cond");
        FragmentActivity wizard = startWizard(DeviceModel.TALRAREN_2907);
        click(wizard, R.id.button_connect);
        click(wizard, R.id.button_next);
        await(wizard, WifiAssociationAuthFragment.class);
        ((EditText) view(wizard, R.id.field_pin)).setText(WiFiHost.PIN);
        click(wizard, R.id.button_next);

        await(wizard, WifiAssociationNameEditorFragment.class);
        // The name field is filled from the unit's hname, not typed.
        assertEquals("Kitchen", ((EditText) view(wizard, android.R.id.edit)).getText().toString());
        click(wizard, R.id.button_next);

        Activity home = next(wizard);
        AbstractWiFiDevice saved = DaoService.getInstance(home).getWiFiDeviceByUniqueId(WiFiHost.MAC);
        assertEquals("Kitchen", saved.getName());
        assertEquals(WiFiHost.PIN, saved.getNetworkSettings().getPassword());
        // The thermostat's "cond" mode is stored as COOLING.
        assertEquals(TempRegulationSettings.ThermoregulationType.COOLING, saved.getTempRegulationSettings().getThermoregulationMode());
        // After association the unit's MAC is added to the pending-associations preference set.
        assertTrue(PreferencesUtilities.getStringSet(home, PreferencesUtilities.VCLOUD_PENDING_ASSOCIATIONS_PREFKEY).contains(WiFiHost.MAC));
    }

    /** A new unit takes the place of a stored one, which hands on its name and alarms. */
    @Test
    public void replacesAThermostatKeepingItsAlarms() {
        // An address distinct from WiFiHost.MAC, so the old and new units stay apart in the
        // database.
        String oldMac = "02:00:00:29:07:99";
        WiFiHost.installed("Hall", oldMac, WiFiHost.PIN);
        Alarm alarm = new Alarm();
        alarm.setDeviceUniqueId(oldMac);
        // The first alarm type is used; the test only counts the alarm later.
        alarm.setAlarmType(Alarm.AlarmType.values()[0]);
        alarm.setTimestamp(1000L);
        // Stores the alarm under the old MAC before the wizard runs.
        DaoService.getInstance(RuntimeEnvironment.getApplication()).updateAlarm(alarm);

        FragmentActivity wizard = startWizard(DeviceModel.TALRAREN_2907);
        click(wizard, R.id.button_replace);
        click(wizard, R.id.button_next);
        await(wizard, WifiSubstitutionSelectSourceFragment.class);
        // Waits until the stored thermostat has loaded into the source list; otherwise next would
        // have no source to hand on.
        waitFor(() -> ((HorizontalList) view(wizard, R.id.field_substitution_source)).getAdapter().getCount() > 0, "the stored thermostat");
        click(wizard, R.id.button_next);
        await(wizard, WifiSubstitutionAuthFragment.class);
        ((EditText) view(wizard, R.id.field_pin)).setText(WiFiHost.PIN);
        click(wizard, R.id.button_next);

        await(wizard, WifiSubstitutionNameEditorFragment.class);
        assertEquals("Hall", ((EditText) view(wizard, android.R.id.edit)).getText().toString());
        click(wizard, R.id.button_next);
        await(wizard, OnSubstitutionNetworkSettingsFragment.class);
        ((EditText) view(wizard, R.id.field_wifi_name)).setText("Home");
        // OPEN security, so no password is typed on this path.
        select(wizard, R.id.field_wifi_security, NetworkSettings.WiFiSecurity.OPEN);
        click(wizard, R.id.button_next);
        await(wizard, OnSubstitutionMoreNetworkSettingsFragment.class);
        click(wizard, R.id.button_next);
        await(wizard, WiFiSubstitutionEndWizardFragment.class);
        click(wizard, R.id.button_transmit);

        Activity home = next(wizard);
        // The new unit receives the old MAC as oldid.
        assertEquals(oldMac, host.thermostat.getParameter("oldid"));
        assertEquals("Hall", host.thermostat.getParameter("hname"));
        assertEquals("Home", host.thermostat.getParameter("ssid"));
        DaoService dao = DaoService.getInstance(home);
        assertEquals("Hall", dao.getWiFiDeviceByUniqueId(WiFiHost.MAC).getName());
        // The old record is gone after replacement, while its alarm now counts as one unread under
        // the new MAC.
        assertEquals(null, dao.getWiFiDeviceByUniqueId(oldMac));
        assertEquals(1, dao.countUnreadAlarms(WiFiHost.MAC));
    }

    /** From the home screen's add button to the WiFi wizard of the model. */
    static FragmentActivity startWizard(DeviceModel model) {
        FragmentActivity home = WiFiHost.launch();
        // With no devices stored, the home screen offers its dialog's positive button
        // (android.R.id.button1) instead of the add button.
        click(home, DaoService.getInstance(home).countDevices() == 0 ? android.R.id.button1 : R.id.button_add);
        FragmentActivity chooser = next(home);
        GridView grid = view(chooser, R.id.grid);
        // Compares each grid item with the model by identity and clicks the matching position.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) == model) {
                grid.performItemClick(null, i, i);
            }
        }
        // Returns the activity the chooser starts after the click, which the tests treat as the
        // model's wizard.
        return next(chooser);
    }
}
