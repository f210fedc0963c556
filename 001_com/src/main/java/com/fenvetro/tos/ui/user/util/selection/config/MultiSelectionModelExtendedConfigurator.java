/*
 * Keeps stored items that are absent from the model at load time, so the next save writes them
 * back instead of dropping them. A set is cleared on each load and filled by processInvisibleItem.
 * On each save it is rebuilt from those remembered items plus the currently unselected elements,
 * and processNewItem consults it when an element is added later.
 */
package com.fenvetro.tos.ui.user.util.selection.config;

import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MultiSelectionModelExtendedConfigurator<T> extends MultiSelectionModelConfigurator<T> {

    private final Set<T> configuredItems = new HashSet<>();

    public MultiSelectionModelExtendedConfigurator(final String configKey, final MultiSelectionModel<T> model,
                                                   final MultiSelectionModelEncoder<T> encoder,
                                                   final MultiSelectionModelDecoder<T> decoder) {
        super(configKey, model, encoder, decoder);
    }

    @Override
    public void load(final Preferences config) {
        configuredItems.clear(); // reset before load
        super.load(config);
    }

    @Override
    public void save(final Preferences node) {

        // Dropping current elements first means a remembered item that has since appeared and been
        // selected is no longer saved as unselected.
        Collection<T> defaultItems = getDefaultItemsFromModel();
        // 1. remove all default items
        defaultItems.forEach(configuredItems::remove);
        // 2. add all visible changed items
        Collection<T> visibleChangedItems = super.getItemsToSave();
        visibleChangedItems.forEach(configuredItems::add);
        // The base save calls the overridden getItemsToSave, so it writes this set rather than
        // recomputing it.
        super.save(node);
    }

    public void clear() {
        configuredItems.clear();
    }

    @Override
    protected void processInvisibleItem(T item) {
        // remember invisible items so that they are saved back
        configuredItems.add(item);
    }

    @Override
    protected Collection<T> getItemsToSave() {
        return Collections.unmodifiableSet(configuredItems);
    }

    /**
     * For an element added after load: it is deselected if the last load found it stored but
     * absent, and selected otherwise.
     */
    public void processNewItem(T item) {
        if (configuredItems.contains(item)) {
            applyConfiguredItemToModel(item);
        } else {
            applyDefaultItemToModel(item);
        }
    }
}
