package com.fenvetro.tos.ui.user.util.cataloguer;

import java.util.List;

/**
 * Represent objects that provide methods for a finite catalogue preparation and processing.
 * @see SimpleCataloguer
 */
public interface Cataloguer {
    /**
     * Initializes this cataloguer with the list of entry names that should be added to a catalogue.
     * @param entries list of entry names to be used in catalogue.
     */
    public void init(List<String> entries);

    /**
     * Process this catalogue with the processor specified.
     * @param processor catalogue processor.
     */
    public void process(CatalogueProcessor processor);
}
