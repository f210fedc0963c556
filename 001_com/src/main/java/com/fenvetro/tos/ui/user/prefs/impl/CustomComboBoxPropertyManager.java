/*
 * A base property manager whose UI is a single combo-box selector, built from the property's GUI
 * name and editability with a null first argument and a final flag of false.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.ComboBoxPropertySelector;

public abstract class CustomComboBoxPropertyManager<T> extends AbstractPropertyManager {

    protected final ComboBoxPropertySelector<T> selector;

    protected CustomComboBoxPropertyManager(AbstractProperty property) {
        super(property);
        selector = new ComboBoxPropertySelector<>(
                null,
                property.isGuiEditable(),
                property.getGuiName(),
                false);
    }

    /**
     * Delegates entirely to the selector, so the panel receives only its controls.
     */
    @Override
    public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper) {
        selector.addControlsToPanel(fillHelper);
    }
}
