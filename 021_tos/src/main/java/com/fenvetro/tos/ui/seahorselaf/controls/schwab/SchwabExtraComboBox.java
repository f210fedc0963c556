/*
 * Combo box that keeps all SchwabComboBox behaviour, including the selected-item renderer color
 * getter, but reports its own UI class ID so a separate delegate draws it.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.schwab;

import javax.swing.ComboBoxModel;

public class SchwabExtraComboBox<E> extends SchwabComboBox<E> {

    private static final String UI_CLASS_ID = "SchwabExtraComboBoxUI";

    public SchwabExtraComboBox(ComboBoxModel<E> model) {
        super(model);
    }

    public SchwabExtraComboBox(E[] items) {
        super(items);
    }

    public SchwabExtraComboBox() {
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }
}
