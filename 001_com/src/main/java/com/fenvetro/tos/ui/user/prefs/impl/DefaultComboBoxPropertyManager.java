/*
 * Binds a property to a ComboBoxPropertySelector that takes its editability and label from the
 * property; the two constructors differ only in where the option list comes from.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.ComboBoxPropertySelector;

/**
 * This property Manger provide work of property with {@link ComboBoxPropertySelector} like controls.
 */
public class DefaultComboBoxPropertyManager extends DefaultPropertyManager<ComboBoxPropertySelector<String>> {

    public DefaultComboBoxPropertyManager(AbstractProperty property) {
        super(property, new ComboBoxPropertySelector<>(property.getGuiOptions(), property.isGuiEditable(),
                property.getGuiName(), false));
    }

    /**
     * Lets the caller supply the options instead of using the property's own getGuiOptions.
     */
    public DefaultComboBoxPropertyManager(AbstractProperty property, String[] guiOptions) {
        super(property, new ComboBoxPropertySelector<>(guiOptions, property.isGuiEditable(),
                property.getGuiName(), false));
    }
}
