package com.fenvetro.tos.ui.user.centrals.quotes.coloring;

import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;

/**
 * Interface for providing full quote fields coloring.
 */
public interface QuoteColoringProvider {

    /**
     * May return null for fields the provider has no coloring for.
     */
    QuoteFieldColoring getColoring(FullQuoteColoring coloringIndex);

}
