package com.talraren.byclima.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.ui.activities.common.AbstractFragmentActivity;
import com.talraren.byclima.ui.fragments.DeviceGalleryFragment;
import com.talraren.byclima.ui.fragments.EmptyHomeFragment;
import com.talraren.openvimar.InvalidParametersException;

import java.util.List;

/**
 * The "home" activity shown by the application: it dispatch its UI handling to the contained fragment, which can be
 * {@link EmptyHomeFragment} or {@link DeviceGalleryFragment}.<br/>
 */
public class HomeActivity extends AbstractFragmentActivity {

    /**
     * The detection of a double back pressed within this much time (in milliseconds) will cause the activity finishing.
     */
    private static final int DOUBLE_BACK_TIME = 2000;

    /**
     * Flag used internally to check if the back button has been pressed once: {@link #DOUBLE_BACK_TIME} milliseconds
     * after the first pressed this flag will be set to <code>false</code> again.<br/> So, if in this interval it will
     * be clicked again the system will assume it has been double clicked.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Intent extra.<br/> If it is not null, it indicates the device id that must be initially proposed.
     */
    public static final String EXTRA_START_DEVICE_ID = "com.talraren.byclima.HomeActivity.Extra.START_DEVICE_ID";

    /**
     * Intent extra.<br/> If it is not null, it indicates the device unique id that must be initially proposed.
     */
    public static final String EXTRA_START_DEVICE_UNIQUE_ID = "com.talraren.byclima.HomeActivity.Extra.START_DEVICE_UNIQUE_ID";

    /**
     * Registers every stored WiFi device with the WiFiManager before any fragment works with them.
     * Any exception stops the loop, so devices after a failing one stay unregistered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register WiFi devices
        List<AbstractWiFiDevice> devices =
                DaoService.getInstance(this).getWiFiDevicesList();
        // With no stored WiFi devices the WiFiManager singleton is never obtained here.
        if (devices.size() > 0) {
            try {
                WiFiManager wifiManager = WiFiManager.getInstance(this);
                for (AbstractWiFiDevice device : devices) {
                    wifiManager.createDevice(device
                            .getNetworkSettings().getServerInfo(), device
                            .getDeviceDescriptor().getProductTag());
                }
            } catch (Exception e) {
                // Every exception lands here, not only InvalidParametersException, and it is only
                // logged, so the home screen still opens.
                Log.e("WiFi", "HomeActivity:InvalidParametersException");
            } // catch
        } // if
    } // onCreate

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that createContainedFragment reads its extras through
        // getIntent() rather than those of the first launch.
        this.setIntent(intent);

        // recreate the contained fragment
        Fragment fragment = createContainedFragment();
        final FragmentTransaction fragmentTransaction =
                this.getSupportFragmentManager()
                        .beginTransaction();
        // Replace, not add: the activity is already running here, so a fragment already sits in
        // the container.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected Fragment createContainedFragment() {
        Fragment fragment;

        // select the fragment to be displayed:
        // - if there are not devices, show a proper hint fragment
        // - otherwise, show the gallery
        DaoService daoService = DaoService.getInstance(this);
        // A zero count selects the hint fragment, and any start-device extras are then dropped.
        long devicesNumber = daoService.countDevices();
        if (devicesNumber == 0) {
            fragment = new EmptyHomeFragment();
        } else {
            Intent startingIntent = this.getIntent();
            Bundle extras = new Bundle();

            // check if any device to handle has been specified
            if (startingIntent.hasExtra(EXTRA_START_DEVICE_ID))
                extras.putLong("startDeviceId", getIntent()
                        .getLongExtra(EXTRA_START_DEVICE_ID, -1L));
            // Both extras can be passed at once; the gallery receives whichever are present.
            if (startingIntent.hasExtra(EXTRA_START_DEVICE_UNIQUE_ID))
                extras.putString("startDeviceUniqueId", getIntent()
                        .getStringExtra(EXTRA_START_DEVICE_UNIQUE_ID));

            //start the pagination anyway:
            fragment = new DeviceGalleryFragment();
            // Arguments are set only when some extra was found, so the gallery gets null arguments
            // when neither is given.
            if (extras.size() > 0)
                fragment.setArguments(extras);
        } // else

        return fragment;
    } // createContainedFragment

    @Override
    public void onBackPressed() {
        // A second press within DOUBLE_BACK_TIME of the first shuts the WiFiManager down and
        // finishes the activity.
        if (doubleBackToExitPressedOnce) {
            try {
                WiFiManager.getInstance(this).destroy();
            } catch (
                    InvalidParametersException ignore) {
                // no need to shutdown it
            } // catch
            // Finishes even when destroy throws InvalidParametersException.
            finish();
            return;
        } // if
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(getApplicationContext(),
                getString(R.string.toast_back_doubletap), Toast.LENGTH_SHORT)
                .show();
        // Clears the flag after 2000 ms, so a press after that counts as a first press again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, DOUBLE_BACK_TIME);
    } // onBackPressed

    // ========================================
    // static utility methods
    // ========================================

    /**
     * Return a standard {@link Intent} to manage the return to the {@link HomeActivity}, clearing the activities
     * placed above it.<br> This utility method can be used whenever the code wants to return to the
     * {@link HomeActivity}, for example when clicking on "back button" of other activities.
     */
    public static Intent getBackToHomeIntent(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP brings back an existing HomeActivity and removes the activities above it; the
        // existing instance can receive the intent through onNewIntent, which rebuilds the
        // fragment.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    } // getBackToHomeIntent

} // HomeActivity
