// Stand-in for the chart engine (com.fenvetro.toschart): an economic data chart made ready for
// printing.
package com.fenvetro.toschart.fred.ui.chart.printing;

import com.fenvetro.toschart.fred.ui.chart.FredChart;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JComponent;

/**
 * Prints the chart's view on one page, scaled down to fit the printable area if it is larger.
 */
public class PrintableFredChart implements Printable {
    private final FredChart chart;

    public PrintableFredChart(FredChart chart) {
        this.chart = chart;
    }

    /**
     * Takes the size, the series and the settings of the chart shown on screen.
     */
    public void copySizeAndSettings(FredChart shown) {
        JComponent view = chart.getView();
        view.setSize(shown.getView().getSize());
        view.doLayout();
        chart.copySettings(shown);
        chart.getSubscriptionModel().setSubscriptionKey(shown.getSubscriptionModel().getSubscriptionKey());
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }
        JComponent view = chart.getView();
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            double scale = Math.min(1.0, Math.min(pageFormat.getImageableWidth() / Math.max(1, view.getWidth()),
                pageFormat.getImageableHeight() / Math.max(1, view.getHeight())));
            g.scale(scale, scale);
            view.printAll(g);
        } finally {
            g.dispose();
        }
        return PAGE_EXISTS;
    }
}
