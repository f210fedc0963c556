package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Combo box popup that sets its list up again on every UI update, so the list follows the current
 * look and feel.
 */
public abstract class AbstractSeahorseComboPopup extends BasicComboPopup {

    protected AbstractSeahorseComboPopup(JComboBox combo) {
        super(combo);
    }

    /**
     * Also runs from the popup menu's constructor, before the list exists.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        updateList();
    }

    /**
     * Applies the look and feel's colors and sizes to the list; must do nothing while the list is
     * still null.
     */
    protected abstract void updateList();
}
