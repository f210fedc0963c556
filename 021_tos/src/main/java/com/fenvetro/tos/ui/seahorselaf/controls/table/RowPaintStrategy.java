/*
 * A pluggable hook that paints one table row inside a rectangle at a vertical offset.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface RowPaintStrategy {
    void paintRow(Graphics g, Rectangle r, int y);
}
