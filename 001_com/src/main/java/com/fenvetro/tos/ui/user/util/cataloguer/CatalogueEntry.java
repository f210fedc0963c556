package com.fenvetro.tos.ui.user.util.cataloguer;

/**
 * Represents named entry in a finite catalogue.
 * By itself, this class represents terminal (leaf) item on a catalogue.
 */
public class CatalogueEntry {

    /**
     * Creates new catalogue entry with the specified name.
     * @param name entry name.
     */
    public CatalogueEntry(String name) {
        // The name is not checked, so it may be null.
        this.name = name;
    }

    /**
     * Returns this entry name.
     * @return entry name.
     */
    public String getName() {
        return name;
    }

    /**
     * Processes this entry with the processor provided (should call backs processor.processEntry()).
     * @param processor processor to process this entry with.
     */
    public void process(CatalogueProcessor processor) {
        // Leaf dispatch. Subclasses override this to route to their own callback, as
        // CatalogueBranch does with processBranch.
        processor.processEntry(this);
    }

    // ========== Instance fields ==========

    private final String name;

}
