package com.talraren.byclima.service.wifi;

import static com.talraren.byclima.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.talraren.byclima.AppHost;
import com.talraren.byclima.model.device.Language;
import com.talraren.byclima.model.device.impl.talraren2907.Talraren2907Device;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.fcm.ByClimaFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class VCloudManagerTest {

    private static final String HALL = "02:00:00:29:07:01";
    private static final String KITCHEN = "02:00:00:29:07:02";

    private final CloudStandIn cloud = new CloudStandIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("ByClimaPreferences", 0);

    @Before
    public void setUp() throws Exception {
        AppHost.resetSingletons(DaoService.class, WiFiManager.class);
        cloud.start();
    }

    @After
    public void tearDown() throws Exception {
        WiFiManager.getInstance(app).destroy();
        cloud.stop();
    }

    @Test
    public void appDevicesPushTokenAndLanguageReachTheCloudAndTheQueuesEmpty() throws Exception {
        Talraren2907Device hall = save(HALL, Language.ITALIAN);
        Talraren2907Device kitchen = save(KITCHEN, Language.ITALIAN);

        // first start: the app registers and the new thermostats are queued for association
        VCloudManager vcloud = WiFiManager.getInstance(app).getVCloudManager();
        vcloud.enqueueDeviceAssociation(HALL);
        vcloud.enqueueDeviceAssociation(KITCHEN);
        assertEquals(Set.of(HALL, KITCHEN), queue("Associations"));
        // Firebase hands a token once the three are sent and the worker is done, while the cloud
        // holds back its answers
        await(() -> messagesSent() > 0);
        synchronized (cloud) {
            await(() -> messagesSent() == 3);
            // The pause gives the worker time to finish after the third message, before the token
            // arrives.
            Thread.sleep(200);
            // onNewToken is called directly on a service built by Robolectric; no Firebase service
            // is contacted.
            Robolectric.buildService(ByClimaFirebaseMessagingService.class).create().get().onNewToken("push-token-1");
        }
        // Runs any work onNewToken left on the main looper before the wait on the cloud.
        shadowOf(Looper.getMainLooper()).idle();

        String appId = WiFiManager.getInstance(app).getAppId();
        await(() -> cloud.pushToken(appId) != null && cloud.deviceAssociation(appId, KITCHEN) != null
                && queue("Associations").isEmpty());
        assertEquals(Map.of("appname", "ByClima", "appversion", "2.4.8", "apppack", app.getPackageName(),
                "mobileos", "Android"), cloud.appRegistration(appId));
        assertEquals(Map.of("devicename", "thermowifi", "mobileos", "Android", "id", HALL, "lang", "it-IT"),
                cloud.deviceAssociation(appId, HALL));
        assertEquals("push-token-1", cloud.pushToken(appId));
        // The app version used for the registration is also kept in preferences; here it is 2.4.8,
        // the same as in the registration.
        assertEquals("2.4.8", preferences.getString("vcloudLastAppVersionRegistered", null));

        // the WiFi stack starts again: the hall's notifications switch to English, the kitchen is deleted
        WiFiManager.getInstance(app).destroy();
        // enqueueDeviceNotificationsLanguage takes only the MAC, so the new language is saved to
        // the database before it is queued.
        hall.getNetworkSettings().setNotificationsLanguage(Language.ENGLISH);
        DaoService.getInstance(app).updateDevice(hall);
        vcloud = WiFiManager.getInstance(app).getVCloudManager();
        vcloud.enqueueDeviceNotificationsLanguage(HALL);
        vcloud.enqueueDeviceDeletion(KITCHEN);

        // ENGLISH is sent as en-GB, just as ITALIAN was sent as it-IT in the hall's association.
        await(() -> cloud.deviceAssociation(appId, KITCHEN) == null && "en-GB".equals(cloud.notificationsLanguage(appId))
                && queue("Removals").isEmpty() && queue("LanguageChanges").isEmpty());
        // Deleting the kitchen leaves the hall associated.
        assertNotNull(cloud.deviceAssociation(appId, HALL));
    }

    /**
     * Stores a thermostat whose name and unique id are both its MAC, with PIN 1234 and the given
     * notifications language.
     */
    private Talraren2907Device save(String mac, Language language) {
        Talraren2907Device device = new Talraren2907Device();
        device.setName(mac);
        device.getNetworkSettings().setUniqueId(mac);
        device.getNetworkSettings().setPassword("1234");
        device.getNetworkSettings().setNotificationsLanguage(language);
        DaoService.getInstance(app).updateDevice(device);
        return device;
    }

    /**
     * ShadowLog keeps every log line of the test, so this count keeps growing, including across
     * the restart.
     */
    private static long messagesSent() {
        return ShadowLog.getLogsForTag("VCloudOperation").stream().filter(log -> log.msg.startsWith("Message id")).count();
    }

    private Set<String> queue(String name) {
        // A missing key reads as an empty set, so a queue that was never written, or was removed,
        // counts as empty.
        return preferences.getStringSet("pendingVcloud" + name, Collections.emptySet());
    }
}
