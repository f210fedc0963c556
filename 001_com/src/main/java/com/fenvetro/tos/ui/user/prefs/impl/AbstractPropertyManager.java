package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.ui.user.prefs.PreferenceItem;
import com.fenvetro.tos.ui.user.prefs.PropertyManager;

/**
 * Base for property managers that keep their own selector: the subclass shows the property's
 * controls and reads, compares and saves its value.
 */
public abstract class AbstractPropertyManager implements PreferenceItem, PropertyManager {

    protected final AbstractProperty property;

    protected AbstractPropertyManager(AbstractProperty property) {
        this.property = property;
    }
}
