package com.fenvetro.tos.ui.user.emulation.config;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

@NonNls
public class StaticConfigurationProvider implements ConfigurationProvider {
    /**
     * The map is static, so every instance shares it; each constructor writes the same four
     * entries again.
     */
    private static final Map<ConfigSetting, String> STRING_VALUES = new EnumMap<ConfigSetting, String>(ConfigSetting.class);

    public StaticConfigurationProvider() {
        STRING_VALUES.put(ConfigSetting.LOGIN, "demo_user");
        STRING_VALUES.put(ConfigSetting.PASSWORD, "<password>");
        STRING_VALUES.put(ConfigSetting.ACCOUNT, "demo1");
        STRING_VALUES.put(ConfigSetting.SERVER_URL, "t3s://trading-server.example:7002");
    }

    public String getStringValue(ConfigSetting setting) {
        // Returns null for a setting with no entry; all four constants are currently filled. A
        // system property named after the setting (emulation.server_url, emulation.login, ...)
        // takes the place of the value, so a run points at a server of this machine.
        return System.getProperty("emulation." + setting.toString().toLowerCase(), STRING_VALUES.get(setting));
    }
}
