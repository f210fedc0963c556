/*
 * Caches the first value of each setting for the provider's lifetime. The first request calls
 * doGetStringValue, and later requests return the stored value without asking again.
 */
package com.fenvetro.tos.ui.user.emulation.config;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class AbstractCachingConfigurationProvider implements ConfigurationProvider {
    private final ConcurrentMap<ConfigSetting, Object> values = new ConcurrentHashMap<ConfigSetting, Object>();

    public String getStringValue(ConfigSetting setting) {
        Object cached = values.get(setting);
        if (cached != null) {
            return cached.toString();
        }

        String result = doGetStringValue(setting);
        // putIfAbsent keeps whichever value is stored first when two threads race, and both calls
        // return that value. doGetStringValue must not return null, because ConcurrentHashMap
        // rejects null values.
        values.putIfAbsent(setting, result);
        return values.get(setting).toString();
    }

    protected abstract String doGetStringValue(ConfigSetting setting);

}
