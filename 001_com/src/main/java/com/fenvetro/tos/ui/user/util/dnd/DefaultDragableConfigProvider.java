/*
 * Provides draggable configuration from the ConfigurableContainer registered for a context. Export
 * stores the container's settings into fresh LayoutPreferences, import loads the given preferences
 * back into it, and dragging is allowed while the context's shared-configuration flag holds.
 */
package com.fenvetro.tos.ui.user.util.dnd;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigurationReciever;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;

/**
 * By default draggable configuration provider is {@link ConfigurableContainer}-based.
 */
public class DefaultDragableConfigProvider implements DraggableConfigProvider {

    private final ContextDescriptor cd;
    private final ConfigurableContainer configurableContainer;

    public DefaultDragableConfigProvider(ContextDescriptor cd) {
        this.cd = cd;
        // Fails at construction when the context has no container, so the other methods always
        // have one.
        this.configurableContainer = ConfigurationPoint.KEY.getValue(cd);
        if (configurableContainer == null)
            throw new IllegalArgumentException("No ConfigurableContainer available");
    }

    @Override
    public boolean isDraggingAllowed() {
        // Read on every call, so permission follows the flag's current value.
        return SharedConfigurationReciever.IS_SHARED_CONFIGURATION.getValue(cd);
    }

    @Override
    public void importDraggedConfig(Preferences preferences) {
        configurableContainer.loadConfiguration(preferences);
    }

    @Override
    public Preferences exportDraggedConfig() {
        Preferences config = new LayoutPreferences();
        // A new preferences object per export, so each drag carries its own snapshot.
        configurableContainer.storeConfiguration(config);
        return config;
    }
}
