package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.quotes.QuoteTrend;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * Draws a {@link QuoteTrend} as a row of small boxes, the newest on the right: green when the
 * quote moved up, red when it moved down, brighter when bid and ask moved together, and split in
 * two when they moved apart (the top half for the ask, the bottom half for the bid). A vertical
 * line stands after the last box of the previous trading session.
 */
public class QuoteTrendRenderer extends NodeTableCellRenderer {
    private static final ResourceGetter<Color> UP_COLOR =
        new SimpleColorGetter(ColorKey.D_PRICE_UP_SECONDARY, ColorKey.B_PRICE_UP_SECONDARY);
    private static final ResourceGetter<Color> DOWN_COLOR =
        new SimpleColorGetter(ColorKey.D_PRICE_DOWN_SECONDARY, ColorKey.B_PRICE_DOWN_SECONDARY);
    private static final ResourceGetter<Color> BRIGHT_UP_COLOR = new SimpleColorGetter(ColorKey.D_PRICE_UP, ColorKey.B_PRICE_UP);
    private static final ResourceGetter<Color> BRIGHT_DOWN_COLOR = new SimpleColorGetter(ColorKey.D_PRICE_DOWN, ColorKey.B_PRICE_DOWN);

    private static final int BOX_SIZE = 5;
    private static final int GAP = 1;

    /**
     * Newest first, as the trend iterates.
     */
    private final List<QuoteTrend.QuoteTrendIndicator> indicators = new ArrayList<>();
    private int separator = -1;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        indicators.clear();
        separator = -1;
        // Any other value, null included, shows an empty cell.
        if (value instanceof QuoteTrend) {
            QuoteTrend trend = (QuoteTrend) value;
            for (QuoteTrend.QuoteTrendIndicator indicator : trend)
                indicators.add(indicator);
            separator = trend.getSeparatorPointer();
        }
        return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (indicators.isEmpty())
            return;
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);
        int y = (getHeight() - BOX_SIZE) / 2;
        int x = getWidth() - GAP - BOX_SIZE;
        for (int i = 0; i < indicators.size() && x >= 0; i++) {
            // The separator counts boxes back from the newest; the line goes on the right of the
            // older session's last box.
            if (i == separator) {
                g.setColor(getForeground());
                g.drawLine(x + BOX_SIZE, y - 1, x + BOX_SIZE, y + BOX_SIZE);
                x -= GAP;
            }
            paintIndicator(g, laf, indicators.get(i), x, y);
            x -= BOX_SIZE + GAP;
        }
    }

    private static void paintIndicator(Graphics g, SeahorseLookAndFeel laf, QuoteTrend.QuoteTrendIndicator indicator, int x, int y) {
        int half = BOX_SIZE / 2;
        switch (indicator) {
            case GREEN:
                fill(g, laf, UP_COLOR, x, y, BOX_SIZE);
                break;
            case RED:
                fill(g, laf, DOWN_COLOR, x, y, BOX_SIZE);
                break;
            case BRIGHT_GREEN:
                fill(g, laf, BRIGHT_UP_COLOR, x, y, BOX_SIZE);
                break;
            case BRIGHT_RED:
                fill(g, laf, BRIGHT_DOWN_COLOR, x, y, BOX_SIZE);
                break;
            case GREEN_OVER_RED:
                fill(g, laf, UP_COLOR, x, y, half);
                fill(g, laf, DOWN_COLOR, x, y + half, BOX_SIZE - half);
                break;
            case RED_OVER_GREEN:
                fill(g, laf, DOWN_COLOR, x, y, half);
                fill(g, laf, UP_COLOR, x, y + half, BOX_SIZE - half);
                break;
        }
    }

    private static void fill(Graphics g, SeahorseLookAndFeel laf, ResourceGetter<Color> color, int x, int y, int height) {
        g.setColor(LAFUtil.resolve(laf, color));
        g.fillRect(x, y, BOX_SIZE, height);
    }
}
