/*
 * Serializable input for getInterestingAlertList, carrying a user key, a time value and a flag for
 * including admin alerts.
 */
package com.fenvetro.tos.alerts;

import com.fenvetro.tos.data.UserKey;

import java.io.Serializable;

public class GetInterestingAlertsRequest implements Serializable {
    private static final long serialVersionUID = -7029796804674566581L;

    private UserKey userKey = UserKey.UNDEFINED;
    private long time;
    private boolean includeAdminAlerts;

    /**
     * This is the only constructor, so every instance starts from the three given values; the
     * setters can replace them afterwards.
     */
    public GetInterestingAlertsRequest(UserKey userKey, long time, boolean includeAdminAlerts) {
        this.userKey = userKey;
        this.time = time;
        this.includeAdminAlerts = includeAdminAlerts;
    }

    public UserKey getUserKey() {
        return userKey;
    }

    public void setUserKey(UserKey userKey) {
        this.userKey = userKey;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isIncludeAdminAlerts() {
        return includeAdminAlerts;
    }

    public void setIncludeAdminAlerts(boolean includeAdminAlerts) {
        this.includeAdminAlerts = includeAdminAlerts;
    }

    @Override
    public String toString() {
        // Lists all three fields, for example GetInterestingAlertsRequest{userKey=..., time=1000,
        // includeAdminAlerts=true}; how the user key prints depends on UserKey.toString.
        return "GetInterestingAlertsRequest{userKey=" + userKey + ", time=" + time +
            ", includeAdminAlerts=" + includeAdminAlerts + "}";
    }
}
