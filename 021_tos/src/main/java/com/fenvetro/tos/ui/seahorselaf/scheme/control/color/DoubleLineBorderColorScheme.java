package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of a border drawn as two lines, one outside the other.
 */
public interface DoubleLineBorderColorScheme {

    Color getOuterLineColor();

    Color getInnerLineColor();
}
