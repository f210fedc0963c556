/*
 * Forwards both configurator callbacks to each configurator in the array, in array order, so
 * several configurators can act on one chooser.
 */
package com.fenvetro.tos.ui.user.util.filechooser;

public class CompositeFileChooserConfigurator extends FileChooserConfigurator {

    private final FileChooserConfigurator[] configurators;

    public CompositeFileChooserConfigurator(FileChooserConfigurator... configurators) {
        // With a null file name the base fields are unused, because neither callback calls super,
        // so setInitialFile and prepareFilters happen only if a member configurator calls them.
        super(null);
        this.configurators = configurators;
    }

    @Override
    public void configure(TosFileChooser fileChooser) {
        for (FileChooserConfigurator configurator : configurators)
            configurator.configure(fileChooser);
    }

    @Override
    public void fileSelected(TosFileChooser fileChooser) {
        for (FileChooserConfigurator configurator : configurators)
            configurator.fileSelected(fileChooser);
    }
}
