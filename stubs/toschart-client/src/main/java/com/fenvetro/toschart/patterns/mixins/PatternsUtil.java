// Stand-in for the chart engine (com.fenvetro.toschart): helpers of the chart patterns.
package com.fenvetro.toschart.patterns.mixins;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModel;
import com.fenvetro.toschart.patterns.model.LocalPatternsModel;
import com.fenvetro.toschart.patterns.model.MutableLocalPatternsModel;
import com.fenvetro.toschart.patterns.service.PatternAgent;

import java.util.Collections;

public class PatternsUtil {
    private PatternsUtil() {
    }

    /**
     * The patterns of a chart, none at first; the stand-in's pattern search finds none.
     */
    public static MutableLocalPatternsModel createLocalPatternsModel(ChartModel chartModel, ChartContext context,
            PatternAgent agent) {
        return new MutableLocalPatternsModel(new LocalPatternsModel(Collections.emptyList(), Collections.emptyList()));
    }
}
