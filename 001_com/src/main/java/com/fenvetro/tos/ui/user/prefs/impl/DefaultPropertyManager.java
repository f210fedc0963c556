/*
 * Base manager pairing one property with one selector over string values. setValue copies the
 * property's GUI value from a properties map into the selector, isChanged compares that value with
 * the current selection, and saveValue writes the selection back into the map. Both fields are
 * fixed at construction and visible to subclasses, which override the three value methods when
 * values need conversion or formatting. Equality and hashing depend only on the property being
 * edited, not on the selector or its state.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.ParsePropertyException;
import com.fenvetro.tos.ui.user.prefs.PreferenceItem;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;
import com.fenvetro.tos.ui.user.prefs.PropertyManager;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.PropertySelector;

import java.util.Collection;
import java.util.Map;

/**
 * Default property manager for the property.
 * Responsible for working with a specific preference property into the preferences panel.
 */
public class DefaultPropertyManager<S extends PropertySelector<String>> implements PreferenceItem, PropertyManager {

    protected final S selector;
    protected final AbstractProperty property;

    public DefaultPropertyManager(AbstractProperty property, S selector) {
        this.property = property;
        this.selector = selector;
    }

    @Override
    public int hashCode() {
        return property.hashCode();
    }

    /**
     * getClass rather than instanceof keeps a subclass manager from being equal to a base manager
     * for the same property.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DefaultPropertyManager<?> that = (DefaultPropertyManager<?>) obj;
        return this.property.equals(that.property);
    }

    @Override
    public String toString() {
        // Fills the localized format string with the property's GUI name as %1$s and the current
        // selection as %2$s.
        return String.format(PROPERTY_MANAGER_MESSAGE_FORMAT_STRING, property.getGuiName(), selector.getSelectedItem());
    }

    public final AbstractProperty getProperty() {
        return property;
    }

    public PropertySelector<String> getSelector() {
        return selector;
    }

    @Override
    public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper) {
        selector.addControlsToPanel(fillHelper);
    }

    @Override
    public void setValue(final Map<String, String> properties, final Collection<? extends AccountSummary> accounts) {
        String newValue = getProperty().getGuiValue(properties);
        selector.setSelectedItem(newValue);
    }

    @Override
    public boolean isChanged(final Map<String, String> properties) {
        String givenValue = getProperty().getGuiValue(properties);
        Object currentValue = selector.getSelectedItem();
        // A null stored value counts as unchanged only when nothing is selected; otherwise plain
        // string equality decides.
        return givenValue == null ? currentValue != null : !givenValue.equals(currentValue);
    }

    @Override
    public void saveValue(final Map<String, String> properties) throws ParsePropertyException {
        getProperty().setGuiValue(properties, selector.getSelectedItem());
    }

    /**
     * Looked up through LocalizerHook with an English fallback text; as a static final it is
     * resolved once, when the class initializes.
     */
    public static final String PROPERTY_MANAGER_MESSAGE_FORMAT_STRING = LocalizerHook.getString_u(
        "userbase.prefs.impl.DefaultPropertyManager.DefaultPropertyManager",
        "Default property manager for the '%1$s' property. Selected value is %2$s");
}
