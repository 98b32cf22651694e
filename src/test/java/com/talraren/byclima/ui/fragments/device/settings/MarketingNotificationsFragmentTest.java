package com.talraren.byclima.ui.fragments.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talraren.byclima.AppHost;
import com.talraren.byclima.R;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.ui.activities.device.ErrorActivity;
import com.talraren.byclima.ui.activities.device.settings.SettingsActivity;
import com.talraren.byclima.ui.views.HorizontalList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class MarketingNotificationsFragmentTest {

    private final CloudStandIn cloud = new CloudStandIn();
    private String appId;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(DaoService.class, "instance", null);
        ReflectionHelpers.setStaticField(WiFiManager.class, "instance", null);
        cloud.start();
        appId = WiFiManager.getInstance(RuntimeEnvironment.getApplication()).getAppId();
    }

    @After
    public void tearDown() throws Exception {
        WiFiManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
        cloud.stop();
    }

    @Test
    public void consentIsReadFromTheCloudAndChangedThere() throws Exception {
        Activity settings = openSettings(AppHost.launch());

        // nothing stored yet: the cloud's default, allowed, is shown; the user turns it off
        HorizontalList selector = openMarketing(settings);
        assertEquals(Boolean.TRUE, selector.getSelectedItem());
        tap(selector);
        assertEquals(Boolean.FALSE, selector.getSelectedItem());
        settings.findViewById(R.id.button_next).performClick();
        await(() -> Boolean.FALSE.equals(cloud.marketingConsent(appId)));
        assertTrue(settings.isFinishing());

        // the next visit shows what the cloud holds
        assertEquals(Boolean.FALSE, openMarketing(openSettings(AppHost.launch())).getSelectedItem());
    }

    @Test
    public void aServerErrorOnChangingOrReadingShowsTheErrorScreen() throws Exception {
        Activity settings = openSettings(AppHost.launch());
        HorizontalList selector = openMarketing(settings);
        cloud.failMarketing(appId);
        tap(selector);
        settings.findViewById(R.id.button_next).performClick();
        assertErrorScreen(started(ErrorActivity.class));
        assertNull(cloud.marketingConsent(appId));

        Activity again = openSettings(AppHost.launch());
        click(again, again.getString(R.string.settings_marketing_notifications));
        assertErrorScreen(started(ErrorActivity.class));
        assertTrue(again.isFinishing());
    }

    private static void assertErrorScreen(Intent intent) {
        Activity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
        assertEquals(error.getString(R.string.settings_marketing_notifications), error.getTitle().toString());
        assertEquals(error.getString(R.string.GenericNetworkError),
                ((TextView) error.findViewById(android.R.id.text1)).getText().toString());
        error.findViewById(R.id.button_back).performClick();
        assertTrue(error.isFinishing());
    }

    /** From the home without thermostats: its settings button. */
    private static Activity openSettings(Activity home) throws InterruptedException {
        home.findViewById(R.id.button_settings).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, started(SettingsActivity.class)).setup().get();
    }

    /** The next start of that activity; other starts (the notification permission request) are passed over. */
    private static Intent started(Class<? extends Activity> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The settings entry, then the wait for the cloud's answer behind the loading dialog. */
    private static HorizontalList openMarketing(Activity settings) throws InterruptedException {
        click(settings, settings.getString(R.string.settings_marketing_notifications));
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        assertFalse(settings.isFinishing());
        return settings.findViewById(R.id.field_marketing_notifications_preference);
    }

    private static void click(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        find(activity.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = find(((ViewGroup) view).getChildAt(i), text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** A finger lifted on the selector's right half: the next value. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() * 0.75f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
