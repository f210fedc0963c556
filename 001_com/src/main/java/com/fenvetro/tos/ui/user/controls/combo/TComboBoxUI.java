/*
 * Extends the Seahorse combo box UI only to expose its protected popup list, so callers can reach
 * that JList directly.
 */
package com.fenvetro.tos.ui.user.controls.combo;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxUI;

import javax.swing.JList;

public class TComboBoxUI extends SeahorseComboBoxUI {
    public TComboBoxUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public JList getListBox() {
        return listBox;
    }
}
