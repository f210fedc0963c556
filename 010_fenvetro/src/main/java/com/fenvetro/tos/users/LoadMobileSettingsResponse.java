/*
 * Serializable result of loading mobile settings: a settings map and an int version, both set once
 * in the constructor, with the map stored as passed rather than copied.
 */
package com.fenvetro.tos.users;

import java.io.Serializable;
import java.util.Map;

public class LoadMobileSettingsResponse implements Serializable {
    private static final long serialVersionUID = 7128844241365358010L;

    private final Map<String, String> settings;
    private final int version;

    public LoadMobileSettingsResponse(Map<String, String> settings, int version) {
        this.settings = settings;
        this.version = version;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public int getVersion() {
        return version;
    }
}
