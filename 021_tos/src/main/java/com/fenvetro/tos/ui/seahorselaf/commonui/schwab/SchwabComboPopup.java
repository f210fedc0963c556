/*
 * A combo popup for the Schwab style. It registers under its own UI class ID and takes its menu
 * item sizes from the owning combo box's SchwabComboBoxUI when there is one.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboPopup;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.JComboBox;
import javax.swing.plaf.ComboBoxUI;

public class SchwabComboPopup extends SeahorseComboPopup {

    private static final String UI_CLASS_ID = "SchwabPopupMenuUI";

    public SchwabComboPopup(JComboBox<?> combo) {
        super(combo);
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }

    @Override
    protected ResourceGetter<MenuItemSizeScheme> getMenuItemSizeGetter() {
        // The UI is read on each call, so a combo box whose delegate is not SchwabComboBoxUI gets
        // the base popup's size getter.
        ComboBoxUI ui = comboBox.getUI();
        if (ui instanceof SchwabComboBoxUI) {
            return ((SchwabComboBoxUI) ui).getMenuItemSizeGetter();
        }
        return super.getMenuItemSizeGetter();
    }

}
