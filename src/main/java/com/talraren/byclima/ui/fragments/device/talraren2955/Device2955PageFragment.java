/*
 * Device page for the Talraren2955 that adds an energy probe indicator to the parent's
 * weekly-program page. It computes where the minute hand circle sits on the 2955 disc and shows
 * the probe icon when any probe is enabled. It opens the program editor for this device by its id.
 */
package com.talraren.byclima.ui.fragments.device.talraren2955;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.impl.talraren2955.Talraren2955Device;
import com.talraren.byclima.model.settings.EnergyProbeSettings;
import com.talraren.byclima.ui.activities.device.ProgramEditorActivity;
import com.talraren.byclima.ui.fragments.device.AbstractWeeklyProgramDevicePageFragment;

public class Device2955PageFragment extends AbstractWeeklyProgramDevicePageFragment {

    private ImageView energyProbeEnabledImageView;

    @Override
    protected void bindSubviews(View parent) {
        super.bindSubviews(parent);
        energyProbeEnabledImageView = (ImageView) parent.findViewById(R.id.image_energy_probe);
    }

    @Override
    protected float getMinuteHandCirclePosition() {
        // Averages two radii: the outer disc's radius minus both borders, and the inner disc's
        // radius. With dimensions of 200, 10, 5 and 100, this gives (100 - 10 - 5 + 50) / 2 =
        // 67.5.
        return (getResources().getDimension(R.dimen.disc_2955) / 2
                - getResources().getDimension(R.dimen.disc_border)
                - getResources().getDimension(R.dimen.shape_circle_inner_border)
                + getResources().getDimension(R.dimen.disc_2955_inner) / 2) / 2;
    }

    @Override
    public int getReportsButtonIconResourceId() {
        return R.drawable.icon_reports_sound;
    }

    @Override
    public void reloadData() {
        super.reloadData();

        EnergyProbeSettings energyProbeSettings = ((Talraren2955Device) getDevice()).getEnergyProbeSettings();

        // The icon shows if at least one of the three probes is enabled.
        boolean anyProbeEnabled = energyProbeSettings.isProbe1Enabled()
                || energyProbeSettings.isProbe2Enabled()
                || energyProbeSettings.isProbe3Enabled();

        if (anyProbeEnabled) {
            energyProbeEnabledImageView.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the icon from layout, not only from sight.
            energyProbeEnabledImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void openProgramSettings() {
        // The isAdded check prevents a launch while the fragment is detached and getActivity has
        // no activity.
        if (isAdded()) {
            final Intent intent = new Intent(getActivity(), ProgramEditorActivity.class);
            // The device id travels as an extra under this literal key string.
            intent.putExtra("com.talraren.byclima.AbstractDaoDeviceEditorActivity.Extra.DEVICE_ID", getDevice().getId());
            startActivity(intent);
        }
    }

    @Override
    public boolean isModeImageActive() {
        // The mode image is always active for this device type.
        return true;
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_page_2955;
    }

}
