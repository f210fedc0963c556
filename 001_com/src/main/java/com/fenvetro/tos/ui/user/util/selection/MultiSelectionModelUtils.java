package com.fenvetro.tos.ui.user.util.selection;

import com.fenvetro.tos.ui.util.SimpleProperty;

import javax.swing.AbstractButton;

/**
 * Util class for MultiSelectionModel
 */
public final class MultiSelectionModelUtils {

    private MultiSelectionModelUtils() {
    }

    /**
     * Generates a property of AbstractButton's selection binding.
     *
     * @param selector button to generate listening property
     * @return listening property
     */
    public static SimpleProperty<Boolean> buttonSelectionProperty(AbstractButton selector) {
        // Two-way binding that starts from the button's current state. Property changes update the
        // button, and button changes update the property.
        SimpleProperty<Boolean> selectionProperty = new SimpleProperty<>(selector.isSelected());
        selectionProperty.addListener(value -> selector.setSelected(selectionProperty.getValue()));
        // A change listener fires on any button model change, such as rollover or press, so the
        // property may receive its unchanged value repeatedly.
        selector.addChangeListener(ce -> selectionProperty.setValue(selector.isSelected()));
        return selectionProperty;
    }

    /**
     * Creates an item listener that adds the given value to the model's selection
     * when the item becomes selected and removes it when the item becomes deselected.
     *
     * @param model state model to be represented in popup items selection
     * @param value selection item associated with listener
     */
    public static <T> SelectedItemListener createSelectionListener(MultiSelectionModel<T> model, T value) {
        // Maps SELECTED to adding value and every other state change to removing it.
        return new SelectedItemListener(selected -> {
            if (selected)
                model.addSelectedItem(value);
            else
                model.removeSelectedItem(value);
        });
    }
}
