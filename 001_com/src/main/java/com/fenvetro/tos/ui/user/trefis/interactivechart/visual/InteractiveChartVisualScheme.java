/*
 * Extends the shared rendering options with what only the full chart needs: outer spacing, panel
 * and axis styling, point-marker colours for normal, pressed and hover states, and font size.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.visual;

import java.awt.Color;
import java.awt.Stroke;

/**
 * Visual options for {@link AbstractInteractiveChartPanel} implementation.
 */
public interface InteractiveChartVisualScheme extends AbstractInteractiveChartVisualScheme {

    int getHap();

    Color getPanelBackground();

    Color getBorderColor();

    Color getAxisTextColor();

    Color getAxisLinesColor();

    Color getDescriptionColor();

    Color getPointCenter();

    Color getPointCenterPressed();

    Color getPointCenterHover();

    Color getPointOuter();

    Color getPointTriangle();

    Color getPointTrianglePressed();

    float getFontSize();

    int getAxisMarkLength();

    Stroke getAxisMarkStroke();

    Color getAxisMarkColor();

    /**
     * Separate from getAxisMarkStroke. The default scheme returns a dotted stroke here and a
     * dashed one there.
     */
    Stroke getAxisStroke();
}
