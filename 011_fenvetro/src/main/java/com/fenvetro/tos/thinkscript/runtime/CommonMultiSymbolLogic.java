/*
 * Keeps a two-way index mapping between bars of a primary chart timeline and a secondary symbol's
 * timeline, so that a script can read secondary prices at primary bar positions. The constructor
 * subscribes listeners to both time machines through the data repository; those listeners record
 * the latest data versions, trim the cached mapping from the point of change and ask the reset
 * listener to recalculate script bars. calculateMappingUntilPrimary extends the mapping lazily
 * through the subclass's doMapping, and the lookup methods read from it, falling back to
 * time-based mapping past the mapped area. After cleanUpSubscription, or after a data source
 * change, the object is invalidated and nearly every public call throws.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.PastOffsetLogic;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ResetListener;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptCoreConfigurationApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.data.DataUpdateListener;
import com.fenvetro.tos.thinkscript.runtime.data.ScriptDataRepository;
import com.fenvetro.tos.thinkscript.runtime.subscription.SubscriptionKey;

import org.jetbrains.annotations.NotNull;

public abstract class CommonMultiSymbolLogic {
    /**
     * Lower bound applied by setHistoricalBarsCount: any requested count below 2 is stored as 2.
     */
    protected static final int MAGIC_SUBSCRIPTION_CONSTANT = 2;
    protected static final Logging log = Logging.getLogging(CommonMultiSymbolLogic.class);
    @NotNull
    protected final ScriptCoreApi core;
    @NotNull
    private final ScriptDataAccessApi sdaa; // used for times in the expansion area
    @NotNull
    private final SubscriptionKey primary;
    @NotNull
    private final SubscriptionKey secondary;
    private final ResetListener resetListener;
    private final ScriptDataRepository dataRepository;
    /**
     * Cached primary-to-secondary and secondary-to-primary index pairs; listeners trim it from a
     * changed index, or clear it completely.
     */
    private final TwoWayIndexMapper mapping = new PrecalculatedDataMapping();
    /**
     * Times of the last primary and secondary bars, recorded only when a mapping has reached the
     * real end of both series; Long.MIN_VALUE means no complete mapping is recorded.
     */
    private final RightTimeBorder rightTimeBorder = new RightTimeBorder();
    /**
     * Primary bar up to which mapping is treated as done, so calculateMappingUntilPrimary returns
     * early for bars at or below it; Integer.MIN_VALUE forces recalculation.
     */
    private final RightIndexBorder rightIndexBorder = new RightIndexBorder();
    /**
     * May be null when the repository gives no secondary subscription; every user checks for this
     * before dereferencing.
     */
    private final ITimeMachine secondaryMiData;
    @NotNull
    private final ITimeMachine primaryMiData;
    /**
     * Data versions already seen by the listeners; calculateMappingUntilPrimary compares them with
     * the live versions to detect updates not yet processed.
     */
    private final LastCalculatedTimeMachineVersion primaryVersion = new LastCalculatedTimeMachineVersion();
    private final LastCalculatedTimeMachineVersion secondaryVersion = new LastCalculatedTimeMachineVersion();
    private final DataUpdateListener primaryMiDataListener;
    private final DataUpdateListener secondaryMiDataListener;
    private final ExpansionTimeMapping expansionTimeMapping;
    private int historicalBars;
    private boolean invalidated;
    private final boolean isInitialized;
    private final TimeMachineSubscription secondaryKey;
    private final PastOffsetLogic pastOffsetLogic;
    private final ScriptProperties properties;

    protected CommonMultiSymbolLogic(
        @NotNull ScriptCoreApi core, @NotNull ScriptDataAccessApi sdaa,
        @NotNull SubscriptionKey primary, @NotNull SubscriptionKey secondary, final boolean isTradingHoursOnly,
        ResetListener resetListener, ScriptDataRepository dataRepository, PastOffsetLogic pastOffsetLogic,
        ScriptProperties properties) {
        this.core = core;
        this.sdaa = sdaa;
        this.primary = primary;
        this.secondary = secondary;
        this.resetListener = resetListener;
        this.dataRepository = dataRepository;
        this.pastOffsetLogic = pastOffsetLogic;
        this.properties = properties;
        this.secondaryKey = new TimeMachineSubscription(secondary.getSymbol(), secondary.getPeriod());
        this.expansionTimeMapping = new ExpansionTimeMapping(secondary, isTradingHoursOnly);

        primaryMiDataListener = new DataUpdateListener() {
            @Override
            public void onDataChanged(Timeline source, int new_changed_from) {
                // Lowering the border to the changed bar makes the next
                // calculateMappingUntilPrimary call remap from there instead of returning early.
                updatePrimaryAndSecondaryVersion();
                rightIndexBorder.index = Math.min(new_changed_from, rightIndexBorder.index);
                mapping.clearPrimaryMapping(new_changed_from);
            }

            @Override
            public void onFullDataChange(Timeline source) {
                mapping.clearMapping();
                updatePrimaryAndSecondaryVersion();
            }

            @Override
            public void onIncrementalChange(Timeline source) {
                updatePrimaryAndSecondaryVersion();
                // A different last-bar time means a new bar was appended, or the last bar was
                // replaced, since the last complete mapping, so the last mapped primary entry is
                // dropped and both borders are cleared to force remapping.
                if (timeOnLastIndex(CommonMultiSymbolLogic.this.primaryMiData) !=(rightTimeBorder.lastPrimaryIndexTime)) {
                    mapping.clearPrimaryMapping(mapping.lastMappedPrimaryIndex());
                    rightTimeBorder.lastPrimaryIndexTime = Long.MIN_VALUE;
                    rightIndexBorder.index = Integer.MIN_VALUE;
                }
            }

            @Override
            public void onCorpActionsChange(Timeline source) {
                updatePrimaryAndSecondaryVersion();
            }

            @Override
            public void onError(Timeline source) {
               updatePrimaryAndSecondaryVersion();
            }

            @Override
            public void onDataSourceChange(Timeline newSource) {
                primaryVersion.updateVersion(primaryMiData.getVersion());
                // When one time machine serves as both primary and secondary, both recorded
                // versions must move together, or the secondary check in
                // calculateMappingUntilPrimary would throw.
                if (primaryMiData == secondaryMiData) {
                    secondaryVersion.updateVersion(secondaryMiData.getVersion());
                }
                // A new data source makes this logic unusable; later checkInvalidation calls
                // throw.
                invalidated = true;
            }
        };
        // The primary subscription is required; a null result aborts construction.
        primaryMiData = dataRepository.subscribePrimaryForSecondaryLogic(primaryMiDataListener);
        if (primaryMiData == null) {
            throw new IllegalArgumentException("Primary TimeMachine can't be null");
        }
        // Runs while isInitialized still holds its default false, so checkInvalidation cannot
        // throw during construction.
        updatePrimaryTimeMachineVersion(primaryMiData);

        secondaryMiDataListener = new DataUpdateListener() {
            @Override
            public void onDataChanged(Timeline source, int new_changed_from) {
                updateSecondaryAndPrimaryVersion();
                // Secondary bars changed, so the script must be recalculated from the primary bar
                // mapped to them, before the mapping entries are cleared below.
                resetScript(new_changed_from);
                rightIndexBorder.index = Integer.MIN_VALUE;
                mapping.clearSecondaryMapping(new_changed_from);
            }

            @Override
            public void onFullDataChange(Timeline source) {
                mapping.clearMapping();
                updateSecondaryAndPrimaryVersion();
                // A full secondary reload leaves no primary bar to reset from, so the whole script
                // is reset.
                fullyInvalidateScript();
                updateSecondaryTimeMachineVersion(secondaryMiData);
            }

            @Override
            public void onIncrementalChange(Timeline source) {
                updateSecondaryAndPrimaryVersion();
                // The script is reset before the mapping is trimmed, so resetScript still finds
                // the primary bar mapped to the last secondary bar.
                resetOnIncrementalChange();
                if (timeOnLastIndex(secondaryMiData) != (rightTimeBorder.lastSecondaryIndexTime)) {
                    mapping.clearSecondaryMapping(mapping.lastMappedSecondaryIndex());
                    rightTimeBorder.lastSecondaryIndexTime = Long.MIN_VALUE;
                    rightIndexBorder.index = Integer.MIN_VALUE;
                }
            }

            @Override
            public void onError(Timeline source) {
                updateSecondaryAndPrimaryVersion();
            }

            @Override
            public void onCorpActionsChange(Timeline source) {
                updateSecondaryAndPrimaryVersion();
            }

            @Override
            public void onDataSourceChange(Timeline newSource) {
                secondaryVersion.updateVersion(newSource.getVersion());
                if (primaryMiData == secondaryMiData) {
                    primaryVersion.updateVersion(newSource.getVersion());
                }
                invalidated = true;
            }
        };

        // Subscribed after the primary, whose listener compares primaryMiData with this field;
        // until this assignment it is still null.
        secondaryMiData = dataRepository.subscribeSecondary(secondaryKey, secondaryMiDataListener);
        // Clears any invalidation raised by a data source change reported during subscription, so
        // a freshly built object starts usable.
        this.invalidated = false;
        this.isInitialized = true;
        if (secondaryMiData != null) {
            secondaryVersion.updateVersion(secondaryMiData.getVersion());
        } else {
            secondaryVersion.updateVersion(Long.MIN_VALUE);
        }
    }

    /**
     * Primary-first variant used by the primary listener; the equality check covers the case where
     * the same time machine is shared.
     */
    private void updatePrimaryAndSecondaryVersion() {
        updatePrimaryTimeMachineVersion(primaryMiData);
        if (primaryMiData == secondaryMiData) {
            updateSecondaryTimeMachineVersion(secondaryMiData);
        }
    }

    private void updateSecondaryAndPrimaryVersion() {
        updateSecondaryTimeMachineVersion(secondaryMiData);
        if (secondaryMiData == primaryMiData) {
            updatePrimaryTimeMachineVersion(primaryMiData);
        }
    }

    private void resetScript(int index) {
        // index is one past the first changed secondary bar, so index - 1 is that bar; after the
        // subclass offset shift it is translated to a primary bar, and Integer.MIN_VALUE means no
        // mapping exists and a complete reset follows.
        int primaryScriptIndex = mapping.secondaryToPrimary(moveSecondaryIndexAccordingToOffset(index - 1, pastOffsetLogic));
        // here we can check if calculation was one pass
        if (primaryScriptIndex != Integer.MIN_VALUE) {
            resetListener.resetBySecondarySignal(primaryScriptIndex);
        } else {
            resetListener.resetCompletely();
        }
    }

    private void fullyInvalidateScript() {
        resetListener.resetCompletely();
    }

    private void resetOnIncrementalChange() {
        // getSize() is one past the last bar, so resetScript ends up resetting from the last
        // secondary bar.
        int lastIndex = secondaryMiData.getSize();
        // With once-per-bar scripts, ticks inside the current bar cause no reset unless the index
        // border was cleared.
        if (!properties.isOncePerBar() || rightIndexBorder.index == Integer.MIN_VALUE) {
            resetScript(lastIndex);
        }
    }

    /**
     * Shifts a secondary index by the script's past offset before resetScript maps it to a primary
     * bar.
     */
    protected abstract int moveSecondaryIndexAccordingToOffset(int index, PastOffsetLogic offsetLogic);

    private void updateSecondaryTimeMachineVersion(ITimeMachine secondaryMiData) {
        checkInvalidation();
        secondaryVersion.updateVersion(secondaryMiData.getVersion());
    }

    private void updatePrimaryTimeMachineVersion(ITimeMachine primaryMiData) {
        checkInvalidation();
        primaryVersion.updateVersion(primaryMiData.getVersion());
    }

    public CompositeCandleSymbol getSecondarySymbol() {
        return secondary.getSymbol();
    }

    /**
     * Extends the mapping so that it covers primaryBar, delegating the actual pairing to doMapping
     * and then recording the borders that make repeated calls cheap.
     */
    public void calculateMappingUntilPrimary(int primaryBar) {
        checkInvalidation();
        if (primaryBar <= rightIndexBorder.index) {
            return;
        }
        final ITimeMachine primaryData = primaryMiData;
        if (primaryData == null) {
            throw new NullPointerException("primaryData - just in case");
        }
        final ITimeMachine secondaryData = secondaryMiData;
        if (secondaryData == null) {
            return;
        }
        // With either series empty there is nothing to pair, and the borders stay unchanged.
        if (primaryData.getSize() == 0 || secondaryData.getSize() == 0) {
            return;
        }
        // Equals the primary size, one past the last real bar.
        final int lastExistedPrimaryBar = lastExistedPrimaryBar();
        {
            long pVersion = primaryVersion.version;
            long pDataVersion = primaryData.getVersion();
            // A primary update whose listener has not yet run is not an error here: the method
            // returns and the last processed mapping stays in use.
            if (pVersion < pDataVersion) {
                if (log.debugEnabled()) {
                    log.debug("Primary update not yet processed"); //Continue work with last processed state
                }
                return;
            }
            long sVersion = secondaryVersion.version;
            long sDataVersion = secondaryData.getVersion();
            // The secondary listener must have run before mapping, otherwise the cached mapping
            // could describe stale secondary bars.
            if (sVersion < sDataVersion) {
                throw new IllegalStateException("Can't process data update before listeners invocation: s: " + sVersion + "/" + sDataVersion);
            }
            // Requests in the upper half are widened to the full series to map it in one pass:
            // with 100 bars, primaryBar 60 becomes 100, while primaryBar 40 stays 40.
            if (primaryBar >= (lastExistedPrimaryBar / 2) && primaryBar < lastExistedPrimaryBar) {
                primaryBar = lastExistedPrimaryBar;
            }
        }

        doMapping(core, primaryData, secondaryMiData, mapping, primaryBar);
        final int lastMappedPrimary = mapping.lastMappedPrimaryIndex();
        final int lastMappedSecondary = mapping.lastMappedSecondaryIndex();
        // Only a mapping that reached the real end of the primary series records last-bar times; a
        // partial one keeps Long.MIN_VALUE so the incremental listeners always trigger remapping.
        if (lastMappedPrimary == Integer.MIN_VALUE || lastMappedSecondary == Integer.MIN_VALUE || primaryBar < lastExistedPrimaryBar) {
            rightTimeBorder.lastPrimaryIndexTime = Long.MIN_VALUE;
            rightTimeBorder.lastSecondaryIndexTime = Long.MIN_VALUE;
        } else { //Mark that real mapping was calculated
            rightTimeBorder.lastPrimaryIndexTime = timeOnLastIndex(primaryData);
            rightTimeBorder.lastSecondaryIndexTime = timeOnLastIndex(secondaryData);
        }
        // Taking the maximum keeps the border at or above primaryBar even when doMapping produced
        // nothing.
        rightIndexBorder.index = Math.max(primaryBar, mapping.lastMappedPrimaryIndex());
    }

    /**
     * Returns price data at specified index for the specific time machine
     *
     * @param type   the type of data to expect
     * @param index  index to consider
     * @param offset offset of the data point n indexes away.
     * @return price at index +/- offset
     */
    public double takePriceValue(FundamentalType type, int index, int offset) throws ThinkScriptArgumentException {
        checkInvalidation();
        // Without a secondary subscription no price exists, so NaN is returned instead of
        // throwing.
        if (secondaryMiData == null) { //Messy case
            return Double.NaN;
        }
        IDataHolder iNamedDataHolder = secondaryMiData.provide(type);
        return takeValue(iNamedDataHolder, index, offset);
    }

    /**
     * Drops all mapping and borders and resynchronises the recorded versions with the live ones,
     * so the next calculateMappingUntilPrimary starts from scratch without bailing out on a
     * version gap.
     */
    public void reset() {
        checkInvalidation();
        mapping.clearMapping();
        rightIndexBorder.reset();
        rightTimeBorder.reset();
        updatePrimaryTimeMachineVersion(primaryMiData);
        if (secondaryMiData != null) {
            updateSecondaryTimeMachineVersion(secondaryMiData);
        }
    }

    /**
     * Overload taking an end-of-day primary index; its behaviour is defined by subclasses.
     */
    public abstract int getSecondaryIndexForPrimaryIndex(int index, int primaryDataIndexOfEndDay);

    /**
     * Lookup order is expansion area first, then the cached mapping, then a mapping extended to
     * index + 1, then time-based mapping inside real data; Integer.MIN_VALUE when all fail.
     */
    public int getSecondaryIndexForPrimaryIndex(int index) {
        checkInvalidation();
        if (isInExpansionArea(index)) {
            return mapPrimaryExpansionToSecondary(index);
        }
        if (mapping.hasSecondaryMapping(index)) {
            return mapping.primaryToSecondary(index);
        }

        // index + 1 is passed so that the range mapped covers index itself.
        calculateMappingUntilPrimary(index + 1);
        int lastMappedPrimary = mapping.lastMappedPrimaryIndex();
        if (index > lastMappedPrimary && index < primaryMiData.getSize()) {
            // Index is past the mapped area but still inside real primary data: map it by time.
            return mapPrimaryExpansionToSecondary(index);
        }
        if (mapping.hasSecondaryMapping(index)) {
            return mapping.primaryToSecondary(index);
        }
        // Integer.MIN_VALUE is the shared "no mapping" marker, as in resetScript.
        return Integer.MIN_VALUE;
    }

    public int getPrimaryIndexForSecondaryIndex(int index) {
        checkInvalidation();
        if (mapping.hasPrimaryMapping(index)) {
            return mapping.secondaryToPrimary(index);
        }
        // Without a mapping the secondary index is returned unchanged, so callers needing
        // certainty use hasPrimaryIndexForSecondaryIndex.
        return index;
    }


    public boolean hasPrimaryIndexForSecondaryIndex(int index) {
        checkInvalidation();
        return mapping.hasPrimaryMapping(index);
    }

    /**
     * Indexes past the last real primary bar lie in the expansion area to the right of the chart.
     */
    private boolean isInExpansionArea(int index) {
        int lastRealIndex = primaryMiData.getSize() - 1;
        return index > lastRealIndex;
    }

    private int mapPrimaryExpansionToSecondary(int index) {
        if (secondaryMiData == null || secondaryMiData.getSize() == 0) {
            return index; // No secondary data: keep the index as is
        }
        ChartAggregationPeriod secondaryAggregationPeriod = secondaryMiData.getAggregationPeriod();
        // With equal aggregation periods the bars advance one for one, so the distance past the
        // last mapped primary is added to the last mapped secondary: last pair (99, 49) and index
        // 102 give 52.
        if (secondaryAggregationPeriod.equals(core.getAggregationPeriod())) {
            /*
                We need index mapping in this case,
                for now just expect that mapping is consistent.
            */
            assert index > mapping.lastMappedPrimaryIndex() : "On expansion index should be > last index.";
            return index - mapping.lastMappedPrimaryIndex() + mapping.lastMappedSecondaryIndex();
        }

        // Otherwise the secondary index is derived from the primary timestamp relative to the time
        // of the last real secondary bar.
        final int lastExistedSecondaryIndex = secondaryMiData.getSize() - 1;
        final long lastExistedSecondaryTime = secondaryMiData.getTime(lastExistedSecondaryIndex);
        final long primaryIndexTimeStamp = sdaa.getTime(index);
        return expansionTimeMapping.generateSecondaryIndexByPrimary(index, primaryIndexTimeStamp, lastExistedSecondaryIndex, lastExistedSecondaryTime);
    }

    /**
     * Subclasses fill mapping for primary bars up to primaryBar; called only after both series are
     * known to be non-empty and up to date.
     */
    protected abstract void doMapping(ScriptCoreConfigurationApi core, ITimeMachine primaryData, ITimeMachine secondaryData, TwoWayIndexMapper mapping, int primaryBar);

    /**
     * Reads the value of dataHolder at index shifted by offset; the rules for offset belong to the
     * subclass.
     */
    protected abstract double takeValue(IDataHolder dataHolder, int index, int offset) throws ThinkScriptArgumentException;

    /**
     * Both listeners are detached before the flag is set; afterwards any method calling
     * checkInvalidation throws.
     */
    public void cleanUpSubscription() {
        dataRepository.unsubscribePrimary(primaryMiDataListener);
        dataRepository.unsubscribeSecondary(secondaryKey, secondaryMiDataListener);
        invalidated = true;
    }

    public void checkInvalidation() {
        // isInitialized is set only at the end of the constructor, so invalidation is enforced
        // only after construction finishes.
        if (invalidated && isInitialized) {
            throw new IllegalStateException("This logic was invalidated. Don't use it!");
        }
    }

    @NotNull
    public SubscriptionKey getSecondary() {
        return secondary;
    }

    @NotNull
    public SubscriptionKey getPrimary() {
        return primary;
    }

    public ITimeMachine getSecondaryMiDataForUnitTest() {
        return secondaryMiData; // perhaps none
    }

    public ITimeMachine getPrimaryMiDataForUnitTest() {
        return primaryMiData;
    }

    /**
     * Returns the size, not the last index, so comparisons with it treat it as one past the end.
     */
    private int lastExistedPrimaryBar() {
        return primaryMiData.getSize();
    }

    /**
     * Reads the timestamp of the final bar, used as the fingerprint that the incremental listeners
     * compare with rightTimeBorder.
     */
    private static long timeOnLastIndex(ITimeMachine data) {
        int lastIndex = data.getSize() - 1;
        return data.getTime(lastIndex);
    }

    public void setHistoricalBarsCount(int historicalBarsCount) {
        if (historicalBars < 0) {
            throw new IllegalArgumentException("Historical bars can't be less than 0.");
        }
        // Values below MAGIC_SUBSCRIPTION_CONSTANT are raised to it: 0 or 1 become 2, while 5
        // stays 5.
        historicalBars = Math.max(historicalBarsCount, MAGIC_SUBSCRIPTION_CONSTANT);
    }

    public int getHistoricalOffset() {
        return historicalBars;
    }

    /**
     * Long.MIN_VALUE in either field means no complete mapping is recorded for that series.
     */
    private static class RightTimeBorder {
        private long lastPrimaryIndexTime = Long.MIN_VALUE;
        private long lastSecondaryIndexTime = Long.MIN_VALUE;

        public void reset() {
            lastPrimaryIndexTime = Long.MIN_VALUE;
            lastSecondaryIndexTime = Long.MIN_VALUE;
        }
    }

    /**
     * Integer.MIN_VALUE lies below every bar index, so after a reset no request returns early.
     */
    private static class RightIndexBorder {
        private int index = Integer.MIN_VALUE;

        public void reset() {
            index = Integer.MIN_VALUE;
        }
    }

    /**
     * Long.MIN_VALUE is the starting value, below any version reported by a time machine.
     */
    private static class LastCalculatedTimeMachineVersion {
        private long version = Long.MIN_VALUE;

        public void updateVersion(long newVersion) {
            version = newVersion;
        }

        public void reset() {
            version = Long.MIN_VALUE;
        }
    }

}
