/*
 * Menu item that saves the research PDF of a Trefis model to a file the user picks. init registers
 * a click handler that reads the model's PDF link, suggests its last path segment as file name,
 * and shows a save dialog filtered to PDF. If a file is chosen, a background thread streams the
 * link's content into that file, so the UI thread is not blocked; any failure is reported by an
 * error dialog posted back through Threads.invokeLater.
 */
package com.fenvetro.tos.ui.user.trefis;

import com.fenvetro.jnlp.utils.IOUtils;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.util.FileExtensionFilter;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;
import com.fenvetro.tos.ui.user.util.filechooser.FilterFileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.pictures.PredefinedFileFilters;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.swing.JMenuItem;

public class DownloadResearchMenuItem extends JMenuItem {

    public DownloadResearchMenuItem() {
        super(TITLE);
    }

    /**
     * Each call adds another click handler, so it should be called once per item. The link is read
     * at click time, so it reflects the model's current state.
     */
    public void init(Component confirmDialogParent, TrefisModel trefisModel) {
        addActionListener(e -> {
            String pdfLink = trefisModel.getPdfLink();
            // For a link "a/b/report.pdf" this yields "/report.pdf"; the next line drops the
            // slash, giving "report.pdf".
            String fileName = pdfLink.substring(pdfLink.lastIndexOf('/'));
            fileName = fileName.startsWith("/") ? fileName.substring(1) : fileName;
            FileChooserConfigurator configurator = new FilterFileChooserConfigurator(
                fileName, false, new FileExtensionFilter[] {PredefinedFileFilters.PDF});
            File file = FileChooserManager.INSTANCE.showSaveDialog(FileChooserType.SAVE_UNIVERSAL, configurator);
            if (FileChooserManager.isFileChoosed(file)) {
                // Downloading runs on its own named thread rather than in the click handler.
                new Thread(new TrefisFileSaveRunnable(file, pdfLink, confirmDialogParent), "TrefisFileSaver").start();
            }
        });
    }

    private static class TrefisFileSaveRunnable implements Runnable {

        public TrefisFileSaveRunnable(File file, String pdfLink, Component confirmDialogParent) {
            this.file = file;
            this.pdfLink = pdfLink;
            this.confirmDialogParent = confirmDialogParent;
        }

        @Override
        public void run() {
            // Parsing the link here makes a malformed link end in the same error dialog as a
            // failed download.
            try {
                URL url = new URL(pdfLink);
                saveUrl(file.getAbsolutePath(), url.toString());
            } catch (Exception ex) {
                // Every exception gets the same message; the dialog is shown on the UI thread.
                Threads.invokeLater(() -> Dialogs.showError(confirmDialogParent, I_O_ERROR_WHILE_READING_FILE));
            }
        }

        /**
         * Opens the URL stream, copies it into the file, and closes whichever streams were opened
         * in finally, even when the copy fails.
         */
        private static void saveUrl(String filename, String urlString) throws IOException {
            BufferedInputStream in = null;
            FileOutputStream fout = null;
            try {
                in = new BufferedInputStream(new URL(urlString).openStream());
                fout = new FileOutputStream(filename);
                IOUtils.copyStream(in, fout);
            } finally {
                if (in != null) {
                    in.close();
                }
                if (fout != null) {
                    fout.close();
                }
            }
        }

        public static final String I_O_ERROR_WHILE_READING_FILE = LocalizerHook.getString_u(
            "userbase.trefis.TrefisFileSaveRunnable.IOErrorWhileReadingFile", "I/O error while reading file");
        private final File file;
        private final String pdfLink;
        private final Component confirmDialogParent;
    }

    private static final String TITLE =
        LocalizerHook.getString_u("userbase.trefis.DownloadResearchMenuItem.Title", "Download");
}
