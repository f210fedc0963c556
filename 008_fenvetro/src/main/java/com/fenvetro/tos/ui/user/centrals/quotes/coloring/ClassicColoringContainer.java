/*
 * Keeps one coloring object per FullQuoteColoring field, stored at the enum constant's ordinal.
 * Price and size fields get a QuoteFieldColoring, which colors by the direction of change from the
 * previous value. Net-change and percent-change fields get a SignBasedColoring, which colors by
 * the sign of the stored value. update and clear forward to these per-field objects.
 */
package com.fenvetro.tos.ui.user.centrals.quotes.coloring;

import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;

public class ClassicColoringContainer implements FullQuoteColoringContainer {
    /**
     * Sized to the number of enum constants. Any constant not assigned in initArray stays null, so
     * getColoring returns null for it and update throws NullPointerException for it.
     */
    protected final QuoteFieldColoring[] fieldColoringArray = new QuoteFieldColoring[FullQuoteColoring.values().length];

    public ClassicColoringContainer() {
        // Java calls the overriding initArray here from this constructor, so a subclass's version
        // runs before that subclass's own fields are assigned.
        initArray();
    }

    protected void initArray() {
        fieldColoringArray[FullQuoteColoring.COLORING_LAST.ordinal()] = new QuoteFieldColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_NET_CHANGE.ordinal()] = new SignBasedColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_PERCENT_CHANGE.ordinal()] = new SignBasedColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_BID.ordinal()] = new QuoteFieldColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_ASK.ordinal()] = new QuoteFieldColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_BID_SIZE.ordinal()] = new QuoteFieldColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_ASK_SIZE.ordinal()] = new QuoteFieldColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_MARK.ordinal()] = new QuoteFieldColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_BID_NET_CHANGE.ordinal()] = new SignBasedColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_ASK_NET_CHANGE.ordinal()] = new SignBasedColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_MARK_NET_CHANGE.ordinal()] = new SignBasedColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_BID_PERCENT_CHANGE.ordinal()] = new SignBasedColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_ASK_PERCENT_CHANGE.ordinal()] = new SignBasedColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_MARK_PERCENT_CHANGE.ordinal()] = new SignBasedColoring();
    }

    @Override
    public QuoteFieldColoring getColoring(FullQuoteColoring coloringIndex) {
        return fieldColoringArray[coloringIndex.ordinal()];
    }

    @Override
    public void update(FullQuoteColoring coloringIndex, double value) {
        QuoteFieldColoring coloring = fieldColoringArray[coloringIndex.ordinal()];
        coloring.update(value);
    }

    @Override
    public void clear() {
        // The null check skips entries that an initArray left unassigned, as a subclass may do.
        for (QuoteFieldColoring coloring : fieldColoringArray) {
            if (coloring != null) {
                coloring.clear();
            }
        }
    }
}
