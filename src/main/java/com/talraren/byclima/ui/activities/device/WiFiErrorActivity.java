package com.talraren.byclima.ui.activities.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.service.wifi.WiFiUIHelper;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;

/**
 * {@link AbstractDaoDeviceEditorActivity} that allows to show errors during the user operations
 * concerning a WiFi device.
 */
public class WiFiErrorActivity extends AbstractDaoDeviceEditorActivity {

    /**
     * Intent extra.<br> The title to be used in the activity.
     */
    public static final String EXTRA_TITLE =
            "com.talraren.byclima.WiFiErrorActivity.Extra.TITLE";

    /**
     * Intent extra.<br> The message to show into the activity.
     */
    public static final String EXTRA_MESSAGE =
            "com.talraren.byclima.WiFiErrorActivity.Extra.MESSAGE";

    /**
     * The {@link WiFiUIHelper} instance in order to manage WiFi events.
     */
    private WiFiUIHelper wifiUIHelper;

    /**
     * This activity fills its own activity_error layout directly and does not use a fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView =
                (TextView) this.findViewById(android.R.id.text1);
        ImageButton buttonBack =
                (ImageButton) this.findViewById(R.id.button_back);

        // The default title is set first, then replaced by the extra when one is present.
        this.setTitle(R.string.title_error);
        if (this.getIntent().getStringExtra(EXTRA_TITLE) != null) {
            this.setTitle(this.getIntent().getStringExtra(EXTRA_TITLE));
        }

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WiFiErrorActivity.this.finish();
            }
        });

        textView.setText(this.getIntent().getStringExtra(EXTRA_MESSAGE));

        //attach a helper bound to the device, without reading or saving any data:
        AbstractWiFiDevice wifiDevice =
                (AbstractWiFiDevice) this.getDevice();
        // With no device extra, no helper is made and the lifecycle calls below are skipped.
        if (wifiDevice != null) {
            // Its data hooks are left empty, so the helper only follows WiFi events and never
            // reads or writes device data.
            this.wifiUIHelper = new WiFiUIHelper(this, wifiDevice) {
                @Override
                protected void saveData() {
                    // nothing todo
                } // saveData

                @Override
                protected void readData() {
                    // nothing todo
                } // readData

                @Override
                protected void startReadingData() {
                    // nothing todo
                } // startReadingData
            };
        }
    } // onCreate

    @Override
    protected void onResume() {
        super.onResume();

        if (wifiUIHelper != null) {
            this.wifiUIHelper.onResume();
        }
    } // onResume

    @Override
    protected void onPause() {
        // The helper is paused before super.onPause, the reverse of the order used in onResume.
        if (wifiUIHelper != null) {
            this.wifiUIHelper.onPause();
        }
        super.onPause();
    } // onPause

    @Override
    public void onDestroy() {
        if (this.wifiUIHelper != null) {
            this.wifiUIHelper.onDestroy();
        }
        super.onDestroy();
    } // onDestroy

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_error;
    }

    @Override
    protected AbstractDeviceEditorFragment createContainedEditorFragment() {
        // Null leaves the container empty, since the layout above already shows the error.
        return null;
    }
}
