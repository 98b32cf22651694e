/*
 * Drives the device page of an installed WiFi thermostat end to end under Robolectric. The
 * WiFiHost rule supplies a thermostat whose parameters each test sets and reads back. Each test
 * registers the device with installed, reaches the page, and steps through screens with the host's
 * open, await, click and next helpers. It then checks the outcome both in the thermostat's
 * parameters and in the DaoService database. Order matters: installed runs before any page is
 * opened, and a thermostat halted with stop must be brought back with host.restart before later
 * commands can reach it.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import static com.talraren.byclima.WiFiHost.MAC;
import static com.talraren.byclima.WiFiHost.PIN;
import static com.talraren.byclima.WiFiHost.await;
import static com.talraren.byclima.WiFiHost.click;
import static com.talraren.byclima.WiFiHost.next;
import static com.talraren.byclima.WiFiHost.overlay;
import static com.talraren.byclima.WiFiHost.select;
import static com.talraren.byclima.WiFiHost.view;
import static com.talraren.byclima.WiFiHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talraren.byclima.R;
import com.talraren.byclima.WiFiHost;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.ui.activities.HomeActivity;
import com.talraren.byclima.ui.activities.device.WiFiErrorActivity;
import com.talraren.byclima.ui.fragments.device.TroubleshootingFragment;
import com.talraren.byclima.ui.fragments.device.connect.OnCreationMoreNetworkSettingsFragment;
import com.talraren.byclima.ui.fragments.device.connect.OnTroubleshootingNetworkSettingsFragment;
import com.talraren.byclima.ui.fragments.device.connect.WiFiEndWizardFragment;
import com.talraren.byclima.ui.fragments.device.programming.wifi.WiFiDailyProgramEditorFragment;
import com.talraren.byclima.ui.fragments.device.programming.wifi.WiFiWeeklyProgramEditorFragment;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The live page of a WiFi thermostat, its program, its alarms and its troubleshooting. */
@RunWith(RobolectricTestRunner.class)
public class DeviceWiFi29xxPageJobsTest {

    /**
     * JUnit builds a new test object for each test, so every test gets its own host and no
     * thermostat parameters or stopped state carry over.
     */
    @Rule
    public final WiFiHost host = new WiFiHost();

    /** The mode buttons; auto needs the thermostat's clock; manual goes through its set point. */
    @Test
    public void sendsModeCommandsFromTheLivePage() {
        WiFiHost.installed("Living room", MAC, PIN);
        DeviceWiFi29xxPageFragment page = WiFiHost.connectedPage();
        // Each call clicks one button and blocks until the thermostat reports that operationMode,
        // so each mode is acknowledged before the next click.
        mode(page, R.id.button_off, "off");
        mode(page, R.id.button_antifreeze, "nofreeze");
        mode(page, R.id.button_absence, "abs");

        // Manual opens its own activity instead of sending at once; the mode reaches the
        // thermostat only after a set point is chosen and next is pressed.
        FragmentActivity manual = WiFiHost.open(page, R.id.button_manual);
        await(manual, TimedManualCommandWiFi29xxParametersFragment.class);
        ((TemperatureSelectorView) view(manual, R.id.temperature_manual)).setValue(22.5f);
        click(manual, R.id.button_next);
        // hTm is read only once operationMode has arrived; the 22.5f set on the selector is
        // expected back as the string "22.5".
        host.awaitParameter("operationMode", "man");
        assertEquals("22.5", host.thermostat.getParameter("hTm"));

        // back on the page: auto needs the thermostat's clock, which was never set
        page = WiFiHost.page(next(manual));
        // With no clock set, tapping auto opens WiFiErrorActivity instead of sending a command, so
        // no operationMode is awaited here.
        FragmentActivity error = WiFiHost.open(page, R.id.button_auto);
        assertEquals(WiFiErrorActivity.class, error.getClass());
        // The message is read from the standard android.R.id.text1 view and compared with the
        // clock error resource.
        assertEquals(error.getString(R.string.wifi_error_auto_clock), ((TextView) error.findViewById(android.R.id.text1)).getText().toString());
    }

    /** The page's overlay: a wrong PIN is refused until the right one is entered; a stopped thermostat is unreachable. */
    @Test
    public void showsTheOverlayStates() {
        // The device is stored with a PIN other than PIN, so the page's first connection attempt
        // is refused.
        WiFiHost.installed("Living room", MAC, "0000");
        FragmentActivity home = WiFiHost.launch();
        DeviceWiFi29xxPageFragment page = WiFiHost.page(home);
        // waitFor polls until the overlay text equals the PIN error; overlay returns null once the
        // overlay is gone, which the wait after the retry relies on.
        waitFor(() -> home.getString(R.string.connect_overlay_pin_error).equals(overlay(page)), "the PIN to be refused");

        ((EditText) page.getView().findViewById(R.id.overlay_field_pin)).setText(PIN);
        // Pressing the overlay button retries the connection with the PIN just typed into the
        // overlay field.
        page.getView().findViewById(R.id.overlay_button_pin).performClick();
        waitFor(() -> overlay(page) == null, "the thermostat to answer");
        // The accepted PIN is written back to the stored network settings as well, not only used
        // for this session.
        assertEquals(PIN, DaoService.getInstance(home).getWiFiDeviceByUniqueId(MAC).getNetworkSettings().getPassword());

        // Stopping the thermostat after a good connection moves the overlay to the unavailable
        // state, whose text carries the device's name.
        host.thermostat.stop();
        waitFor(() -> home.getString(R.string.wifi_device_overlay_unavailable, "Living room").equals(overlay(page)), "the thermostat to be unreachable");
        // The unavailable state shows the troubleshooting button, which
        // troubleshootsAnUnreachableThermostat opens.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.overlay_button_troubleshooting).getVisibility());
    }

    /** A day of the weekly program changed on the disc, then sent to the thermostat. */
    @Test
    public void editsTheWeeklyProgram() {
        WiFiHost.installed("Living room", MAC, PIN);
        // The program button opens the weekly editor; clicking grid item 0 then opens that day's
        // daily editor.
        FragmentActivity editor = WiFiHost.open(WiFiHost.connectedPage(), R.id.button_program);
        await(editor, WiFiWeeklyProgramEditorFragment.class);
        ((GridView) view(editor, R.id.grid)).performItemClick(null, 0, 0);
        await(editor, WiFiDailyProgramEditorFragment.class);

        // the period around 18:00 becomes absence; a start time picked and then cancelled changes nothing
        WiFiHost.tapDiscAt1800(editor);
        // The start picker is moved to 16:00 and then cancelled.
        click(editor, R.id.button_start);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(16, 0);
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the dialog's dismissal before the next click.
        idleMainLooper();
        click(editor, R.id.radio_absence);
        // Next in the daily editor returns to the weekly one, and next there sends the program and
        // closes the editor.
        click(editor, R.id.button_next);
        await(editor, WiFiWeeklyProgramEditorFragment.class);
        click(editor, R.id.button_next);

        waitFor(editor::isFinishing, "the editor to close");
        // The day goes out as a JSON array of "time,value" strings; the 1700 entry shows the
        // period kept its start instead of taking the cancelled 16:00.
        assertEquals("[\"0000,T1\",\"0630,T2\",\"0830,T1\",\"1700,T0\",\"2230,T1\"]", host.thermostat.getParameter("hmon"));
    }

    /** An alarm raised by the thermostat is listed, then cleared. */
    @Test
    public void listsAndClearsTheAlarms() {
        // The low temperature alarm is enabled before the page connects; dropping the ambient
        // temperature to 3.0 afterwards makes the thermostat raise it.
        host.thermostat.setParameter("lowtempalarm", "1");
        WiFiHost.installed("Living room", MAC, PIN);
        DeviceWiFi29xxPageFragment page = WiFiHost.connectedPage();
        host.thermostat.setAmbientTemp(3.0);
        DaoService dao = DaoService.getInstance(page.getActivity());
        // Waiting for exactly one unread alarm also shows the raised alarm is stored once, not
        // twice.
        waitFor(() -> dao.countUnreadAlarms(MAC) == 1, "the alarm to be stored");

        page.getActivity().findViewById(R.id.button_reports).performClick();
        FragmentActivity reports = next(page.getActivity());
        AlarmListWiFi29xxFragment list = await(reports, AlarmListWiFi29xxFragment.class);
        // The list fills asynchronously, so its count is polled rather than asserted at once.
        waitFor(() -> list.getListAdapter().getCount() == 1, "the alarm in the list");
        click(reports, R.id.button_delete);
        waitFor(() -> list.getListAdapter().getCount() == 0, "the list to be cleared");
        // Delete clears the stored alarms as well as the list's adapter.
        assertEquals(0, dao.getAlarmsCursor(MAC).getCount());
    }

    /** From the unreachable page, the network set up again once the thermostat is back. */
    @Test
    public void troubleshootsAnUnreachableThermostat() throws Exception {
        WiFiHost.installed("Living room", MAC, PIN);
        DeviceWiFi29xxPageFragment page = WiFiHost.connectedPage();
        FragmentActivity home = page.getActivity();
        host.thermostat.stop();
        waitFor(() -> home.getString(R.string.wifi_device_overlay_unavailable, "Living room").equals(overlay(page)), "the thermostat to be unreachable");
        FragmentActivity troubleshooting = WiFiHost.open(page, R.id.overlay_button_troubleshooting);
        await(troubleshooting, TroubleshootingFragment.class);

        // The thermostat is restarted before next is pressed so the settings transmitted at the
        // end can reach it.
        host.restart();
        click(troubleshooting, R.id.button_next);
        await(troubleshooting, OnTroubleshootingNetworkSettingsFragment.class);
        ((EditText) view(troubleshooting, R.id.field_wifi_name)).setText("Home");
        // An open network needs no password field.
        select(troubleshooting, R.id.field_wifi_security, NetworkSettings.WiFiSecurity.OPEN);
        click(troubleshooting, R.id.button_next);
        await(troubleshooting, OnCreationMoreNetworkSettingsFragment.class);
        click(troubleshooting, R.id.button_next);
        await(troubleshooting, WiFiEndWizardFragment.class);
        // Transmit sends the settings and returns to HomeActivity; the new SSID lands on the
        // thermostat and in the stored network settings.
        click(troubleshooting, R.id.button_transmit);

        assertEquals(HomeActivity.class, next(troubleshooting).getClass());
        assertEquals("Home", host.thermostat.getParameter("ssid"));
        assertEquals("Home", DaoService.getInstance(home).getWiFiDeviceByUniqueId(MAC).getNetworkSettings().getCurrentWiFiNetwork());
    }

    /**
     * Clicks a mode button in the page's view and waits until the thermostat reports that
     * operationMode, so the caller's next step starts from an acknowledged mode.
     */
    private void mode(DeviceWiFi29xxPageFragment page, int button, String mode) {
        page.getView().findViewById(button).performClick();
        host.awaitParameter("operationMode", mode);
    }
}
