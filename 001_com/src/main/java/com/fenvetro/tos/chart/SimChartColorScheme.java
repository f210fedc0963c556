/*
 * Supplies the colors for painting chart grid text and lines, fixed grid, resizer, expiration line
 * and zero.
 */
package com.fenvetro.tos.chart;

import java.awt.Color;

public interface SimChartColorScheme {
	public Color getGridTextColor();
	public Color getVertGridLineColor();
	public Color getHorzGridLineColor();
	public Color getFixedGridColor();
	public Color getResizerColor();
	public Color getExpirationLineColor();
	public Color getZeroColor();
}
