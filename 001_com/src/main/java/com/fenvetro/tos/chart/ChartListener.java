/*
 * Hook called at the start of each grid paint, before any grid line is drawn.
 */
package com.fenvetro.tos.chart;

import java.awt.Graphics;
import java.util.EventListener;

public interface ChartListener extends EventListener {
	public void paintBeforeGrid(Graphics g, Chart chart);
}
