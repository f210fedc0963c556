/*
 * Combines a quantity spinner with a drop-down whose mode list is fixed to the LinkedQuantityMode
 * constants. When a LinkedQuantity is selected, the spinner is first switched to the mode resolved
 * from that quantity's link, and then the base class stores the selection.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.QuantitySpinnerDropDown;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * Customization for {@link QuantitySpinnerDropDown}
 */
public class LinkedQuantitySpinnerDropDown<C> extends QuantitySpinnerDropDown<C, LinkedQuantityMode> {

    /**
     * Built once in the static block and shared by every instance; it holds the enum constants in
     * declaration order.
     */
    private static final ListModel<LinkedQuantityMode> LINKED_QUANTITY_MODE_LIST_MODEL;

    static {
        DefaultListModel<LinkedQuantityMode> model = new DefaultListModel<>();
        for (LinkedQuantityMode mode : LinkedQuantityMode.values()) {
            model.addElement(mode);
        }
        LINKED_QUANTITY_MODE_LIST_MODEL = model;
    }

    public LinkedQuantitySpinnerDropDown(QuantityUpDownModel spinnerModel, ComboBoxModel<C> comboboxModel) {
        super(comboboxModel, spinnerModel);
        setModeListModel(LINKED_QUANTITY_MODE_LIST_MODEL);
    }

    @Override
    public void setSelectedItem(Object value) {
        if (value instanceof LinkedQuantity) {
            LinkedQuantity qty = (LinkedQuantity) value;
            getSpinner().setSelectedMode(LinkedQuantityMode.resolve(qty.getQuantityLink()));
        }
        // Runs for any value, so selecting anything other than a LinkedQuantity leaves the
        // spinner's current mode unchanged.
        super.setSelectedItem(value);
    }
}
