// Stand-in for the chart engine (com.fenvetro.toschart): what the chart of bars around an earnings
// release shows, and in which colors.
package com.fenvetro.toschart.earnings.fitallchart.model;

import com.fenvetro.toschart.facade.painters.PointShapeType;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.CandleHlocSettings;

import java.util.Collection;

public interface FitAllChartSettings {
    boolean isShowImpliedVolatility();

    boolean isShowHistoricalVolatility();

    EstimateType getSelectedEstimateType();

    /** The estimate sources shown. */
    Collection<EstimateDataSource> getVisibleSources();

    boolean isShowEstimateRanges();

    boolean isShowEstimateTrendLines();

    ChartColor getImpliedVolatilityColor();

    ChartColor getHistoricalVolatilityColor();

    ChartColor getStraddleColor();

    ChartColor getEstimateSourceColor(EstimateDataSource source);

    CandleHlocSettings<ChartColor> getHlocSettings();

    /** The shape an estimate of the source is marked with. */
    PointShapeType getShapeType(EstimateDataSource estimateDataSource);
}
