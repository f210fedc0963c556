/*
 * Holds the market bars and per-type estimates for one earnings quarter and turns the bars into a
 * fixed window of chart items centred on the release. Market bars are keyed by their index offset
 * from the release bar, which is offset 0. Estimates are kept per EstimateType in holders created
 * on first use. getDataItems builds the window once and caches it. Only putMarketData clears the
 * cache, because the items are built from market data alone.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.logging.Logging;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateDataSource;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartExternalModel;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartItem;

import java.util.Arrays;
import java.util.DoubleSummaryStatistics;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class FitAllChartDataModel implements FitAllChartExternalModel {

    private final EarningsQuarter quarter;
    private final long releaseTime;
    /**
     * Keyed by index offset, so a later bar with the same offset replaces the earlier one. Offsets
     * outside -barsAroundRelease..barsAroundRelease are stored but never read when the window is
     * built.
     */
    private final Map<Integer, EarningsMarketData> marketData = new HashMap<>();
    private final Map<EstimateType, EstimatesPerType> estimateData = new EnumMap<>(EstimateType.class);
    private final int barsAroundRelease;

    /**
     * Null means the window must be rebuilt on the next getDataItems call.
     */
    private List<FitAllChartItem> cachedDataItems;

    @NonNls
    private final Logging log = Logging.getLogging(getClass());

    public FitAllChartDataModel(EarningsQuarter quarter, long releaseTime, int barsAroundRelease) {
        this.quarter = quarter;
        this.releaseTime = releaseTime;
        this.barsAroundRelease = barsAroundRelease;
    }

    public void putEstimateData(EarningsEstimateData earningsEstimateData) {
        for (EstimateType estimateType : EstimateType.values()) {
            // The same record is passed to the holder of every EstimateType, and any holder that
            // does not exist yet is created here.
            getOrCreateEstimatesPerType(estimateType).putEstimate(earningsEstimateData);
        }
    }

    public void putMarketData(EarningsMarketData earningsMarketData) {
        EarningsMarketData oldValue = marketData.put(earningsMarketData.getIndexOffset(), earningsMarketData);
        // Replacing a bar at an already used offset is logged only when the two times differ; a
        // bar with the same time overwrites silently.
        if (oldValue != null && oldValue.getTime() != earningsMarketData.getTime())
            log.error("Duplicate index offset: " + oldValue + " vs. " + earningsMarketData);
        // Dropping the cache makes the next getDataItems rebuild the window with the new bar.
        cachedDataItems = null;
    }

    public void putOverallEstimateStatistics(EstimateType type, DoubleSummaryStatistics overallStatistics) {
        getOrCreateEstimatesPerType(type).setOverallStatistics(overallStatistics);
    }

    public DoubleSummaryStatistics getEstimateStatistics(EstimateType type) {
        return getOrCreateEstimatesPerType(type).getStatistics();
    }

    private EstimatesPerType getOrCreateEstimatesPerType(EstimateType type) {
        // Creating on demand means every getter here gets a holder, even for a type that never
        // received data.
        return estimateData.computeIfAbsent(type, f -> new EstimatesPerType(type));
    }

    @Override
    public List<FitAllChartItem> getDataItems() {
        if (cachedDataItems == null)
            cachedDataItems = computeDataItems();
        return cachedDataItems;
    }

    private List<FitAllChartItem> computeDataItems() {
        // The window covers offsets -barsAroundRelease..barsAroundRelease; for example,
        // barsAroundRelease = 2 gives 5 slots for offsets -2..2.
        EarningsFitAllChartItemImpl[] result = new EarningsFitAllChartItemImpl[2 * barsAroundRelease + 1];
        // The release slot is filled first because each loop takes its placeholder times from the
        // neighbour nearer to 0.
        setDataItemAt(result, 0, releaseTime);
        // Right from 0
        for (int indexOffset = 1; indexOffset <= barsAroundRelease; indexOffset++) {
            EarningsFitAllChartItemImpl previousItem = getDataItemAt(result, indexOffset - 1);
            // A blank slot gets the previous item's time plus 1. For example, a real bar at offset
            // 1 with time T and no bar at offset 2 gives the blank at offset 2 the time T + 1.
            setDataItemAt(result, indexOffset, previousItem.getTime() + 1L);
        }
        // Left  from 0
        for (int indexOffset = -1; indexOffset >= -barsAroundRelease; indexOffset--) {
            EarningsFitAllChartItemImpl previousItem = getDataItemAt(result, indexOffset + 1);
            // This mirrors the right side, stepping the time down by 1 for each missing bar toward
            // the left edge.
            setDataItemAt(result, indexOffset, previousItem.getTime() - 1L);
        }
        // Arrays.asList returns a fixed-size list backed by the array, so the cached list cannot
        // grow or shrink.
        return Arrays.asList(result);
    }

    private EarningsFitAllChartItemImpl getDataItemAt(EarningsFitAllChartItemImpl[] result, int indexOffset) {
        return result[toZeroBasedIndex(indexOffset)];
    }

    private void setDataItemAt(EarningsFitAllChartItemImpl[] result, int indexOffset, long placeholderTime) {
        EarningsMarketData realBar = marketData.get(indexOffset);
        if (realBar != null) {
            result[toZeroBasedIndex(indexOffset)] = new EarningsFitAllChartItemImpl(realBar);
        } else {
            // Add blanks
            result[toZeroBasedIndex(indexOffset)] = new EarningsFitAllChartItemImpl(placeholderTime, indexOffset);
        }
    }

    private int toZeroBasedIndex(int indexOffset) {
        // Shifts an offset to an array index; with barsAroundRelease = 3, offset -3 maps to 0,
        // offset 0 to 3 and offset 3 to 6.
        return barsAroundRelease + indexOffset;
    }

    @Override
    public EarningsQuarter getQuarter() {
        return quarter;
    }

    @Override
    public long getReleaseTime() {
        return releaseTime;
    }

    @NotNull
    @Override
    public Map<EstimateDataSource, EstimateData> getEstimateData(EstimateType type) {
        return getOrCreateEstimatesPerType(type).getEstimateMap();
    }

    @Override
    public double getMaxHigh(EstimateType type) {
        // DoubleSummaryStatistics with no accepted values reports a max of negative infinity, so
        // an empty statistic falls back to the default below.
        double max = getOrCreateEstimatesPerType(type).getOverallStatistics().getMax();
        return !Double.isInfinite(max) ? max : 1.0; // default value for max EPS
    }

    @Override
    public double getMinLow(EstimateType type) {
        // An empty DoubleSummaryStatistics reports a min of positive infinity, which triggers the
        // fallback.
        double min = getOrCreateEstimatesPerType(type).getOverallStatistics().getMin();
        return !Double.isInfinite(min) ? min : -1.0; // default value for min EPS
    }

}
