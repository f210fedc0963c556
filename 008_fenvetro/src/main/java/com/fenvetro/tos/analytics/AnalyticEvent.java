package com.fenvetro.tos.analytics;

import org.jetbrains.annotations.NonNls;

/**
 * The kinds of event that analytics reports tell of, each with the code that names it in a
 * clickstream report.
 */
@NonNls
public enum AnalyticEvent {
    /**
     * No event; its code is empty.
     */
    EMPTY(""),
    GENERAL("general"),
    CHAT("chat"),
    CONFIGURATION("configuration"),
    DOCK("dock"),
    LOGIN_STATUS("loginStatus"),
    LOGOUT("logout"),
    MENU("menu"),
    PAGE_NAME("pageName"),
    TRADE_DETAILS_EVENT("tradeDetails"),
    VIDEO("video");

    private final String code;

    AnalyticEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
