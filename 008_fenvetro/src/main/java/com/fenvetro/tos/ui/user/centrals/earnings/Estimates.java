/*
 * Read-only lookup of earnings estimates by quarter and estimation source, restricted to a set of
 * allowed quarters.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.tos.earnings.EstimationSource;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class Estimates {
    private final Map<EarningsQuarter, Map<EstimationSource, EarningsEstimateData>> data;
    private final Set<EarningsQuarter> allowedQuarters;

    Estimates(Map<EarningsQuarter, Map<EstimationSource, EarningsEstimateData>> data,
        Set<EarningsQuarter> allowedQuarters)
    {
        this.data = data;
        this.allowedQuarters = allowedQuarters;
    }

    /**
     * Return data with given quarter, source and estimate type. Return null if quarter not contains in quarters list
     */
    public EstimateData getEstimate(EstimationSource source, EarningsQuarter quarter, EstimateType estimateType)
    {
        // Quarters outside the allowed set return null even when data exists for them.
        if (!allowedQuarters.contains(quarter)) {
            return null;
        }

        // An unknown quarter falls back to an empty map, so the lookup gives null instead of
        // throwing.
        EarningsEstimateData estimateData = data.getOrDefault(quarter, Collections.emptyMap()).get(source);

        // Null also results when the source has no row for the quarter or the row's map lacks the
        // requested type.
        return estimateData != null ? estimateData.getEstimate().get(estimateType) : null;
    }
}
