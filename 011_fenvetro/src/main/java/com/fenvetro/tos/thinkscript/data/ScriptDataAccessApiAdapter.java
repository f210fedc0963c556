/*
 * Keeps a script's view of the primary time machine and adds a run of virtual "expansion" bar
 * times after the last real bar. A listener registered with the repository records the last bar's
 * time on each data event and swaps in a new time machine when the data source changes.
 * getDataAmount compares that recorded time with the time stored when the expansion was last
 * built, and rebuilds only when they differ. getTime then resolves an index either to a real bar
 * or to a cached expansion time. dispose must be called to unregister the listener.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.Timeline;
import com.fenvetro.tos.thinkscript.runtime.data.DataUpdateListener;
import com.fenvetro.tos.thinkscript.runtime.data.ScriptDataRepository;
import com.fenvetro.tos.util.CompositeSymbol;

/**
 * The main goal of this class is to provide support for time expansion in thinkscript.<br>
 * Expansion is a virtual time bars which are appended to the time scale in the right side.<br>
 * <b>Example:</b>
 * <pre>
 *             expansionRight             realTimeScaleRight       expansionRight
 *     |--------9---------------------------17---------------------------26---------|
 *                            lastRealIndex
 *                            lastRealTime
 * </pre>
 */
public class ScriptDataAccessApiAdapter implements ScriptDataAccessApi {
    private final ScriptExpansionConfigurationAPI expansionConfiguration;
    private final ScriptCoreConfigurationApi coreConfiguration;
    private final ScriptDataRepository scriptDataRepository;

    private final TimeMachineSubscription primarySubscription;
    private final OneInstanceFundamentalDataProvider dataProvider;
    private final DataUpdateListener timeMachineListener;
    private ITimeMachine primaryTimeMachine;
    /**
     * Written only by the listener and by updateTimeMachine; comparing it with the next field is
     * how staleness of the expansion is detected.
     */
    private long timeOnLastIndex; // Also stores the current time machine check state. 0 - error state.
    /**
     * Equal to timeOnLastIndex right after a rebuild, so a later inequality means data changed
     * since expansionTimes was built.
     */
    private long timeOnLastIndexForExpansion; // the time of the last index stored by expansion
    /**
     * Holds exactly the expansion bars: element 0 is the bar just after the last real index.
     */
    private long[] expansionTimes; // expansion times

    public ScriptDataAccessApiAdapter(
        String scriptId,
        TimeMachineSubscription primarySubscription,
        OneInstanceFundamentalDataProvider dataProvider,
        ScriptExpansionConfigurationAPI expansionConfiguration,
        ScriptCoreConfigurationApi coreConfiguration,
        ScriptDataRepository scriptDataRepository
    ) {
        // Starts empty so getTime and getDataAmount work before any expansion is built.
        this.expansionTimes = ThinkScriptUtils.EMPTY_LONGS;
        this.primarySubscription = primarySubscription;
        this.expansionConfiguration = expansionConfiguration;
        this.coreConfiguration = coreConfiguration;
        this.scriptDataRepository = scriptDataRepository;
        // The listener keeps a reference back to this adapter and writes its fields directly.
        this.timeMachineListener = new PrimaryTimeMachineListener(scriptId, this);
        if (scriptDataRepository != null) {
            // Without a repository no listener is registered and primaryTimeMachine stays null, so
            // every size query returns 0.
            this.primaryTimeMachine = scriptDataRepository.subscribePrimaryForPrimaryDataUpdate(timeMachineListener);
        }
        // The parameter is used here because the field is assigned only on the next line; the
        // provider receives the same time machine, possibly null.
        dataProvider.updateTimeMachine(primaryTimeMachine);
        this.dataProvider = dataProvider;
    }

    @Override
    public int getLastRealIndex() {
        // With no time machine this returns 0, not -1, so an empty adapter reports index 0 as its
        // last real index.
        return primaryTimeMachine == null ? 0 : primaryTimeMachine.getSize() - 1;
    }

    @Override
    public int getDataAmount() {
        // Must run first so the count includes an expansion that matches the latest data; for
        // example 10 real bars and a right expansion of 3 give 13.
        updateExpansionTimesIfNeeded();
        return primaryTimeMachine == null ? 0 : primaryTimeMachine.getSize() + expansionTimes.length;
    }

    /**
     * Gets the number of bars that are counted as historical bars.
     */
    @Override
    public int getHistoricalBarsCount() {
        return primaryTimeMachine == null ? 0 : primaryTimeMachine.getHistoricalBarsCount();
    }

    @Override
    public IFundamentalDataHolder getSymbolPlot(FundamentalType type) {
        return dataProvider.getSymbolPlot(type);
    }

    @Override
    public long getTime(int index) {
        int lastRealIndex = getLastRealIndex();
        // Example: 10 real bars (lastRealIndex 9) and 3 expansion times; index 13 and above
        // returns 0.
        if (index > lastRealIndex + expansionTimes.length) return 0;
        if (index > lastRealIndex) {
            // Continuing the example, index 10 maps to expansionTimes[0] and index 12 to
            // expansionTimes[2].
            return expansionTimes[index - lastRealIndex - 1];
        }
        return primaryTimeMachine == null ? 0 : primaryTimeMachine.getTime(index);
    }

    private void updateTimeMachine(ITimeMachine mi_data) {
        // Update time machine
        this.primaryTimeMachine = mi_data;
        // Reset the cached last time and expansion state
        this.timeOnLastIndex = 0;
        // Both cached times are set to 0, so updateExpansionTimesIfNeeded returns early and the
        // expansion stays empty until the listener reports a data change.
        this.expansionTimes = ThinkScriptUtils.EMPTY_LONGS;
        this.timeOnLastIndexForExpansion = 0;
        // Keeps the fundamental data provider on the same time machine as this adapter.
        this.dataProvider.updateTimeMachine(this.primaryTimeMachine);
    }

    public void updateExpansionTimesIfNeeded() {
        // Only the recorded last-bar time is compared here; a change in configured expansion size
        // alone does not pass this check.
        if (timeOnLastIndex == timeOnLastIndexForExpansion) {
            return; // Expansion state is up to date
        }
        updateExpansionTime();
    }

    public boolean updateExpansionTime() {
        int aCurrentExpansionSize = expansionConfiguration.getRightExpansion();
        // Rebuilds when either the configured size or the last-bar time differs from what the
        // current array was built for; returns whether a rebuild happened.
        if ((expansionTimes.length == aCurrentExpansionSize) && (timeOnLastIndexForExpansion == timeOnLastIndex)) {
            return false; // Expansion is up to date
        }
        // Both fields are read back from the time machine rather than from the listener's value,
        // so a 0 written by onError or onCorpActionsChange only triggers a rebuild.
        timeOnLastIndexForExpansion = getTimeOnLastIndex();
        timeOnLastIndex = getTimeOnLastIndex();
        // Re-create expansion times
        expansionTimes = createExpansionTimes(aCurrentExpansionSize);
        assert expansionTimes.length == aCurrentExpansionSize;
        return true;
    }

    private long[] createExpansionTimes(int expansionSize) {
        if (expansionSize == 0) {
            return ThinkScriptUtils.EMPTY_LONGS;
        }
        // Without a time machine there is no last bar to extend from.
        if (primaryTimeMachine == null) {
            return ThinkScriptUtils.EMPTY_LONGS;
        }
        long lastBarTime = getTimeOnLastIndex();
        boolean isFlat = expansionConfiguration.isRightExpansionFlat();
        // The period comes from the primary subscription while symbol and trading-hours mode come
        // from the core configuration.
        return buildExpansionTimes(expansionSize, isFlat, lastBarTime, primarySubscription.getPeriod(), coreConfiguration.getCompositeSymbol(),
            coreConfiguration.isTradingHoursOnly());
    }

    private long getTimeOnLastIndex() {
        // Reads the time at the last real index, which is 0 when no time machine is present.
        return  primaryTimeMachine == null ? 0 : primaryTimeMachine.getTime(getLastRealIndex());
    }

    public void dispose() {
        if (scriptDataRepository != null) {
            // Removes the listener so the repository stops writing into this adapter.
            scriptDataRepository.unsubscribePrimary(timeMachineListener);
        }
    }

    public int getRealSize() {
        return primaryTimeMachine == null ? 0 : primaryTimeMachine.getSize();
    }

    public boolean hasPrimaryTimeMachine() {
        return primaryTimeMachine != null;
    }

    private static class PrimaryTimeMachineListener implements DataUpdateListener {
        private final String scriptId;
        private final ScriptDataAccessApiAdapter lastIndexHolder;

        private PrimaryTimeMachineListener(String scriptId, ScriptDataAccessApiAdapter lastIndexHolder) {
            this.scriptId = scriptId;
            this.lastIndexHolder = lastIndexHolder;
        }

        @Override
        public void onIncrementalChange(Timeline source) {
            // Records the time of the newest bar; the expansion is rebuilt lazily on the next
            // getDataAmount call.
            lastIndexHolder.timeOnLastIndex = source.getTime(source.getSize() - 1);
        }

        @Override
        public void onError(Timeline source) {
            // Uses the error value 0, which differs from any stored expansion time other than 0
            // and so forces a rebuild check.
            lastIndexHolder.timeOnLastIndex = 0;
        }

        @Override
        public void onCorpActionsChange(Timeline source) {
            lastIndexHolder.timeOnLastIndex = 0;
        }

        @Override
        public void onDataChanged(Timeline source, int new_changed_from) {
            lastIndexHolder.timeOnLastIndex = source.getTime(source.getSize() - 1);
        }

        @Override
        public void onFullDataChange(Timeline source) {
            lastIndexHolder.timeOnLastIndex = source.getTime(source.getSize() - 1);
        }

        @Override
        public void onDataSourceChange(Timeline new_source) {
            // The new source is cast to ITimeMachine and replaces the current one, clearing all
            // cached expansion state.
            lastIndexHolder.updateTimeMachine((ITimeMachine) new_source);
        }

        @Override
        public String toString() {
            return "PrimaryTimeMachineUpdateListener for script {" + scriptId + "}";
        }
    }

    /**
     * Builds time points for expansion times.
     * @param rightExpansion - required expansion size
     * @param flatFuture - true if right expansion is flat
     * @param lastBarTime - last bar time of base data
     * @param aggregationPeriod - aggregation period of base data
     * @param symbol - primary symbol
     * @param tradingHoursOnly - true if only trading hours are taken into account
     */
    public static long[] buildExpansionTimes(int rightExpansion, boolean flatFuture, long lastBarTime,
                                                     ChartAggregationPeriod aggregationPeriod, CompositeSymbol symbol, boolean tradingHoursOnly)
    {
        // A zero size returns the shared empty array; a negative size fails with
        // NegativeArraySizeException at the allocation below.
        if (rightExpansion == 0) {
            return ThinkScriptUtils.EMPTY_LONGS;
        }
        long[] expandedTimes = new long[rightExpansion];

        // Flat example: rightExpansion 3 and lastBarTime T give {T, T, T}.
        if (flatFuture) {
            // if expansion is flat - simple put the last time to all expansion indexes (straight line)
            for (int i = 0; i < rightExpansion; i++) {
                expandedTimes[i] = lastBarTime;
            }
            return expandedTimes;
        }
        //now fill expansion time point
        if (rightExpansion > 0) {
            // Otherwise each time is the next expansion step after the previous one, starting from
            // lastBarTime, so the times form a chain of steps of the aggregation period.
            expandedTimes[0] = ChartDataUtils.getNextTimeForRightExpansion(aggregationPeriod, symbol, lastBarTime, tradingHoursOnly);
        }
        for (int i = 1; i < rightExpansion; i++) {
            expandedTimes[i] = ChartDataUtils.getNextTimeForRightExpansion(aggregationPeriod, symbol, expandedTimes[i - 1], tradingHoursOnly);
        }
        return expandedTimes;
    }

}
