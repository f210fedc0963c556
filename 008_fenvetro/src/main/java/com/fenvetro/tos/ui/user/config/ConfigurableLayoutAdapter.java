package com.fenvetro.tos.ui.user.config;

import org.jetbrains.annotations.NonNls;

/**
 * Use this adapter if you only need to change layoutName.
 * If you need to change layoutName and have Configurable in registered container override storeConfiguration and loadConfiguration
 */
public class ConfigurableLayoutAdapter implements ConfigurableLayout {

    /**
     * Fixed at construction; store and load find the node by this name, so it must be the same
     * both times.
     */
    private final String layoutName;

    public ConfigurableLayoutAdapter(@NonNls String layoutName) {
        this.layoutName = layoutName;
    }

    @Override
    public String getLayoutName() {
        return layoutName;
    }

}
