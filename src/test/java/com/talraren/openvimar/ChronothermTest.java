package com.talraren.openvimar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.thermostat.ThermostatStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChronothermTest {

    private static final String MAC = "02:00:00:29:07:01";

    private ThermostatStandIn thermostat;
    private OpenTalrarenManager manager;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        thermostat = new ThermostatStandIn(ThermostatStandIn.TAG_2907, MAC, "1234", 0, 0);
        thermostat.start();
        System.setProperty("openvimar.discovery.address", "127.0.0.1");
        System.setProperty("openvimar.discovery.port", String.valueOf(thermostat.getDiscoveryPort()));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        manager = new OpenTalrarenManager(app, "Talraren", app.getPackageName(), "1");
        // a fallback to the cloud stays on this machine
        manager.setVCloudAddress("https://127.0.0.1:9/");
    }

    @After
    public void tearDown() {
        manager.onDestroy();
        thermostat.stop();
        System.clearProperty("openvimar.discovery.port");
    }

    @Test
    public void discoversAttachesWithPinAndTheThermostatKeepsWhatIsWritten() throws Exception {
        // an installed thermostat, known by its MAC, refuses a wrong PIN
        start(MAC, OpenTalrarenManager.SEARCH_MODE_NONE, "0000");
        assertEquals("error -3 12", events.await("error -3"));
        manager.removeDevice(MAC);

        // a new one in configuration mode: found by search, attached with its PIN
        Chronotherm chronotherm = start("CONFIGURATION_DEVICE", OpenTalrarenManager.SEARCH_MODE_CONFIG, "1234");
        events.await("state REGISTERED");
        assertEquals(MAC, chronotherm.getUniqueid());

        String write = chronotherm._setSetpoint(Chronotherm.PAR_SETPOINT_HEATING_COMFORT, 22.5);
        assertFalse(write.isEmpty());
        assertEquals("response " + write + " 0", events.await("response " + write));
        assertEquals("22.5", thermostat.getParameter("hT2"));

        String read = chronotherm._readSetpoint(Chronotherm.PAR_SETPOINT_HEATING_COMFORT);
        events.await("response " + read);
        HashMap<Integer, OpenTalrarenObject> objects = events.objects.get(read);
        assertNotNull(objects);
        assertEquals("22.5", objects.get(Chronotherm.DEFAULT_CHRONO_OBJECTID).getItems().get("hT2").getCurrent_value());
    }

    private Chronotherm start(String uniqueId, int searchMode, String pin) throws Exception {
        ServerInfo info = new ServerInfo();
        info.setUniqueID(uniqueId);
        info.setSearchMode(searchMode);
        info.setPassword(pin);
        Chronotherm chronotherm = new Chronotherm(info, Chronotherm.PRODUCTID_02907, events);
        manager.addDevice(chronotherm);
        chronotherm.startCommunication();
        return chronotherm;
    }

    /** Records the callbacks as text lines, and the objects of each command response. */
    private static class Events implements ListenerItf {
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        final Map<String, HashMap<Integer, OpenTalrarenObject>> objects = new ConcurrentHashMap<>();

        /** The first line that starts with prefix, within 20 s. */
        String await(String prefix) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                String line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (line != null && line.startsWith(prefix)) {
                    return line;
                }
            }
            throw new AssertionError("no event " + prefix);
        }

        @Override
        public void onExpire(String deviceID, String action) {
            lines.add("expire " + action);
        }

        @Override
        public void onError(String deviceID, String errorCode, String errorMessage) {
            lines.add("error " + errorCode + " " + errorMessage);
        }

        @Override
        public void onCommandResponse(String deviceID, String msgId, String result, HashMap<Integer, OpenTalrarenObject> states) {
            if (states != null) {
                objects.put(msgId, states);
            }
            lines.add("response " + msgId + " " + result);
        }

        @Override
        public void onChangeStatus(String deviceID, HashMap<Integer, OpenTalrarenObject> states) {
        }

        @Override
        public void onChangeConnection(String deviceID, String ipAddress, int connType) {
        }

        @Override
        public void onDeviceStatusChange(String deviceID, Constants.openTalrarenStates state) {
            lines.add("state " + state);
        }

        @Override
        public void onDeviceFound(String deviceID, String deviceType) {
        }
    }
}
