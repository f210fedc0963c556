/*
 * Dark combo box variant for an error state. It keeps all given sub-schemes except the input
 * border, which it replaces with a dark error border drawing ColorKey.D_124 for the normal and
 * focused states.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;

public class DarkComboBoxErrorColorScheme extends DarkComboBoxColorScheme {

    public DarkComboBoxErrorColorScheme(ColorPalette colorPalette,
        FocusColorScheme focusColorScheme,
        BorderColorScheme borderColorScheme,
        BorderColorScheme textInputBorderColorScheme,
        MenuItemColorScheme menuItemColorScheme,
        PopupColorScheme popupColorScheme,
        TextInputColorScheme textInputColorScheme,
        TextInputColorScheme editorTextInputColorScheme,
        ButtonColorScheme buttonColorScheme) {
        // textInputBorderColorScheme is still passed to the parent, but the override below does
        // not return it; the arrow button reuses buttonColorScheme through the nine-argument
        // constructor.
        super(colorPalette,
            focusColorScheme,
            borderColorScheme,
            textInputBorderColorScheme,
            menuItemColorScheme,
            popupColorScheme,
            textInputColorScheme,
            editorTextInputColorScheme,
            buttonColorScheme);
    }

    /**
     * A new DarkTextInputBorderErrorColorScheme is made on every call from the inherited
     * colorPalette, so repeated calls never return the same object.
     */
    @Override
    public BorderColorScheme getComboBoxInputBorderColorScheme() {
        return new DarkTextInputBorderErrorColorScheme(colorPalette);
    }
}
