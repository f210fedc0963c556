/*
 * Names the settings that a ConfigurationProvider is asked for.
 */
package com.fenvetro.tos.ui.user.emulation.config;

public enum ConfigSetting {
    LOGIN,
    PASSWORD,
    ACCOUNT,
    SERVER_URL
}
