/*
 * Body type returned by the GET preference call; a freshly constructed instance reports
 * commercials as allowed until the flag is set.
 */
package com.talraren.byclima.service.marketingnotifications;

public class MarketingNotificationsPreferenceResponse {
    Boolean allowCommercials;

    public MarketingNotificationsPreferenceResponse() {
        allowCommercials = true;
    }

    public Boolean getAllowCommercials() {
        return allowCommercials;
    }
    public void setAllowCommercials(Boolean enabled) {
        allowCommercials = enabled;
    }
}
