package com.talraren.byclima.model.device.impl.talraren2907;

import com.talraren.byclima.model.device.impl.vimarwifi29xx.AbstractWiFi29xxDefaults;

public class Talraren2907Defaults extends AbstractWiFi29xxDefaults<Talraren2907Device> {

    private static Talraren2907Defaults instance;

    /**
     * Lazily created on first use and not synchronized; the first caller is the DEFAULTS field of
     * Talraren2907Device during its class initialization.
     */
    static Talraren2907Defaults getInstance() {
        if (instance == null) {
            instance = new Talraren2907Defaults();
        }
        return instance;
    }

    private Talraren2907Defaults() {
    }
}
