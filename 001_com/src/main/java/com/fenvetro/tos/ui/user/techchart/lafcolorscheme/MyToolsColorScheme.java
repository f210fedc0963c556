/*
 * Declares background colors for the regular and edit states, plus drop line and border colors.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;

public interface MyToolsColorScheme {

    Color getMyToolsRegularBackground();

    Color getMyToolsEditBackground();

    Color getDropLineColor();

    Color getBorderColor();
}
