/*
 * Keeps per-offset market data for the earnings compare chart and turns it into chart items for
 * the compare chart model. Each entry is stored under its index offset, then under its quarter. A
 * separate sorted set holds the quarters to show. getDataItems builds the item list only when a
 * put has cleared the cache since the last build.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.comparechart.model.EccExternalModel;
import com.fenvetro.toschart.earnings.comparechart.model.EccItem;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

class CompareChartDataModel implements EccExternalModel {
    /**
     * The TreeMap keeps offsets in ascending order, so the built items come out ordered by time
     * offset.
     */
    private final SortedMap<Integer, Map<EarningsQuarter, EarningsMarketData>> marketData = new TreeMap<>();
    private SortedSet<EarningsQuarter> quarters = Collections.emptySortedSet();

    /**
     * A null value means the list is stale. Both put methods reset it so the next read rebuilds
     * it.
     */
    private List<EccItem> cachedDataItems;
    private final int barsAroundRelease;
    private final CandlePeriod candlePeriod;

    public CompareChartDataModel(int barsAroundRelease, CandlePeriod candlePeriod) {
        this.barsAroundRelease = barsAroundRelease;
        this.candlePeriod = candlePeriod;
    }

    public void putMarketData(EarningsMarketData earningsMarketData) {
        // A second entry for the same offset and quarter replaces the first one.
        marketData.computeIfAbsent(earningsMarketData.getIndexOffset(), k -> new HashMap<>())
            .put(earningsMarketData.getQuarter(), earningsMarketData);
        cachedDataItems = null;
    }

    public void putQuarters(SortedSet<EarningsQuarter> quarters) {
        // The set is copied, so later changes to the caller's set do not reach this model.
        this.quarters = new TreeSet<>(quarters);
        cachedDataItems = null;
    }

    @Override
    public List<EccItem> getDataItems() {
        if (cachedDataItems == null) {
            cachedDataItems = computeDataItems();
        }
        // The caller gets a read-only view of the cached list rather than a copy.
        return Collections.unmodifiableList(cachedDataItems);
    }

    private List<EccItem> computeDataItems() {
        return marketData.entrySet()
            .stream()
            .filter(entry -> Math.abs(entry.getKey()) <= barsAroundRelease)
            .map(entry -> {
                // The bar offset is converted to milliseconds. For 30-minute candles, an offset of
                // -3 becomes -3 × 1,800,000 = -5,400,000 ms.
                long timeOffset = candlePeriod.getPeriodIntervalMillis() * entry.getKey();
                Map<EarningsQuarter, EarningsMarketData> dataPerQuarter = entry.getValue();
                return new EarningsCompareChartItemImpl(timeOffset, dataPerQuarter, quarters);
            })
            .collect(Collectors.toList());
    }

    @Override
    public List<EarningsQuarter> getQuarters() {
        return new ArrayList<>(quarters);
    }

}
