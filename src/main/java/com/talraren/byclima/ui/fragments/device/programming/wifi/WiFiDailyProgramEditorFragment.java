package com.talraren.byclima.ui.fragments.device.programming.wifi;

import com.talraren.byclima.ui.fragments.device.programming.DailyProgramEditorFragment;

/**
 * Daily program editor for WiFi devices; the following day groups are edited by WiFi editors too.
 */
public class WiFiDailyProgramEditorFragment extends DailyProgramEditorFragment {

    @Override
    protected DailyProgramEditorFragment createNextDailyProgramEditorFragment() {
        // Without this override, later day groups would open in the base editor.
        return new WiFiDailyProgramEditorFragment();
    }

}
