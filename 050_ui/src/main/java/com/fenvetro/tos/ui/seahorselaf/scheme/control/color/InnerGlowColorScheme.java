/*
 * Supplies inner-glow colors for the normal, hover and pressed states.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

public interface InnerGlowColorScheme {

    Color getInnerGlowColor();

    Color getInnerGlowHoverColor();

    Color getInnerGlowPressedColor();
}
