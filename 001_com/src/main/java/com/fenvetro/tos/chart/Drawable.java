/*
 * Paints one overlay onto the easel, after the grid, on each repaint.
 */
package com.fenvetro.tos.chart;

import java.awt.Graphics;

public interface Drawable {
	public void draw(Graphics g, Chart chart);
}
