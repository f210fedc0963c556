package com.fenvetro.tos.ui.user.prefs.impl.selectors;

import com.fenvetro.tos.ui.user.prefs.PreferenceItem;

/**
 * Represents a minimal representation of property selector functionality: handle selected item, allows to
 * add necessary controls to preferences panel. Easy generalization, allows to parametize with different entities and their representation.
 */
public interface PropertySelector<E> extends PreferenceItem {

    E getSelectedItem();

    /**
     * Implementations decide what null means; StartupLayoutSelector reads it as last used.
     */
    void setSelectedItem(E item);
}
