package com.talraren.byclima.ui.fragments.device.talraren2955;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.CommandType;
import com.talraren.byclima.ui.fragments.device.AbstractReportCommandsFragment;

/**
 * Sound transmissions of the 2955. The settings commands have no button here: each is sent from
 * its own settings editor.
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
    }

}
