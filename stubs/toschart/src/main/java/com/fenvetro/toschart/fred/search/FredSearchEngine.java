// Stand-in for the chart engine (com.fenvetro.toschart): the search for economic data series.
package com.fenvetro.toschart.fred.search;

import java.util.List;
import java.util.function.BiConsumer;

public interface FredSearchEngine {
    /**
     * Searches the series matching the pattern and hands the results, or the failure, to the
     * consumer once they are there.
     */
    void searchAsync(String pattern, BiConsumer<List<FredSearchResult>, Throwable> consumer);
}
