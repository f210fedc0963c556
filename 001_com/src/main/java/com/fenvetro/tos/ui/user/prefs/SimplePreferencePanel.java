package com.fenvetro.tos.ui.user.prefs;

import java.util.Collection;

/**
 * The default panel implementation used by preferences dialog to display and perform all operations
 * with different properties for particular user.
 * 
 */
@SuppressWarnings("unchecked")
public class SimplePreferencePanel extends SimpleUserPropertyPanel<PreferenceManager> {

    /**
     * Creates panel with specified items.
     * 
     * @param items the collection of items
     */
    public SimplePreferencePanel(Collection<PreferenceManager> items) {
        super(items);
    }

    /**
     * Saves all preferences.
     */
    public void save() {
        // Saves every item, including the ones that were not changed.
        items.forEach(PreferenceManager::savePreference);
    }

    /**
     * Whether some preference was changed.
     * 
     * @return whether some preference was changed
     */
    public boolean isChanged() {
        // True if at least one item reports a change; an empty collection gives false.
        return items.stream().anyMatch(PreferenceManager::hasChanged);
    }
}
