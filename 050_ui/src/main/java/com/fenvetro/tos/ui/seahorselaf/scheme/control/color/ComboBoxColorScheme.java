/*
 * Groups the sub-schemes that color a combo box: focus, separate button and input borders, button
 * and arrow schemes, display and editor text input, menu items and popup.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

public interface ComboBoxColorScheme {

    FocusColorScheme getComboBoxFocusColorScheme();

    BorderColorScheme getComboBoxButtonBorderColorScheme();

    BorderColorScheme getComboBoxInputBorderColorScheme();

    ButtonColorScheme getButtonColorScheme();

    ButtonColorScheme getArrowButtonColorScheme();

    TextInputColorScheme getTextInputColorScheme();

    TextInputColorScheme getEditorTextInputColorScheme();

    MenuItemColorScheme getMenuItemColorScheme();

    PopupColorScheme getPopupColorScheme();
}
