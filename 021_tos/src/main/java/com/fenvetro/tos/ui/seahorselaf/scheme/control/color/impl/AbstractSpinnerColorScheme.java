/*
 * Base for spinner colour schemes. It keeps the palette for subclasses, stores eight sub-schemes
 * passed to the constructor, and returns each one unchanged from the matching SpinnerColorScheme
 * getter.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DoubleLineBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SpinnerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;

public abstract class AbstractSpinnerColorScheme implements SpinnerColorScheme {

    /**
     * Protected so subclasses can compute any further spinner colours from the same palette.
     */
    protected final ColorPalette colorPalette;

    private final FocusColorScheme focusColorScheme;
    private final BorderColorScheme inputBorderColorScheme;
    private final TextInputColorScheme textInputColorScheme;
    /**
     * Backs getEditorTextInputColorScheme. It is kept apart from textInputColorScheme so the
     * editor text can be coloured differently from the plain input.
     */
    private final TextInputColorScheme textEditorInputColorScheme;
    private final ButtonColorScheme buttonColorScheme;
    private final ButtonColorScheme predefinedValuesButtonColorScheme;
    private final ButtonColorScheme modesButtonColorScheme;
    /**
     * Backs getUpDownZoomPanelBorderColorScheme.
     */
    private final DoubleLineBorderColorScheme doubleLineBorderColorScheme;

    /**
     * Arguments of the same type are told apart only by position: two TextInputColorScheme values
     * (input, then editor) and three ButtonColorScheme values (main, predefined values, modes).
     * Swapping any of them still compiles but returns the wrong scheme from a getter.
     */
    protected AbstractSpinnerColorScheme(ColorPalette colorPalette,
                                         FocusColorScheme focusColorScheme,
                                         BorderColorScheme inputBorderColorScheme,
                                         TextInputColorScheme textInputColorScheme,
                                         TextInputColorScheme textEditorInputColorScheme,
                                         ButtonColorScheme buttonColorScheme,
                                         ButtonColorScheme predefinedValuesButtonColorScheme,
                                         ButtonColorScheme modesButtonColorScheme,
                                         DoubleLineBorderColorScheme doubleLineBorderColorScheme) {
        this.colorPalette = colorPalette;
        this.focusColorScheme = focusColorScheme;
        this.inputBorderColorScheme = inputBorderColorScheme;
        this.textInputColorScheme = textInputColorScheme;
        this.textEditorInputColorScheme = textEditorInputColorScheme;
        this.buttonColorScheme = buttonColorScheme;
        this.predefinedValuesButtonColorScheme = predefinedValuesButtonColorScheme;
        this.modesButtonColorScheme = modesButtonColorScheme;
        this.doubleLineBorderColorScheme = doubleLineBorderColorScheme;
    }

    @Override
    public FocusColorScheme getFocusColorScheme() {
        return focusColorScheme;
    }

    @Override
    public BorderColorScheme getInputBorderColorScheme() {
        return inputBorderColorScheme;
    }

    @Override
    public ButtonColorScheme getButtonColorScheme() {
        return buttonColorScheme;
    }

    @Override
    public ButtonColorScheme getPredefinedValuesButtonColorScheme() {
        return predefinedValuesButtonColorScheme;
    }

    @Override
    public ButtonColorScheme getModesButtonColorScheme() {
        return modesButtonColorScheme;
    }

    @Override
    public TextInputColorScheme getTextInputColorScheme() {
        return textInputColorScheme;
    }

    @Override
    public TextInputColorScheme getEditorTextInputColorScheme() {
        return textEditorInputColorScheme;
    }

    /**
     * Returns the double-line border given last to the constructor.
     */
    @Override
    public DoubleLineBorderColorScheme getUpDownZoomPanelBorderColorScheme() {
        return doubleLineBorderColorScheme;
    }

}
