/*
 * Base class for Wi-Fi 29xx device models. A newly built instance gets a fresh WiFiWeeklyProgram.
 * One rebuilt from a Parcel relies on the superclass to restore its state. All four command
 * getters return null.
 */
package com.talraren.byclima.model.device.impl.vimarwifi29xx;

import android.content.Context;
import android.os.Parcel;

import com.talraren.byclima.model.device.AbstractWiFiDevice;
import com.talraren.byclima.model.settings.program.WiFiWeeklyProgram;

public abstract class AbstractWiFi29xxDevice extends AbstractWiFiDevice {

    protected AbstractWiFi29xxDevice() {
        super();
        setProgram(new WiFiWeeklyProgram());
    }

    /**
     * Unlike the no-argument constructor, this one installs no WiFiWeeklyProgram, so the program
     * is whatever super(in) restores.
     */
    protected AbstractWiFi29xxDevice(Parcel in) {
        super(in);
    }

    @Override
    public Void getCreationSettingsCommand(Context context, boolean forcePollingMode) {
        // not implemented
        return null;
    }

    @Override
    public Void getAllSettingsCommand(Context context, boolean forcePollingMode) {
        // not implemented
        return null;
    }

    @Override
    public Void getAdvancedSettingsCommand(Context context, boolean forcePollingMode) {
        // not implemented
        return null;
    }

    @Override
    public Void getProgramCommand(Context context) {
        // not implemented
        return null;
    }

}
