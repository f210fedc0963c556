package com.fenvetro.tos.ui.user.util.cataloguer;

/**
 * Interface to process catalogue entries.
 * @see Cataloguer#process(CatalogueProcessor)
 */
public interface CatalogueProcessor {
    /**
     * Processes specified catalogue entry.
     * @param entry a catalogue entry to process.
     */
    public void processEntry(CatalogueEntry entry);

    /**
     * Processes specified catalogue entry and all of its children.
     * @param branch a catalogue branch to process.
     */
    public void processBranch(CatalogueBranch branch);
}
