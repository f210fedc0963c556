/*
 * A popup that configurePopup lays out with the combo box's custom panel in the BorderLayout
 * centre, if the box has one; with no panel, nothing is added. The popup reports itself as focus
 * traversable.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.dropdowncombo.CustomDropdownComboBox;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class SeahorseCustomDropdownComboPopup extends SeahorseComboPopup {

    public SeahorseCustomDropdownComboPopup(CustomDropdownComboBox combo) {
        super(combo);
    }

    @Override
    protected void configurePopup() {
        setLayout(new BorderLayout());
        setBorderPainted(true);
        JPanel customPanel = ((CustomDropdownComboBox) getComboBox()).getCustomPanel();
        if (customPanel != null) {
            add(customPanel, BorderLayout.CENTER);
        }
        setDoubleBuffered(true);
    }

    @Override
    public boolean isFocusTraversable() {
        return true;
    }

}
