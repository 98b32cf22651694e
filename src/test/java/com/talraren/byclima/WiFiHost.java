package com.talraren.byclima;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talraren.byclima.model.device.impl.talraren2907.Talraren2907Device;
import com.talraren.byclima.service.AlarmManager;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.DeviceWiFi29xxPageFragment;
import com.talraren.byclima.ui.views.HorizontalList;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.thermostat.ThermostatStandIn;

/**
 * What the WiFi job tests share, as their rule: a thermostat stand-in on loopback that discovery is
 * pointed at, the phone on a WiFi network, the app's singletons reset between tests, and the user's
 * steps through the screens, waiting (20 s at most) while the app talks to the thermostat.
 */
public class WiFiHost extends ExternalResource {

    public static final String MAC = "02:00:00:29:07:21";
    public static final String PIN = "1234";

    /**
     * Limit for every waitFor, measured on the wall clock. Each round idles the looper 50 ms and
     * sleeps 50 ms, so 20000 ms allows roughly 200 rounds.
     */
    private static final long WAIT_MS = 20000;

    public final ThermostatStandIn thermostat = new ThermostatStandIn(ThermostatStandIn.TAG_2907, MAC, PIN, 0, 0);

    @Override
    protected void before() throws Exception {
        // Runs before restart() and before any launch, so the database and alarms of an earlier
        // test are not seen by this one.
        AppHost.resetSingletons(DaoService.class, AlarmManager.class);
        restart();
        Application app = RuntimeEnvironment.getApplication();
        // The app finds a connected WiFi network, as on a phone joined to the thermostat's
        // network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the stand-in (again), as the unit comes on the network, and points discovery at it. */
    public void restart() throws Exception {
        thermostat.start();
        System.setProperty("openvimar.discovery.port", String.valueOf(thermostat.getDiscoveryPort()));
    }

    /** Closes the app, its WiFi stack and the stand-in. */
    @Override
    protected void after() {
        AppHost.close();
        // Read from the static field rather than through getInstance, so a test that never started
        // the WiFi stack does not create one just to destroy it.
        WiFiManager manager = ReflectionHelpers.getStaticField(WiFiManager.class, "instance");
        if (manager != null) {
            manager.destroy();
        }
        thermostat.stop();
        System.clearProperty("openvimar.discovery.port");
    }

    /** Waits until the stand-in holds the value for the parameter. */
    public void awaitParameter(String name, String value) {
        waitFor(() -> value.equals(thermostat.getParameter(name)), name + " = " + value);
    }

    /** A thermostat set up earlier: stored as the app stores it, with the given connection PIN. */
    public static Talraren2907Device installed(String name, String mac, String pin) {
        Talraren2907Device device = new Talraren2907Device();
        device.setName(name);
        device.setRemoteName(name);
        device.getNetworkSettings().setUniqueId(mac);
        device.getNetworkSettings().setPassword(pin);
        DaoService.getInstance(RuntimeEnvironment.getApplication()).updateDevice(device);
        return device;
    }

    /**
     * Turns the interrupt into a test failure, so callers need not declare it.
     */
    public static FragmentActivity launch() {
        try {
            return (FragmentActivity) AppHost.launch();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches the app on the installed thermostat and waits for its page to connect. */
    public static DeviceWiFi29xxPageFragment connectedPage() {
        DeviceWiFi29xxPageFragment page = page(launch());
        waitFor(() -> overlay(page) == null, "the thermostat to answer");
        return page;
    }

    /** The WiFi device page on show in the home's gallery. */
    public static DeviceWiFi29xxPageFragment page(FragmentActivity home) {
        // findPage is run again after the wait. The page found is the one still resumed at that
        // moment.
        waitFor(() -> findPage(home) != null, "the WiFi device page");
        return findPage(home);
    }

    private static DeviceWiFi29xxPageFragment findPage(FragmentActivity home) {
        for (Fragment child : AppHost.screen(home).getChildFragmentManager().getFragments()) {
            // Only a resumed page counts, so a page that is built but not on show is passed over.
            if (child instanceof DeviceWiFi29xxPageFragment && child.isResumed()) {
                return (DeviceWiFi29xxPageFragment) child;
            }
        }
        return null;
    }

    /** The page's overlay: null once gone (the thermostat answers), else its message. */
    public static String overlay(DeviceWiFi29xxPageFragment page) {
        // Runs the posted work first, so a visibility change the network threads asked for is
        // applied before it is read.
        idleMainLooper();
        View overlay = page.getView().findViewById(R.id.view_connect_overlay);
        // GONE and INVISIBLE both count as the overlay being gone.
        return overlay.getVisibility() != View.VISIBLE ? null
                : ((TextView) overlay.findViewById(R.id.overlay_message)).getText().toString();
    }

    /** Clicks a button of the page and returns the activity it starts. */
    public static FragmentActivity open(DeviceWiFi29xxPageFragment page, int button) {
        // The activity is read before the click, since the click may lead the page away from it.
        FragmentActivity home = page.getActivity();
        page.getView().findViewById(button).performClick();
        return next(home);
    }

    /** Opens the activity that the given one starts, once it has started one. */
    public static FragmentActivity next(Activity from) {
        // The intent is only peeked at, so AppHost.next can still take it off the list.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, "an activity started from " + from.getClass().getSimpleName());
        try {
            return (FragmentActivity) AppHost.next(from);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends View> T view(FragmentActivity activity, int id) {
        T view = AppHost.screen(activity).getView().findViewById(id);
        // The failure names the missing view by its resource entry name.
        assertTrue("no view " + activity.getResources().getResourceEntryName(id), view != null);
        return view;
    }

    public static void click(FragmentActivity activity, int id) {
        view(activity, id).performClick();
        // Lets the work the click posted run before the caller looks at the screen.
        idleMainLooper();
    }

    /** Picks an item of a selector, as taps on its arrows do. */
    public static void select(FragmentActivity activity, int id, Object item) {
        ((HorizontalList) view(activity, id)).setSelectedItem(item);
        idleMainLooper();
    }

    /** Taps the program disc at 18:00 (its left side): the period around that hour is then edited. */
    public static void tapDiscAt1800(FragmentActivity activity) {
        View disc = view(activity, R.id.programdisc);
        // The touch lands at 20% of the width on the horizontal middle line. On a 500 px wide disc
        // that is x 100, which is 150 px left of the centre.
        float x = disc.getWidth() * 0.2f;
        float y = disc.getHeight() / 2f;
        // Down and up come at the same point and time, so the disc reads a tap and not a drag.
        disc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        disc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idleMainLooper();
    }

    /** Clicks the menu entry with the given text and waits for its screen. */
    public static <T extends Fragment> T menu(FragmentActivity activity, int text, Class<T> type) {
        AppHost.clickText(activity, text);
        return await(activity, type);
    }

    /** Waits until the screen on show is of the given type and has read the thermostat (its progress dialog closed). */
    public static <T extends Fragment> T await(FragmentActivity activity, Class<T> type) {
        // The screen on show changes once the menu's click has been handled.
        waitFor(() -> type.isInstance(AppHost.screen(activity)), type.getSimpleName());
        // A null latest dialog also counts as closed, so a screen that shows no dialog passes this
        // wait at once.
        waitFor(() -> !showing(ShadowDialog.getLatestDialog()), "the progress dialog to close");
        return type.cast(AppHost.screen(activity));
    }

    /** Waits for a message (not a progress dialog) and presses its OK button. */
    public static void confirm() {
        // ProgressDialog is an AlertDialog, so the latest alert dialog can be the progress one; it
        // is passed over here.
        waitFor(() -> showing(ShadowAlertDialog.getLatestAlertDialog()) && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), "a message");
        // Only the positive button is pressed. A message without one cannot be confirmed this way.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    private static boolean showing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /** Runs the main looper while the network threads work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition, String what) {
        // The deadline is on the wall clock, because the looper's clock moves only as fast as this
        // loop advances it.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Advancing the looper's clock lets delayed main-thread posts fire. The sleep gives
            // the real network threads time to work. The condition would not move with either one
            // alone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle, so the work posted in the last round runs before the caller reads the
        // screen.
        idleMainLooper();
    }
}
