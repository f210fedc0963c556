/*
 * Tracks only last, bid, ask and the two sizes, each with a LooseHighlightingColoring. For every
 * other field it returns the coloring of the provider passed in. Updates to untracked fields are
 * ignored, which leaves those fields to the provider's own updates.
 */
package com.fenvetro.tos.ui.user.centrals.quotes.coloring;

import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;

public class LooseHighlightingColoringContainer extends ClassicColoringContainer {
    private final QuoteColoringProvider externalProvider;

    public LooseHighlightingColoringContainer(QuoteColoringProvider externalProvider) {
        this.externalProvider = externalProvider;
    }

    /**
     * Runs from the ClassicColoringContainer constructor before externalProvider is assigned, so
     * it must not read that field. Because super.initArray is not called, the other entries stay
     * null, and that null is what routes them to the provider.
     */
    @Override
    protected void initArray() {
        fieldColoringArray[FullQuoteColoring.COLORING_LAST.ordinal()] = new LooseHighlightingColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_BID.ordinal()] = new LooseHighlightingColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_ASK.ordinal()] = new LooseHighlightingColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_BID_SIZE.ordinal()] = new LooseHighlightingColoring();
        fieldColoringArray[FullQuoteColoring.COLORING_ASK_SIZE.ordinal()] = new LooseHighlightingColoring();
    }

    @Override
    public QuoteFieldColoring getColoring(FullQuoteColoring coloringIndex) {
        QuoteFieldColoring coloring = fieldColoringArray[coloringIndex.ordinal()];
        if (coloring != null) {
            return coloring;
        } else {
            return externalProvider.getColoring(coloringIndex);
        }
    }

    @Override
    public void update(FullQuoteColoring coloringIndex, double value) {
        QuoteFieldColoring coloring = fieldColoringArray[coloringIndex.ordinal()];
        // Null entries are skipped here instead of being forwarded to the provider.
        if (coloring != null) {
            coloring.update(value);
        }
    }
}
