/*
 * Adapts the list-based configuration callback to one entry at a time. Key-set notices are
 * ignored, and subclasses receive the type, key and value of a single entry.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.enums.UserConfigurationEntry;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.util.List;
import java.util.Set;

public abstract class SingleUserConfigurationListener implements UserConfigurationListener {
    public void onUserConfigurationKeys(UserConfigurationType configurationType, Set<String> configKeys) {
    }

    public void onUserConfiguration(List<UserConfigurationEntry> entries) {
        // An empty list or a list with more than one entry throws IllegalStateException instead of
        // being split up.
        if (entries.size() != 1)
            throw new IllegalStateException("exactly one entry expected: " + entries.toString());
        UserConfigurationEntry entry = entries.get(0);
        onUserConfiguration(entry.getType(), entry.getKey(), entry.getValue());
    }

    public abstract void onUserConfiguration(UserConfigurationType configurationType, String key, String value);

    public abstract Preferences getConfiguration();
}
