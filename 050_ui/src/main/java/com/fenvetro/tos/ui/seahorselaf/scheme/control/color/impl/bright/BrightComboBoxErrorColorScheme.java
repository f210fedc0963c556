/*
 * Bright combo box variant for an error state. It keeps every sub-scheme given to it except the
 * input border, which it replaces with a border scheme drawing ColorKey.B_223 from the same
 * palette.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;

public class BrightComboBoxErrorColorScheme extends BrightComboBoxColorScheme {

    public BrightComboBoxErrorColorScheme(ColorPalette colorPalette,
            FocusColorScheme focusColorScheme,
            BorderColorScheme buttonBorderColorScheme,
            BorderColorScheme inputBorderColorScheme,
            MenuItemColorScheme menuItemColorScheme,
            PopupColorScheme popupColorScheme,
            TextInputColorScheme textInputColorScheme,
            TextInputColorScheme editorTextInputColorScheme,
            ButtonColorScheme buttonColorScheme) {

        // Goes through the nine-argument parent constructor, so the arrow button reuses
        // buttonColorScheme.
        super(colorPalette,
            focusColorScheme,
            buttonBorderColorScheme,
            inputBorderColorScheme,
            menuItemColorScheme,
            popupColorScheme,
            textInputColorScheme,
            editorTextInputColorScheme,
            buttonColorScheme);
    }

    /**
     * Does not return the inputBorderColorScheme passed to the constructor; it builds a new
     * BrightTextInputBorderErrorColorScheme on each call, from the colorPalette field inherited
     * from the base class, so callers get a different object every time.
     */
    @Override
    public BorderColorScheme getComboBoxInputBorderColorScheme() {
        return new BrightTextInputBorderErrorColorScheme(colorPalette);
    }
}
