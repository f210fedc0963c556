/*
 * Gathers, for one estimate type such as EPS or revenue, one EstimateData per chart data source,
 * converting each EstimationSource through EstimateSourceConverter. Every source starts with
 * EstimateDataImpl.EMPTY and putEstimate replaces its entry, so the map has an entry for every
 * converted source. getStatistics summarizes the values held here, while overallStatistics is a
 * summary supplied from outside.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.tos.earnings.EstimationSource;
import com.fenvetro.tos.ui.user.earnings.fitall.EstimateSourceConverter;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateDataSource;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;

import java.util.DoubleSummaryStatistics;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.DoubleStream;

/**
 * Map of all values per quarter on one graphic chart, with some statistics
 */
class EstimatesPerType {
    private final Map<EstimateDataSource, EstimateData> estimates = new HashMap<>();
    /**
     * Starts empty with a count of 0 until setOverallStatistics replaces it.
     */
    private DoubleSummaryStatistics overallStatistics = new DoubleSummaryStatistics();
    private final EstimateType estimateType;

    public EstimatesPerType(EstimateType estimateType) {
        this.estimateType = estimateType;
        fillEstimatesWithDefaults();
    }

    private void fillEstimatesWithDefaults() {
        for (EstimationSource source : EstimationSource.values()) {
            EstimateDataSource estimateDataSource =
                EstimateSourceConverter.getInstance().toEstimateDataSource(source);
            estimates.put(estimateDataSource, EstimateDataImpl.EMPTY);
        }
    }

    public void putEstimate(EarningsEstimateData earningsEstimateData) {
        EstimationSource source = earningsEstimateData.getSource();
        EstimateDataSource estimateDataSource =
            EstimateSourceConverter.getInstance().toEstimateDataSource(source);
        // A later estimate from the same source overwrites the earlier one, and only the entry for
        // this object's estimateType is taken.
        estimates.put(estimateDataSource, earningsEstimateData.getEstimate().get(estimateType));
    }

    public Map<EstimateDataSource, EstimateData> getEstimateMap() {
        return estimates;
    }

    public void setOverallStatistics(DoubleSummaryStatistics overallStatistics) {
        this.overallStatistics = overallStatistics;
    }

    public DoubleSummaryStatistics getOverallStatistics() {
        return overallStatistics;
    }

    /**
     * Recomputed on each call from the high, low and value of every entry with NaN dropped; for
     * example, one estimate of 2.0 between 1.5 and 2.5 plus EMPTY entries gives count 3, min 1.5
     * and max 2.5, while all EMPTY entries give count 0.
     */
    public DoubleSummaryStatistics getStatistics() {
        return estimates.values().stream()
            .flatMapToDouble(estimate -> DoubleStream.of(estimate.getHigh(), estimate.getLow(), estimate.getValue()))
            .filter(d -> !Double.isNaN(d))
            .summaryStatistics();
    }
}
