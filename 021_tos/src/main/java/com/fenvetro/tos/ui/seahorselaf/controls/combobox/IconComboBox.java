package com.fenvetro.tos.ui.seahorselaf.controls.combobox;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Custom combo box with additional icon.
 *
 */
public class IconComboBox<E extends IconComboBoxItem> extends CustomComboBox<E> implements LAFAware {

    private final IconComboBoxRenderer<E> renderer;

    public IconComboBox(@NotNull E[] items) {
        this(true, items);
    }

    public IconComboBox(boolean withIconScaling, @NotNull E[] items) {
        super(items);
        // The renderer is kept in a field so that look-and-feel updates can reach it.
        renderer = new IconComboBoxRenderer<>(this, withIconScaling);
        setRenderer(renderer);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Lets the renderer recompute its paddings and height and drop its cached labels.
        renderer.lookAndFeelUpdated(laf);
    }

    /**
     * Get selected item. If selection is {@code null}, then {@code defaultValue} is returned.
     *
     * @param defaultValue default value
     * @return selected item if it is present or {@code defaultValue}
     */
    @NotNull
    public E getSelectedItem(@NotNull E defaultValue) {
        // With no selection the index is -1. If the lookup then gives null, defaultValue is
        // returned instead.
        return Optional.ofNullable(getItemAt(getSelectedIndex())).orElse(defaultValue);
    }

}
