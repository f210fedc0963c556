// Stand-in for the chart engine (com.fenvetro.toschart): draws the order pills of charts and of the
// active trader ladder.
package com.fenvetro.toschart.widgets;

import com.fenvetro.toschart.model.ChartLookAndFeel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * A pill is the message between horizontal gaps, with the look's cancel icon after it when asked
 * for, framed by a rounded border in the colors the look gives the pill's direction. A pill of
 * several orders is drawn with a second border behind it, offset by two pixels. Gaps and radius
 * are in font-size units.
 */
public final class GraphicsPrimitives {
    public static final GraphicsPrimitives INSTANCE = new GraphicsPrimitives();

    /** No extra icons in the pill. */
    public static final List<Icon> NO_ICONS = Collections.emptyList();

    private static final int PILE_OFFSET = 2;

    private GraphicsPrimitives() {
    }

    /**
     * A graphics of a one-pixel image in the font, for measuring text outside painting.
     */
    public static Graphics2D createMockGraphics(Font font) {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        if (font != null) {
            g.setFont(font);
        }
        return g;
    }

    /**
     * Paints the pill with its top left corner at x, y.
     *
     * @param icons         drawn after the message, before the cancel icon
     * @param mousePosition where the mouse is, or null; the stand-in draws no hover state
     * @return the width of the pill
     */
    public int paintOrder(Graphics2D g, int x, int y, List<Icon> icons, PillParams params, ChartLookAndFeel laf,
            Point mousePosition) {
        Layout layout = layout(g, icons, params, laf);
        int radius = laf.getFontSizeConverter().convertFontSizeToPixels(params.borderRadiusFs);
        int width = layout.size.width - (params.multiPile ? PILE_OFFSET : 0);
        int height = layout.size.height - (params.multiPile ? PILE_OFFSET : 0);
        Graphics2D graphics = (Graphics2D) g.create();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (params.multiPile) {
                graphics.setColor(laf.getOrderPillBorderColor(params.direction));
                graphics.drawRoundRect(x + PILE_OFFSET, y + PILE_OFFSET, width - 1, height - 1, radius, radius);
            }
            graphics.setColor(laf.getOrderPillBackgroundColor(params.direction));
            graphics.fillRoundRect(x, y, width, height, radius, radius);
            graphics.setColor(laf.getOrderPillBorderColor(params.direction));
            graphics.drawRoundRect(x, y, width - 1, height - 1, radius, radius);
            graphics.setColor(laf.getOrderPillTextColor(params.direction));
            FontMetrics metrics = graphics.getFontMetrics();
            graphics.drawString(params.message, x + layout.gap,
                    y + (height - metrics.getHeight()) / 2 + metrics.getAscent());
            int iconX = x + layout.gap + metrics.stringWidth(params.message) + layout.gap;
            for (Icon icon : icons) {
                icon.paintIcon(null, graphics, iconX, y + (height - icon.getIconHeight()) / 2);
                iconX += icon.getIconWidth() + layout.gap;
            }
            if (layout.closeIcon != null) {
                layout.closeIcon.paintIcon(null, graphics, x + layout.closeIconRect.x, y + layout.closeIconRect.y);
            }
        } finally {
            graphics.dispose();
        }
        return layout.size.width;
    }

    /**
     * The size of the pill.
     */
    public Dimension calcOrderWidth(Graphics2D g, List<Icon> icons, PillParams params, ChartLookAndFeel laf) {
        return layout(g, icons, params, laf).size;
    }

    /**
     * Where the cancel icon is, from the pill's top left corner; an empty rectangle when the pill
     * has none.
     */
    public Rectangle calcCloseIconRect(Graphics2D g, List<Icon> icons, PillParams params, ChartLookAndFeel laf) {
        return new Rectangle(layout(g, icons, params, laf).closeIconRect);
    }

    private static Layout layout(Graphics2D g, List<Icon> icons, PillParams params, ChartLookAndFeel laf) {
        int hGap = laf.getFontSizeConverter().convertFontSizeToPixels(params.horizontalGapFs);
        int vGap = laf.getFontSizeConverter().convertFontSizeToPixels(params.verticalGapFs);
        FontMetrics metrics = g.getFontMetrics();
        int width = hGap + metrics.stringWidth(params.message) + hGap;
        int height = metrics.getHeight();
        for (Icon icon : icons) {
            width += icon.getIconWidth() + hGap;
            height = Math.max(height, icon.getIconHeight());
        }
        Icon closeIcon = params.withDeleteIcon ? laf.getOrderPillCancelIcon() : null;
        Rectangle closeIconRect = new Rectangle();
        height += 2 * vGap;
        if (closeIcon != null) {
            height = Math.max(height, closeIcon.getIconHeight() + 2 * vGap);
            closeIconRect = new Rectangle(width, (height - closeIcon.getIconHeight()) / 2,
                closeIcon.getIconWidth(), closeIcon.getIconHeight());
            width += closeIcon.getIconWidth() + hGap;
        }
        if (params.multiPile) {
            width += PILE_OFFSET;
            height += PILE_OFFSET;
        }
        return new Layout(new Dimension(width, height), hGap, closeIcon, closeIconRect);
    }

    private static final class Layout {
        final Dimension size;
        final int gap;
        final Icon closeIcon;
        final Rectangle closeIconRect;

        Layout(Dimension size, int gap, Icon closeIcon, Rectangle closeIconRect) {
            this.size = size;
            this.gap = gap;
            this.closeIcon = closeIcon;
            this.closeIconRect = closeIconRect;
        }
    }

    /**
     * What one pill shows and how it is spaced.
     */
    public static final class PillParams {
        private final ActiveTraderRendererDirection direction;
        private final boolean multiPile;
        private final boolean withDeleteIcon;
        private final String message;
        private final float verticalGapFs;
        private final float horizontalGapFs;
        private final float borderRadiusFs;

        /**
         * @param multiPile      whether the pill stands for several orders
         * @param withDeleteIcon whether the pill has a cancel icon
         */
        public PillParams(ActiveTraderRendererDirection direction, boolean multiPile, boolean withDeleteIcon,
                String message, float verticalGapFs, float horizontalGapFs, float borderRadiusFs) {
            this.direction = direction;
            this.multiPile = multiPile;
            this.withDeleteIcon = withDeleteIcon;
            this.message = message;
            this.verticalGapFs = verticalGapFs;
            this.horizontalGapFs = horizontalGapFs;
            this.borderRadiusFs = borderRadiusFs;
        }
    }
}
