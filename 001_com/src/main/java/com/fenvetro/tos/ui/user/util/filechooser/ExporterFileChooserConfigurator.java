/*
 * Configurator for export dialogs: it sets the dialog title, and after the dialog it maps the
 * selected extension filter back to a matching FileExporter from FileExporter.EXPORTERS. It then
 * creates an exporter instance from that match with the title and the isPaperMoney flag, and
 * getExporter returns it.
 */
package com.fenvetro.tos.ui.user.util.filechooser;

import com.fenvetro.tos.export.targets.FileExporter;
import com.fenvetro.tos.ui.user.util.FileExtensionFilter;

import java.util.Arrays;

public class ExporterFileChooserConfigurator extends FileChooserConfigurator {

    private final String title;
    private final boolean isPaperMoney;
    /**
     * Stays null until fileSelected sees a selected filter; a later call without a filter keeps
     * the earlier value.
     */
    private FileExporter exporter;

    public ExporterFileChooserConfigurator(String fileName, String title, boolean isPaperMoney) {
        super(fileName);
        this.title = title;
        this.isPaperMoney = isPaperMoney;
    }

    @Override
    public void configure(TosFileChooser chooser) {
        super.configure(chooser);
        chooser.setTitle(title);
    }

    @Override
    public void fileSelected(TosFileChooser chooser) {
        FileExtensionFilter filter = chooser.getSelectedFileFilter();
        // With no selected filter, no exporter is looked up and the field keeps its current value.
        if (filter == null)
            return;
        exporter = chooseExporter(filter).newInstance(title, isPaperMoney);
    }

    public static FileExporter chooseExporter(FileExtensionFilter filter) {
        // Scans EXPORTERS in order and takes the first one whose filter equals the given one; if
        // none matches, it throws IllegalStateException.
        return Arrays.stream(FileExporter.EXPORTERS)
            .filter(it  -> it.toExtentionFilter().equals(filter))
            .findFirst()
            .orElseThrow(IllegalStateException::new);
    }

    public FileExporter getExporter() {
        return exporter;
    }
}
