/*
 * A multi-selection model whose selection can be saved to and loaded from a Preferences node. Both
 * operations are delegated to a configurator built from the given key, encoder and decoder.
 */
package com.fenvetro.tos.ui.user.util.selection;

import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.selection.config.MultiSelectionModelConfigurator;
import com.fenvetro.tos.ui.user.util.selection.config.MultiSelectionModelDecoder;
import com.fenvetro.tos.ui.user.util.selection.config.MultiSelectionModelEncoder;

public class ConfigurableMultiSelectionModel<T> extends MultiSelectionModel<T> {

    private final MultiSelectionModelConfigurator<T> configurator;

    public ConfigurableMultiSelectionModel(String configKey, MultiSelectionModelEncoder<T> encoder, MultiSelectionModelDecoder<T> decoder, T... items) {
        super(items);
        // super(items) has already run, so the configurator receives a model that holds its items.
        configurator = new MultiSelectionModelConfigurator<>(configKey, this, encoder, decoder);
    }

    public void save(Preferences node) {
        configurator.save(node);
    }

    public void load(Preferences node) {
        configurator.load(node);
    }
}
