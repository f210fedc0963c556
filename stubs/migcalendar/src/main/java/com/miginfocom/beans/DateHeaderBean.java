// Stand-in for com.miginfocom.beans.DateHeaderBean of MiG Calendar, the outside calendar component
// library that no registry serves.
package com.miginfocom.beans;

import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.calendar.grid.GridRow;
import com.miginfocom.calendar.header.CellDecorationRow;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The dates above (north) or beside (west) a date area, lined up with its columns or rows. Each
 * header row lies across the header and merges the grid's cells by its boundary type.
 */
public class DateHeaderBean extends JComponent {
    private static final long serialVersionUID = 1L;

    private CellDecorationRow[] headerRows = new CellDecorationRow[0];
    private Paint backgroundPaint;
    private Color gridColor;
    private DefaultDateArea dateArea;
    private boolean vertical;

    public void setHeaderRows(CellDecorationRow[] rows) {
        this.headerRows = rows != null ? rows.clone() : new CellDecorationRow[0];
        revalidate();
        repaint();
    }

    public void setBackgroundPaint(Paint paint) {
        this.backgroundPaint = paint;
        repaint();
    }

    /**
     * The color of the lines between the header's cells, or null for none.
     */
    public void setGridColor(Color color) {
        this.gridColor = color;
        repaint();
    }

    /**
     * Lines the header up with the area's rows (vertical, a west header) or columns.
     */
    void attach(DefaultDateArea area, boolean vertical) {
        this.dateArea = area;
        this.vertical = vertical;
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet())
            return super.getPreferredSize();
        int thickness = 0;
        for (CellDecorationRow row : headerRows)
            thickness += row.getSize();
        return vertical ? new Dimension(thickness, 0) : new Dimension(0, thickness);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            if (backgroundPaint != null) {
                g.setPaint(backgroundPaint);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            if (dateArea == null)
                return;
            GridRow[] cells = vertical ? dateArea.getDateGrid().getRows() : dateArea.getDateGrid().getColumns();
            Point origin = SwingUtilities.convertPoint(dateArea, 0, 0, this);
            int offset = vertical ? origin.y : origin.x;
            TimeZone timeZone = dateArea.getVisibleDateRange().getTimeZone();
            Locale locale = getLocale();
            int across = 0;
            for (CellDecorationRow row : headerRows) {
                int thickness = row.getSize();
                int index = 0;
                for (int i = 0; i < cells.length; index++) {
                    long unit = unitStart(cells[i].getDateRange(), row.getMergeBoundaryType(), timeZone, locale);
                    int j = i + 1;
                    while (j < cells.length && unitStart(cells[j].getDateRange(), row.getMergeBoundaryType(), timeZone, locale) == unit)
                        j++;
                    int start = cells[i].getStart() + offset;
                    int end = cells[j - 1].getStart() + cells[j - 1].getSize() + offset;
                    Rectangle r = vertical ? new Rectangle(across, start, thickness, end - start)
                            : new Rectangle(start, across, end - start, thickness);
                    row.paintCell(g, r, vertical, index, cells[i].getDateRange().getStartTime(), locale, timeZone);
                    if (gridColor != null) {
                        g.setColor(gridColor);
                        if (vertical)
                            g.drawLine(across, end - 1, across + thickness, end - 1);
                        else
                            g.drawLine(end - 1, across, end - 1, across + thickness);
                    }
                    i = j;
                }
                across += thickness;
            }
        } finally {
            g.dispose();
        }
    }

    private static long unitStart(DateRangeI range, int rangeType, TimeZone timeZone, Locale locale) {
        return new DateRange(range.getStartMillis(), timeZone, locale).roundExpand(rangeType).getStartMillis();
    }
}
