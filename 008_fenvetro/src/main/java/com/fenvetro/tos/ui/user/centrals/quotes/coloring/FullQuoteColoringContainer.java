/*
 * Adds to the provider a per-field update and a clear that resets every field.
 */
package com.fenvetro.tos.ui.user.centrals.quotes.coloring;

import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;

public interface FullQuoteColoringContainer extends QuoteColoringProvider {

    void update(FullQuoteColoring coloringIndex, double value);

    void clear();

}
