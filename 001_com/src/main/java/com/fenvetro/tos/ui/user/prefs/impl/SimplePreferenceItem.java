/*
 * Wraps one control and its description so they can be added to a preferences panel as a single
 * labeled property: the description becomes a property name label and the control is its only
 * component.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.ui.user.prefs.PreferenceItem;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * No-frills implementation of the {@link PreferenceItem} interface.
 */
public class SimplePreferenceItem<T extends JComponent> implements PreferenceItem {
    private final T control;
    private final String description;
    private final boolean related;
    private final boolean fixed;

    /**
     * Same as the four-argument form with fixed set to false.
     */
    public SimplePreferenceItem(T control, String description, boolean related) {
        this(control, description, related, false);
    }

    public SimplePreferenceItem(T control, String description, boolean related, boolean fixed) {
        this.control = control;
        this.description = description;
        this.related = related;
        this.fixed = fixed;
    }

    /**
     * related and fixed are passed straight through to addProperty; the argument between them is
     * always false here.
     */
    @Override
    public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper) {
        fillHelper.addProperty(PreferencesPanelLayoutFillHelper.createPropertyNameLabel(description), related, false,
            fixed, new Component[]{control});
    }
}
