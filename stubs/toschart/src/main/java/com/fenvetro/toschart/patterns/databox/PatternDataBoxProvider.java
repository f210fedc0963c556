// Stand-in for the chart engine (com.fenvetro.toschart): the data box lines of the chart patterns
// found on a chart area.
package com.fenvetro.toschart.patterns.databox;

import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.patterns.model.PatternsModel;

/**
 * @param <M> the model of the chart area
 * @param <L> the look and feel
 */
public class PatternDataBoxProvider<M, L> implements DataBoxProvider<M, L> {
    private final PatternsModel model;

    public PatternDataBoxProvider(PatternsModel model) {
        this.model = model;
    }
}
