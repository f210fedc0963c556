/*
 * Contract for a named label that refreshes from each quote and reports its displayed text.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.overview;

import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;

public interface FullQuoteLabel {
    String getName();

    void updated(FullQuote fullQuote);

    String getValueText();
}
