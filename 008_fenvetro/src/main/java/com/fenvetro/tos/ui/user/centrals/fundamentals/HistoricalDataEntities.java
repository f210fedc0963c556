/*
 * Holds one symbol's fundamentals history container and keeps reusable entities for each
 * fundamental type, in separate annual and quarterly maps. Data goes in through process and is
 * only applied to entities when one is requested. getEntity finds or creates the entity for the
 * chosen period, then refreshes it from the container in a fixed order: current value, change over
 * the previous period, history slots, then chart array. Cached entities are changed in place on
 * every request, so a caller that keeps one sees it change on the next call. Quarterly requests
 * for types not reported quarterly fall back to annual data or suppress comparisons.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.HistoricalPeriod;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.data.fundamentals.FundamentalsHistoryContainer;
import com.fenvetro.tos.data.fundamentals.IFundamentalHistoryData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class HistoricalDataEntities {
    private final String symbol;
    private final FundamentalsHistoryContainer historicalData;
    //we need to know what entities for period we have for each fundamentalType
    private final Map<FundamentalType, FundamentalsHistoricalEntity> quarterlyEntitiesMap = new EnumMap<>(FundamentalType.class);
    /**
     * Kept apart from the quarterly map so the same type can have distinct annual and quarterly
     * entities at the same time.
     */
    private final Map<FundamentalType, FundamentalsHistoricalEntity> annualEntitiesMap = new EnumMap<>(FundamentalType.class);

    public HistoricalDataEntities(String symbol) {
        this.symbol = symbol;
        // Every value lookup below goes through this container, which is built for the same
        // symbol.
        this.historicalData = new FundamentalsHistoryContainer(symbol);
    }

    public String getSymbol() {
        return symbol;
    }

    public void process(IFundamentalHistoryData data) {
        historicalData.process(data);
    }

    /**
     * Returns one entity per requested type, in input order; a type listed twice yields the same
     * cached object twice, refreshed twice.
     */
    public List<FundamentalsHistoricalEntity> getEntities(List<FundamentalType> fundamentalTypes, HistoryPeriodType periodType) {
        List<FundamentalsHistoricalEntity> result = new ArrayList<>();
        fundamentalTypes.forEach(type -> {
            FundamentalsHistoricalEntity entity = getEntity(type, periodType);
            result.add(entity);
        });

        return result;
    }


    public FundamentalsHistoricalEntity getEntity(FundamentalType type, HistoryPeriodType periodType) {
        Map<FundamentalType, FundamentalsHistoricalEntity> entitiesMap
                = periodType == HistoryPeriodType.ANNUAL ? annualEntitiesMap : quarterlyEntitiesMap;
        // orElseGet builds a new entity only on a miss, and createEntity stores it so later calls
        // reuse it.
        FundamentalsHistoricalEntity entity = Optional.ofNullable(entitiesMap.get(type))
                .orElseGet(() -> createEntity(type, entitiesMap));

        // Runs on cached entities too, so the result always reflects the data processed so far.
        updateEntity(entity, periodType);
        return entity;
    }

    private void updateEntity(FundamentalsHistoricalEntity entity, HistoryPeriodType periodType) {
        updateCurrent(entity, periodType);
        updateOverPrevious(entity, periodType);
        // History must be filled before the chart, because updateChartData copies its values from
        // the history array.
        updateHistoryArray(entity, periodType);
        updateChartData(entity, periodType);
    }

    private void updateCurrent(FundamentalsHistoricalEntity entity, HistoryPeriodType periodType) {
        FundamentalsPeriodStruct periodStruct = entity.getCurrent();
        // Entities without a current slot are left untouched.
        if (periodStruct == null) {
            return;
        }

        FundamentalType fundamentalType = entity.getType();
        double current = historicalData.getCurrentValue(fundamentalType, periodType);

        // A direct current value from the container wins and is stored without a period.
        if(!Double.isNaN(current)) {
            periodStruct.update(current, null);
            return;
        }

        // For a quarterly view of an annually reported type, the latest annual value is shown, but
        // only if its year is not earlier than the year of the last quarterly slot (index depth -
        // 1). If that slot falls in year Y, an annual value for a year before Y becomes NaN.
        if(periodType == HistoryPeriodType.QUARTERLY && !fundamentalType.isReportedQuarterly()) {
            Optional<Integer> index = historicalData.indexOfTheLatestExisting(fundamentalType, HistoryPeriodType.ANNUAL);
            if(!(index.isPresent())) {
                periodStruct.update(Double.NaN, null);
                return;
            }

            HistoricalPeriod period = FundamentalsHistoryContainer.getAnnualPeriod(index.get());
            if(period.getYear() <
                    FundamentalsHistoryContainer.getQuarterlyPeriod(FundamentalsHistoryContainer.getHistoryDepth() - 1).getYear())
            {
                periodStruct.update(Double.NaN, null);
                return;
            }

            double value = historicalData.getfundamentalTypeValueAt(fundamentalType, HistoryPeriodType.ANNUAL, index.get());
            periodStruct.update(value, period);
            return;
        }

        // Otherwise the newest slot that holds data supplies both the value and its period; with
        // no such slot the value is NaN with no period.
        Optional<Integer> index = historicalData.indexOfTheLatestExisting(fundamentalType, periodType);
        if(!(index.isPresent())) {
            periodStruct.update(Double.NaN, null);
            return;
        }

        double value = historicalData.getfundamentalTypeValueAt(fundamentalType, periodType, index.get());
        periodStruct.update(value, FundamentalsHistoryContainer.getPeriod(periodType, index.get()));
    }

    private void updateOverPrevious(FundamentalsHistoricalEntity entity, HistoryPeriodType periodType) {
        FundamentalsPeriodStruct periodStruct = entity.getOverPrevious();
        if (periodStruct == null) {
            return;
        }

        FundamentalType fundamentalType = entity.getType();
        // Stores null instead of NaN, because no quarterly comparison is made for types reported
        // only annually.
        if(periodType == HistoryPeriodType.QUARTERLY && !fundamentalType.isReportedQuarterly()) {
            periodStruct.update(null, null);
            return;
        }

        Optional<Integer> index = historicalData.indexOfTheLatestExisting(fundamentalType, periodType);
        // A preceding slot at index + 1 must exist. With depth 8 and the latest data at index 7, 8
        // >= 8, so the result is NaN.
        if(!index.isPresent() ||
                index.get() + 1 >= FundamentalsHistoryContainer.getHistoryDepth()) {
            periodStruct.update(Double.NaN, null);
            return;
        }

        double prev = historicalData.getfundamentalTypeValueAt(fundamentalType, periodType, index.get() + 1);
        // Without a number in the preceding slot there is nothing to compare against.
        if(Double.isNaN(prev)) {
            periodStruct.update(Double.NaN, null);
            return;
        }

        // The change comes from the container and is stored with the periods of the latest slot
        // and the one after it.
        double value = historicalData.getOverPreviousValue(fundamentalType, periodType);
        periodStruct.update(value,
                FundamentalsHistoryContainer.getPeriod(periodType, index.get()),
                FundamentalsHistoryContainer.getPeriod(periodType, index.get() + 1));
    }

    /**
     * Scans history slots that hold a real (non-null, non-NaN) value and returns true once two of
     * them fall in different quarterly years.
     */
    private static boolean containsAtLeastTwoYears(FundamentalsRestatedStruct[] historyArray){
        // -1 marks that no slot with a value has been seen yet.
        int lastYear = -1;
        for(int i = 0; i < historyArray.length; i++) {
            if(historyArray[i].value != null && !Double.isNaN(historyArray[i].value)) {
                int year = FundamentalsHistoryContainer.getQuarterlyPeriod(i).getYear();
                if(lastYear != -1 && year != lastYear) return true;
                lastYear = year;
            }
        }
        return false;
    }

    private static void updateChartData(FundamentalsHistoricalEntity entity, HistoryPeriodType periodType) {
        double[] chartData = entity.getChartData();
        FundamentalsRestatedStruct[] history = entity.getHistory();
        if(chartData == null || history == null) return;

        // A quarterly chart of an annually reported type is zeroed unless its values span two or
        // more distinct years.
        if(periodType == HistoryPeriodType.QUARTERLY
                && !entity.getType().isReportedQuarterly()
                && !containsAtLeastTwoYears(history)) {
            Arrays.fill(chartData, 0);
            return;
        }

        // Copies in reverse: with length 4, chartData[0] gets history[3] and chartData[3] gets
        // history[0]. Slots with a null value leave that chart entry as it was.
        for(int i = 0; i < history.length; i++) {
            FundamentalsRestatedStruct struct = history[history.length - 1 - i];
            if(struct != null && struct.value != null) chartData[i] = history[history.length - 1 - i].value;
        }
    }

    private static FundamentalsHistoricalEntity createEntity(FundamentalType type
            , Map<FundamentalType, FundamentalsHistoricalEntity> entitiesMap) {
        // Sized to the container's history depth, so every history index the container offers has
        // a slot.
        FundamentalsHistoricalEntity entity = new FundamentalsHistoricalEntity(type, FundamentalsHistoryContainer.getHistoryDepth());
        entitiesMap.put(type, entity);
        return entity;
    }

    private void updateHistoryArray(FundamentalsHistoricalEntity entity, HistoryPeriodType periodType) {
        FundamentalsRestatedStruct[] restatedStructs = entity.getHistory();
        if(restatedStructs == null) {
            return;
        }

        FundamentalType fundamentalType = entity.getType();
        // Each slot i gets the container value at index i and whether that value was restated.
        for(int i = 0; i < restatedStructs.length; i++) {
            double restatedValue = historicalData.getfundamentalTypeValueAt(fundamentalType, periodType, i);
            boolean isRestated = historicalData.isRestated(fundamentalType, periodType, i);
            restatedStructs[i].update(restatedValue, isRestated);
        }
    }
}
