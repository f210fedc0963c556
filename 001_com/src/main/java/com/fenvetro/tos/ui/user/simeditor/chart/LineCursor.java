/*
 * Paints the price lines and probability labels of the analysis chart. draw runs through the price
 * bars of the chart model, drawing a dashed vertical line and a rotated price label at each. It
 * then asks the probability control model which probability type is selected. Touching
 * probabilities are drawn rotated at each sorted price. Expiration probabilities are written
 * horizontally in the middle of each interval between consecutive prices, including the open
 * intervals below the first price and above the last.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.chart.Chart;
import com.fenvetro.tos.chart.Drawable;
import com.fenvetro.tos.math.analysis.ProbabilityType;
import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Date;

/**
 * Draws dotted vertical price lines with rotated price labels.
 * This class also displays the touching or expiration (ITM or not) probabilities.
 * @see LineControlState
 */
public class LineCursor implements Drawable {

    private static final int DOTTED_LINE_SEGMENT_LENGTH = 4;

    private final AnalysisModel model;

    public LineCursor(AnalysisModel model) {
        this.model = model;
    }

    @Override
    public void draw(Graphics g, Chart c) {
        Graphics2D g2 = (Graphics2D) g;

        g2.setColor(c.getExpirationLineColor());

        // From middle of char to left by PI/2
        int xOffset = g2.getFontMetrics().getHeight() / 2;
        // The dash count covers the full chart height; drawing every other segment gives 4-pixel
        // dashes separated by 4-pixel gaps.
        int segmentCount = c.getBounds().height / DOTTED_LINE_SEGMENT_LENGTH;
        // Price labels are anchored at the bottom of the easel area.
        int y = c.getEaselArea().height;

        for (int i = 0; i < model.getChartModel().getPriceBarCount(); i++) {
            int offset = c.translateX(model.getChartModel().getPriceAt(i));

            for (int j = 0; j < segmentCount; j += 2) {
                int yPos = j * DOTTED_LINE_SEGMENT_LENGTH;
                g2.drawLine(offset, yPos, offset, yPos + DOTTED_LINE_SEGMENT_LENGTH);
            }

            int x = offset - xOffset;

            drawRotatedText(g2, model.formatPrice(model.getChartModel().getPriceAt(i)), x, y);
        }

        ProbabilityType probabilityType = model.getProbabilityControlModel().getProbabilityType();
        if (probabilityType == ProbabilityType.TOUCHING) {
            drawTouchingProbabilities(g, c);
        } else {
            drawExpirationProbabilities(g, c, probabilityType == ProbabilityType.ITM);
        }
    }

    private void drawExpirationProbabilities(Graphics g, Chart c, boolean itm) {
        Date date = model.getProbabilityControlModel().getProbabilityDay();

        FontMetrics fm = g.getFontMetrics();

        boolean leftEllipsis = false;
        boolean rightEllipsis = false;

        // Labels are kept within the easel's horizontal extent; lastSliceX is the right edge of
        // the last interval that was labelled.
        int minX = c.getEaselArea().x;
        int maxX = minX + c.getEaselArea().width;
        int lastSliceX = minX;

        double[] slices = model.getChartModel().getSortedPrices();

        // The first interval runs from negative infinity up to the lowest price.
        double prevPrice = Double.NEGATIVE_INFINITY;

        for (double slice : slices) {
            int offset = c.translateX(slice);

            // A price off either side of the easel sets an ellipsis flag that marks the next label
            // drawn, showing that intervals were left out.
            if (offset > maxX) {
                rightEllipsis = true;
            }

            if (offset < minX) {
                leftEllipsis = true;
            }

            // Prices at or left of the previous boundary are skipped, but prevPrice still
            // advances, so the next label covers only the interval from the price just before it.
            if (offset > lastSliceX) {
                String prob = CommonFormatters.formatPercent(model.getExpiringProbability(date, prevPrice, slice, itm));

                if (leftEllipsis) {
                    prob = "..." + prob;
                    leftEllipsis = false;
                }
                if (rightEllipsis) {
                    prob = prob + "...";
                    rightEllipsis = false;
                }

                offset = Math.min(offset, maxX);
                // Centres the label in its interval: boundaries 100 and 200 with a 40-pixel label
                // give x = 130.
                int x = lastSliceX + (offset - lastSliceX) / 2 - fm.stringWidth(prob) / 2;

                // A label wider than its interval would start at or before the left boundary and
                // is not drawn.
                if (x > lastSliceX) {
                    g.drawString(prob, x, 30);
                }

                lastSliceX = offset;
            }

            prevPrice = slice;
        }

        // Interval above the highest price; no right ellipsis is added here.
        String prob = CommonFormatters.formatPercent(model.getExpiringProbability(date, prevPrice,
            Double.POSITIVE_INFINITY, itm));
        if (leftEllipsis) {
            prob = "..." + prob;
        }
        int x = lastSliceX + (maxX - lastSliceX) / 2 - fm.stringWidth(prob) / 2;

        if (x > lastSliceX)
            g.drawString(prob, x, 30);
    }

    private void drawTouchingProbabilities(Graphics g, Chart c) {
        Date date = model.getProbabilityControlModel().getProbabilityDay();

        Graphics2D g2 = (Graphics2D) g;
        FontMetrics fm = g.getFontMetrics();

        // From middle of char to left by PI/2
        int y = fm.stringWidth("100.00%") + 30;
        int xOffset = fm.getHeight() / 2;

        double[] slices = model.getChartModel().getSortedPrices();

        for (double slice : slices) {
            // One label per sorted price, showing the touching probability returned for that price
            // on the probability day.
            String prob = CommonFormatters.formatPercent(model.getTouchingProbability(date, slice));

            int x = c.translateX(slice) - xOffset;

            drawRotatedText(g2, prob, x, y);
        }
    }

    /**
     * All rotated text is turned by -PI/2 around the given point.
     */
    private void drawRotatedText(Graphics2D g2, String text, int x, int y) {
        SeahorseDrawing.drawRotatedText(g2, text, new Point(x, y), new Point(0, 0), -Math.PI / 2);
    }
}
