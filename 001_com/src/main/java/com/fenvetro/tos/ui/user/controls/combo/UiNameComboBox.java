/*
 * Combo box that shows each item by the text from getGuiName, through a private renderer that both
 * constructors install; getSelectedItem is narrowed to return the element type.
 */
package com.fenvetro.tos.ui.user.controls.combo;

import com.fenvetro.tos.enums.GuiNameProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;

import javax.swing.JComboBox;

/**
 * Combo box that renders its items by their GUI names.
 */
public class UiNameComboBox<T extends GuiNameProvider> extends JComboBox<T> {

    public UiNameComboBox(T[] items) {
        super(items);
        setRenderer(new UiNameComboBoxRenderer<T>());
    }

    public UiNameComboBox() {
        setRenderer(new UiNameComboBoxRenderer<T>());
    }

    @Override
    public T getSelectedItem() {
        // When nothing is selected the index is -1, and getItemAt returns null for an index out of
        // range.
        return getItemAt(getSelectedIndex());
    }

    private static class UiNameComboBoxRenderer<T extends GuiNameProvider> extends SeahorseComboBoxRenderer<T> {

        @Override
        public void setValue(T value) {
            if (value != null) {
                setText(value.getGuiName());
            } else {
                setText("");
            }
        }
    }
}
