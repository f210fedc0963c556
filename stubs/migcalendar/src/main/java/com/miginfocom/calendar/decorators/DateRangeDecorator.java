// Stand-in for com.miginfocom.calendar.decorators.DateRangeDecorator of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.calendar.decorators;

import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.util.List;

/**
 * Outlines the cells of a date range on a date area, on its own paint layer. Outline shape mode
 * 101 outlines each cell; any other mode (such as 102) outlines the whole range as one box.
 */
public class DateRangeDecorator {
    private static final int OUTLINE_EACH_CELL = 101;

    private final DefaultDateArea area;
    private final int layerIndex;
    private ImmutableDateRange dateRange;
    private int outlineShapeMode = 102;
    private Paint strokePaint = Color.RED;

    public DateRangeDecorator(DefaultDateArea area, int layerIndex) {
        this.area = area;
        this.layerIndex = layerIndex;
    }

    public void setDateRange(ImmutableDateRange dateRange) {
        this.dateRange = dateRange;
        area.repaint();
    }

    public void setOutlineShapeMode(int outlineShapeMode) {
        this.outlineShapeMode = outlineShapeMode;
        area.repaint();
    }

    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
        area.repaint();
    }

    /**
     * Layers are painted in ascending order.
     */
    public int getLayerIndex() {
        return layerIndex;
    }

    public void paint(Graphics2D g) {
        if (dateRange == null || strokePaint == null)
            return;
        List<Rectangle> cells = area.getDateGrid().getCellBounds(dateRange);
        if (cells.isEmpty())
            return;
        g.setPaint(strokePaint);
        g.setStroke(new BasicStroke(2f));
        if (outlineShapeMode == OUTLINE_EACH_CELL) {
            for (Rectangle cell : cells)
                outline(g, cell);
        } else {
            Rectangle union = new Rectangle(cells.get(0));
            for (Rectangle cell : cells)
                union = union.union(cell);
            outline(g, union);
        }
    }

    private static void outline(Graphics2D g, Rectangle r) {
        g.drawRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
    }
}
