package com.talraren.byclima;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.talraren.byclima.ui.activities.device.settings.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudStandIn;
import standin.thermostat.ThermostatStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's host here: Robolectric stands for the phone. Run with
 * {@code mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false}: it launches the
 * thermostat and cloud stand-ins on loopback, launches the manifest's launcher activity through the
 * launcher intent, lets the splash hand over to the home, prints the screen it reaches and writes
 * target/screen-home.png. Its static members are what the tests share: the app's start, the
 * user's steps through its screens and the waits for its other threads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        // the thermostat and the cloud the app talks to, on loopback
        ThermostatStandIn thermostat = new ThermostatStandIn(ThermostatStandIn.TAG_2907, "02:00:00:29:07:01",
                "1234", Integer.getInteger("openvimar.discovery.port", 45222), 0);
        // The cloud is given the thermostat's control port, so the thermostat is started first.
        thermostat.start();
        CloudStandIn cloud = new CloudStandIn();
        cloud.routeDevice("02:00:00:29:07:01", "127.0.0.1", thermostat.getTcpPort());
        cloud.start();
        System.out.println("thermostat stand-in 2907 (PIN 1234): discovery udp 127.0.0.1:"
                + thermostat.getDiscoveryPort() + ", control tcp 127.0.0.1:" + thermostat.getTcpPort()
                + "; cloud stand-in: http://127.0.0.1:18080, https://127.0.0.1:18443");
        try {
            Activity home = launch();
            System.out.println(describe(home));
            File png = new File("target/screen-home.png");
            screenshot(home, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            close();
            cloud.stop();
            thermostat.stop();
        }
    }

    /** The activities of the app's task, the top one last, as the phone keeps them. */
    private static final List<ActivityController<? extends Activity>> task = new ArrayList<>();

    /** Starts the app as the launcher does and returns the home activity the splash opens. */
    public static Activity launch() throws InterruptedException {
        // Tests launch more than once, so each launch starts from an empty task.
        close();
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The splash opens the home only after the splash duration on the main looper's clock, so
        // the clock is run that far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                app.getResources().getInteger(R.integer.splash_duration)));
        return next(splash);
    }

    /** Closes every activity of the app, as when its task is removed. */
    public static void close() {
        // Only the top activity is resumed, so only it is paused and stopped; the others already
        // are.
        if (!task.isEmpty()) {
            task.get(task.size() - 1).pause().stop();
        }
        // Destroyed from the top down, as the phone ends a task.
        while (!task.isEmpty()) {
            task.remove(task.size() - 1).destroy();
        }
    }

    /** Opens the activity that the given one started last, as the phone would, and returns it. */
    public static Activity next(Activity from) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " started no activity");
        }
        return open(intent);
    }

    private static Activity open(Intent intent) throws InterruptedException {
        Class<? extends Activity> type = activityClass(intent);
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        // Keeps the highest index of that class, the instance nearest the top.
        int existing = -1;
        for (int i = 0; i < task.size(); i++) {
            if (task.get(i).get().getClass() == type) {
                existing = i;
            }
        }
        ActivityController<? extends Activity> top = task.isEmpty() ? null : task.get(task.size() - 1);
        // The top leaves the foreground before anything is destroyed or started, in the phone's
        // order.
        if (top != null) {
            top.pause().stop();
        }
        // CLEAR_TASK empties the task; CLEAR_TOP closes what is above the open instance, which
        // (singleTop, as the home is) gets the intent.
        int keep = clearTask ? 0 : clearTop && existing >= 0 ? existing + 1 : task.size();
        while (task.size() > keep) {
            task.remove(task.size() - 1).destroy();
        }
        ActivityController<? extends Activity> controller;
        if (clearTop && existing >= 0 && !clearTask) {
            // The kept instance is not rebuilt: it gets the new intent, then restarts and resumes.
            controller = task.get(existing).newIntent(intent).restart().resume();
        } else {
            // setup runs create, start, post-create, resume and makes the window visible.
            controller = Robolectric.buildActivity(type, intent).setup();
            task.add(controller);
        }
        // Loaders and posted work settle first, so the caller sees the screen as shown.
        idle();
        return controller.get();
    }

    /**
     * Runs the main looper until it is idle and no background work (the loaders' queries on
     * AsyncTask's pool) is pending.
     */
    public static void idle() throws InterruptedException {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Background results are posted to the main looper, which may start more background work;
        // only both quiet together ends the loop.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // With no time limit, work that never completes keeps this waiting.
            while (background.getCompletedTaskCount() < background.getTaskCount()) {
                Thread.sleep(5);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only an explicit intent names a class; it must be on the test's classpath.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The old app's tables besides DEVICES_USER. */
    private static final String[] OLD_APP_TABLES = {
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
            "DEVICES_PROGRAM (ID, MODE, WEEK_DAY, MINUTES, TEMP_MODE)"};

    /**
     * Drops the process-wide instance (the static field "instance") of each class: statics outlive
     * a test, so that each test makes new ones, on its own database.
     */
    public static void resetSingletons(Class<?>... singletons) {
        for (Class<?> singleton : singletons) {
            // Each class must have a static field named "instance".
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
    }

    /**
     * The old app's database file, open for the test's rows: its DEVICES_USER table and, if complete,
     * its other tables (without them it can't be read).
     */
    public static SQLiteDatabase createOldAppDatabase(boolean complete) {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("talraren_devices.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The table must not exist yet, so writing the file a second time needs it deleted first.
        old.execSQL("CREATE TABLE DEVICES_USER (ID, CODE, NAME, MODE, TEMP_UNIT, APP_MODE)");
        for (String table : complete ? OLD_APP_TABLES : new String[0]) {
            old.execSQL("CREATE TABLE " + table);
        }
        // The caller owns the database and closes it before the app reads the file.
        return old;
    }

    /** Runs the main looper while other threads work (20 s at most), until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline: 20000 ms from the first check.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The other threads get time, then the main looper runs what they posted.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The next start of that activity; other starts (the notification permission request) are passed over. */
    public static Intent started(Class<? extends Activity> type) throws InterruptedException {
        // One-element array, as the lambda can't assign a local.
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            // Every start taken from the queue before the match is used up and can't be asked for
            // again.
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // An implicit start has no component and is passed over.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The settings, opened with the home's settings button (once the gallery's loader has read the
     * devices) on their own, outside the task that {@link #launch()} keeps.
     */
    public static Activity openSettings(Activity home) throws InterruptedException {
        click(home, R.id.button_settings);
        // Built outside the task, so close() leaves this activity alone.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, started(SettingsActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** Clicks the activity's view once it is on screen (a loader may still be reading what it shows). */
    public static <A extends Activity> A click(A activity, int id) throws InterruptedException {
        // performClick is false when the view has no click listener, and the assert then fails.
        await(() -> activity.findViewById(id) != null);
        assertTrue(activity.getResources().getResourceEntryName(id) + " not clickable",
                activity.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static void clickText(Activity activity, int text) {
        clickText(activity, activity.getString(text));
    }

    /** Clicks the button on show with that text. */
    public static void clickText(Activity activity, String text) {
        // Pending layout and visibility changes run first, so isShown sees the current screen.
        ShadowLooper.idleMainLooper();
        View button = findButton(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not on screen", button);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View findButton(View view, String text) {
        // isShown also needs every ancestor visible; contentEquals compares the text itself,
        // whatever CharSequence holds it.
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger lifted on the right half of a horizontal list: its next item. */
    public static void tapRightHalf(View list) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        // Middle of the right half: a 400 px wide list is tapped at x 300.
        float x = list.getWidth() * 0.75f;
        float y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart are a tap, not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The fragment on show in the activity's container, once the main looper has run. */
    public static Fragment screen(Activity activity) {
        ShadowLooper.idleMainLooper();
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The home gallery's page in view. */
    public static View shownPage(Activity home) {
        ViewPager pager = home.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset fills the view: with 1080
            // px pages, the second starts at 1080.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Also reached while the pager is between pages.
        throw new AssertionError("no page in view");
    }

    /** The name on the home gallery's page in view. */
    public static String shownDeviceName(Activity home) {
        return ((TextView) shownPage(home).findViewById(android.R.id.text1)).getText().toString();
    }

    /** The screen as text: the activity's title, then every visible text, button and image button. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName()
                + ": " + activity.getTitle() + "\n");
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // A view that is not VISIBLE hides its children too, so they are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        } else if (view.isClickable() && view.getContentDescription() != null) {
            out.append(view.getClass().getSimpleName()).append(": [")
                    .append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out window: createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless; the quality argument has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
