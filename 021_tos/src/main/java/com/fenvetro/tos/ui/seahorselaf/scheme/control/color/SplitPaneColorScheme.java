/*
 * Supplies split-pane colours: one divider background, plus divider and dots colours for each of
 * the regular, disabled, hover and moving states.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

public interface SplitPaneColorScheme {

    Color getDividerBackgroundColor();

    Color getDividerRegularColor();

    Color getDividerDisabledColor();

    Color getDividerHoverColor();

    Color getDividerMovingColor();

    Color getDotsRegularColor();

    Color getDotsDisabledColor();

    Color getDotsHoverColor();

    Color getDotsMovingColor();
}
