/*
 * Prints and previews content through one shared static Imprint, which holds a single PrinterJob,
 * the current page format and a PrintExporter that content is written into. Content arrives either
 * from an Exportable, which setExportable exports into a fresh PrintExporter, or as a Pageable
 * handed straight to the job. Before printing or previewing, prepare repaginates the exporter
 * against a PreviewPrinterJob that draws into a 1x1 image, and for printing it also puts the
 * exporter on the real job. Two flags, prepared_for_print and is_repaginated, record work already
 * done and are cleared whenever the content or the page format changes. Print and page-setup
 * dialogs run on new threads, and the preview dialog is opened through Threads.invokeLater.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.targets.print.PrintExporter;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.user.print.PrintPreviewDialog;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JDialog;

import org.jetbrains.annotations.NonNls;

public class PrintManager {
    public static final int DEFAULT_FONT_SIZE = 8;

    private static final String CANT_PRINT_MSG = LocalizerHook.getString_u(
            "userbase.util.PrintManager.CantPrintMsg",
            "Can't print: %s");
    private static final String NO_PAGES = LocalizerHook.getString_u(
            "userbase.util.PrintManager.NoPages",
            "No pages to print");
    private static final String INVALID_FORMAT = LocalizerHook.getString_u(
            "userbase.util.PrintManager.InvalidFormat",
            "Invalid printer page format settings");

    @NonNls
    private static final Logging log = Logging.getLogging(PrintManager.class);

    /**
     * Shared by every static method, so the job, exporter and flags carry over between calls and
     * each call sees the state the previous one left.
     */
    private static Imprint imprint = new Imprint();

    /**
     * Clearing prepared_for_print means a later showPrintDialog(owner) runs prepare again, which
     * puts the exporter back on the job in place of this Pageable once the exporter is
     * repaginated.
     */
    public static PrinterJob getPrinterJob(Pageable document, String jobName) {
        imprint.prepared_for_print = false;
        imprint.printer_job.setPageable(document);
        imprint.printer_job.setJobName(jobName);
        return imprint.printer_job;
    }

    public static PageFormat getPageFormat() {
        return imprint.getPageFormat();
    }

    /**
     * Reports the empty case at once with showError, whereas isPreparedForPrinting reports its
     * empty case with showErrorLater.
     */
    private static boolean canExport(Component owner, Exportable exportable) {
        if (!exportable.canExport()) {
            Dialogs.showError(owner, NO_PAGES);
            return false;
        }
        return true;
    }

    /**
     * False when prepare fails, for example when there is no valid page format or repagination did
     * not succeed, or when the repaginated exporter has zero pages.
     */
    private static boolean isPreparedForPrinting(Component owner, Type type) {
        if (!imprint.prepare(owner, type))
            return false;
        if (imprint.getPrintExporter().getNumberOfPages() == 0) {
            Dialogs.showErrorLater(owner, NO_PAGES);
            return false;
        }
        return true;
    }

    public static void showPrintDialog(Component owner, Exportable exportable) {
        if (canExport(owner, exportable)) {
            imprint.setExportable(exportable, DEFAULT_FONT_SIZE);
            showPrintDialog(owner);
        }
    }

    /**
     * Skips prepare entirely, so the Pageable is printed as given rather than through the
     * exporter.
     */
    public static void showPrintDialog(Component owner, Pageable pageable) {
        imprint.prepared_for_print = false;
        imprint.printer_job.setPageable(pageable);
        showDialog(owner);
    }

    /**
     * Works on whatever content was last loaded into imprint.
     */
    public static void showPrintDialog(Component owner) {
        if (isPreparedForPrinting(owner, Type.PREPARE_FOR_PRINT)) {
            showDialog(owner);
        }
    }

    public static void showPrintPreview(final Component owner, final Exportable exportable) {
        showPrintPreview(owner, exportable, PrintManager.DEFAULT_FONT_SIZE);
    }

    /**
     * Preview asks only for repagination, so the printer job keeps whatever Pageable it had; the
     * dialog is built later on the UI thread and receives the shared imprint.
     */
    public static void showPrintPreview(final Component owner, final Exportable exportable, final int font_size) {
        if (canExport(owner, exportable)) {
            imprint.setExportable(exportable, font_size);
            if (isPreparedForPrinting(owner, Type.PREPARE_FOR_PREVIEW)) {
                Threads.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        Dialogs.showDialog((JDialog) UIName.set(new PrintPreviewDialog(owner, imprint, exportable, font_size),
                                "PrintManager.1"));
                    }
                });
            }
        }
    }

    /**
     * The page dialog blocks until closed, so it runs on its own thread; a changed format clears
     * both flags inside Imprint.
     */
    public static void showPageSetupDialog(final Component owner) {
        new Thread("PrintManagerPage") {
            @Override
            public void run() {
                imprint.showPageSetupDialog();
            }
        }.start();
    }

    /**
     * printDialog returns false when the user cancels, and then nothing is printed; a
     * PrinterException is logged and its message is put into CANT_PRINT_MSG for the error dialog.
     */
    private static void showDialog(final Component owner) {
        new Thread("PrintManager") {
            @Override
            public void run() {
                if (imprint.showPrintDialog()) {
                    try {
                        imprint.print();
                    } catch (PrinterException e) {
                        log.error("Printing error", e);
                        Dialogs.showErrorLater(owner, String.format(CANT_PRINT_MSG, e.getMessage()));
                    }
                }
            }
        }.start();
    }

    /**
     * Chooses how far prepare goes: PREPARE_FOR_PREVIEW stops after repagination,
     * PREPARE_FOR_PRINT also binds the exporter to the job.
     */
    protected enum Type {
        PREPARE_FOR_PRINT,
        PREPARE_FOR_PREVIEW
    }

    //-------------------- E N D   O F   Type --------------------

    public static class Imprint {
        private PrintExporter    print_exporter;
        private PageFormat page_format;

        private boolean prepared_for_print = false;
        private boolean is_repaginated = false;
        private PrinterJob printer_job;

        private Imprint() {
            // Starts with an empty-titled exporter so getPrintExporter returns a value before any
            // setExportable; page_format starts as the job's default page, or null if that page
            // has a width or height below 1.
            print_exporter = new PrintExporter("", "Open Sans CJK Emoji", DEFAULT_FONT_SIZE);
            printer_job = PrinterJob.getPrinterJob();
            preparePageFormat(printer_job.defaultPage());
        }

        /**
         * Returns false at once without a valid page format. Repagination runs only while
         * is_repaginated is false, so it happens once per content or format change. For
         * PREPARE_FOR_PRINT the first success copies is_repaginated into prepared_for_print and
         * binds the exporter; later calls return true early. An exception is logged,
         * INVALID_FORMAT is shown, and the result falls back to the current flag values.
         */
        private boolean prepare(Component owner, Type type) {
            if ((page_format == null) || (print_exporter == null))
                return false;
            try {
                if (!is_repaginated) {
                    is_repaginated = print_exporter.repaginate(new PreviewPrinterJob());
                }
                if (type == Type.PREPARE_FOR_PRINT) {
                    if (prepared_for_print)
                        return true; // don't calc pages twice
                    prepared_for_print = is_repaginated;
                    if (prepared_for_print) {
                        printer_job.setPageable(print_exporter);
                    }
                }
            } catch (Exception e) {
                log.error("Printing error", e);
                Dialogs.showErrorLater(owner, INVALID_FORMAT);
            }
            // For example, after a preview prepared_for_print can be false while is_repaginated is
            // true, so PREVIEW returns true and PRINT still has work to do.
            return (type == Type.PREPARE_FOR_PRINT) ? prepared_for_print : is_repaginated;
        }

        public boolean repaginate(Component owner) {
            return prepare(owner, Type.PREPARE_FOR_PREVIEW);
        }

        public PrintExporter getPrintExporter() {
            return print_exporter;
        }

        /**
         * Clears both flags so the next prepare repaginates the new exporter; page_format may be
         * null here, in which case prepare keeps returning false.
         */
        public void setExportable(Exportable exportable, int fontSize) {
            prepared_for_print = false;
            is_repaginated = false;
            print_exporter = new PrintExporter(exportable.getTitle(), "Open Sans CJK Emoji", fontSize);
            print_exporter.setPageFormat(page_format);
            exportable.exportTo(print_exporter);
        }

        public PageFormat getPageFormat() {
            return page_format;
        }

        /**
         * For example, a format with width 0 leaves page_format null until a valid one is chosen
         * in page setup.
         */
        private void preparePageFormat(PageFormat format) {
            page_format = format;
            //A non-null page format may still have bad dimensions.
            //In this case the format is ignored.
            if ((page_format == null) || (page_format.getWidth() < 1) || (page_format.getHeight() < 1))
                page_format = null;
        }

        /**
         * PrinterJob.pageDialog returns the same object when the user cancels, so the identity
         * comparison detects only a real change, after which both flags are cleared and the
         * exporter gets the new format.
         */
        public void showPageSetupDialog() {
            PageFormat new_page_format = printer_job.pageDialog(page_format);
            if (new_page_format != page_format) {
                prepared_for_print = false;
                is_repaginated = false;
                preparePageFormat(new_page_format);
                print_exporter.setPageFormat(page_format);
            }
        }

        public boolean showPrintDialog() {
            return printer_job.printDialog();
        }

        public void print() throws PrinterException {
            printer_job.print();
        }
    }

    //-------------------- E N D   O F   Imprint --------------------

    private static class PreviewPrinterJob extends PrinterJob {
        /**
         * Set only by the one-argument setPrintable; the other overrides do nothing or return
         * fixed values, so this job never reaches a printer.
         */
        private Printable page;

        @Override
        public void setPrintable(Printable painter) {
            page = painter;
        }

        @Override
        public void setPrintable(Printable painter, PageFormat format) {
        }

        @Override
        public void setPageable(Pageable document) throws NullPointerException {
        }

        @Override
        public boolean printDialog() {
            return false;
        }

        @Override
        public PageFormat pageDialog(PageFormat page) {
            return null;
        }

        @Override
        public PageFormat defaultPage(PageFormat page) {
            return null;
        }

        @Override
        public PageFormat validatePage(PageFormat page) {
            return null;
        }

        /**
         * Calls the stored Printable once for page index 1 with a null PageFormat, drawing into a
         * throwaway 1x1 ARGB image.
         */
        @Override
        public void print() throws PrinterException {
            final Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();
            page.print(g, null, 1);
        }

        @Override
        public void setCopies(int copies) {
        }

        @Override
        public int getCopies() {
            return 0;
        }

        @Override
        public String getUserName() {
            return null;
        }

        @Override
        public void setJobName(String jobName) {
        }

        @Override
        public String getJobName() {
            return null;
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    }

}
