/*
 * Holds one estimate row decoded from a release history record: the symbol, fiscal quarter,
 * release time, estimation source, and a map from estimate type to a value with low and high
 * bounds. EarningsRecordDecoder builds these and puts EPS and REVENUE entries in the map.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.tos.earnings.EstimationSource;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;

import java.util.Map;

public final class EarningsEstimateData {
    private final String symbol;
    private final EarningsQuarter quarter;
    private final long releaseTime;
    private final EstimationSource source;
    private final Map<EstimateType, EstimateData> estimate;

    public EarningsEstimateData(String symbol, EarningsQuarter quarter, long releaseTime,
        EstimationSource source, Map<EstimateType, EstimateData> estimate)
    {
        this.symbol = symbol;
        this.quarter = quarter;
        this.releaseTime = releaseTime;
        this.source = source;
        // The map is kept by reference and getEstimate returns it as is, so a change to it shows
        // through every holder.
        this.estimate = estimate;
    }

    public String getSymbol() {
        return symbol;
    }

    public EarningsQuarter getQuarter() {
        return quarter;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public EstimationSource getSource() {
        return source;
    }

    public Map<EstimateType,EstimateData> getEstimate() {
        return estimate;
    }
}
