/*
 * Collects the parameters for the OFF command on the 1913 unit. A mode selector chooses between
 * timed and continuous off, and an hour selector, shown only in timed mode, sets the delay.
 * reloadData seeds both controls from the device program, and commit writes them back to the
 * program. createNextFragment passes the delay to the transmit step only when the program's stored
 * timed flag is true, so that decision reflects the user's choice only once commit has written it.
 */
package com.talraren.byclima.ui.fragments.device.talraren1913;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.service.ui.FragmentBuilder;
import com.talraren.byclima.ui.adapters.array.AbstractBooleanHorizontalListAdapter;
import com.talraren.byclima.ui.fragments.device.AbstractDeviceEditorFragment;
import com.talraren.byclima.ui.fragments.device.transmit.AbstractDeviceTransmitFragment;
import com.talraren.byclima.ui.views.HorizontalList;
import com.talraren.byclima.ui.views.updownselector.HourSelectorView;

public class OffCommand1913ParametersFragment extends AbstractDeviceEditorFragment {

    private HorizontalList modeSelector;
    private HourSelectorView hourSelectorView;

    @Override
    protected void bindSubviews(View root) {
        super.bindSubviews(root);

        modeSelector = (HorizontalList) root.findViewById(R.id.field_mode);
        hourSelectorView = (HourSelectorView) root.findViewById(R.id.field_delay);
    }

    @Override
    protected void reloadData() {
        AbstractProgram program = this.getDevice().getProgram();

        modeSelector.setAdapter(new AbstractBooleanHorizontalListAdapter(getActivity()) {
            @Override
            protected String getStringForItem(Boolean item) {
                // True means timed and false means continuous. The same Boolean drives the
                // visibility of the delay selector below.
                if (item) {
                    return getString(R.string.commandmode_timed);
                } else {
                    return getString(R.string.commandmode_continuous);
                }
            }
        });
        modeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if ((Boolean) modeSelector.getSelectedItem()) {
                    hourSelectorView.setVisibility(View.VISIBLE);
                } else {
                    // GONE collapses the delay row in continuous mode. Its value is still kept and
                    // committed.
                    hourSelectorView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        modeSelector.setSelectedItem(program.isTimedOff());

        // Delays range from 1 to 99 in the selector's hour units.
        hourSelectorView.setRange(1, 99);
        hourSelectorView.setTitle(R.string.field_delay);
        hourSelectorView.setValue(program.getTimedOffDuration());
    }

    @Override
    protected AbstractDeviceEditorFragment createNextFragment(DeviceModel device) {
        // ask nextFragment
        AbstractDeviceTransmitFragment fragment = FragmentBuilder.getTransmitFragment(device, CommandType.DEVICE_OFF);
        // If no transmit fragment is returned, no arguments are touched and null is passed on as
        // the next step.
        if (fragment != null) {
            // retrieve fragment args
            Bundle previousArguments = fragment.getArguments();

            // add the delay chosen in this step
            AbstractProgram program = this.getDevice().getProgram();
            if (program.isTimedOff()) {
                // For example, a timed program with the selector at 3 adds delay=3 to the transmit
                // fragment's existing arguments. Continuous mode leaves the arguments unchanged.
                previousArguments.putInt("delay", hourSelectorView.getValue());
            }
            fragment.setArguments(previousArguments);
        }

        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit(boolean editor) {
        AbstractProgram program = this.getDevice().getProgram();
        program.setTimedOff((Boolean) modeSelector.getSelectedItem());
        // The duration is saved even in continuous mode, so the next reloadData shows the last
        // delay again when the user switches back to timed.
        program.setTimedOffDuration(hourSelectorView.getValue());
    }

    @Override
    public boolean validate(boolean editor) {
        // There are no checks: both controls only offer values from their own lists or ranges.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CharSequence getTitle() {
        // The title is the localized name of DEVICE_OFF, the same command the transmit step sends.
        return CommandType.DEVICE_OFF.getName(getActivity());
    }

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_parameters_off_1913;
    }
}
