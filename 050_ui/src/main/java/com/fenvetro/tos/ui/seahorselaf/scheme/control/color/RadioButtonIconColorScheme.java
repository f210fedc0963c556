/*
 * Supplies the border, background and foreground colors of a radio button icon for one state, with
 * a builder.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicRadioButtonIconColorScheme;

import java.awt.Color;

public interface RadioButtonIconColorScheme {

    Color getBorderColor();

    Color getBackgroundColor();

    Color getForegroundColor();

    static BasicRadioButtonIconColorScheme.Builder builder() {
        return new BasicRadioButtonIconColorScheme.Builder();
    }
}
