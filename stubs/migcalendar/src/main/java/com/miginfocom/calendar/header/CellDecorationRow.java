// Stand-in for com.miginfocom.calendar.header.CellDecorationRow of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.calendar.header;

import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.AlignRect;
import com.miginfocom.util.gfx.geometry.numbers.AtFraction;
import com.miginfocom.util.gfx.geometry.numbers.AtRefRangeNumber;
import com.miginfocom.util.repetition.DefaultRepetition;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One row of a date header: its cells merge the grid's cells by a range type (44 day, 45 hour,
 * ...) and show the date of each merged cell in the first of its formats that fits.
 */
public class CellDecorationRow {
    private final int mergeBoundaryType;
    private final DateFormatList dateFormats;
    private final AtRefRangeNumber size;
    private final AbsRect textPlaceRect;
    private final Paint background;
    private final Paint foreground;
    private final DefaultRepetition labelRepetition;
    private final Font font;
    private final AtRefRangeNumber alignX;
    private final AtRefRangeNumber alignY;

    /**
     * @param size the row's thickness in pixels
     * @param textPlaceRect where in a cell the text goes, or null for the whole cell
     * @param labelRepetition which cells get a label, or null for all
     * @param antiAlias how text is smoothed; the stand-in always smooths it
     * @param alignX where the text goes across, or null for the middle
     * @param alignY where the text goes down, or null for the middle
     */
    public CellDecorationRow(int mergeBoundaryType, DateFormatList dateFormats, AtRefRangeNumber size,
                             AbsRect textPlaceRect, Paint background, Paint foreground,
                             DefaultRepetition labelRepetition, Font font, Integer antiAlias,
                             AtRefRangeNumber alignX, AtRefRangeNumber alignY) {
        this.mergeBoundaryType = mergeBoundaryType;
        this.dateFormats = dateFormats;
        this.size = size;
        this.textPlaceRect = textPlaceRect;
        this.background = background;
        this.foreground = foreground;
        this.labelRepetition = labelRepetition;
        this.font = font;
        this.alignX = alignX != null ? alignX : new AtFraction(0.5f);
        this.alignY = alignY != null ? alignY : new AtFraction(0.5f);
    }

    public int getMergeBoundaryType() {
        return mergeBoundaryType;
    }

    /**
     * The row's thickness in pixels.
     */
    public int getSize() {
        return size.getIntValue(0, 0);
    }

    /**
     * Paints one merged cell: its background and, when the cell at index is labelled, its date.
     *
     * @param vertical the cells follow each other downwards
     */
    public void paintCell(Graphics2D g, Rectangle cell, boolean vertical, int index, Date date, Locale locale, TimeZone timeZone) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.clip(cell);
            if (background != null) {
                g2.setPaint(background);
                g2.fill(cell);
            }
            if (dateFormats == null || (labelRepetition != null && !labelRepetition.isRepeated(index)))
                return;
            Rectangle ref = new Rectangle(cell);
            if (labelRepetition != null) {
                int[] span = vertical ? labelRepetition.getSpan(cell.y, cell.y + cell.height)
                        : labelRepetition.getSpan(cell.x, cell.x + cell.width);
                if (vertical)
                    ref.setBounds(cell.x, span[0], cell.width, span[1] - span[0]);
                else
                    ref.setBounds(span[0], cell.y, span[1] - span[0], cell.height);
            }
            Rectangle place = textPlaceRect != null ? textPlaceRect.getRect(ref) : ref;
            if (font != null)
                g2.setFont(font);
            FontMetrics fm = g2.getFontMetrics();
            String[] texts = dateFormats.format(locale, timeZone, date);
            if (texts.length == 0)
                return;
            String text = texts[texts.length - 1];
            for (String t : texts) {
                if (fm.stringWidth(t) <= place.width) {
                    text = t;
                    break;
                }
            }
            Rectangle r = new AlignRect(alignX, alignY).getRect(place,
                    new Dimension(fm.stringWidth(text), fm.getAscent() + fm.getDescent()));
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setPaint(foreground != null ? foreground : Color.BLACK);
            g2.drawString(text, r.x, r.y + fm.getAscent());
        } finally {
            g2.dispose();
        }
    }
}
