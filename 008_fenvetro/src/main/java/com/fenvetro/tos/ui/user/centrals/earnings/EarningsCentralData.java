/*
 * Holds all earnings data for one symbol and builds the views that agents show. Estimates are
 * spread into fit-all models for both the day and 30-minute periods. Trade bars go into the model
 * for their candle period and, at 30 minutes, also into the compare model. RELEASE estimates
 * record the release date of each quarter. From those dates, recalculateAvailableQuarters picks
 * the quarters that every compose method then works on. It has to run after new dates arrive, or
 * the views keep the old quarters.
 */
package com.fenvetro.tos.ui.user.centrals.earnings;

import com.fenvetro.tos.earnings.EstimationSource;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;
import com.fenvetro.util.Timing;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class EarningsCentralData {
    private static final List<CandlePeriod> FIT_ALL_ZOOM_CANDLE_PERIODS = Arrays
        .asList(EarningsCentral.FIT_ALL_CANDLE_PERIOD, EarningsCentral.ZOOM_CANDLE_PERIOD);
    /**
     * Gives the number of 30-minute bars in one trading session. For example, a 390-minute session
     * gives 13.
     */
    private static final int BARS_30M_IN_DAY = (int) ((TimeDef.END_TRADING - TimeDef.BEGIN_TRADING) / 30 / 60 / 1000);

    /**
     * Maps candle period to quarter to model. A quarter's model is replaced whenever its release
     * time changes.
     */
    private final Map<CandlePeriod, SortedMap<EarningsQuarter, FitAllChartDataModel>> fitAllZoomChartData = new HashMap<>();
    private final CompareChartDataModel compareChartData = new CompareChartDataModel(
            getBarsAroundRelease(EarningsCentral.COMPARE_CANDLE_PERIOD),
            EarningsCentral.COMPARE_CANDLE_PERIOD);
    private final Map<EarningsQuarter, Map<EstimationSource, EarningsEstimateData>> estimatesForDialog = new HashMap<>();
    private final Map<EarningsQuarter, Long> earningDates = new HashMap<>();
    private SortedSet<EarningsQuarter> availableQuarters = Collections.emptySortedSet();

    public void addEstimateData(EarningsEstimateData data) {
        for (CandlePeriod candlePeriod: FIT_ALL_ZOOM_CANDLE_PERIODS)
        fitAllZoomChartData.computeIfAbsent(candlePeriod, k -> new TreeMap<>())
        .compute(data.getQuarter(), (q, f) -> {
            // The existing model is kept only while its release time matches. A new release time
            // starts a fresh model, and earlier data for that quarter is dropped.
            if (f != null && f.getReleaseTime() == data.getReleaseTime())
                return f;
            return new FitAllChartDataModel(data.getQuarter(), data.getReleaseTime(), getBarsAroundRelease(candlePeriod));
        }).putEstimateData(data);

        estimatesForDialog.computeIfAbsent(data.getQuarter(), k -> new EnumMap<>(EstimationSource.class))
            .put(data.getSource(), data);
            
        // Only RELEASE-source estimates set a quarter's date; a later one overwrites the earlier
        // date.
        if (data.getSource() == EstimationSource.RELEASE) {
            earningDates.put(data.getQuarter(), data.getReleaseTime());
        }
    }

    public void addTradeData(EarningsMarketData data) {
        fitAllZoomChartData.computeIfAbsent(data.getSymbol().getPeriod(), k -> new TreeMap<>())
        .compute(data.getQuarter(), (q, f) -> {
            if (f != null && f.getReleaseTime() == data.getReleaseTime())
                return f;
            // A trade bar with a period other than day or 30 minutes makes getBarsAroundRelease
            // throw here.
            return new FitAllChartDataModel(data.getQuarter(), data.getReleaseTime(), getBarsAroundRelease(data.getSymbol().getPeriod()));
        }).putMarketData(data);

        if (EarningsCentral.COMPARE_CANDLE_PERIOD.equals(data.getSymbol().getPeriod())) {
            compareChartData.putMarketData(data);
        }
    }

    public boolean recalculateAvailableQuarters() {
        // Returns true only when the set changed. The stored set is a new object each time, never
        // changed in place.
        SortedSet<EarningsQuarter> quarters = calculateAvailableQuarters();
        if (!quarters.equals(availableQuarters)) {
            availableQuarters = quarters;
            return true;
        }
        return false;
    }

    private SortedSet<EarningsQuarter> calculateAvailableQuarters() {
        int todayId = Timing.CST.today().day_id;
        // Picks the quarter whose window of five trading days after release has not ended yet and
        // whose release is earliest. That quarter plus the eight before it gives nine quarters.
        Optional<EarningsQuarter> upcomingQuarter = earningDates.entrySet().stream()
            .filter(it -> theLastDayQuarterDataIsShown(it.getValue()) >= todayId)
            .min(Comparator.comparing(Map.Entry::getValue))
            .map(Map.Entry::getKey);
        if (upcomingQuarter.isPresent()) {
            return Stream.iterate(upcomingQuarter.get(), EarningsQuarter::previous)
                .limit(9)
                .collect(Collectors.toCollection(TreeSet::new));
        }
        // If no such quarter exists, the quarter with the latest release date and the seven before
        // it give eight quarters. With no dates at all, the set is empty.
        Optional<EarningsQuarter> lastQuarter = earningDates.entrySet().stream()
            .max(Comparator.comparing(Map.Entry::getValue))
            .map(Map.Entry::getKey);
        if (lastQuarter.isPresent()) {
            return Stream.iterate(lastQuarter.get(), EarningsQuarter::previous)
                .limit(8)
                .collect(Collectors.toCollection(TreeSet::new));
        }
        return Collections.emptySortedSet();
    }

    private static int theLastDayQuarterDataIsShown(long releaseTime) {
        int dayId = Timing.CST.getByTime(releaseTime).day_id;
        // Moves five trading days past the release day, skipping non-trading days. For a Thursday
        // release with no holidays, the result is the following Thursday.
        for (int i = 0; i < 5; i++) {
            do {
                ++dayId;
            } while (!Timing.CST.getById(dayId).isTrading());
        }
        return dayId;
    }

    public List<EarningsQuarter> composeAvailableQuarters() {
        return Collections.unmodifiableList(new ArrayList<>(availableQuarters));
    }

    public FitAllChartData composeFitAllZoomChartData(CandlePeriod candlePeriod) {
        // Placeholder models with release time -1 are added for quarters that have no data. This
        // guarantees that modelMap.get below never returns null.
        availableQuarters.forEach(quarter ->
            fitAllZoomChartData.computeIfAbsent(candlePeriod, c -> new TreeMap<>())
                .computeIfAbsent(quarter, q -> new FitAllChartDataModel(q, -1, getBarsAroundRelease(candlePeriod)))
        );

        SortedMap<EarningsQuarter, FitAllChartDataModel> modelMap = fitAllZoomChartData
            .getOrDefault(candlePeriod, Collections.emptySortedMap());

        for (EstimateType type: EstimateType.values()) {
            DoubleSummaryStatistics statistics = new DoubleSummaryStatistics();
            // The overall statistics combine only the available quarters. The same object is then
            // given to every model of the period, including older quarters.
            availableQuarters.forEach(q ->
                statistics.combine(modelMap.get(q).getEstimateStatistics(type))
            );
            modelMap.values().forEach(m -> m.putOverallEstimateStatistics(type, statistics));
        }

        return new FitAllChartData(modelMap, availableQuarters);
    }

    private static int getBarsAroundRelease(CandlePeriod candlePeriod) {
        if (EarningsCentral.CANDLE_PERIOD_DAY.equals(candlePeriod)) {
            return 5;
        } else if (EarningsCentral.CANDLE_PERIOD_30M.equals(candlePeriod)) {
            // Covers eleven days: five on each side of the release day. With 13 bars a day, that
            // is 143 bars, so 71 bars lie on each side of the release bar.
            int totalBars = (5 * 2 + 1) * BARS_30M_IN_DAY;
            return (totalBars - 1) / 2;
        }
        throw new IllegalStateException("Unsupported CandlePeriod");
    }

    public CompareChartDataModel composeCompareChartData() {
        // This also clears the compare model's cached items, so they are rebuilt on the next read.
        compareChartData.putQuarters(availableQuarters);
        return compareChartData;
    }

    public Estimates composeEstimates() {
        return new Estimates(
            Collections.unmodifiableMap(estimatesForDialog),
            availableQuarters
        );
    }

    /**
     * Returns the date of the greatest quarter in the set. It is null when there are no quarters
     * or when that quarter has no RELEASE date.
     */
    public Long composeNextEarning() {
        if (availableQuarters.isEmpty()) {
            return null;
        }
        EarningsQuarter upcomingQuarter = availableQuarters.last();
        return earningDates.get(upcomingQuarter);
    }

    public boolean hasAvailableQuarters() {
        return !availableQuarters.isEmpty();
    }

    public boolean hasEstimatesForDialog() {
        return !estimatesForDialog.isEmpty();
    }
    
    public boolean hasEarningDates() {
        return !earningDates.isEmpty();
    }

    public Long getEarningDate(EarningsQuarter quarter) {
        return earningDates.get(quarter);
    }

}
