/*
 * Declares the four colors a describer needs: regular text and three link colors, one of them for
 * hover.
 */
package com.fenvetro.tos.ui.user.techchart.lafcolorscheme;

import java.awt.Color;

public interface DescriberColorScheme {
    Color getRegularTextColor();

    Color getTlcLinkColor();

    Color getExtLinkColor();

    Color getExtLinkHoverColor();
}
