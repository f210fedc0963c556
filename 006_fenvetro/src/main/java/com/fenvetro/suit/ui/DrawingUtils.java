package com.fenvetro.suit.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public final class DrawingUtils {

    private DrawingUtils() {
    }

    /**
     * Draws the text right-aligned in the area from x=0 to the area's width, the given gap from
     * its right edge, and centered in its height moved down by yOffset. Rolled-over text is
     * underlined.
     */
    public static void drawString(Graphics g, String text, Font font, Color color, boolean rollover,
                                  Dimension area, int rightGap, int yOffset) {
        g.setFont(font);
        g.setColor(color);
        FontMetrics fm = g.getFontMetrics(font);
        int textWidth = fm.stringWidth(text);
        int x = area.width - rightGap - textWidth;
        int y = (area.height - fm.getHeight()) / 2 + fm.getAscent() + yOffset;
        g.drawString(text, x, y);
        if (rollover) {
            int underline = y + fm.getDescent() / 2;
            g.drawLine(x, underline, x + textWidth - fm.charWidth(' '), underline);
        }
    }
}
