/*
 * Callback for user configuration data, receiving either the key set of one configuration type or
 * a list of configuration entries.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.enums.UserConfigurationEntry;
import com.fenvetro.tos.enums.UserConfigurationType;

import java.util.List;
import java.util.Set;

public interface UserConfigurationListener {

    void onUserConfigurationKeys(UserConfigurationType type, Set<String> keys);

    void onUserConfiguration(List<UserConfigurationEntry> configurations);
}
