// Stand-in for the chart engine (com.fenvetro.toschart): one hit of the economic data search.
package com.fenvetro.toschart.fred.search;

import com.fenvetro.tos.data.fred.FredInstrument;

/**
 * An economic data series found, with its relevance: higher is more relevant.
 */
public class FredSearchResult {
    private final FredInstrument instrument;
    private final int relevance;

    public FredSearchResult(FredInstrument instrument, int relevance) {
        this.instrument = instrument;
        this.relevance = relevance;
    }

    public FredInstrument getInstrument() {
        return instrument;
    }

    public int getRelevance() {
        return relevance;
    }

    @Override
    public String toString() {
        return "FredSearchResult{instrument=" + instrument + ", relevance=" + relevance + '}';
    }
}
