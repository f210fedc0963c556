/*
 * A stateless shared focus provider for dropdown combo boxes. Focus is always painted, and the box
 * counts as focused while focus is inside it or its popup is visible.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import com.fenvetro.tos.ui.seahorselaf.commonui.focus.FocusStateProvider;
import com.fenvetro.tos.ui.seahorselaf.util.ControlsUtil;

import javax.swing.JComboBox;

public class SeahorseDropdownFocusProvider implements FocusStateProvider<JComboBox<?>> {
    private static final FocusStateProvider<JComboBox<?>> INSTANCE = new SeahorseDropdownFocusProvider();

    @SuppressWarnings("unchecked")
    public static <T extends JComboBox<?>> FocusStateProvider<T> getInstance() {
        // The double cast hands the one instance out under any combo box subtype; its methods use
        // only JComboBox calls.
        return (FocusStateProvider<T>)(FocusStateProvider<?>)INSTANCE;
    }

    @Override
    public boolean isFocusPainted(JComboBox<?> component) {
        return true;
    }

    @Override
    public boolean isFocused(JComboBox<?> component) {
        return ControlsUtil.isFocusInside(component) || component.isPopupVisible();
    }
}
