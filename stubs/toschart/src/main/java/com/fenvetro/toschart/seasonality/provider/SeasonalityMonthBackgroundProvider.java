// Stand-in for the chart engine (com.fenvetro.toschart): the backgrounds of the months of the
// seasonality chart.
package com.fenvetro.toschart.seasonality.provider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;

import java.util.Collections;

public class SeasonalityMonthBackgroundProvider implements AdditionalDataProvider<SeasonalityIndicatorModel> {
    /**
     * The stand-in chart does not draw these, so nothing is subscribed for the area.
     */
    @Override
    public CloseableValue<?> provide(QdAgentProvider agentProvider, SeasonalityIndicatorModel subgraphModel) {
        return new CloseableValue<>(Collections.emptyList());
    }
}
