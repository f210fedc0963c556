/*
 * Persists whether an Expandable widget is expanded through the configuration framework:
 * registerConfiguration adds a child configurable that writes the current state on store and
 * restores it on load. The static helpers read and write the same EXPANDED key, so other code can
 * share the stored format.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.gui.widgets.Expandable;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import org.jetbrains.annotations.NonNls;

public class ExpandableConfigurator {
    private static final Node<Boolean> EXPANDED_PROPERTY = Node.ofBoolean("EXPANDED");
    @NonNls
    private static final String DEFAULT_NODE_NAME = "DropDown";

    /**
     * Read when the configuration is loaded, not when it is registered, so setExpandedByDefault
     * takes effect as long as it runs before that load.
     */
    private boolean isExpandedByDefault;
    private final Expandable expandable;

    public ExpandableConfigurator(Expandable expandable) {
        this.expandable = expandable;
    }

    public void registerConfiguration(ContextDescriptor cd) {
        registerConfiguration(cd, null);
    }

    public void registerConfiguration(ContextDescriptor cd, String name) {
        // A null or empty name falls back to the DropDown node name.
        ConfigurationPoint.registerUniqChildComponent(cd, new Configurable() {
            public void storeConfiguration(Preferences node) {
                storeExpandedProperty(node, expandable.isExpanded());
            }

            public void loadConfiguration(Preferences node) {
                expandable.setExpanded(loadExpandedProperty(node, isExpandedByDefault));
            }
        }, name != null && !name.isEmpty() ? name : DEFAULT_NODE_NAME);
    }

    public final void setExpandedByDefault(boolean expandedByDefault) {
        isExpandedByDefault = expandedByDefault;
    }

    public static void storeExpandedProperty(Preferences node, boolean expanded) {
        node.put(EXPANDED_PROPERTY, expanded);
    }

    public static boolean loadExpandedProperty(Preferences node, boolean expandedByDefault) {
        return node.get(EXPANDED_PROPERTY, expandedByDefault);
    }
}
