package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of a scroll pane: focus and border schemes, the viewport border and the corner filler.
 */
public interface ScrollPaneColorScheme {

    FocusColorScheme getFocusColorScheme();

    BorderColorScheme getBorderColorScheme();

    Color getViewportBorderColor();

    Color getCornerFillerColor();
}
