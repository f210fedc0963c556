// Stand-in for the chart engine (com.fenvetro.toschart): the server service that describes a
// symbol's charts in words.
package com.fenvetro.toschart.describer.api;

import com.dxfeed.promise.Promise;

import java.util.List;

public interface DescriberService {
    /**
     * The descriptions of the symbol's charts, one for each time range and aggregation period the
     * server looks at.
     */
    Promise<List<DescriptionTriple>> describe(String symbol);
}
