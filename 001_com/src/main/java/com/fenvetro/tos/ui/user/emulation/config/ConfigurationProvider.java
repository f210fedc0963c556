/*
 * Supplies a string value for each ConfigSetting the emulations request.
 */
package com.fenvetro.tos.ui.user.emulation.config;

public interface ConfigurationProvider {
    String getStringValue(ConfigSetting setting);
}
