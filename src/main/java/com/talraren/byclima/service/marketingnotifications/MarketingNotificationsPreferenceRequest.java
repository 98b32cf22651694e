/*
 * Body for the POST preference call, carrying one nullable flag set through its setter.
 */
package com.talraren.byclima.service.marketingnotifications;

public class MarketingNotificationsPreferenceRequest {
    Boolean allowCommercials;

    public void setAllowCommercials(Boolean enabled) {
        allowCommercials = enabled;
    }
}
