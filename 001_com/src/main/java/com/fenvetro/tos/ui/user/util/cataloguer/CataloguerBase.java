package com.fenvetro.tos.ui.user.util.cataloguer;

import java.util.Iterator;

/**
 * Base class that implements catalogue processing.
 * Descending cataloguers should implement init() method only and call setCatalogue() to create catalogue content.
 * @see SimpleCataloguer
 */
public abstract class CataloguerBase implements Cataloguer {
    /**
     * Initializes this catalogue with the catalogue specified.
     * @param catalogue catalogue instance produced by init() implementation in a descending class.
     */
    protected void setCatalogue(CatalogueBranch catalogue) {
        this.catalogue = catalogue;
    }

    public void process(CatalogueProcessor processor) {
        // The catalogue stays null until a subclass's init() calls setCatalogue.
        if (catalogue == null)
            throw new IllegalStateException("Cataloguer is not initialized. Call init() first.");

        // Only the root's children are processed, never the root branch itself, so the root's name
        // never reaches the processor.
        for (Iterator<CatalogueEntry> iterator = catalogue.children(); iterator.hasNext();) {
            CatalogueEntry entry = iterator.next();
            entry.process(processor);
        }
    }

    // ========== Instance fields ========

    private CatalogueBranch catalogue = null; // the resulting catalogue
}
