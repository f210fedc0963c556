/*
 * Wraps the given keys in a DefaultComboBoxModel and installs an inner renderer that asks the name
 * provider for each key's text, so the list shows names while callers read the keys back.
 */
package com.fenvetro.tos.ui.user.controls.combo;

import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.user.controls.nameprovider.NameProvider;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box of keys, each shown by the name its {@link NameProvider} gives.
 */
public class TComboBox<T> extends CustomComboBox<T> {

    private final NameProvider<T> nameProvider;

    public TComboBox(NameProvider<T> nameProvider, T[] keys) {
        super(new DefaultComboBoxModel<>(keys));
        this.nameProvider = nameProvider;
        setRenderer(new NameRenderer());
    }

    @Override
    public DefaultComboBoxModel<T> getModel() {
        // The cast relies on the DefaultComboBoxModel the constructor installs; another model type
        // set later would fail it.
        return (DefaultComboBoxModel<T>) super.getModel();
    }

    /**
     * @return the selected key, or null when nothing is selected
     */
    public T getSelectedItemKey() {
        // With no selection getSelectedIndex gives -1, and getItemAt returns null for that
        // out-of-range index.
        return getItemAt(getSelectedIndex());
    }

    public NameProvider<T> getNameProvider() {
        return nameProvider;
    }

    private class NameRenderer extends SeahorseComboBoxRenderer<T> {
        @Override
        public void setValue(T value) {
            // A null key, as when nothing is selected, gets empty text, so the name provider never
            // receives null.
            setText(value != null ? nameProvider.getName(value) : "");
        }
    }
}
