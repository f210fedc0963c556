/*
 * Runs the export-to-file flow. It checks that the source has something to export, builds a
 * default file name and lets the user pick a target through the file chooser. It then fills the
 * chosen exporter on the calling thread and writes the file on a background thread. A failed write
 * is reported later through Dialogs.showErrorLater.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.export.targets.FileExporter;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.filechooser.ExporterFileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ExportManager {

    public static final String TITLE = LocalizerHook.getString_u("userbase.util.ExportManager.Title", "Export to File");

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private static final String ERROR_MESSAGE = LocalizerHook.getString_u("userbase.util.ExportManager.ErrorMessage", "No pages to export");

    private static final String ERROR_TEMPLATE_CANT_EXPORT = LocalizerHook.getString_u("userbase.util.ExportManager.ErrorTemplateCantExport", "Can't export: %s");

    /**
     * Created lazily by getInstance; because it is protected, code in the package or in a subclass
     * can assign a different instance.
     */
    protected static ExportManager instance;

    public static ExportManager getInstance() {
        if (instance == null) {
            instance = new ExportManager();
        }
        return instance;
    }

    public void showExportDialog(final Component owner, final Exportable exportable, final FileChooserType chooserType, final boolean isPaperMoney) {
        if (!exportable.canExport()) {
            Dialogs.showError(owner, ERROR_MESSAGE);
            return;
        }

        final String title = exportable.getTitle();
        // Only exportables that implement TimezoneProvider set the formatter's time zone, so the
        // date part of the name reflects their zone.
        if (exportable instanceof TimezoneProvider) {
            DATE_FORMAT.setTimeZone(((TimezoneProvider) exportable).getExportableTimezone());
        }

        // Non-word characters in the suffix become underscores; for example, the suffix "P&L
        // Report" gives "P_L_Report", placed after the date and a hyphen.
        final String file_name = DATE_FORMAT.format(new Date(exportable.getFileTimestamp())) + "-" + exportable.getFileNameSuffix().replaceAll("\\W", "_");

        final ExporterFileChooserConfigurator configurator = new ExporterFileChooserConfigurator(file_name, title, isPaperMoney);

        final File file = FileChooserManager.INSTANCE.showSaveDialog(chooserType, configurator);

        // Returning here leaves nothing written when the user cancels or picks no file.
        if (!FileChooserManager.isFileChoosed(file)) {
            return;
        }

        final FileExporter exporter = configurator.getExporter();
        // The content is produced here, before the thread starts, so the thread only streams the
        // finished exporter to disk.
        exportable.exportTo(exporter);

        // Write the file off the calling thread
        Thread exporterThread = new Thread("ExportManager") {
            @Override
            public void run() {
                IOException exception = null;
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        exporter.writeTo(fos);
                    } finally {
                        // Closing in finally releases the stream even when writeTo fails; an
                        // IOException from either step is kept and reported below.
                        fos.close();
                    }
                } catch (IOException e) {
                    exception = e;
                }

                if (exception != null) {
                    Dialogs.showErrorLater(null, String.format(ERROR_TEMPLATE_CANT_EXPORT, exception.getMessage()));
                }
            }
        };
        exporterThread.start();
    }

    public static interface TimezoneProvider {
        public TimeZone getExportableTimezone();
    }
}
