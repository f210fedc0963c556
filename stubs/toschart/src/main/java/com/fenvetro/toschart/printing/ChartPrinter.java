// Stand-in for the chart engine (com.fenvetro.toschart): prints charts.
package com.fenvetro.toschart.printing;

import java.awt.Color;
import java.awt.Font;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DateFormat;
import java.util.Date;

public enum ChartPrinter {
    INSTANCE;

    /**
     * Asks the user where to print and prints the chart, with the time of printing at the foot of
     * each page in the font. A failed print is reported as {@link IllegalStateException}.
     */
    public void printChart(Printable chart, Font font) {
        PrinterJob job = PrinterJob.getPrinterJob();
        String printedAt = DateFormat.getDateTimeInstance().format(new Date());
        job.setPrintable((graphics, pageFormat, pageIndex) -> {
            int result = chart.print(graphics, pageFormat, pageIndex);
            if (result == Printable.PAGE_EXISTS) {
                graphics.setFont(font);
                graphics.setColor(Color.BLACK);
                graphics.drawString(printedAt, (int) pageFormat.getImageableX(),
                    (int) (pageFormat.getImageableY() + pageFormat.getImageableHeight()));
            }
            return result;
        });
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                throw new IllegalStateException("Cannot print the chart", e);
            }
        }
    }
}
