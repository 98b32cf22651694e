/*
 * Drives the page for one Wi-Fi thermostat: it shows the room and external-probe temperatures, the
 * control mode, status icons and a connect overlay, and sends mode commands. onResume adds
 * observers on the device and its settings, registers a database broadcast receiver and schedules
 * initConnection one second later. initConnection registers extraListener with WiFiManager and
 * resumes the WiFiUIHelper that reloadData builds; that helper's readData hook hides the overlay
 * and starts a 60-second poller. Each poll requests home info, set points and the weekly program.
 * The device objects then notify update(), which saves the device and refreshes views by posting
 * to them. onPause reverses every step.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import static com.talraren.byclima.ui.views.ConnectOverlayView.OverlayVisibility.HIDDEN;
import static com.talraren.byclima.ui.views.ConnectOverlayView.OverlayVisibility.LOADING;
import static com.talraren.byclima.ui.views.ConnectOverlayView.OverlayVisibility.MAX_CONNECTIONS;
import static com.talraren.byclima.ui.views.ConnectOverlayView.OverlayVisibility.OFFLINE;
import static com.talraren.byclima.ui.views.ConnectOverlayView.OverlayVisibility.PIN_ERROR;
import static com.talraren.byclima.ui.views.ConnectOverlayView.OverlayVisibility.UNREACHABLE;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.device.impl.vimarwifi29xx.AbstractWiFi29xxDevice;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.ExternalProbeSettings;
import com.talraren.byclima.model.settings.NetworkSettings;
import com.talraren.byclima.model.settings.SoundAspectSettings;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.model.settings.observable.ObservableExternalProbeSettings;
import com.talraren.byclima.model.settings.observable.ObservableNetworkSettings;
import com.talraren.byclima.model.settings.observable.ObservableSoundAspectSettings;
import com.talraren.byclima.model.settings.observable.ObservableTempRegulationSettings;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.model.settings.program.ObservableWeeklyProgram;
import com.talraren.byclima.model.settings.program.ProgramEvent;
import com.talraren.byclima.model.settings.program.WeeklyProgram;
import com.talraren.byclima.service.DeviceUtilities;
import com.talraren.byclima.service.TemperatureUtilities;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.wifi.SimpleWifiListener;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.activities.device.ProgramEditorActivity;
import com.talraren.byclima.ui.activities.device.SimpleCommandActivity;
import com.talraren.byclima.ui.activities.device.TroubleshootingActivity;
import com.talraren.byclima.ui.activities.device.WiFiErrorActivity;
import com.talraren.byclima.ui.fragments.device.AbstractDevicePageFragment;
import com.talraren.byclima.ui.fragments.device.AbstractWeeklyProgramDevicePageFragment;
import com.talraren.byclima.ui.views.ConnectOverlayView;
import com.talraren.byclima.ui.views.ConnectOverlayView.OverlayVisibility;
import com.talraren.openvimar.Constants;
import com.talraren.openvimar.InvalidParametersException;
import com.talraren.openvimar.ListenerItf;
import com.talraren.openvimar.OpenTalrarenObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DeviceWiFi29xxPageFragment extends AbstractWeeklyProgramDevicePageFragment implements Observer {
    /**
     * The poller executor gets a single worker thread, so all poll runs share it.
     */
    private static final int TIMER_POOL_SIZE = 1;
    /**
     * Seconds, as used with TimeUnit.SECONDS: the poll period, the delayed first run when a poll
     * was recent, and, doubled to 120, the executor keep-alive.
     */
    private static final long DEVICE_UPDATE_INTERVAL = 60;
    /**
     * Milliseconds, compared with differences of Date.getTime(); 10000 ms is 10 seconds.
     */
    private static final long POLLER_GRACE_TIME_MSEC = 10000;

    private TextView temperatureTextView;
    private TextView externalTemperatureTextView;
    private TextView externalTemperatureMeasurementUnitTextView;
    private ImageView controlModeImageView;
    private ImageView cloudImageView;
    private ImageView leafImageView;

    private ViewGroup tempProbeExternalTemperatureGroup;

    private ImageView multipleConnectionsImageView;

    private ImageButton offImageButton;
    private ImageButton manualImageButton;
    private ImageButton antifreezeImageButton;
    private ImageButton autoImageButton;
    private ImageButton absenceImageButton;

    private ConnectOverlayView connectOverlayView;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so
     * delayed connection starts run on that thread.
     */
    private Handler delayedStartHandler = new Handler();
    /**
     * Non-null only while a delayed start is pending; both the runnable itself and
     * cancelDelayedStartRunnable reset it to null.
     */
    private Runnable delayedStartRunnable;

    /**
     * Null whenever no poller runs; startPoller always stops the previous executor before it
     * creates a new one.
     */
    private ScheduledThreadPoolExecutor deviceUpdateTimer;
    /**
     * Epoch milliseconds at which the last poll began; 0 means no poll since the last teardown,
     * which makes the next startPoller run at once.
     */
    private long lastPollTime = 0;

    /**
     * Built in reloadData only while the fragment is added; initConnection and deinitConnection
     * call it without a null check, so reloadData must have run first.
     */
    private WiFiUIHelper wifiUIHelper;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Registered under the device's unique id in initConnection and removed in deinitConnection;
     * its callbacks can arrive off the main thread, so every overlay change goes through
     * showConnectOverlayView, which posts.
     */
    private ListenerItf extraListener = new SimpleWifiListener() {
        // Set by a non-zero connection status and cleared by failure, max-connections or a zero
        // status; while it is false, device status changes never hide the overlay.
        private boolean updateConnectionStatus = false;
        @Override
        public void onCommandResponse(String deviceId, String msg, String err, HashMap<Integer, OpenTalrarenObject> params) {
            // Only an err string equal to "0" hides the overlay; any other value leaves it as it
            // is.
            if (err.equals(String.valueOf(0))) {
                Log.d("WiFiStatus", "2911 ("+deviceId+") Page: command ok");
                showConnectOverlayView(HIDDEN);
            }
        }

        @Override
        public void onChangeConnection(String deviceId, String parameter, int ns) {
            Log.d("WiFiStatus", "2911 ("+deviceId+") Page: connstatus " + ns);
            // Any non-zero status counts as a connection attempt: the overlay shows LOADING until
            // an accepted device state or an error changes it.
            if (ns != 0) {
                updateConnectionStatus = true;
                onTryingConnection();
            } else {
                onConnectionFailed();
                updateConnectionStatus = false;
            }
        }

        @Override
        public void onDeviceStatusChange(String deviceId, Constants.openTalrarenStates state) {
            Log.d("WiFiStatus", "2911 ("+deviceId+") Page: status " + state);
            // The gate keeps a status that arrives after a failure from hiding the UNREACHABLE or
            // OFFLINE overlay.
            if (updateConnectionStatus) {
                Log.d("WiFiStatus", "2911 (" + deviceId + ") Page: overlay status is being evaluated");
                // Only AUTHENTICATED, REGISTERED and DISCOVERED hide the overlay; every other
                // state changes nothing.
                switch(state) {
                    case AUTHENTICATED:
                    case REGISTERED:
                    case DISCOVERED:
                        onConnectionSuccessful();
                        break;
                }
            }
        }

        @Override
        public void onExpire(String deviceId, String parameter) {

        }

        @Override
        public void onError(String deviceId, String msg, String err) {
            Log.e("VCError",  "onError: " + deviceId + " message:" + msg + " error:" + err);
            // The codes are kept as strings because they are compared against err, not against the
            // parsed msg.
            String wrongPin = String.valueOf(12);
            String maxConnections = String.valueOf(6);
            // Integer.MAX_VALUE stays in place when msg does not parse, so an unparsable msg never
            // meets the errVal <= 0 test below.
            int errVal = Integer.MAX_VALUE;
            boolean doPolicy = true;
            try {
                errVal = Integer.parseInt(msg);
            } catch (NumberFormatException nfe) {}

            // The max-connections and generic-failure rules are skipped for a device reachable on
            // the local network and not through vCloud, but always apply when vCloud is disabled.
            // Example: local connection with vCloud enabled gives doPolicy false, so err "6" is
            // ignored.
            if (getDevice().isConnectedToNetwork() && !getDevice().isConnectedViaVcloud()) {
                doPolicy = false;
            }
            if (!getDevice().getNetworkSettings().isVcloudEnabled()) {
                doPolicy = true;
            }
            // The branches are tested in order and the first match wins; the wrong-PIN branch
            // ignores doPolicy.
            if (maxConnections.equals(err) && doPolicy) {
                showConnectOverlayView(MAX_CONNECTIONS);
                updateConnectionStatus = false;
            } else if (wrongPin.equals(err)) {
                showConnectOverlayView(PIN_ERROR);
                // The true flag reaches wifiUIHelper.onPause as the PIN-error case, and the
                // listener is unregistered, so no further callbacks update the overlay.
                deinitConnection(true);
            } else if (msg.equals("-5") && err.equals("3")) {
                showConnectOverlayView(LOADING);

                NetworkSettings networkSettings = getDevice().getNetworkSettings();
                FragmentActivity activity = getActivity();
                // When detached there is no activity for DaoService, so the overlay stays at
                // LOADING and no reconnect is scheduled.
                if (activity != null) {
                    DaoService daoService = DaoService.getInstance(activity);
                    daoService.replaceDevice(networkSettings.getReplacedDeviceUniqueId(), networkSettings.getUniqueId());
                    daoService.updateNetworkSettings(networkSettings, getDevice().getId());
                    deinitConnection(true);
                    delayedInitConnection(5000);
                }
            } else if (((errVal <= 0) || err.contains("504")) && doPolicy) {
                onConnectionFailed();
                updateConnectionStatus = false;
            }
        }

        // Shows the loading overlay and refreshes the cloud icon.
        private void onTryingConnection() {
            showConnectOverlayView(LOADING);
            reloadVcloudStatus();
        }

        private void onConnectionSuccessful() {
            showConnectOverlayView(HIDDEN);
            reloadVcloudStatus();
        }

        // The poller stops first so no polls run while the device is unreachable; the overlay then
        // depends on whether the phone has any network at all.
        private void onConnectionFailed() {
            stopPoller();
            reloadVcloudStatus();

            if (DeviceUtilities.hasConnectivity(getActivity())) {
                showConnectOverlayView(UNREACHABLE);
            } else {
                showConnectOverlayView(OFFLINE);
            }
        }
    };

    /**
     * Runs on the executor's worker thread, so pollDevice and the async requests it issues are
     * never on the main thread.
     */
    private class DeviceUpdateRunnable implements Runnable {
        @Override
        public void run() {
            pollDevice();
        }
    }

    /**
     * Only ALARM_UPDATE operations reach the page listener; other operation types are ignored.
     */
    private final BroadcastReceiver databaseOperationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DaoService.DatabaseOperationType operationType = intent.getParcelableExtra("com.talraren.byclima.service.database.DaoService.Extras.DatabaseOperationType");
            if (operationType == DaoService.DatabaseOperationType.ALARM_UPDATE) {
                AbstractDevicePageFragment.DevicePageListener listener = getOnDeviceParameterChangedListener();
                if (listener != null) {
                    listener.onDevicePageParameterChanged(DeviceWiFi29xxPageFragment.this, getDevice());
                }
            }
        }
    };

    @Override
    public AbstractWiFi29xxDevice getDevice() {
        return (AbstractWiFi29xxDevice) super.getDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
        addObservers();

        // The broadcast manager is cached on first use and the receiver is registered only while
        // attached; onPause unregisters it only if the manager exists.
        if (isAdded()) {
            if (localBroadcastManager == null) {
                localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            }
            localBroadcastManager.registerReceiver(
                    databaseOperationReceiver, new IntentFilter("com.talraren.byclima.service.database.DaoService.Intent.OPERATION"));
        }
        reloadControlMode();
        delayedInitConnection(1000);
    }

    /**
     * The same six observables are detached in deleteObservers; the two lists must stay in step or
     * the fragment keeps receiving updates after onPause.
     */
    protected void addObservers() {
        AbstractWiFiDevice device = getDevice();
        device.addObserver(this);
        device.getProgram().addObserver(this);
        device.getExternalProbeSettings().addObserver(this);
        device.getTempRegulationSettings().addObserver(this);
        device.getSoundAspectSettings().addObserver(this);
        device.getNetworkSettings().addObserver(this);
    }

    protected void deleteObservers() {
        AbstractWiFiDevice device = getDevice();
        device.getExternalProbeSettings().deleteObserver(this);
        device.getNetworkSettings().deleteObserver(this);
        device.getSoundAspectSettings().deleteObserver(this);
        device.getTempRegulationSettings().deleteObserver(this);
        device.getProgram().deleteObserver(this);
        device.deleteObserver(this);
    }

    /**
     * The runnable clears its own reference after initConnection, so a later
     * cancelDelayedStartRunnable has nothing to remove.
     */
    private void delayedInitConnection(int delayMsec) {
        delayedStartRunnable = new Runnable() {
            @Override
            public void run() {
                initConnection();
                cancelDelayedStartRunnable();
            }
        };
        delayedStartHandler.postDelayed(delayedStartRunnable, delayMsec);
    }

    /**
     * Overlay preparation is posted to the overlay's own queue; registering the listener needs an
     * attached activity, while the helper resume always runs and needs reloadData to have built
     * wifiUIHelper.
     */
    private void initConnection() {
        connectOverlayView.post(new Runnable() {
            @Override
            public void run() {
                prepareOverlayView();
            }
        });
        AbstractWiFi29xxDevice device = getDevice();
        if (isAdded()) {
            try {
                WiFiManager.getInstance(getActivity()).registerExtraListener(device.getNetworkSettings().getUniqueId(), extraListener);
            } catch (InvalidParametersException e) {
                Log.e("WiFi", "DeviceWiFi29xxPageFragment:InvalidParametersException");
                e.printStackTrace();
            }
        }
        wifiUIHelper.onResume();
    }

    /**
     * Normal teardown, not caused by a wrong PIN.
     */
    private void deinitConnection() {
        deinitConnection(false);
    }

    /**
     * The pending start is cancelled first so a queued initConnection cannot register the listener
     * again after teardown; lastPollTime is zeroed so the next poller starts without the grace
     * delay.
     */
    private void deinitConnection(boolean isPinError) {
        cancelDelayedStartRunnable();
        stopPoller();
        lastPollTime = 0;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                WiFiManager.getInstance(activity).unregisterExtraListener(getDevice().getNetworkSettings().getUniqueId(), extraListener);
            } catch (InvalidParametersException e) {
                Log.e("WiFi", "DeviceWiFi29xxPageFragment:InvalidParametersException");
            }
        }
        wifiUIHelper.onPause(isPinError);
    }

    /**
     * Removing the callbacks stops only a start that has not run yet; it does not undo one that
     * already ran.
     */
    private void cancelDelayedStartRunnable() {
        if (delayedStartRunnable != null) {
            Log.d("WiFi", " * stopping running delayed communication start timer...");
            delayedStartHandler.removeCallbacks(delayedStartRunnable);
            delayedStartRunnable = null;
        }
    }

    /**
     * Example: the last poll began at t, now is t+4000 ms and force is false; 4000 < 10000, so the
     * first run waits 60 s. With force true, or lastPollTime 0, the first poll runs at once.
     */
    private void startPoller(boolean force) {
        stopPoller();
        Log.d("WiFi", "Starting poller - force :"+(force?"yes":"no"));
        Runnable pollerRunnable = new DeviceUpdateRunnable();
        long startDelaySeconds = 0;
        long nowTime = new Date().getTime();
        if (!force && nowTime - lastPollTime < POLLER_GRACE_TIME_MSEC) {
            Log.d("WiFi", "Delaying start as last poller run was started within the last 10 seconds");
            startDelaySeconds = DEVICE_UPDATE_INTERVAL;
        }
        deviceUpdateTimer = new ScheduledThreadPoolExecutor(TIMER_POOL_SIZE);
        // With core thread time-out allowed, the single worker may end after 120 seconds without
        // work.
        deviceUpdateTimer.setKeepAliveTime(DEVICE_UPDATE_INTERVAL * 2, TimeUnit.SECONDS);
        deviceUpdateTimer.allowCoreThreadTimeOut(true);
        // Fixed-rate scheduling: after the first run, polls start every 60 seconds, and runs never
        // overlap.
        deviceUpdateTimer.scheduleAtFixedRate(pollerRunnable, startDelaySeconds, DEVICE_UPDATE_INTERVAL, TimeUnit.SECONDS);
    }
    /**
     * shutdownNow interrupts a poll in progress and drops the queued runs; the field is set to
     * null so the next check sees no poller.
     */
    private void stopPoller() {
        if (deviceUpdateTimer != null) {
            Log.d("WiFi", "Stopping poller");
            deviceUpdateTimer.shutdownNow();
            deviceUpdateTimer = null;
        }
    }

    @Override
    public void onPause() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(databaseOperationReceiver);
        }
        deleteObservers();
        deinitConnection();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (wifiUIHelper != null) {
            wifiUIHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void bindSubviews(View rootView) {
        super.bindSubviews(rootView);

        connectOverlayView = rootView.findViewById(R.id.view_connect_overlay);
        connectOverlayView.setConnectOverlayViewListener(new ConnectOverlayView.ConnectOverlayViewListener() {
            @Override
            public String getDeviceName() {
                return getDevice().getName();
            }

            @Override
            public String getCurrentPinValue() {
                // A NullPointerException while reading the settings or password returns null to
                // the overlay instead of propagating.
                try {
                    return getDevice().getNetworkSettings().getPassword();
                } catch (NullPointerException npe) {
                    return null;
                }
            }
            @Override
            public void onPinChange(final EditText pinEditText, String pin) {
                String productTag = getDevice().getDeviceDescriptor().getProductTag();
                final NetworkSettings networkSettings = getDevice().getNetworkSettings();
                networkSettings.setPassword(pin);
                if (isAdded()) {
                    DaoService.getInstance(getActivity()).updateNetworkSettings(networkSettings, getDevice().getId());
                    try {
                        WiFiManager manager = WiFiManager.getInstance(getActivity());
                        // delete the device, then recreate it with the new PIN
                        manager.deleteDevice(networkSettings.getUniqueId(), new Runnable() {
                            @Override
                            public void run() {
                                // The callback thread is WiFiManager's own, so clearing the field,
                                // showing LOADING and opening the dialog are posted to the
                                // EditText.
                                pinEditText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pinEditText.setText(null);
                                        connectOverlayView.setOverlayVisibility(LOADING);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(R.string.PinChangedWarning)
                                                .setPositiveButton(android.R.string.ok, null);
                                        builder.show();
                                    }
                                });

                                // These run on the callback thread itself, not posted;
                                // initConnection posts its own overlay work.
                                manager.createDevice(networkSettings.getServerInfo(), productTag);
                                initConnection();
                            }
                        });
                    } catch (InvalidParametersException e) {
                        Log.e("WiFi", "WifiNewAuthFragment:AsyncWiFiOperationException");
                    }
                }
            }

            @Override
            public void onTroubleshootingClicked() {
                if (isAdded()) {
                    Intent intent = new Intent(getActivity(), TroubleshootingActivity.class);
                    intent.putExtra("com.talraren.byclima.AbstractDaoDeviceEditorActivity.Extra.DEVICE_ID", getDevice().getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onMenuClicked() {
                if (isAdded()) {
                    // The false argument is passed as is to openSettings.
                    openSettings(false);
                }
            }
        });

        controlModeImageView = rootView.findViewById(R.id.image_last_command);

        cloudImageView = rootView.findViewById(R.id.image_cloud);
        leafImageView = rootView.findViewById(R.id.image_leaf);

        multipleConnectionsImageView = rootView.findViewById(R.id.image_multiple_conn);

        temperatureTextView = rootView.findViewById(R.id.text_temperature);

        tempProbeExternalTemperatureGroup = rootView.findViewById(R.id.layout_external_temp);
        externalTemperatureTextView = rootView.findViewById(R.id.text_external_temperature);
        externalTemperatureMeasurementUnitTextView = rootView.findViewById(R.id.text_external_temperature_measurement_unit);

        offImageButton = rootView.findViewById(R.id.button_off);
        offImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOffCommand();
            }
        });

        manualImageButton = rootView.findViewById(R.id.button_manual);
        manualImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendManualCommand();
            }
        });

        antifreezeImageButton = rootView.findViewById(R.id.button_antifreeze);
        antifreezeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAntifreezeCommand();
            }
        });

        autoImageButton = rootView.findViewById(R.id.button_auto);
        autoImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAutoCommand();
            }
        });

        absenceImageButton = rootView.findViewById(R.id.button_absence);
        absenceImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendAbsenceCommand();
            }
        });
    }

    @Override
    protected float getMinuteHandCirclePosition() {
        // Example: disc 200, border 10, inner border 2, inner circle 100 gives (100 - 10 - 2 + 50)
        // / 2 = 69, the mean of the usable disc radius 88 and the inner circle radius 50.
        float diskDiameterPixel = getResources().getDimension(R.dimen.disc_wifi29xx);
        float diskBorderPixels = getResources().getDimension(R.dimen.disc_border);
        float circleBorderPixel = getResources().getDimension(R.dimen.shape_circle_inner_border);
        float circleDiameterPixel = getResources().getDimension(R.dimen.disc_wifi29xx_inner);

        float distanceFromCenterPixels =
                (diskDiameterPixel / 2 - diskBorderPixels - circleBorderPixel + circleDiameterPixel / 2) / 2;
        return distanceFromCenterPixels;
    }

    private void prepareOverlayView() {
        // Without an attached activity connectivity cannot be checked, so the overlay falls back
        // to LOADING.
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            if (DeviceUtilities.hasConnectivity(activity)) {
                connectOverlayView.setOverlayVisibility(LOADING);
            } else {
                connectOverlayView.setOverlayVisibility(OFFLINE);
            }
        } else {
            connectOverlayView.setOverlayVisibility(LOADING);
        }
    }

    @Override
    public int getReportsButtonIconResourceId() {
        // The unread icon is chosen only when the database holds at least one unread alarm for
        // this device's unique id; when detached the plain icon is returned.
        int result = R.drawable.icon_reports_wifi;
        if (isAdded()) {
            Context context = getActivity();
            long unreadAlarms = DaoService.getInstance(context).countUnreadAlarms(getDevice().getNetworkSettings().getUniqueId());
            if (unreadAlarms > 0) {
                result = R.drawable.icon_reports_wifi_unread;
            }
        }
        return result;
    }

    @Override
    public boolean isModeImageActive() {
        // The mode image counts as active exactly when the device relay is on.
        return getDevice().isRelayOn();
    }

    @Override
    public void reloadData() {
        // A new helper replaces any earlier one each time; its readData hook marks the UI
        // connected without forcing the poller, and its save and start-reading hooks do nothing.
        if (isAdded()) {
            wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {
                @Override
                protected void readData() {
                    doUIConnected(false);
                }

                @Override
                protected void saveData() {

                }

                @Override
                protected void startReadingData() {

                }
            };
        }

        // The overlay and the full UI refresh run after the base reload, whether or not the
        // fragment is attached.
        super.reloadData();

        prepareOverlayView();
        updateAllUI();
    }

    /**
     * force false keeps the 10-second grace rule, so reconnecting right after a poll delays the
     * first new poll.
     */
    private void doUIConnected(boolean force) {
        showConnectOverlayView(HIDDEN);
        reloadVcloudStatus();
        startPoller(force);
    }
    private void updateAllUI() {
        reloadControlMode();
        reloadExtraStatusIcon();
        updateAntifreezeVisibility();
        reloadExternalTemperature();
        reloadVcloudStatus();
        // Cloud status is read again once more, 2500 ms after this refresh.
        cloudImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadVcloudStatus();
            }
        }, 2500);
        getProgramDisc().post(new Runnable() {
            @Override
            public void run() {
                reloadDiscColorProfile();
            }
        });
        reloadDiscDate();
    }

    @Override
    protected void openProgramSettings() {
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            Intent intent = new Intent(activity, ProgramEditorActivity.class);
            intent.putExtra("com.talraren.byclima.AbstractDaoDeviceEditorActivity.Extra.DEVICE_ID", getDevice().getId());
            startActivity(intent);
        }
    }

    /**
     * Off, antifreeze and absence commands are sent asynchronously; a failure to queue one is only
     * logged, and the UI changes later through the control-mode notification.
     */
    protected void sendOffCommand() {
        AbstractWiFi29xxDevice device = getDevice();

        try {
            device.setOffControlModeAsync();
        } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
            Log.e("WiFi", "DeviceWiFi29xxPageFragment:AsyncWiFiOperationException");
        }
    }

    /**
     * Manual mode opens a command screen rather than sending a command; the current mode is added
     * as an extra only when the device reports one.
     */
    protected void sendManualCommand() {
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            Intent intent = new Intent(activity, SimpleCommandActivity.class);
            intent.putExtra("com.talraren.byclima.AbstractDaoDeviceEditorActivity.Extra.DEVICE_ID", getDevice().getId());
            intent.putExtra("com.talraren.byclima.SimpleCommandActivity.Extra.COMMAND", CommandType.DEVICE_MANUAL.getValue());

            CommandType currentOperationMode = getDevice().getControlMode();
            if (currentOperationMode != null) {
                intent.putExtra("com.talraren.byclima.SimpleCommandActivity.Extra.CURRENT_OPERATION_MODE", currentOperationMode.getValue());
            }
            startActivity(intent);
        }
    }

    protected void sendAntifreezeCommand() {
        AbstractWiFi29xxDevice device = getDevice();

        try {
            device.setAntifreezeControlModeAsync();
        } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
            Log.e("WiFi", "DeviceWiFi29xxPageFragment:AsyncWiFiOperationException");
        }
    }

    protected void sendAutoCommand() {
        AbstractWiFi29xxDevice device = getDevice();

        // Auto mode needs the device clock set; otherwise an error screen explains this and no
        // command is sent.
        if (device.isClockSet()) {
            try {
                device.setAutoControlModeAsync();
            } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                Log.e("WiFi", "DeviceWiFi29xxPageFragment:AsyncWiFiOperationException");
            }
        } else {
            FragmentActivity activity = getActivity();

            Intent intent = new Intent(activity, WiFiErrorActivity.class);
            intent.putExtra("com.talraren.byclima.AbstractDaoDeviceEditorActivity.Extra.DEVICE_ID", getDevice().getId());
            intent.putExtra("com.talraren.byclima.WiFiErrorActivity.Extra.MESSAGE", getString(R.string.wifi_error_auto_clock));
            startActivity(intent);
        }
    }

    protected void sendAbsenceCommand() {
        AbstractWiFi29xxDevice device = getDevice();

        try {
            device.setAbsenceControlModeAsync();
        } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
            Log.e("WiFi", "DeviceWiFi29xxPageFragment:AsyncWiFiOperationException");
        }
    }

    private void pollDevice() {
        // The start time is recorded before the requests, so a startPoller call during a slow poll
        // already sees it within the grace time.
        Log.i("WiFi", "Polling... (" + this+")");
        lastPollTime = new Date().getTime();

        AbstractWiFi29xxDevice device = getDevice();
        // All three requests share one try block: if the home-info request throws, the set-point
        // and program requests are skipped for this run.
        try {
            device.getHomeInfoAsync();
            device.getProgram().getSetPointsAsync(device.getTempRegulationSettings().getThermoregulationMode());
            device.getProgram().getWeeklyProgramAsync(device.getTempRegulationSettings().getThermoregulationMode());
        } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
            Log.e("WiFi", "DeviceWiFi29xxPageFragment:AsyncWiFiOperationException");
        }
    }

    private void showConnectOverlayView(final OverlayVisibility visibility) {
        // Posting makes the call usable from listener threads; the overlay changes on its own
        // thread.
        connectOverlayView.post(new Runnable() {
            @Override
            public void run() {
                connectOverlayView.setOverlayVisibility(visibility);
            }
        });
    }
    private void updateAntifreezeVisibility() {
        antifreezeImageButton.post(new Runnable() {
            @Override
            public void run() {
                // Antifreeze is hidden and disabled only in cooling; every other thermoregulation
                // mode shows it.
                if (getDevice().getTempRegulationSettings().getThermoregulationMode() == TempRegulationSettings.ThermoregulationType.COOLING) {
                    antifreezeImageButton.setEnabled(false);
                    antifreezeImageButton.setVisibility(View.GONE);
                } else {
                    antifreezeImageButton.setEnabled(true);
                    antifreezeImageButton.setVisibility(View.VISIBLE);
                }

            }
        });
    }
    /**
     * Manual stays enabled in every mode listed; auto is enabled only with the clock set and never
     * while already in auto; absence is disabled in off, absence and antifreeze. Command types not
     * listed leave the buttons as they are.
     */
    private void updateCommandTypeAvailability(CommandType commandType) {
        boolean clockSet = getDevice().isClockSet();
        switch (commandType) {
            case DEVICE_OFF:
                offImageButton.setEnabled(false);
                manualImageButton.setEnabled(true);
                absenceImageButton.setEnabled(false);
                antifreezeImageButton.setEnabled(true);
                autoImageButton.setEnabled(clockSet);
                break;
            case DEVICE_MANUAL:
                offImageButton.setEnabled(true);
                manualImageButton.setEnabled(true);
                absenceImageButton.setEnabled(true);
                antifreezeImageButton.setEnabled(true);
                autoImageButton.setEnabled(clockSet);
                break;
            case DEVICE_ABSENCE:
                offImageButton.setEnabled(true);
                manualImageButton.setEnabled(true);
                absenceImageButton.setEnabled(false);
                antifreezeImageButton.setEnabled(true);
                autoImageButton.setEnabled(clockSet);
                break;
            case DEVICE_AUTO:
                offImageButton.setEnabled(true);
                manualImageButton.setEnabled(true);
                absenceImageButton.setEnabled(true);
                antifreezeImageButton.setEnabled(true);
                autoImageButton.setEnabled(false);
                break;
            case DEVICE_ANTIFREEZE:
                offImageButton.setEnabled(true);
                manualImageButton.setEnabled(true);
                absenceImageButton.setEnabled(false);
                antifreezeImageButton.setEnabled(false);
                autoImageButton.setEnabled(clockSet);
                break;
        }
    }

    @Override
    protected boolean isTempProbeEnabled() {
        // A probe configured only for display is not counted as enabled, even when the base class
        // reports it enabled.
        return super.isTempProbeEnabled() && !isTempProbeVisualization();
    }

    protected boolean isTempProbeVisualization() {
        ExternalProbeSettings externalProbeSettings = getDevice().getExternalProbeSettings();
        return externalProbeSettings.getExternalProbe() == ExternalProbeSettings.ExternalProbe.VISUALIZATION;
    }

    @Override
    public void update(Observable observable, Object data) {
        final AbstractWiFi29xxDevice device = getDevice();

        if (data == AbstractWiFiDevice.OBSERVABLE_ENVIRONMENT_TEMPERATURE) {
            reloadEnvironmentTemperature();
        } else if (data == AbstractWiFiDevice.OBSERVABLE_CONTROL_MODE) {
            if (isAdded()) {
                DaoService.getInstance(getActivity()).updateDevice(device);
            }
            reloadControlMode();
        } else if (data == ObservableTempRegulationSettings.OBSERVABLE_THERMOREGULATION_MODE) {
            if (isAdded()) {
                DaoService.getInstance(getActivity()).updateDevice(device);
            }
            getProgramDisc().post(new Runnable() {
                @Override
                public void run() {
                    updateAntifreezeVisibility();
                    reloadDiscColorProfile();
                    reloadExtraStatusIcon();
                    AbstractDevicePageFragment.DevicePageListener listener = getOnDeviceParameterChangedListener();
                    if (listener != null) {
                        listener.onDevicePageParameterChanged(DeviceWiFi29xxPageFragment.this, getDevice());
                    }
                }
            });
        } else if (data == ObservableExternalProbeSettings.OBSERVABLE_EXTERNAL_PROBE) {
            if (isAdded()) {
                DaoService.getInstance(getActivity()).updateDevice(device);
            }
            getTempProbeEnabledImageView().post(new Runnable() {
                @Override
                public void run() {
                    updateTempProbeVisibility();
                }
            });
            reloadExternalTemperature();
        } else if (data == ObservableExternalProbeSettings.OBSERVABLE_EXTERNAL_TEMPERATURE) {
            reloadExternalTemperature();
        } else if (data == ObservableSoundAspectSettings.OBSERVABLE_MEASUREMENT_UNIT) {
            if (isAdded()) {
                DaoService.getInstance(getActivity()).updateDevice(device);
            }
            reloadEnvironmentTemperature();
            reloadExternalTemperature();
        } else if (data == ObservableWeeklyProgram.OBSERVABLE_DAILY_PROGRAM) {
            if (isAdded()) {
                DaoService.getInstance(getActivity()).updateDevice(device);
            }
            reloadDiscDate();
            reloadExtraStatusIcon();
        } else if (data == ObservableWeeklyProgram.OBSERVABLE_SETPOINTS) {
            if (isAdded()) {
                DaoService.getInstance(getActivity()).updateDevice(device);
            }
            getProgramDisc().post(new Runnable() {
                @Override
                public void run() {
                    reloadDiscColorProfile();
                }
            });
            reloadDiscDate();
            reloadExtraStatusIcon();
        } else if (data == AbstractWiFiDevice.OBSERVABLE_TIME) {
            reloadControlMode();
        } else if (data == AbstractWiFiDevice.OBSERVABLE_CLOCK_SET) {
            reloadControlMode();
        } else if (data == AbstractWiFiDevice.OBSERVABLE_RELAY) {
            if (isAdded()) {
                // The listener is invoked on the activity's UI thread, and only while the fragment
                // is attached.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbstractDevicePageFragment.DevicePageListener listener = getOnDeviceParameterChangedListener();
                        if (listener != null) {
                            listener.onDevicePageParameterChanged(DeviceWiFi29xxPageFragment.this, getDevice());
                        }
                    }
                });
            }
        } else if (data == AbstractWiFiDevice.OBSERVABLE_CURRENT_SETPOINT) {
            // The reported set point is copied into the program slot for the current mode, so the
            // disc colours follow the device.
            CommandType controlMode = device.getControlMode();
            WeeklyProgram program = device.getProgram();
            if (controlMode != null) switch (controlMode) {
                case DEVICE_OFF:
                case DEVICE_ANTIFREEZE:
                    // In off or antifreeze mode, the current set point becomes the antifreeze
                    // value only when heating. Otherwise antifreeze is set to Float.MAX_VALUE. A
                    // null control mode skips this switch.
                    if (device.getTempRegulationSettings().getThermoregulationMode() == TempRegulationSettings.ThermoregulationType.HEATING) {
                        program.setAntifreeze(device.getCurrentSetPointTemperature());
                    } else {
                        program.setAntifreeze(Float.MAX_VALUE);
                    }
                    break;
                case DEVICE_MANUAL:
                    program.setManual(device.getCurrentSetPointTemperature());
                    break;
                case DEVICE_ABSENCE:
                    program.setAbsence(device.getCurrentSetPointTemperature());
                    break;
                case DEVICE_AUTO:
                    // In auto mode the slot is the set-point type the program has active at the
                    // device's own time, not the phone's.
                    program.setTemperature(program.getSetPointType(device.getDeviceTime()), device.getCurrentSetPointTemperature());
                    break;
            }
            getProgramDisc().post(new Runnable() {
                @Override
                public void run() {
                    reloadDiscColorProfile();
                }
            });
            reloadDiscDate();
            reloadExtraStatusIcon();
        } else if (data == AbstractWiFiDevice.OBSERVABLE_ACTIVE_CONNECTIONS) {
            reloadExtraStatusIcon();
        } else if (data == ObservableNetworkSettings.OBSERVABLE_VCLOUD_ENABLED) {
            if (isAdded()) {
                DaoService.getInstance(getActivity()).updateDevice(device);
            }
            reloadVcloudStatus();
        }
    }

    @Override
    protected Date getCurrentDeviceDate() {
        return getDevice().getDeviceTime();
    }

    /**
     * The text is formatted on the calling thread and only the setText call is posted; when
     * detached nothing changes.
     */
    private void reloadEnvironmentTemperature() {
        if (isAdded()) {
            SoundAspectSettings.TemperatureMeasurementUnit unit;
            float temperature;

            AbstractWiFiDevice device = getDevice();

            temperature = device.getEnvironmentTemperature();
            unit = device.getSoundAspectSettings().getMeasurementUnit();
            final String formattedTemperature = TemperatureUtilities.getFormattedTemperature(
                    getActivity(), temperature, unit, true, true);
            temperatureTextView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("WiFi", "Temperature updated (poller)");
                    temperatureTextView.setText(formattedTemperature);
                }
            });
        }
    }

    private void reloadExternalTemperature() {
        // The whole body runs on the view's queue; when the probe is not in visualization the
        // group is hidden and its text cleared.
        tempProbeExternalTemperatureGroup.post(new Runnable() {
            @Override
            public void run() {
                if (isTempProbeVisualization()) {
                    SoundAspectSettings.TemperatureMeasurementUnit unit;
                    float temperature;
                    tempProbeExternalTemperatureGroup.setVisibility(View.VISIBLE);
                    AbstractWiFiDevice device = getDevice();
                    temperature = device.getExternalProbeSettings().getExternalTemperature();
                    unit = device.getSoundAspectSettings().getMeasurementUnit();
                    // 3e-45F marks a temperature that has not been read yet
                    if (temperature == 3e-45F) {
                        // An async read is requested and the old text stays until the
                        // external-temperature notification calls this method again.
                        try {
                            device.getExternalProbeSettings().getExternalTemperatureAsync();
                        } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                            Log.e("WiFi", "DeviceWiFi29xxPageFragment:AsyncWiFiOperationException");
                        }
                    } else if (isAdded()) {
                        final String formattedTemperature = TemperatureUtilities.getFormattedTemperature(
                                getActivity(), temperature, unit, false, true);
                        externalTemperatureTextView.setText(formattedTemperature);
                    }
                    // The unit symbol is set even while the temperature is still being read.
                    if (isAdded()) {
                        externalTemperatureMeasurementUnitTextView.setText(
                                unit.getSymbol(getActivity()));
                    }
                } else {
                    tempProbeExternalTemperatureGroup.setVisibility(View.GONE);
                    externalTemperatureTextView.setText(null);
                }
            }
        });
    }

    private void reloadVcloudStatus() {
        cloudImageView.post(new Runnable() {
            @Override
            public void run() {
                // The cloud shows only when vCloud is both enabled in settings and in use;
                // INVISIBLE keeps the icon's layout space.
                boolean isConnectedViaVcloud = getDevice().getNetworkSettings().isVcloudEnabled() && getDevice().isConnectedViaVcloud();
                if (isConnectedViaVcloud) {
                    cloudImageView.setVisibility(View.VISIBLE);
                } else {
                    cloudImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected SortedSet<ProgramEvent> getProgramEvents(WeeklyProgram program, Date date) {
        AbstractWiFi29xxDevice device = getDevice();
        CommandType controlMode = device.getControlMode();
        // Outside auto, the disc gets one event: antifreeze for off or antifreeze, manual for
        // manual, and a default event for absence or an unknown mode.
        if (controlMode == null || controlMode != CommandType.DEVICE_AUTO) {
            Log.d("WiFiResume", device.getNetworkSettings().getUniqueId()+ " ControlMode OTHER");
            SortedSet<ProgramEvent> programEvents = new TreeSet<>();

            ProgramEvent programEvent = new ProgramEvent();
            if (controlMode != null) {
                switch (controlMode) {
                    case DEVICE_OFF:
                    case DEVICE_ANTIFREEZE:
                        programEvent.setSetPointType(AbstractProgram.SetPointType.ANTIFREEZE);
                        break;
                    case DEVICE_MANUAL:
                        programEvent.setSetPointType(AbstractProgram.SetPointType.MANUAL);
                        break;
                    default:
                        break;
                }
            }
            programEvents.add(programEvent);

            return programEvents;
        } else {
            Log.d("WiFiResume", device.getNetworkSettings().getUniqueId()+" ControlMode AUTO");
        }

        // Only auto mode reaches the base class, which builds events from the weekly program.
        return super.getProgramEvents(program, date);
    }

    private void reloadExtraStatusIcon() {
        final AbstractWiFiDevice device = getDevice();
        // More than one active connection shows the connections icon and always hides the leaf.
        boolean hasMultipleConnections = device.getActiveConnections() > 1;
        if (hasMultipleConnections) {
            multipleConnectionsImageView.post(new Runnable() {
                @Override
                public void run() {
                    leafImageView.setVisibility(View.GONE);
                    multipleConnectionsImageView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // check if leaf has to be shown
            final float currentSetPointTemperature = device.getCurrentSetPointTemperature();
            leafImageView.post(new Runnable() {
                @Override
                public void run() {
                    multipleConnectionsImageView.setVisibility(View.GONE);

                    // A set point of 3e-45F hides the leaf.
                    if (currentSetPointTemperature == 3e-45F) {
                        leafImageView.setVisibility(View.GONE);
                    } else {
                        // The leaf shows in heating at or below the threshold and in cooling at or
                        // above it; other modes hide it. Example: heating with threshold 20 and
                        // set point 19.5 shows the leaf.
                        TempRegulationSettings.ThermoregulationType heatingOrCoolingMode = device.getTempRegulationSettings().getThermoregulationMode();
                        float leafTemperatureThreshold = device.getDefaults().getLeafThreshold(heatingOrCoolingMode);
                        boolean isSetPointBelowOnHeatingOrAboveOnCooling =
                                ((heatingOrCoolingMode == TempRegulationSettings.ThermoregulationType.COOLING && currentSetPointTemperature >= leafTemperatureThreshold) ||
                                        (heatingOrCoolingMode == TempRegulationSettings.ThermoregulationType.HEATING && currentSetPointTemperature <= leafTemperatureThreshold));
                        if (!isSetPointBelowOnHeatingOrAboveOnCooling) {
                            leafImageView.setVisibility(View.GONE);
                        } else {
                            leafImageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    private void reloadControlMode() {
        if (isAdded()) {
            // A null control mode leaves the icon, the buttons and the disc as they are.
            CommandType ct = getDevice().getControlMode();
            if (ct != null) {
                // The drawable is loaded while the activity is known; the button states, icon and
                // disc are then updated together on the view's queue.
                final Drawable controlModeDrawable = ct.getIcon(getActivity());
                final CommandType controlMode = ct;

                controlModeImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCommandTypeAvailability(controlMode);
                        controlModeImageView.setImageDrawable(controlModeDrawable);
                        reloadDiscColorProfile();
                        reloadDiscDate();
                        reloadExtraStatusIcon();
                    }
                });
            }
        }
    }

    @Override
    protected int getFragmentViewResourceId() {
        // Layout inflated for this page.
        return R.layout.fragment_page_wifi29xx;
    }
}
