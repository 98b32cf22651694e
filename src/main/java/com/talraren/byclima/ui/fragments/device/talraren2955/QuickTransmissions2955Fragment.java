package com.talraren.byclima.ui.fragments.device.talraren2955;

import android.view.View;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.ui.fragments.device.AbstractReportCommandsFragment;

/**
 * Sound transmissions of the 2955. The sound-aspect settings and the external probe and input
 * settings have no editor of their own, so they are sent from here; the other settings are sent
 * from their editors.
 */
public class QuickTransmissions2955Fragment extends AbstractReportCommandsFragment {

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_quick_transmissions);
    }

    @Override
    protected void reloadData() {
        addReportButton(CommandType.PROGRAM);
        addReportButton(CommandType.DEVICE_DATETIME);
        // Opens the set point editor first, which then transmits.
        addReportButton(CommandType.SETPOINTS);
        addReportButton(CommandType.ALL);
        // CommandType gives these two no label.
        addTransmissionButton(R.string.quick_transmission_sound_aspect, CommandType.SOUND_ASPECT_SETTINGS);
        addTransmissionButton(R.string.quick_transmission_probes, CommandType.EPROBE_MFIN_SETTINGS);
    }

    /**
     * Like a report button, but with its own label; a tap opens the report of the given command.
     */
    private void addTransmissionButton(int textResourceId, final CommandType command) {
        addButton(textResourceId, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReportCommand(command);
            }
        });
    }

}
