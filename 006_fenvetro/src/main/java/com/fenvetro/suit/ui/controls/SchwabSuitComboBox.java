package com.fenvetro.suit.ui.controls;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box of the launcher's windows in the Schwab style.
 *
 * @param <E> item type
 */
public class SchwabSuitComboBox<E> extends JComboBox<E> {

    /**
     * Color of the selected item in the drop-down list.
     */
    public enum Type {
        PRIMARY_BLUE,
        PRIMARY_GREEN
    }

    private final Type type;

    public SchwabSuitComboBox(Type type, ComboBoxModel<E> model) {
        super(model);
        this.type = type;
        // The type must be set before the UI, which reads it.
        setUI(new SchwabSuitComboBoxUI());
    }

    public Type getType() {
        return type;
    }
}
