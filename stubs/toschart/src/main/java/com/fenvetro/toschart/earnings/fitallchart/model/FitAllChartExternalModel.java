// Stand-in for the chart engine (com.fenvetro.toschart): the data the earnings fit-all chart shows.
package com.fenvetro.toschart.earnings.fitallchart.model;

import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The bars around one quarter's release and the estimates of that quarter by source.
 */
public interface FitAllChartExternalModel {
    List<FitAllChartItem> getDataItems();

    EarningsQuarter getQuarter();

    long getReleaseTime();

    @NotNull
    Map<EstimateDataSource, EstimateData> getEstimateData(EstimateType type);

    /**
     * The highest value of the type's estimates, which the chart scales to.
     */
    double getMaxHigh(EstimateType type);

    /**
     * The lowest value of the type's estimates, which the chart scales to.
     */
    double getMinLow(EstimateType type);
}
