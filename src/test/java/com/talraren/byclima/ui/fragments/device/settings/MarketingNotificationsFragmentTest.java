/*
 * Drives the settings screen's marketing-notification entry against the cloud object started for
 * each test. The value shown is read from the cloud behind a loading dialog, and the user's choice
 * is written back there when Next is pressed. Each test starts from fresh DaoService and
 * WiFiManager singletons. appId is taken from WiFiManager once the cloud is up, and it keys every
 * cloud-side check. A cloud failure, on the write or on a later read, must open ErrorActivity
 * titled with the entry's name and showing the generic network error, and must close the settings
 * screen.
 */
package com.talraren.byclima.ui.fragments.device.settings;

import static com.talraren.byclima.AppHost.await;
import static com.talraren.byclima.AppHost.clickText;
import static com.talraren.byclima.AppHost.openSettings;
import static com.talraren.byclima.AppHost.started;
import static com.talraren.byclima.AppHost.tapRightHalf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.talraren.byclima.AppHost;
import com.talraren.byclima.R;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.ui.activities.device.ErrorActivity;
import com.talraren.byclima.ui.views.HorizontalList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class MarketingNotificationsFragmentTest {

    private final CloudStandIn cloud = new CloudStandIn();
    private String appId;

    @Before
    public void setUp() throws Exception {
        // Both singletons keep process-wide state, so clearing them keeps one test from seeing
        // what an earlier one left behind.
        AppHost.resetSingletons(DaoService.class, WiFiManager.class);
        cloud.start();
        appId = WiFiManager.getInstance(RuntimeEnvironment.getApplication()).getAppId();
    }

    @After
    public void tearDown() throws Exception {
        // Teardown runs in the reverse order of setUp: the manager goes first, then the cloud it
        // talked to.
        WiFiManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
        cloud.stop();
    }

    @Test
    public void consentIsReadFromTheCloudAndChangedThere() throws Exception {
        Activity settings = openSettings(AppHost.launch());

        // nothing stored yet: the cloud's default, allowed, is shown; the user turns it off
        HorizontalList selector = openMarketing(settings);
        assertEquals(Boolean.TRUE, selector.getSelectedItem());
        tapRightHalf(selector);
        assertEquals(Boolean.FALSE, selector.getSelectedItem());
        settings.findViewById(R.id.button_next).performClick();
        // The write is not finished when performClick returns, so the test polls the cloud until
        // it holds FALSE instead of checking at once.
        await(() -> Boolean.FALSE.equals(cloud.marketingConsent(appId)));
        assertTrue(settings.isFinishing());

        // the next visit shows what the cloud holds
        assertEquals(Boolean.FALSE, openMarketing(openSettings(AppHost.launch())).getSelectedItem());
    }

    @Test
    public void aServerErrorOnChangingOrReadingShowsTheErrorScreen() throws Exception {
        Activity settings = openSettings(AppHost.launch());
        HorizontalList selector = openMarketing(settings);
        // The failure is armed only after the first read has succeeded, so here it hits the write,
        // and the next assert checks that nothing was stored.
        cloud.failMarketing(appId);
        tapRightHalf(selector);
        settings.findViewById(R.id.button_next).performClick();
        assertErrorScreen(started(ErrorActivity.class));
        assertNull(cloud.marketingConsent(appId));

        // With the failure still armed, the read on a new visit fails too and ends the settings
        // screen.
        Activity again = openSettings(AppHost.launch());
        clickText(again, R.string.settings_marketing_notifications);
        assertErrorScreen(started(ErrorActivity.class));
        assertTrue(again.isFinishing());
    }

    private static void assertErrorScreen(Intent intent) {
        // rebuilt as on a rotation, the screen still shows its error
        Activity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().recreate().get();
        assertEquals(error.getString(R.string.settings_marketing_notifications), error.getTitle().toString());
        assertEquals(error.getString(R.string.GenericNetworkError),
                ((TextView) error.findViewById(android.R.id.text1)).getText().toString());
        error.findViewById(R.id.button_back).performClick();
        assertTrue(error.isFinishing());
    }

    /** The settings entry, then the wait for the cloud's answer behind the loading dialog. */
    private static HorizontalList openMarketing(Activity settings) throws InterruptedException {
        clickText(settings, R.string.settings_marketing_notifications);
        // Taken right after the click, the latest dialog is the loading one; once it hides, the
        // cloud's answer has reached the selector.
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        // A successful read leaves the settings screen open, unlike the failing case.
        assertFalse(settings.isFinishing());
        return settings.findViewById(R.id.field_marketing_notifications_preference);
    }
}
