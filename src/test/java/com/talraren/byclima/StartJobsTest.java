/*
 * Checks what the app does at start and on the home screen, driven from the launcher under
 * Robolectric: the one-time token clean-up, the one-time import of the old app's database with a
 * retry after a failure, and the home that is either empty or a paged gallery that remembers the
 * last device shown. writeOldAppDatabase builds the old database before the launch that should
 * import it, and swipeLeft moves the gallery with touch events followed by drawn frames.
 * DaoService is reset before each test and the app closed after it.
 */
package com.talraren.byclima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.model.device.impl.talraren2955.Talraren2955Device;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.ui.activities.device.add.ModelChooserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The start and the home, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetDatabaseOfPreviousTest() {
        AppHost.resetSingletons(DaoService.class);
    }

    @After
    public void closeApp() {
        AppHost.close();
    }

    @Test
    public void startCleansTheTokenOnceImportsTheOldAppOnceAndOpensTheLastDevice() throws Exception {
        // ByClimaApplication has run: the token went once, and a later start leaves it.
        assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean(ByClimaApplication.PROPERTY_SHOULD_CLEAN_FCM_TOKEN, true));
        // Read with a default of true, the flag came back false, so it was stored; the deletions
        // counted so far come from the application start Robolectric made before the test.
        int deleted = FirebaseMessaging.getInstance().getDeletedTokenCount();
        assertTrue(deleted > 0);
        // A second onCreate must leave the count unchanged: the clean-up runs once.
        app.onCreate();
        assertEquals(deleted, FirebaseMessaging.getInstance().getDeletedTokenCount());

        writeOldAppDatabase(true, "('1', '02955', 'Living', 'HEATING', 'CELSIUS', 'USER'), "
                + "('2', '02906', 'Cottage', 'HEATING', 'CELSIUS', 'INST')");
        // Set before the first launch; the imported home then opens on Cottage.
        PreferencesUtilities.putLong(app, "lastDevice", 2);

        Activity home = AppHost.launch();

        assertEquals(2, DaoService.getInstance(app).countDevices());
        // The import marks itself done and leaves installer mode on.
        assertTrue(PreferencesUtilities.getBoolean(app, "migratedFromOldApp", false));
        assertTrue(PreferencesUtilities.getBoolean(app, "installerMode", false));
        assertEquals("Cottage", AppHost.shownDeviceName(home));

        // A second launch imports nothing more: still two devices.
        AppHost.launch();
        assertEquals(2, DaoService.getInstance(app).countDevices());
    }

    @Test
    public void homeIsEmptyThenAGalleryThatRemembersTheLastDeviceAndAddsModelsThePhoneCanReach() throws Exception {
        // Telephony on and WiFi off decide which models the add screen offers.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, false);

        // No device: the empty home, whose add button offers what a phone without WiFi reaches.
        Activity home = AppHost.launch();
        // With no devices, the home carries the add-device title.
        assertEquals(app.getString(R.string.title_device_add), home.getTitle());
        home.findViewById(android.R.id.button1).performClick();
        Activity chooser = AppHost.next(home);
        assertTrue(chooser instanceof ModelChooserActivity);
        GridView grid = chooser.findViewById(R.id.grid);
        List<String> models = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            String name = ((TextView) grid.getChildAt(i).findViewById(android.R.id.text1)).getText().toString();
            // Keeps the text before the first space, the model code at the start of each tile.
            models.add(name.split(" ")[0]);
        }
        // In grid order.
        assertEquals(List.of("02955", "02906", "01913"), models);

        DaoService dao = DaoService.getInstance(app);
        Talraren2955Device living = new Talraren2955Device();
        living.setName("Living");
        dao.updateDevice(living);
        Talraren1913Device cottage = new Talraren1913Device();
        cottage.setName("Cottage");
        cottage.getGSMSettings().setPhoneNumber("+390000000");
        dao.updateDevice(cottage);

        // Two devices: a page each, the first in view; a swipe shows and remembers the second.
        home = AppHost.launch();
        ViewPager pager = home.findViewById(R.id.pager);
        // the gallery's pages come once its loader has read the thermostats
        AppHost.await(() -> pager.getAdapter().getCount() == 2);
        AppHost.idle();
        // Two pages show the dot indicator.
        assertEquals(View.VISIBLE, home.findViewById(R.id.pager_indicator_dots).getVisibility());
        assertEquals("Living", AppHost.shownDeviceName(home));

        // swipeLeft waits out the pager's scroll, so the next page is settled and its device
        // stored as lastDevice.
        swipeLeft(pager);
        assertEquals("Cottage", AppHost.shownDeviceName(home));
        assertEquals(cottage.getId(), PreferencesUtilities.getLong(app, "lastDevice", -1));

        // A fresh launch opens on the remembered device.
        assertEquals("Cottage", AppHost.shownDeviceName(AppHost.launch()));
    }

    @Test
    public void aFailedImportIsRetriedAndManyDevicesAreCountedInWords() throws Exception {
        // The old database can't be read without its other tables: nothing is stored, and the
        // next start tries again.
        writeOldAppDatabase(false, "('1', '02955', 'Living', 'HEATING', 'CELSIUS', 'USER')");
        AppHost.launch();
        // Read with a default of true, so the false here was written by the failed import.
        assertFalse(PreferencesUtilities.getBoolean(app, "migratedFromOldApp", true));
        assertEquals(0, DaoService.getInstance(app).countDevices());

        // The incomplete file is deleted before the complete database is written.
        app.getDatabasePath("talraren_devices.db").delete();
        writeOldAppDatabase(true, "('1', '02955', 'Living', 'HEATING', 'CELSIUS', 'USER')");
        AppHost.launch();
        assertTrue(PreferencesUtilities.getBoolean(app, "migratedFromOldApp", false));
        assertEquals(1, DaoService.getInstance(app).countDevices());

        // Past 8 pages the dots give way to "n / m".
        for (int i = 2; i <= 9; i++) {
            Talraren2955Device device = new Talraren2955Device();
            device.setName("Room " + i);
            DaoService.getInstance(app).updateDevice(device);
        }
        // With the imported device, nine in all.
        Activity home = AppHost.launch();
        assertEquals(View.GONE, home.findViewById(R.id.pager_indicator_dots).getVisibility());
        TextView count = home.findViewById(R.id.pager_indicator_text);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The text counts the page in view, the first, over all nine.
        assertEquals("1 / 9", count.getText().toString());
    }

    /** A finger drawn from right to left across the view. */
    private static void swipeLeft(View view) throws InterruptedException {
        // All events share the start time as down time; event times advance 10 ms per move.
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // From 90 % to 10 % of the width: on a 1000 px view, 900 to 100, 80 px per move.
        float from = view.getWidth() * 0.9f;
        float to = view.getWidth() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = from + (to - from) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // UP comes 10 ms after the last MOVE, at 110 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, to, y, 0));
        // The pager settles on the page while the phone draws its next frames.
        View root = view.getRootView();
        // ViewPager advances its scroll in computeScroll while drawing, so each 16 ms of looper
        // time is followed by a draw of the whole window into this bitmap; 60 frames make close to
        // one second.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(frame));
        }
        AppHost.idle();
    }

    /** The old app's database with these DEVICES_USER rows; without its other tables it can't be read. */
    private void writeOldAppDatabase(boolean complete, String devices) {
        // complete decides whether the old database gets its other tables.
        SQLiteDatabase old = AppHost.createOldAppDatabase(complete);
        if (complete) {
            // Written only to the complete database, the one that has this table.
            old.execSQL("INSERT INTO DEVICES_BYPHONE VALUES ('2', '+390000000', '5678', 1, 0, 0, 'IT', 150, 0, 50, 30, "
                    + "200, 'Antigelo', 0)");
        }
        // The rows text is joined into the INSERT as its VALUES list.
        old.execSQL("INSERT INTO DEVICES_USER VALUES " + devices);
        // Closed so the app can open the file at launch.
        old.close();
    }
}
