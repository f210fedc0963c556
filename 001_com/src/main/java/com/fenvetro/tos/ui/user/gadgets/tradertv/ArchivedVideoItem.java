/*
 * Holds two strings, an flv value and a net-connection value, fixed at construction and exposed
 * read-only through getters.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv;

public class ArchivedVideoItem {
    private final String flvValue;
    private final String netConnectionValue;

    public ArchivedVideoItem(String flvValue, String netConnectionValue) {
        this.flvValue = flvValue;
        this.netConnectionValue = netConnectionValue;
    }

    public String getFlvValue() {
        return flvValue;
    }

    public String getNetConnectionValue() {
        return netConnectionValue;
    }
}
