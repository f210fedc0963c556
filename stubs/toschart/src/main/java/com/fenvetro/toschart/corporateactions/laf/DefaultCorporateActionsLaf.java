// Stand-in for the chart engine (com.fenvetro.toschart): plain corporate action icons, a letter in
// a box.
package com.fenvetro.toschart.corporateactions.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIDefaults;

/**
 * Each icon is the first letter of its action in a box of the label foreground color (black when
 * the defaults have none), 22 pixels wide or 15 for the small ones.
 */
public class DefaultCorporateActionsLaf implements CorporateActionsLaf {
    private static final int NORMAL_SIZE = 22;
    private static final int SMALL_SIZE = 15;

    private final Color color;

    public DefaultCorporateActionsLaf(UIDefaults defaults) {
        Color labelColor = defaults == null ? null : defaults.getColor("Label.foreground");
        this.color = labelColor != null ? labelColor : Color.BLACK;
    }

    @Override
    public Color getBriefLegendColor() {
        return color;
    }

    @Override
    public Icon getSplitIcon() {
        return new LetterIcon("S", NORMAL_SIZE, color);
    }

    @Override
    public Icon getSplitSmallIcon() {
        return new LetterIcon("S", SMALL_SIZE, color);
    }

    @Override
    public Icon getDividendIcon() {
        return new LetterIcon("D", NORMAL_SIZE, color);
    }

    @Override
    public Icon getDividendSmallIcon() {
        return new LetterIcon("D", SMALL_SIZE, color);
    }

    @Override
    public Icon getEarningsIcon() {
        return new LetterIcon("E", NORMAL_SIZE, color);
    }

    @Override
    public Icon getEarningsSmallIcon() {
        return new LetterIcon("E", SMALL_SIZE, color);
    }

    @Override
    public Icon getEarningsUnconfirmedIcon() {
        return new LetterIcon("e", NORMAL_SIZE, color);
    }

    @Override
    public Icon getEarningsUnconfirmedSmallIcon() {
        return new LetterIcon("e", SMALL_SIZE, color);
    }

    @Override
    public Icon getConferenceCallIcon() {
        return new LetterIcon("C", NORMAL_SIZE, color);
    }

    @Override
    public Icon getConferenceCallSmallIcon() {
        return new LetterIcon("C", SMALL_SIZE, color);
    }

    @Override
    public Icon getVideoIcon() {
        return new LetterIcon("V", SMALL_SIZE, color);
    }

    private static final class LetterIcon implements Icon {
        private final String letter;
        private final int size;
        private final Color color;

        LetterIcon(String letter, int size, Color color) {
            this.letter = letter;
            this.size = size;
            this.color = color;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics graphics = g.create();
            try {
                graphics.setColor(color);
                graphics.drawRect(x, y, size - 1, size - 1);
                graphics.setFont(graphics.getFont().deriveFont(Font.BOLD, size * 0.7F));
                FontMetrics metrics = graphics.getFontMetrics();
                graphics.drawString(letter, x + (size - metrics.stringWidth(letter)) / 2,
                    y + (size + metrics.getAscent() - metrics.getDescent()) / 2);
            } finally {
                graphics.dispose();
            }
        }

        @Override
        public int getIconWidth() {
            return size;
        }

        @Override
        public int getIconHeight() {
            return size;
        }
    }
}
