/*
 * Draws the full chart's axes and labels around the area that the base painter fills. The x labels
 * come from whichever label array the chart picked during layout. The y grid lines are spaced
 * evenly inside the plot using the chart's label count. The axis strips and border are painted
 * before the base content, and the description text after it.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;

class InteractiveChartPainter extends AbstractChartPainter<InteractiveChart> {

    InteractiveChartPainter(InteractiveChart chart) {
        super(chart);
    }

    @Override
    protected void paintBackground(Graphics2D g2) {
        super.paintBackground(g2);

        Stroke defaultStroke = g2.getStroke();
        FontMetrics metrics = g2.getFontMetrics(g2.getFont());
        
        g2.setStroke(chart.visualScheme.getAxisMarkStroke());
        
        String[] xText = chart.xUseShortenText ? chart.xAxisShortenText : chart.xAxisText;
        
        for (int i = 0; i < chart.pointCount; i++) {
            int x = chart.xCoords[i];
            // A vertical axis-coloured line marks the last index before the editable points start.
            if (i == chart.future - 1) {
                g2.setColor(chart.visualScheme.getAxisLinesColor());
                g2.drawLine(x, chart.bounds.y, x, chart.bounds.height);
            }
            
            int textWidth = metrics.stringWidth(xText[i]);
            
            g2.setColor(chart.visualScheme.getAxisTextColor());
            // The baseline sits one font height below the plot's bottom edge, with the label
            // centred on the point's x.
            g2.drawString(xText[i], x - textWidth / 2, chart.bounds.y + chart.bounds.height + 1+ metrics.getHeight());
        }
        
        int y_lines = chart.yAxisText.length;
        
        // Lines are spread between insets of internalHap at top and bottom. For example, a height
        // of 200, an inset of 10 and five labels give (200 - 20) / 4 = 45, so lines fall 10, 55,
        // 100, 145 and 190 px below bounds.y.
        double increment = (chart.bounds.height - 2 * chart.visualScheme.getInternalHap()) / (y_lines - 1.0);
        
        double y = chart.bounds.y + chart.visualScheme.getInternalHap();
        
        for (int y_line = 0; y_line < y_lines; y_line++) {
            int y_ = (int) Math.floor(y);
            
            g2.setColor(chart.visualScheme.getAxisLinesColor());
            g2.setStroke(chart.visualScheme.getAxisStroke());
            g2.drawLine(chart.bounds.x, y_, chart.bounds.width - chart.visualScheme.getAxisMarkLength() - 1, y_);
            
            // Tick marks use the stroke that was current on entry, not the axis stroke set just
            // above.
            g2.setStroke(defaultStroke);
            g2.setColor(chart.visualScheme.getAxisMarkColor());
            g2.drawLine(chart.bounds.x + chart.bounds.width - chart.visualScheme.getAxisMarkLength(), y_,
                    chart.bounds.x + chart.bounds.width, y_);
            
            g2.setColor(chart.visualScheme.getAxisTextColor());
            // Subtracting half the ascent from the baseline roughly centres the label on its grid
            // line.
            g2.drawString(chart.yAxisText[y_line], chart.bounds.x + chart.bounds.width + chart.visualScheme.getHap(),
                    y_ + metrics.getAscent() / 2 - 1);
            
            y += increment;
        }
    }

    @Override
    protected void paintComponent(Graphics2D g2) {
        g2.setColor(chart.visualScheme.getBorderColor());
        g2.drawRect(chart.bounds.x - 1, chart.bounds.y - 1, chart.bounds.width + 1, chart.bounds.height + 1);
        g2.setColor(chart.visualScheme.getPanelBackground());
        // Fills the strips below and right of the plot with the panel background before the base
        // painter runs.
        g2.fillRect(0, chart.bounds.height + chart.bounds.y + 1, chart.getWidth(), chart.xAxisHeight);
        g2.fillRect(chart.bounds.width + chart.bounds.x + 1, 0, chart.yAxisWidth, chart.getHeight());
        super.paintComponent(g2);
        
        FontMetrics metrics = g2.getFontMetrics(g2.getFont());
        if (chart.descriptionText != null) {
            g2.setColor(chart.visualScheme.getDescriptionColor());
            g2.drawString(chart.descriptionText, chart.visualScheme.getHap(), metrics.getAscent() + 1);
        }
        
    }

}
