/*
 * Draws the heat map legend: a horizontal strip colored by a HeatmapColorProvider over the shared
 * node color range, with end labels, an optional zero label and a localized hint to the right.
 * updateUI rebuilds the color scheme and provider from the current look and feel, and
 * paintComponent reads them. All geometry comes from the four padding and scale sizes fixed at
 * construction.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.HeatMapColorScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Heat map legend panel.
 * Displays the color scale with percent labels and an explanatory message.
 */
public class LegendPanel extends JPanel {

    public LegendPanel() {
        this(PADDING_X, PADDING_Y, SCALE_WIDTH, SCALE_HEIGHT);
    }

    public LegendPanel(int paddingX, int paddingY, int scaleWidth, int scaleHeight) {
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        this.scaleWidth = scaleWidth;
        this.scaleHeight = scaleHeight;

        // Leaves room for three padding-plus-scale widths, and for the scale with padding above
        // and below. The defaults give 3 × 220 = 660 by 20 + 20 + 20 = 60.
        Dimension d = new Dimension(3 * (paddingX + scaleWidth), 2 * paddingY + scaleHeight);
        setSize(d);
        setPreferredSize(d);
    }

    @Override
    public void updateUI() {
        // JPanel's constructor calls updateUI before this class's constructor body runs, so these
        // fields are set before the first paint. Field initializers on them would overwrite these
        // values.
        colorScheme = LAFUtil.getCurrent(this).getColorScheme().getHeatMapColorScheme();
        colorProvider = new HeatmapColorProvider(
                SimpleValueRange.HEATMAP_NODE_COLOR_RANGE,
                colorScheme.getPricePriceDownColor(),
                colorScheme.getPriceUpColor(),
                colorScheme.getPriceNeutralColor()
        );
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

        double minValue = colorProvider.getValueRange().getMinValue().getValue();
        double maxValue = colorProvider.getValueRange().getMaxValue().getValue();

        // Each pixel column gets one step. The columns sample min, min + step and so on, ending
        // one step short of max. Example: a range of -3..3 over 200 px gives a step of 0.03.
        double step = (maxValue - minValue) / scaleWidth;

        double value = minValue;
        for (int i = 0; i < scaleWidth; ++i) {
            g.setColor(colorProvider.getColor(value));
            g.drawLine(paddingX + i, paddingY, paddingX + i, paddingY + scaleHeight);
            value += step;
        }

        g.setColor(colorScheme.getLegendBorderColor());
        // Draws the frame one pixel outside the strip on every side.
        g.drawRect(paddingX - 1, paddingY - 1, scaleWidth + 1, scaleHeight + 2);

        String minLabel = colorProvider.getValueRange().getMinValue().getLabel();
        String maxLabel = colorProvider.getValueRange().getMaxValue().getLabel();
        String zeroLabel = "0";

        g.setColor(colorScheme.getLegendPercentageFontColor());
        drawString(g, minLabel, paddingX + 3);

        // The zero label appears only when the range crosses zero (exactly one end positive) and
        // zero lies strictly between 40% and 60% of the width; it is centred on that column.
        // Example: range -2..3 puts zero at exactly 0.4, so no label is drawn.
        if (minValue > 0 ^ maxValue > 0) {
            double zeroPos = (0 - minValue) / (maxValue - minValue);
            if (zeroPos > 0.4 && zeroPos < 0.6) {
                drawString(g, zeroLabel, paddingX + (int) (zeroPos * scaleWidth) - g.getFontMetrics().stringWidth(zeroLabel) / 2);
            }
        }
        // Right-aligned 3 px inside the strip's right end, matching the min label's 3 px left
        // margin.
        drawString(g, maxLabel, paddingX + scaleWidth - g.getFontMetrics().stringWidth(maxLabel) - 3);

        g.setColor(colorScheme.getLegendLabelFontColor());
        // Starts two paddings past the strip's end, at 3 × 20 + 200 = 260 with the defaults.
        drawString(g, PRESS_SHIFT_KEY_TO_MOVE_ONE_LEVEL_DOWN, 3 * paddingX + scaleWidth);
    }

    private static final String PRESS_SHIFT_KEY_TO_MOVE_ONE_LEVEL_DOWN =
            LocalizerHook.getString_u("userbase.productdepth.heatmap.LegendPanel.PressShiftKeyToMoveOneLevelDown",
                    "Press SHIFT key to move one level down");

    private static final int PADDING_X = 20;
    private static final int PADDING_Y = 20;
    private static final int SCALE_WIDTH = 200;
    private static final int SCALE_HEIGHT = 20;

    private final int paddingX;
    private final int paddingY;
    private final int scaleWidth;
    private final int scaleHeight;

    private HeatMapColorScheme colorScheme;
    private HeatmapColorProvider colorProvider;

    private void drawString(Graphics g, String text, int x) {
        int y = getYCentered((Graphics2D) g, text);
        g.drawString(text, x, y);
    }

    /**
     * Returns the baseline that centres the text's visible glyph box on the strip's middle line.
     * bounds.y is the top of the box relative to the baseline, usually negative. Example: strip
     * middle 30, glyph height 12, y -10 gives 30 - 6 + 10 = 34.
     */
    private int getYCentered(Graphics2D g, String text) {
        Font font = g.getFont();
        Rectangle bounds = font.createGlyphVector(g.getFontRenderContext(), text).getVisualBounds().getBounds();
        return paddingY + scaleHeight / 2 - bounds.height / 2 - bounds.y;
    }
}
