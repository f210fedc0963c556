/*
 * Read-only set of rendering options shared by the preview and full chart schemes: spacing, line
 * stroke, series colours and antialiasing.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.visual;

import java.awt.Color;
import java.awt.Stroke;

/**
 * Visual options for rendering {@link InteractiveChartPainter } implementations.
 */
public interface AbstractInteractiveChartVisualScheme {

    int getInternalHap();

    Stroke getLineStroke();

    Color getBackground();

    Color getHistorical();

    Color getProjected();

    Color getUserModifiedNegative();

    Color getUserModifiedPositive();

    boolean isUseAntialiasingForLines();
}
