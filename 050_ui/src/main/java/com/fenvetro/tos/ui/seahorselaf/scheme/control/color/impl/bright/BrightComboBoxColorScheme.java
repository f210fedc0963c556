/*
 * Builds the bright combo box color scheme by handing sub-schemes up to
 * AbstractComboBoxColorScheme: focus, button border, input border, menu item, popup, text input,
 * editor text input and button. The three constructors chain into each other. One copies
 * sub-schemes from an existing combo box scheme, one reuses the button scheme for the arrow
 * button, and the last passes all ten values to the superclass.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractComboBoxColorScheme;

public class BrightComboBoxColorScheme extends AbstractComboBoxColorScheme {

    /**
     * Each getter of originScheme is called once here, so the new scheme keeps the instances
     * returned at that moment, and a null originScheme throws NullPointerException. If
     * originScheme is a BrightComboBoxErrorColorScheme, its overridden input border getter yields
     * the B_223 error border, which is carried into this plain scheme.
     */
    public BrightComboBoxColorScheme(ColorPalette colorPalette, ComboBoxColorScheme originScheme) {
        this(colorPalette,
            originScheme.getComboBoxFocusColorScheme(),
            originScheme.getComboBoxButtonBorderColorScheme(),
            originScheme.getComboBoxInputBorderColorScheme(),
            originScheme.getMenuItemColorScheme(),
            originScheme.getPopupColorScheme(),
            originScheme.getTextInputColorScheme(),
            originScheme.getEditorTextInputColorScheme(),
            originScheme.getButtonColorScheme());
    }

    public BrightComboBoxColorScheme(ColorPalette colorPalette,
        FocusColorScheme focusColorScheme,
        BorderColorScheme buttonBorderColorScheme,
        BorderColorScheme inputBorderColorScheme,
        MenuItemColorScheme menuItemColorScheme,
        PopupColorScheme popupColorScheme,
        TextInputColorScheme textInputColorScheme,
        TextInputColorScheme editorTextInputColorScheme,
        ButtonColorScheme buttonColorScheme) {

        // Passes buttonColorScheme twice, so the button and arrow button slots share one instance;
        // the copy constructor above also ends up here, supplying no separate arrow button scheme.
        this(colorPalette, focusColorScheme, buttonBorderColorScheme, inputBorderColorScheme,
            menuItemColorScheme, popupColorScheme, textInputColorScheme, editorTextInputColorScheme,
            buttonColorScheme, buttonColorScheme);
    }

    public BrightComboBoxColorScheme(ColorPalette colorPalette,
        FocusColorScheme focusColorScheme,
        BorderColorScheme buttonBorderColorScheme,
        BorderColorScheme inputBorderColorScheme,
        MenuItemColorScheme menuItemColorScheme,
        PopupColorScheme popupColorScheme,
        TextInputColorScheme textInputColorScheme,
        TextInputColorScheme editorTextInputColorScheme,
        ButtonColorScheme buttonColorScheme,
        ButtonColorScheme arrowButtonColorScheme) {

        super(colorPalette, focusColorScheme, buttonBorderColorScheme, inputBorderColorScheme,
            menuItemColorScheme, popupColorScheme, textInputColorScheme, editorTextInputColorScheme,
            buttonColorScheme, arrowButtonColorScheme);
    }

}
