/*
 * The combo box UI for DropDownButton components. It differs from the base UI only in its focus
 * provider, which also counts an open popup as focus.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.FocusStateProvider;

import javax.swing.JComboBox;

public class SeahorseDropdownButtonUI extends SeahorseComboBoxUI {
    public SeahorseDropdownButtonUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    protected FocusStateProvider<JComboBox<?>> createFocusProvider() {
        return SeahorseDropdownFocusProvider.getInstance();
    }
}
