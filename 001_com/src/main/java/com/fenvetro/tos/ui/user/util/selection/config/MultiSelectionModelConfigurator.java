/*
 * Saves and restores which elements of a multi-selection model are selected, under a child
 * preferences node named by the config key. Only unselected elements are written. On load, each
 * stored item found in the model is deselected, each stored item not found goes to the
 * processInvisibleItem hook, and every element not stored is selected, so elements the store has
 * never seen come up selected. The protected methods are hooks that subclasses override to change
 * what is saved and how items are applied.
 */
package com.fenvetro.tos.ui.user.util.selection.config;

import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class MultiSelectionModelConfigurator<T> {

    @NonNls
    public static final String ITEMS_KEY = "ITEMS";
    /**
     * Handed to Node.list together with the codec node that describes one item.
     */
    private static final String ITEMS_SEPARATOR = String.valueOf(';');

    private final String configKey;
    private final MultiSelectionModel<T> model;
    private final Node<List<T>> itemsNode;

    public MultiSelectionModelConfigurator(final String configKey,
                                           final MultiSelectionModel<T> model,
                                           final MultiSelectionModelEncoder<T> encoder,
                                           final MultiSelectionModelDecoder<T> decoder) {
        this.configKey = configKey;
        this.model = model;
        // The encoder turns each item into text on save, and the decoder turns text back into an
        // item on load.
        itemsNode = Node.list(Node.withCodecs(ITEMS_KEY, encoder::encode, decoder::decode), ITEMS_SEPARATOR);
    }

    protected Collection<T> getDefaultItemsFromModel() {
        return model.getElements();
    }

    protected Collection<T> getItemsToSave() {
        List<T> unselectedItems = new ArrayList<>(model.getElements());
        // Example: elements A, B, C with A and C selected leave [B], and save writes that list.
        unselectedItems.removeAll(model.getSelectedItems()); // we make a decision based on unselected
        return unselectedItems;
    }

    protected void applyDefaultItemToModel(T item) {
        model.addSelectedItem(item);
    }

    protected void applyConfiguredItemToModel(T item) {
        model.removeSelectedItem(item);
    }

    public void save(Preferences node) {
        Preferences config = node.node(configKey);
        config.put(itemsNode, new ArrayList<>(getItemsToSave()));
    }

    public void load(Preferences node) {
        Preferences config = node.node(configKey);
        Collection<T> allElements = model.getElements();
        Collection<T> configuredItems = config.get(itemsNode);
        for (T item : configuredItems) {
            if (allElements.contains(item)) {
                applyConfiguredItemToModel(item);
            } else {
                processInvisibleItem(item);
            }
        }
        // This runs after the loop. Stored items are deselected first, then every other element is
        // selected: with elements A, B, C, D and stored [B], the result is A, C and D selected.
        applyDefaultValue(configuredItems);
    }

    protected void processInvisibleItem(T item) {
    }

    private void applyDefaultValue(Collection<T> configuredItems) {
        Collection<T> defaultItems = new ArrayList<>(model.getElements());
        defaultItems.removeAll(configuredItems);
        defaultItems.forEach(this::applyDefaultItemToModel);
    }
}
