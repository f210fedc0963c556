/*
 * A Configurable that buffers a loaded preferences node until the real component is attached, so
 * loading and attaching can happen in either order.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Preferences;

public class ConfigurableProxy implements Configurable {
    private Configurable component;
    private boolean componentSet;
    private Preferences configuration;
    private boolean configurationSet;

    public void setComponent(Configurable component) {
        // Only the first call takes effect. Any configuration loaded earlier is replayed into the
        // component.
        if (componentSet)
            return;
        this.component = component;
        componentSet = true;
        if (configurationSet)
            component.loadConfiguration(configuration);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // Keeps the node so a component attached later can still load it.
        configuration = node;
        configurationSet = true;
        if (componentSet)
            component.loadConfiguration(configuration);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Before any component is attached, the buffered node's contents are copied to the target
        // so no settings are lost. With neither set, nothing is written.
        if (componentSet)
            component.storeConfiguration(node);
        else if (configurationSet)
            Preferences.Util.copyNodeContent(configuration, node);
    }
}
