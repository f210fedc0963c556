/*
 * Configurator that applies the base file-name and filter setup, then points the chooser at a
 * fixed initial directory.
 */
package com.fenvetro.tos.ui.user.util.filechooser;

import java.io.File;

public class DirectoryFileChooserConfigurator extends FileChooserConfigurator {
    private final File initialDirectory;

    public DirectoryFileChooserConfigurator(File initialDirectory) {
        // The initial file is an empty string, not null, so the base configure still calls
        // setInitialFile with "".
        this("", initialDirectory);
    }

    public DirectoryFileChooserConfigurator(String initialFile, File initialDirectory) {
        super(initialFile);
        this.initialDirectory = initialDirectory;
    }

    @Override
    public void configure(TosFileChooser fileChooser) {
        super.configure(fileChooser);
        // The initial directory is set after the base setup, so prepareFilters has already run.
        fileChooser.setInitialDirectory(initialDirectory);
    }
}
