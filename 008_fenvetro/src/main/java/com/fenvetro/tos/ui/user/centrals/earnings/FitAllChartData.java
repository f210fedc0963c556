package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartExternalModel;

import java.util.Map;
import java.util.Set;

/**
 * Encapsulates a map of earnings quarters to {@link FitAllChartExternalModel}
 */
public class FitAllChartData {
    private final Map<EarningsQuarter, FitAllChartDataModel> modelMap;

    private final Set<EarningsQuarter> allowedQuarters;

    FitAllChartData(Map<EarningsQuarter, FitAllChartDataModel> modelMap, Set<EarningsQuarter> allowedQuarters) {
        // The map and set are kept as passed, without copies.
        this.modelMap = modelMap;
        this.allowedQuarters = allowedQuarters;
    }

    /**
     * @param quarter earnings quarter which assumed as center
     * @return a corresponding data model for extraction of data to display the Fit All chart,
     * null if such model is missing
     */
    public FitAllChartExternalModel getChartDataModel(EarningsQuarter quarter) {
        // Null here means either that the quarter is not allowed or that no model exists; callers
        // cannot tell these apart.
        if (!allowedQuarters.contains(quarter)) {
            return null;
        }
        return modelMap.get(quarter);
    }
}
