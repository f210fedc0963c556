// Stand-in for the chart engine (com.fenvetro.toschart): the data box lines of the seasonality
// chart.
package com.fenvetro.toschart.seasonality.databox;

import com.fenvetro.toschart.databox.regular.DataBoxProvider;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;

public class SeasonalityDataBoxProvider implements DataBoxProvider<SeasonalityIndicatorModel, ChartLookAndFeel> {
}
