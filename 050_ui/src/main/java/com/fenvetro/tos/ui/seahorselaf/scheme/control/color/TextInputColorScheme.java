/*
 * Colors a text input. It gives the text foreground in normal, disabled and placeholder form and
 * the background in normal and disabled form. It also gives two selection colors and sub-schemes
 * for focus, border and a right-hand icon button.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicTextInputColorScheme;

import java.awt.Color;

public interface TextInputColorScheme {

    FocusColorScheme getFocusColorScheme();

    BorderColorScheme getBorderColorScheme();

    ButtonColorScheme getRightIconButtonColorScheme();

    Color getTextInputForeground();

    Color getTextInputDisabledForeground();

    Color getTextInputPlaceholderForeground();

    Color getTextInputBackground();

    Color getTextInputDisabledBackground();

    Color getTextInputSelectionColor();

    Color getTextInputTextSelectionColor();

    static BasicTextInputColorScheme.Builder builder() {
        return new BasicTextInputColorScheme.Builder();
    }
}
