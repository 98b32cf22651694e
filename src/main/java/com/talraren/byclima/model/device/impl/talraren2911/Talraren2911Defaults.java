package com.talraren.byclima.model.device.impl.talraren2911;

import com.talraren.byclima.model.device.impl.vimarwifi29xx.AbstractWiFi29xxDefaults;

public class Talraren2911Defaults extends AbstractWiFi29xxDefaults<Talraren2911Device> {

    private static Talraren2911Defaults instance;

    /**
     * Lazily created on first use and not synchronized; the first caller is the DEFAULTS field of
     * Talraren2911Device during its class initialization.
     */
    static Talraren2911Defaults getInstance() {
        if (instance == null) {
            instance = new Talraren2911Defaults();
        }
        return instance;
    }

    private Talraren2911Defaults() {
    }
}
