/*
 * A header cell border that draws vertical separators only between columns: the first column skips
 * its left line and the last column skips its right. adjust must be called for each column before
 * it is painted, so the flags match that column.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.border.AbstractBorder;

public class TableHeaderBorder extends AbstractBorder {
    protected boolean isLast;
    protected boolean isFirst;
    protected Color lineColor;
    protected int leftGap;
    protected int rightGap;

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    protected void setThickness(int thickness) {
        // Splits the separator thickness across the two neighbouring cells, with the odd pixel
        // going right. For example, thickness 3 gives a left gap of 1 and a right gap of 2, so two
        // adjacent cells together draw a 3-pixel line.
        leftGap = thickness / 2;
        rightGap = (thickness + 1) / 2;
    }

    public void adjust(JTable table, int column) {
        setLast(table.getColumnCount() == column + 1);
        setFirst(column == 0);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Reserves horizontal space for the separators even on the first and last columns, where
        // they are not painted.
        insets.set(0, leftGap, 0, rightGap);
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        g.setColor(lineColor);
        if (!isFirst) {
            g.fillRect(x, y, leftGap, h);
        }
        if (!isLast) {
            g.fillRect(x + w - rightGap, y, rightGap, h);
        }
    }
}
