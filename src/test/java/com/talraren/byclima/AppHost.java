package com.talraren.byclima;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.cloud.CloudStandIn;
import standin.thermostat.ThermostatStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's host here: Robolectric stands for the phone. Run with
 * {@code mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false}: it launches the
 * thermostat and cloud stand-ins on loopback, launches the manifest's launcher activity through the
 * launcher intent, lets the splash hand over to the home, prints the screen it reaches and writes
 * target/screen-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        // the thermostat and the cloud the app talks to, on loopback
        ThermostatStandIn thermostat = new ThermostatStandIn(ThermostatStandIn.TAG_2907, "02:00:00:29:07:01",
                "1234", Integer.getInteger("openvimar.discovery.port", 45222), 0);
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
        close();
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                app.getResources().getInteger(R.integer.splash_duration)));
        return next(splash);
    }

    /** Closes every activity of the app, as when its task is removed. */
    public static void close() {
        if (!task.isEmpty()) {
            task.get(task.size() - 1).pause().stop();
        }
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
        int existing = -1;
        for (int i = 0; i < task.size(); i++) {
            if (task.get(i).get().getClass() == type) {
                existing = i;
            }
        }
        ActivityController<? extends Activity> top = task.isEmpty() ? null : task.get(task.size() - 1);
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
            controller = task.get(existing).newIntent(intent).restart().resume();
        } else {
            controller = Robolectric.buildActivity(type, intent).setup();
            task.add(controller);
        }
        idle();
        return controller.get();
    }

    /**
     * Runs the main looper until it is idle and no background work (the loaders' queries on
     * AsyncTask's pool) is pending.
     */
    public static void idle() throws InterruptedException {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while (background.getCompletedTaskCount() < background.getTaskCount()) {
                Thread.sleep(5);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen as text: the activity's title, then every visible text, button and image button. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName()
                + ": " + activity.getTitle() + "\n");
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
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
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
