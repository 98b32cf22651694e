/*
 * Feeds Firebase pushes straight into ByClimaFirebaseMessagingService and checks what follows: the
 * stored alarms, the notifications, the queued cloud removal for an unknown thermostat, and the
 * home that a notification opens. The singletons are reset and the cloud started before each test;
 * the WiFi manager is destroyed and the cloud stopped after it. save stores the devices first, and
 * its returned id lets the last step check the page the home opens on.
 */
package com.talraren.byclima.service.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.talraren.byclima.AppHost;
import com.talraren.byclima.R;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.device.impl.talraren2907.Talraren2907Device;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.service.AlarmManager;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.ui.activities.HomeActivity;
import com.talraren.byclima.ui.adapters.cursor.CursorFragmentStatePagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class ByClimaFirebaseMessagingServiceTest {

    /**
     * Thermostat ids matched against each push's cronoId; GONE is never saved.
     */
    private static final String HALL = "02:00:00:29:07:01";
    private static final String KITCHEN = "02:00:00:29:07:02";
    private static final String GONE = "02:00:00:29:07:09";

    private final CloudStandIn cloud = new CloudStandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Fresh DaoService, AlarmManager and WiFiManager instances, so each test starts with its
        // own database and managers.
        AppHost.resetSingletons(DaoService.class, AlarmManager.class, WiFiManager.class);
        cloud.start();
    }

    @After
    public void tearDown() throws Exception {
        WiFiManager.getInstance(app).destroy();
        cloud.stop();
    }

    @Test
    public void alarmIsStoredOnceNotifiedAndOpensTheHomeOnItsDeviceAndAnUnknownDeviceIsRemovedFromTheCloud() throws Exception {
        save(HALL);
        long kitchenId = save(KITCHEN);
        // Created by Robolectric and called directly, with no Firebase delivery.
        ByClimaFirebaseMessagingService service = Robolectric.buildService(ByClimaFirebaseMessagingService.class).create().get();

        // a push for a thermostat no longer in the app is not shown: the cloud is asked to stop sending its pushes
        service.onMessageReceived(new RemoteMessage(Map.of("cronoId", GONE, "code", "4")));
        // The unknown id is only queued in preferences, as a set, so a repeated id is kept once.
        assertEquals(Set.of(GONE), app.getSharedPreferences("ByClimaPreferences", 0).getStringSet("pendingVcloudRemovals", null));

        // The same eventId both times; the second delivery is the duplicate.
        RemoteMessage alarm = new RemoteMessage(Map.of("cronoId", KITCHEN, "code", "hiTempThrAlarm", "eventStatus", "1",
                "eventTimestamp", "1700000000", "eventId", "event-1", "eventData", "28.5"));
        service.onMessageReceived(alarm);
        // Firebase may deliver the same push again: it is neither stored nor shown twice
        service.onMessageReceived(alarm);

        // After two deliveries, one stored alarm and one unread alarm for the kitchen.
        try (Cursor alarms = DaoService.getInstance(app).getAlarmsCursor(KITCHEN)) {
            assertEquals(1, alarms.getCount());
        }
        assertEquals(1, DaoService.getInstance(app).countUnreadAlarms(KITCHEN));
        List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("push", notification.getChannelId());
        // The text is in Italian because save sets Italian as the notifications language; the
        // alarm value appears as sent.
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Allarme alta temperatura") && text.contains("28.5"));

        // a later push for the hall is shown beside it, and the kitchen's notification still opens its own device
        Thread.sleep(5);
        service.onMessageReceived(new RemoteMessage(Map.of("cronoId", HALL, "code", "hiTempThrAlarm", "eventStatus", "1",
                "eventTimestamp", "1700000100", "eventId", "event-2", "eventData", "29.0")));
        notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, notifications.size());
        // The hall's notification did not cancel the kitchen's PendingIntent.
        assertFalse(shadowOf(notification.contentIntent).isCanceled());

        // tapping it opens the home on the kitchen
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // The saved intent is replayed into a real HomeActivity.
        Activity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        ViewPager pager = home.findViewById(R.id.pager);
        // the gallery's pages come once its loader has read the thermostats
        AppHost.await(() -> pager.getAdapter().getCount() >= 2);
        // The page in view belongs to the kitchen, by the id save returned.
        assertEquals(kitchenId, ((CursorFragmentStatePagerAdapter) pager.getAdapter()).getItemId(pager.getCurrentItem()));
    }

    /**
     * Each device uses its id as name and as unique id, with Italian notifications and Celsius;
     * returns the database id.
     */
    private long save(String mac) {
        Talraren2907Device device = new Talraren2907Device();
        device.setName(mac);
        device.getNetworkSettings().setUniqueId(mac);
        device.getNetworkSettings().setPassword("1234");
        device.getNetworkSettings().setNotificationsLanguage(Language.ITALIAN);
        device.getSoundAspectSettings().setMeasurementUnit(SoundAspectSettings.TemperatureMeasurementUnit.CELSIUS);
        return DaoService.getInstance(app).updateDevice(device);
    }
}
