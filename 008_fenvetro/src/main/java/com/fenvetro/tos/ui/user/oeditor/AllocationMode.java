/*
 * Lists the three allocation modes. Each has a localized label, returned by toString for display,
 * and a fixed unlocalized name used in stored configuration. fromConfiguration maps a stored name
 * back to its mode.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Arrays;

import org.jetbrains.annotations.NonNls;

public enum AllocationMode {
    /**
     * The first argument is the localizer key with an English fallback. The second is the stored
     * name: changing it would stop fromConfiguration from matching values saved earlier.
     */
    SINGLE_ORDER(LocalizerHook.getString_u("clientbase.oeditor.AllocationMode.SingleAccount", "Single Account"),
        "Single Account"),
    INDEPENDENT_ORDERS(LocalizerHook.getString_u("clientbase.oeditor.AllocationMode.MultipleAccounts", "Multiple Accounts"),
        "Multiple Accounts"),
    ALLOC_GROUP(LocalizerHook.getString_u("clientbase.oeditor.AllocationMode.AllocationGroup", "Allocation Group"),
        "Allocation Group");

    public static final AllocationMode DEFAULT = SINGLE_ORDER;
    private final String label;
    private final String configurationName;

    AllocationMode(String label, @NonNls String configurationName) {
        this.label = label;
        this.configurationName = configurationName;
    }

    /**
     * Returns allocation mode name in persistent configuration, e.g. Single Account
     *
     * @return allocation mode name in persistent configuration
     */
    public String getConfigurationName() {
        return configurationName;
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Returns null for a null or unknown name instead of DEFAULT.
     */
    public static AllocationMode fromConfiguration(String configurationName) {
        return Arrays.stream(AllocationMode.values())
                .filter(allocationMode -> allocationMode.getConfigurationName().equals(configurationName))
                .findFirst()
                .orElse(null);
    }
}
