/*
 * Base configurator: before the dialog it sets the initial file name, if one was given, and
 * prepares the filters; after the dialog its hook does nothing.
 */
package com.fenvetro.tos.ui.user.util.filechooser;

public class FileChooserConfigurator {

    protected final String fileName;

    public FileChooserConfigurator(String fileName) {
        this.fileName = fileName;
    }

    public void configure(TosFileChooser fileChooser) {
        // Only null skips the initial file; an empty string is still passed on to the chooser.
        if (fileName != null)
            fileChooser.setInitialFile(fileName);
        fileChooser.prepareFilters();
    }

    /**
     * Called after the dialog closes, whether or not a file was chosen; subclasses override it to
     * read the chooser's final state.
     */
    public void fileSelected(TosFileChooser fileChooser) {}
}
