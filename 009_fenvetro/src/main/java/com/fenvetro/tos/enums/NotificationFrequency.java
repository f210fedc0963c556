/*
 * Maps notification frequency settings to short string codes.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.api.UsedByNGA;

@UsedByNGA
public enum NotificationFrequency {
    NOTIFY_ON_EACH_EVENT("EACH"),
    DIGEST_NOTIFICATION("DIGEST"),
    NONE("NONE");

    private final String code;

    NotificationFrequency(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Never fails: an unknown or null code falls back to NONE, the same result as passing "NONE".
     */
    public static NotificationFrequency findByCode(String code) {
        for (NotificationFrequency notificationFrequency : NotificationFrequency.values()) {
            if (notificationFrequency.getCode().equals(code)) {
                return notificationFrequency;
            }
        }
        return NONE;
    }
}
