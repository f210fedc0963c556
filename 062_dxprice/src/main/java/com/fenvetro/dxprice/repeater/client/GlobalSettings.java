package com.fenvetro.dxprice.repeater.client;

/**
 * Settings of the price repeater client, shared by everything that prices through it.
 */
public final class GlobalSettings {
    /** The client's settings. */
    public static final GlobalSettings INSTANCE = new GlobalSettings();

    private GlobalSettings() {
    }
}
