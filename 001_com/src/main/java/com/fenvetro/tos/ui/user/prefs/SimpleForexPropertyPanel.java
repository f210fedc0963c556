/*
 * Preferences panel for forex order entry that lays out a collection of default property managers,
 * using the compact combo fill helper inherited from its parent.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.ui.user.prefs.impl.DefaultPropertyManager;

import java.util.Collection;

/**
 * The panel showing forex order entry properties.
 */
@SuppressWarnings("serial")
public class SimpleForexPropertyPanel extends SimpleUserPropertyPanel.SmallComboUserPropertyPanel<DefaultPropertyManager> {

    public SimpleForexPropertyPanel(Collection<DefaultPropertyManager> managers) {
        super(managers);
    }

    @Override
    protected void addContent(PreferencesPanelLayoutFillHelper fillHelper) {
        // Each manager appends its own controls, in collection order.
        for (DefaultPropertyManager propertyManager : items) {
            propertyManager.addControlsToPanel(fillHelper);
        }
    }
}
