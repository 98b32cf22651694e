/*
 * Shows the firmware version, serial number and app ID of a Wi-Fi device, and lets the user share
 * a debug database dump through a chooser. reloadData fills the three text views from cached
 * device values. When the activity's editing extra is true or absent, it also builds a
 * WiFiUIHelper whose readData queues a firmware-version request. While resumed the fragment
 * observes the device, and update refreshes the firmware field when a new version is reported. The
 * helper can stay null, so every lifecycle forward checks it first.
 */
package com.talraren.byclima.ui.fragments.device.vimarwifi29xx;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.service.wifi.WiFiManager;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.settings.SupportInformationsFragment;
import com.talraren.openvimar.InvalidParametersException;

import java.util.Observable;
import java.util.Observer;

public class SupportInformationsWiFi29xxFragment extends SupportInformationsFragment implements Observer {

    /**
     * Created only in reloadData, and only when editing is enabled; otherwise null, which is why
     * onResume, onPause and onDestroy test it before use.
     */
    private WiFiUIHelper wifiUIHelper;

    private TextView firmwareVersionTextView;
    private TextView serialNumberTextView;
    private TextView appUniqueIdTextView;

    @Override
    protected AbstractWiFiDevice getDevice() {

        return (AbstractWiFiDevice) super.getDevice();
    }

    @Override
    public void onResume() {

        super.onResume();
        addObservers();
        if (wifiUIHelper != null) {
            this.wifiUIHelper.onResume();
        }
    }

    /**
     * The device observer is attached from onResume until onPause, so firmware updates reach this
     * screen only while it is resumed.
     */
    protected void addObservers() {

        getDevice().addObserver(this);
    }

    protected void deleteObservers() {

        getDevice().deleteObserver(this);
    }


    @Override
    public void onPause() {

        deleteObservers();
        if (wifiUIHelper != null) {
            this.wifiUIHelper.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {

        if (wifiUIHelper != null) {
            this.wifiUIHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void bindSubviews(View rootView) {

        super.bindSubviews(rootView);

        this.firmwareVersionTextView = (TextView) rootView.findViewById(R.id.field_fw_version);
        this.serialNumberTextView = (TextView) rootView.findViewById(R.id.field_serial_number);
        this.appUniqueIdTextView = (TextView) rootView.findViewById(R.id.field_app_id);

        Button btn = (Button) rootView.findViewById(R.id.button_dump);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Context context = getActivity();

                try {

                    // Flag 0 asks for basic package data, which is enough for versionName and
                    // versionCode below. If the lookup throws NameNotFoundException, nothing is
                    // shared.
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                    String text = "Device: " + Build.MANUFACTURER + " " + Build.PRODUCT + ", " +
                            "OS version: " + Build.VERSION.RELEASE + "\n" +
                            "App version: " + info.versionName + " (" + info.versionCode + ")\n" +
                            "Chrono: " + getDevice().getNetworkSettings().getUniqueId();


                    // The MIME type marks the attachment as an SQLite database, and the chooser is
                    // opened with no custom title.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("application/x-sqlite3");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ByClima - Debug database dump");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    Uri fileUri = DaoService.getInstance(context).getDatabaseDumpUri();
                    // When DaoService returns no dump URI, the intent carries the text summary
                    // only.
                    if (fileUri != null) {
                        sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    }
                    startActivity(Intent.createChooser(sendIntent, null));

                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        });
    }

    @Override
    protected void reloadData() {

        super.reloadData();

        // The extra defaults to true, so a caller that omits it gets the live firmware read.
        // Passing false leaves wifiUIHelper null, and the fields show only cached values.
        if (getActivity().getIntent().getBooleanExtra("com.talraren.byclima.ui.activities.device.settings.Extra.EXTRA_EDITING_ITEMS_ENABLED", true)) {

            this.wifiUIHelper = new WiFiUIHelper(getActivity(), getDevice()) {

                @Override
                protected void startReadingData() {

                    wifiUIHelper.showLoadProgressDialog(new PopFragmentOnCancelListener(SupportInformationsWiFi29xxFragment.this));
                }

                @Override
                protected void readData() {

                    try {
                        // Only the firmware version is requested; the new value is shown through
                        // update, not by this method.
                        wifiUIHelper.addPendingCommand(SupportInformationsWiFi29xxFragment.this.getDevice().getFirmwareVersionAsync());
                    } catch (AbstractWiFiDevice.AsyncWiFiOperationException e) {
                        Log.e("WiFi", "SoundAspectSettings2911:AsyncWiFiOperationException");
                    }
                }

                // Nothing on this screen is written back to the device, so saving sends no
                // command.
                @Override
                protected void saveData() {
                }

                @Override
                public void onError(String opStatus, String command, String message) {

                    // An error only closes the progress dialog; the fields keep whatever values
                    // they already show.
                    wifiUIHelper.dismissProgressDialog();
                }
            };
        }

        this.getDevice();
        // These reads depend on bindSubviews having run first, since the text views are assigned
        // there.
        firmwareVersionTextView.setText(this.getDevice().getFirmwareVersion());
        serialNumberTextView.setText(this.getDevice().getNetworkSettings().getUniqueId());
        try {
            // If WiFiManager throws InvalidParametersException, the app ID field keeps its
            // previous text.
            appUniqueIdTextView.setText(WiFiManager.getInstance(getActivity()).getAppId());
        } catch (InvalidParametersException e) {
        }
    }

    @Override
    public void update(Observable observable, Object data) {

        // Any other payload is ignored. The text is set through post because java.util.Observable
        // calls update on the notifying thread, which need not be the UI thread.
        if (data == AbstractWiFiDevice.OBSERVABLE_FW_VERSION) {

            firmwareVersionTextView.post(new Runnable() {
                @Override
                public void run() {

                    firmwareVersionTextView.setText(getDevice().getFirmwareVersion());
                }
            });
        }
    }

    @Override

    protected int getFragmentViewResourceId() {

        return R.layout.fragment_settings_support_informations_wifi29xx;
    }

}
