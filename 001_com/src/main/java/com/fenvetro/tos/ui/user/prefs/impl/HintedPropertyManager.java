package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.ui.user.plaf.TosComponentFactory;
import com.fenvetro.tos.ui.user.prefs.PreferenceItem;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;
import com.fenvetro.tos.ui.user.prefs.PropertyManager;

import java.awt.Component;
import java.util.Collection;
import java.util.Map;

import javax.swing.JComponent;

/**
 * This Property Manager for property that have some description. This description
 * is added as a hint after the controls of the wrapped manager.
 *
 * @param <M> instance of {@link PreferenceItem} and {@link PropertyManager}.
 *            Needed to work with delegate pattern.
 */
public class HintedPropertyManager<M extends PreferenceItem & PropertyManager> implements PreferenceItem, PropertyManager {

    /**
     * All value handling is delegated. This class only adds the hint row.
     */
    private final M manager;
    private final JComponent hintLabel;

    /**
     * @param manager specific property manager. Use delegate pattern.
     * @param hint hint for user about property
     */
    public HintedPropertyManager(final M manager, final String hint) {
        this.manager = manager;
        // The hint component is created once and added each time the panel is filled.
        this.hintLabel = TosComponentFactory.createHint(hint);
    }

    @Override
    public void setValue(Map<String, String> properties, Collection<? extends AccountSummary> accounts) {
        manager.setValue(properties, accounts);
    }

    @Override
    public boolean isChanged(Map<String, String> properties) {
        return manager.isChanged(properties);
    }

    @Override
    public void saveValue(Map<String, String> properties) throws ParsePropertyException {
        manager.saveValue(properties);
    }

    @Override
    public void addControlsToPanel(final PreferencesPanelLayoutFillHelper fillHelper) {
        // Order matters: the wrapped controls go first so the hint row appears after them.
        manager.addControlsToPanel(fillHelper);
        // Unnamed row holding only the hint label.
        fillHelper.addProperty((String) null, true, new Component[]{hintLabel});
    }
}
