/*
 * Builds the device page for the 1913 unit on top of the shared GSM page. bindSubviews wires an
 * auto-command button and stores an aux-input indicator, and reloadData shows or hides that
 * indicator from the device's aux-input alarm flag. bindSubviews must run before reloadData,
 * because reloadData dereferences the image view that bindSubviews stores.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.impl.talraren1913.Talraren1913Device;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.ui.fragments.device.AbstractGSMDevicePageFragment;

public class Device1913PageFragment extends AbstractGSMDevicePageFragment {

    private ImageView auxInEnabledImageView;

    @Override
    public Talraren1913Device getDevice() {
        // The cast assumes this page is only ever attached to a Talraren1913Device; any other device
        // type throws ClassCastException here.
        return (Talraren1913Device) super.getDevice();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void bindSubviews(View root) {
        super.bindSubviews(root);

        ImageButton button = (ImageButton) root.findViewById(R.id.button_auto);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shared simple command sender with DEVICE_AUTO directly, with no
                // parameter step first.
                sendAutoCommand();
            }
        });
        auxInEnabledImageView = (ImageView) root.findViewById(R.id.image_aux_in);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reloadData() {
        super.reloadData();

        if (isAuxInEnabled()) {
            auxInEnabledImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so neighbouring
            // views don't shift when the alarm flag toggles.
            auxInEnabledImageView.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isAuxInEnabled() {
        return getDevice().getAuxInputSettings().isAuxInAlarmEnabled();
    }

    protected void sendAutoCommand() {
        this.openSimpleCommandSender(CommandType.DEVICE_AUTO);
    }

    @Override
    protected boolean isTempProbeEnabled() {
        // This model always reports no temperature probe to the shared page logic.
        return false;
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_page_1913;
    }

}
