// Stand-in for the chart engine (com.fenvetro.toschart): the marks of options on the chart areas.
package com.fenvetro.toschart.options;

import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.options.model.OptionModel;

/**
 * @param <M> the model of the chart area
 * @param <L> the look and feel
 */
public class OptionsMixin<M, L> implements SubgraphMixin<M, L> {
    private final OptionModel optionModel;

    public OptionsMixin(OptionModel optionModel) {
        this.optionModel = optionModel;
    }
}
