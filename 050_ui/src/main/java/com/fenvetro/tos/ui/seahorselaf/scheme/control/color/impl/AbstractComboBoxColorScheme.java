/*
 * Holds the sub-schemes of a combo box and returns each from its matching getter. It computes
 * nothing itself. All nine come in through one constructor and are stored as final references, so
 * a scheme is fixed once built. The palette is kept for subclasses and is not read here. Three
 * pairs share a type: the button and input borders, the text input and editor text input, and the
 * button and arrow button schemes.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;

public abstract class AbstractComboBoxColorScheme implements ComboBoxColorScheme {

    protected final ColorPalette colorPalette;

    private final FocusColorScheme focusColorScheme;

    /**
     * Border of the combo box's button part, kept apart from the input border so the two can
     * differ.
     */
    private final BorderColorScheme buttonBorderColorScheme;

    private final BorderColorScheme inputBorderColorScheme;

    private final MenuItemColorScheme menuItemColorScheme;

    private final PopupColorScheme popupColorScheme;

    private final TextInputColorScheme textInputColorScheme;

    /**
     * Separate from textInputColorScheme so the editor can be colored apart from the plain text
     * input.
     */
    private final TextInputColorScheme editorTextInputColorScheme;

    private final ButtonColorScheme buttonColorScheme;

    private final ButtonColorScheme arrowButtonColorScheme;

    /**
     * Argument order matters because several parameters share a type: a swapped pair still
     * compiles but colors the wrong part. No argument is checked, so a null passed here comes back
     * unchanged from its getter.
     */
    protected AbstractComboBoxColorScheme(ColorPalette colorPalette,
                                          FocusColorScheme focusColorScheme,
                                          BorderColorScheme buttonBorderColorScheme,
                                          BorderColorScheme inputBorderColorScheme,
                                          MenuItemColorScheme menuItemColorScheme,
                                          PopupColorScheme popupColorScheme,
                                          TextInputColorScheme textInputColorScheme,
                                          TextInputColorScheme editorTextInputColorScheme,
                                          ButtonColorScheme buttonColorScheme,
                                          ButtonColorScheme arrowButtonColorScheme) {
        this.colorPalette = colorPalette;
        this.focusColorScheme = focusColorScheme;
        this.buttonBorderColorScheme = buttonBorderColorScheme;
        this.inputBorderColorScheme = inputBorderColorScheme;
        this.menuItemColorScheme = menuItemColorScheme;
        this.popupColorScheme = popupColorScheme;
        this.textInputColorScheme = textInputColorScheme;
        this.editorTextInputColorScheme = editorTextInputColorScheme;
        this.buttonColorScheme = buttonColorScheme;
        this.arrowButtonColorScheme = arrowButtonColorScheme;
    }

    @Override
    public FocusColorScheme getComboBoxFocusColorScheme() {
        return focusColorScheme;
    }

    @Override
    public BorderColorScheme getComboBoxButtonBorderColorScheme() {
        return buttonBorderColorScheme;
    }

    @Override
    public BorderColorScheme getComboBoxInputBorderColorScheme() {
        return inputBorderColorScheme;
    }

    @Override
    public ButtonColorScheme getButtonColorScheme() {
        return buttonColorScheme;
    }

    @Override
    public ButtonColorScheme getArrowButtonColorScheme() {
        return arrowButtonColorScheme;
    }

    @Override
    public TextInputColorScheme getTextInputColorScheme() {
        return textInputColorScheme;
    }

    @Override
    public TextInputColorScheme getEditorTextInputColorScheme() {
        return editorTextInputColorScheme;
    }

    @Override
    public MenuItemColorScheme getMenuItemColorScheme() {
        return menuItemColorScheme;
    }

    @Override
    public PopupColorScheme getPopupColorScheme() {
        return popupColorScheme;
    }
}
