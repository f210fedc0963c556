/*
 * Colours for a two-sided toggle switch: a focus sub-scheme, switcher background and foreground
 * with disabled variants, and label colours with separate selected colours per side. The top
 * border, bottom border and body each come in left, right and disabled variants.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

public interface ToggleColorScheme {

    FocusColorScheme getFocusColorScheme();

    Color getSwitcherBackgroundColor();

    Color getSwitcherDisabledBackgroundColor();

    Color getSwitcherForegroundColor();

    Color getSwitcherDisabledForegroundColor();

    Color getLabelColor();

    Color getLeftLabelSelectedColor();

    Color getRightLabelSelectedColor();

    Color getTopBorderLeftColor();

    Color getTopBorderRightColor();

    Color getTopBorderDisabledColor();

    Color getBottomBorderLeftColor();

    Color getBottomBorderRightColor();

    Color getBottomBorderDisabledColor();

    Color getBodyLeftColor();

    Color getBodyRightColor();

    Color getBodyDisabledColor();
}
