/*
 * Collects earnings records as a RecordVisitor. Each releases history record becomes an
 * EarningsEstimateData and each trade history record becomes an EarningsMarketData, and each
 * result is appended to a list keyed by its symbol. Each visit method reads every field of one row
 * through the given cursor. Callers then take the two accumulated maps from the getters.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.earnings.EstimationSource;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.EarningsReleasesHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsTradeHistoryRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EarningsRecordDecoder extends RecordVisitor {
    /**
     * Keyed by the CandleSymbol parsed from the regional symbol; each list keeps records in visit
     * order, and repeated records are appended rather than merged.
     */
    private final Map<CandleSymbol, List<EarningsMarketData>> marketData = new HashMap<>();
    /**
     * Keyed by the plain regional symbol string, unlike marketData.
     */
    private final Map<String, List<EarningsEstimateData>> estimateData = new HashMap<>();

    @Override
    public void visitEarningsReleasesHistoryRecord(EarningsReleasesHistoryRecord rec, RecordCursor cur) {
        String symbol = DataRecordHelper.getRegionalSymbol(rec, cur);

        EarningsQuarter quarter = new EarningsQuarter(rec.getFiscalYear(cur), rec.getFiscalQuarter(cur));
        long releaseTime = rec.getReleaseTime(cur);
        EstimateData epsEstimate = new EstimateDataImpl(rec.getEps(cur), rec.getEpsLow(cur), rec.getEpsHigh(cur));
        EstimateData revenueEstimate =
            new EstimateDataImpl(rec.getRevenue(cur), rec.getRevenueLow(cur), rec.getRevenueHigh(cur));
        // The record's data type number is turned into an EstimationSource through fromOrder.
        EstimationSource provider = EstimationSource.fromOrder(rec.getDataType(cur));

        // Every estimate carries exactly two entries, EPS and REVENUE, each holding a value with
        // its low and high bounds.
        Map<EstimateType, EstimateData> estimate = new EnumMap<>(EstimateType.class);
        estimate.put(EstimateType.EPS, epsEstimate);
        estimate.put(EstimateType.REVENUE, revenueEstimate);

        EarningsEstimateData earningsEstimateData =
            new EarningsEstimateData(symbol, quarter, releaseTime, provider, estimate);

        estimateData.computeIfAbsent(earningsEstimateData.getSymbol(), (k) -> new ArrayList<>())
            .add(earningsEstimateData);
    }

    @Override
    public void visitEarningsTradeHistoryRecord(EarningsTradeHistoryRecord rec, RecordCursor cur) {
        // The regional symbol is parsed into a CandleSymbol, which becomes this record's key in
        // marketData.
        CandleSymbol candleSymbol = CandleSymbol.valueOf(DataRecordHelper.getRegionalSymbol(rec, cur));
        EarningsQuarter quarter = new EarningsQuarter(rec.getFiscalYear(cur), rec.getFiscalQuarter(cur));
        long time = rec.getTime(cur);
        long releaseTime = rec.getReleaseTime(cur);

        double open = rec.getOpen(cur);
        double close = rec.getClose(cur);
        double high = rec.getHigh(cur);
        double low = rec.getLow(cur);

        double historicalVolatility = rec.getHistVolatility(cur);
        double impliedVolatility = rec.getImpVolatility(cur);
        double atmStraddlePrice = rec.getAtmStraddle(cur);

        int offset = rec.getIndex(cur);

        EarningsMarketData earningsMarketData = new EarningsMarketData(candleSymbol, quarter, time, releaseTime, open,
            close, high, low, atmStraddlePrice, impliedVolatility, historicalVolatility, offset);

        marketData.computeIfAbsent(earningsMarketData.getSymbol(), (k) -> new ArrayList<>()).add(earningsMarketData);
    }

    /**
     * Both getters return the live maps rather than copies, so later visits change what a caller
     * already holds.
     */
    public Map<CandleSymbol, List<EarningsMarketData>> getMarketData() {
        return marketData;
    }

    public Map<String, List<EarningsEstimateData>> getEstimateData() {
        return estimateData;
    }
}
