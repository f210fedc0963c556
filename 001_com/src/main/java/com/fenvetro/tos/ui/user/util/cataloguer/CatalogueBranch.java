package com.fenvetro.tos.ui.user.util.cataloguer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents named branch in a finite catalogue.
 */
public class CatalogueBranch extends CatalogueEntry {

    /**
     * Creates new empty catalogue branch with the specified name.
     * @param name branch name.
     */
    public CatalogueBranch(String name) {
        super(name);
    }

    /**
     * Adds specified entry to this branch.
     * @param entry entry to add.
     */
    public void add(CatalogueEntry entry) {
        // No null check and no duplicate check; entries keep insertion order, which is the order
        // children() returns.
        children.add(entry);
    }

    /**
     * Returns iterator over this branch content (entries in the order they were added).
     * @return iterator over this branch content.
     */
    public Iterator<CatalogueEntry> children() {
        return children.iterator();
    }

    @Override
    public void process(CatalogueProcessor processor) {
        // Only dispatches the branch itself; visiting the children is left to the processor's
        // processBranch.
        processor.processBranch(this);
    }

    // ========== Instance fields ==========

    private final List<CatalogueEntry> children = new ArrayList<>();

}
