/*
 * Serves script requests for price data taken from another symbol, aggregation period or price
 * type than the chart's own. getSymbolData validates a request, turns its three strings into a
 * cached Key, and then reuses or builds one logic object per secondary subscription:
 * MultiSymbolLogic for the chart's period, MultiPeriodLogic for another period, or
 * ErrorSymbolLogic for a rejected symbol. That logic object then supplies the value. Two maps link
 * a quick Key to its SubscriptionKey and that key to its logic, and a third holds the repository
 * listener for each secondary subscription. When the repository reports a new primary or secondary
 * data source, copyLogic rebuilds the affected logic objects and the old ones are cleaned up,
 * while clearSubscriptions and close undo every repository subscription.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.PastOffsetLogic;
import com.fenvetro.tos.thinkscript.TooManyAggregationsCheckedException;
import com.fenvetro.tos.thinkscript.TooManyAggregationsException;
import com.fenvetro.tos.thinkscript.data.ExtRegistry;
import com.fenvetro.tos.thinkscript.data.IndexShifter;
import com.fenvetro.tos.thinkscript.data.ResetListener;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.data.ScriptProperties;
import com.fenvetro.tos.thinkscript.data.ShifterOwner;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.data.DataUpdateListener;
import com.fenvetro.tos.thinkscript.runtime.data.DataUpdateListenerAdapter;
import com.fenvetro.tos.thinkscript.runtime.data.ScriptDataRepository;
import com.fenvetro.tos.thinkscript.runtime.subscription.Key;
import com.fenvetro.tos.thinkscript.runtime.subscription.MutableKey;
import com.fenvetro.tos.thinkscript.runtime.subscription.SubscriptionKey;
import com.fenvetro.tos.thinkscript.runtime.symbolLogic.ErrorSymbolLogic;
import com.dxfeed.event.candle.CandleAlignment;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A central class for working with external data.
 * Data could be from arbitrary security or aggregation period.
 */
public class ExternalRegistry implements ExtRegistry {
    /**
     * Filled through String.format with the rejected price type name when CandlePrice.parse fails
     * in checkPriceType.
     */
    private static final String INVALID_SYMBOL_PRICE_TYPE =
        LocalizerHook.getString_u(
            "toschart.thinkscript.runtime.ExternalRegistry.InvalidSymbolPriceType",
            "Invalid symbol price type: %s.");
    /**
     * Raised by validateRequest on range aggregation for any period other than the current one.
     */
    private static final String SECONDARY_SUBSCRIPTIONS_NOT_ALLOWED =
        LocalizerHook.getString_u(
            "toschart.thinkscript.runtime.ExternalRegistry.SecondarySubscriptionsNotAllowed",
            "Secondary subscriptions are not allowed on range charts");
    /**
     * Filled with the requested period when coreApi reports that secondary aggregation is not
     * allowed.
     */
    private static final String SECONDARY_PERIOD_NOT_ALLOWED =
        LocalizerHook.getString_u(
            "toschart.thinkscript.runtime.ExternalRegistry.SecondaryPeriodNotAllowed",
            "Secondary period not allowed: %s.");
    /**
     * On tick charts this is formatted with the primary period name when the current period is
     * requested, and with the requested name when that period resolves to intraday or tick.
     */
    private static final String SECONDARY_PERIOD_LESS_THAN_ONE_DAY_NOT_ALLOWED =
        LocalizerHook.getString_u(
            "toschart.thinkscript.runtime.ExternalRegistry.SecondaryPeriodLessThanOneDayNotAllowed",
            "Secondary periods less than 1 day are not allowed on tick charts: %s");
    /**
     * Bid and ask requests must use the chart's own symbol; see validateRequest.
     */
    private static final String NO_SECONDARY_SYMBOL_ON_BID_ASK =
        LocalizerHook.getString_u(
            "toschart.thinkscript.runtime.ExternalRegistry.NoSecondarySymbolOnBidAsk",
            "No secondary symbol on bid/ask.");
    /**
     * Bid and ask requests must also use the chart's own period.
     */
    private static final String NO_SECONDARY_PERIOD_ON_BID_ASK =
        LocalizerHook.getString_u(
            "toschart.thinkscript.runtime.ExternalRegistry.NoSecondaryPeriodOnBidAsk",
            "No secondary period on bid/ask.");
    /**
     * Uses positional arguments: %1$s receives the price type string and %2$s the fundamental
     * type.
     */
    private static final String NO_PRICE_TYPE =
        LocalizerHook.getString_u(
            "toschart.thinkscript.runtime.ExternalRegistry.NoPriceType",
            "No price type for quote data: %1$s on %2$s.");

    /**
     * Compile-time constant, so any code guarded by it is left out when it is false.
     */
    public static final boolean DEBUG_CALCULATIONS = false;

    private static final Logging log = Logging.getLogging(ExternalRegistry.class);

    /**
     * Gives each thread one reusable MutableKey, which createKey uses only as a lookup probe into
     * keys. It must never be stored as a map key itself, because the next call overwrites its
     * fields.
     */
    private static final ThreadLocal<MutableKey> MUTABLE_KEY_THREAD_LOCAL = new ThreadLocal<MutableKey>() {
        @Override
        protected MutableKey initialValue() {
            return new MutableKey();
        }
    };

    /** Initialized subscriptions does not allocate memory, due to internal caching */
    private final Map<MutableKey, Key> keys = new HashMap<MutableKey, Key>();

    /**
     * Maps each quick Key to the SubscriptionKey of the logic serving it. Several quick keys may
     * resolve to the same secondary SubscriptionKey.
     */
    private final Map<Key, SubscriptionKey> keyToSubscriptionKey = new HashMap<Key, SubscriptionKey>();

    /**
     * Key is a secondary key
     */
    private final Map<SubscriptionKey, CommonMultiSymbolLogic> logicBySubscriptionKey =
        new HashMap<SubscriptionKey, CommonMultiSymbolLogic>();

    /**
     * Holds the listener registered with the repository for each secondary subscription. subscribe
     * reuses it to re-subscribe with deeper history, and clearSubscriptions uses it to
     * unsubscribe.
     */
    private final Map<SubscriptionKey, DataUpdateListener> secondaryAggregationSubscriptions =
        new HashMap<SubscriptionKey, DataUpdateListener>();


    /**
     * Registered for the primary series in the constructor; any data source change is routed to
     * updatePrimaryDataSource.
     */
    private final DataUpdateListener dataRepositoryListener;

    private final ScriptProperties properties;

    /**
     * The chart's own data series, replaced by updatePrimaryDataSource. getSymbolData returns NaN
     * while it is null, and tempHack compares each logic's primary data against it.
     */
    private volatile ITimeMachine primaryMiData;

    /**
     * Common data that is the same for all expression during iteration
     */
    private final ScriptCoreApi coreApi;
    /**
     * The fields below are fixed at construction. The three flags are read from coreApi once, so
     * later changes in coreApi are not seen here.
     */
    private final ScriptDataAccessApi sdaa;
    private final ResetListener resetListener;
    private final ScriptDataRepository dataRepository;
    private final boolean isSecondaryAggregationAllowed;
    private final boolean isRangeAggregation;
    private final PastOffsetLogic pastOffsetLogic;
    private final boolean isTradingHoursOnly;

    /**
     * Subscribes the primary listener as its last repository step, so the registry starts with
     * whatever primary data the repository returns at that moment.
     */
    public ExternalRegistry(ScriptCoreApi coreApi, ScriptDataAccessApi sdaa, ResetListener resetListener,
                            ScriptDataRepository repository, PastOffsetLogic offsetLogic, ScriptProperties properties)
    {
        this.properties = properties;
        // resetListener is required; a null one fails construction before any repository
        // subscription is made.
        if (resetListener == null) {
            throw new IllegalArgumentException("Script can't be null");
        }

        this.coreApi = coreApi;
        this.sdaa = sdaa;
        this.resetListener = resetListener;
        this.dataRepository = repository;
        this.isSecondaryAggregationAllowed = coreApi.isSecondaryAggregationAllowed();
        this.isRangeAggregation = coreApi.isRangeAggregation();

        // The adapter overrides only onDataSourceChange; the remaining listener callbacks keep the
        // adapter's behaviour.
        this.dataRepositoryListener = new DataUpdateListenerAdapter() {
            @Override
            public void onDataSourceChange(Timeline newSource) {
                updatePrimaryDataSource((ITimeMachine)newSource);
            }
        };

        this.primaryMiData = dataRepository.subscribePrimaryForSecondaryLogic(dataRepositoryListener);
        this.pastOffsetLogic = offsetLogic;
        this.isTradingHoursOnly = coreApi.isTradingHoursOnly();
    }

    /**
     * Returns a registry whose data and logic lookups throw and whose other methods do nothing or
     * report zero subscriptions.
     */
    public static ExtRegistry createDummyRegistry() {
        return new DummyRegistry();
    }

    /**
     * Rebinds every existing logic to a new primary series. Each one is copied with copyLogic,
     * stored under the same key, and only then cleaned up, so the map never holds a logic that has
     * already been released.
     */
    private void updatePrimaryDataSource(ITimeMachine primaryTimeMachine) {
        this.primaryMiData = primaryTimeMachine;

        if (primaryTimeMachine == null) {
            throw new IllegalArgumentException("Can't process null time machine");
        }

        // Loops over a snapshot of the keys because the map is written inside the loop.
        Set<SubscriptionKey> keys = new HashSet<SubscriptionKey>(logicBySubscriptionKey.keySet());
        for (SubscriptionKey key : keys) {
            CommonMultiSymbolLogic currentLogic = logicBySubscriptionKey.get(key);
            CommonMultiSymbolLogic newLogic = copyLogic(key,  currentLogic);

            logicBySubscriptionKey.put(key, newLogic);

            currentLogic.cleanUpSubscription();
        }

    }

    /**
     * Order matters here. The key is built first, then the request is validated (which may throw
     * ThinkScriptArgumentException), then a logic is found or created by subscribe. Finally the
     * logic reads the value for the bar at index shifted by offset.
     */
    @Override
    public double getSymbolData(ShifterOwner variable,
                                String variableName, FundamentalType type, int index, int offset, String symbol,
                                String period, String priceType)
        throws ThinkScriptArgumentException
    {
        // No primary series has been delivered yet, so there is nothing to align secondary data
        // to.
        if (primaryMiData == null) {
            return Double.NaN;
        }

        Key key = createKey(symbol, period, priceType);

        validateRequest(symbol, period, type, priceType);

        subscribe(key, variable, variableName, symbol, period, priceType);
        SubscriptionKey subscriptionKey = keyToSubscriptionKey.get(key);
        assert subscriptionKey != null;
        CommonMultiSymbolLogic logic = logicBySubscriptionKey.get(subscriptionKey);
        assert logic != null;
        // Every logic must be bound to the current primary series; tempHack and
        // updatePrimaryDataSource keep this true.
        assert logic.getPrimaryMiDataForUnitTest() == primaryMiData;

        return logic.takePriceValue(type, index, offset);
    }

    @Override
    public Set<SubscriptionKey> allAvailableSubscriptionKeys() {
        // Returns the map's live key set view, so callers see later additions and removals, and
        // clearing it would also clear the map.
        return logicBySubscriptionKey.keySet();
    }

    /**
     * Called from the per-secondary listener built in prepareLogic. It rebuilds the key from the
     * old logic's own secondary key, checks that the primary time machine can still be found,
     * replaces the logic, cleans up the old one, and re-points that quick key at the rebuilt
     * SubscriptionKey.
     */
    public void informAboutDataSourceChange(SubscriptionKey key, ITimeMachine dataSource) {
        CommonMultiSymbolLogic prevLogic= logicBySubscriptionKey.get(key);
        assert prevLogic != null;

        // need to recreate logic
        key = new SubscriptionKey(key.getSymbol(), key.getPeriod(), prevLogic.getSecondary().getKey());

        TimeMachineSubscription primaryKey =
            new TimeMachineSubscription(coreApi.getCompositeCandleSymbol(), coreApi.getAggregationPeriod());
        ITimeMachine primaryTimeMachine = coreApi.getDataRepository().getTimeMachine(primaryKey);
        // Without a primary series a rebuilt logic would have nothing to align to, so the method
        // fails loudly instead.
        if (primaryTimeMachine == null) {
            throw new IllegalArgumentException("Can't process. Primary time machine is null somehow for "
                + primaryKey);
        }

        CommonMultiSymbolLogic logic = recreateLogicForDataUpdate(key);

        logicBySubscriptionKey.put(key, logic);
        prevLogic.cleanUpSubscription();

        keyToSubscriptionKey.put(key.getKey(), key);
    }

    @Override
    public void clearSubscriptions(){
        // The logics are copied out before the maps are cleared, so each one can still be cleaned
        // up afterwards.
        List<CommonMultiSymbolLogic> allExistedLogics = new ArrayList<CommonMultiSymbolLogic>(logicBySubscriptionKey.values());
        keys.clear();
        keyToSubscriptionKey.clear();
        logicBySubscriptionKey.clear();

        for (CommonMultiSymbolLogic logic : allExistedLogics) {
            logic.cleanUpSubscription();
        }

        // Uses symbol and period only; the history depth given when subscribing is not needed to
        // unsubscribe.
        for (Map.Entry<SubscriptionKey, DataUpdateListener> entry : secondaryAggregationSubscriptions.entrySet()) {
            SubscriptionKey key = entry.getKey();
            TimeMachineSubscription ss = new TimeMachineSubscription(key.getSymbol(), key.getPeriod());
            dataRepository.unsubscribeSecondary(ss, entry.getValue());
        }   

        secondaryAggregationSubscriptions.clear();
    }

    /**
     * Releases the secondary subscriptions first and the primary listener last.
     */
    @Override
    public void close() {
        clearSubscriptions();
        dataRepository.unsubscribePrimary(dataRepositoryListener);
    }

    @Override
    public void resetMappings() {
        // Resets each logic's internal mapping in place, without rebuilding or resubscribing it.
        for (CommonMultiSymbolLogic logic : logicBySubscriptionKey.values()) {
            logic.reset();
        }
    }

    @Override
    public int allAvailableSubscriptionKeysSize() {
        return allAvailableSubscriptionKeys().size();
    }

    @Override
    public List<TimeMachineSubscription> getAllSubscriptions(){
        Set<SubscriptionKey> keys = allAvailableSubscriptionKeys();
        List<TimeMachineSubscription> subscriptions = new ArrayList<>(keys.size());

        for (SubscriptionKey key : keys) {
            subscriptions.add(new TimeMachineSubscription(key.getSymbol(), key.getPeriod()));
        }

        return  subscriptions;
    }

    @Override
    public CommonMultiSymbolLogic getLogicOrException(SubscriptionKey key) {
        CommonMultiSymbolLogic logic = logicBySubscriptionKey.get(key);
        if (logic == null) {
            throw new IllegalArgumentException("Logic for key" + key + " is not found.");
        }
        return logic;
    }

    /**
     * Fails when the key is not registered; otherwise it returns a fresh copy built against the
     * current state.
     */
    private CommonMultiSymbolLogic recreateLogicForDataUpdate(SubscriptionKey secondaryKey) {
        CommonMultiSymbolLogic currentLogic = getLogicOrException(secondaryKey);
        return copyLogic(secondaryKey, currentLogic);
    }

    /**
     * Keeps the kind of the existing logic. An error logic stays an error logic. A key for the
     * chart's period gets a MultiSymbolLogic. Any other period gets a MultiPeriodLogic that
     * inherits the old historical offset, so a rebuild does not shrink the requested history: an
     * old depth of 300 bars is passed straight to the new logic.
     */
    private CommonMultiSymbolLogic copyLogic(SubscriptionKey secondaryKey,  CommonMultiSymbolLogic currentLogic ) {
        SubscriptionKey primaryKey = currentLogic.getPrimary();

        if (currentLogic instanceof ErrorSymbolLogic) {
            return new ErrorSymbolLogic(
                coreApi, sdaa, primaryKey,
                isTradingHoursOnly, resetListener,
                dataRepository,
                pastOffsetLogic, properties);
        }
        else if (secondaryKey.getKey().isCurrentPeriod()) {
            return new MultiSymbolLogic(
                coreApi, sdaa, primaryKey, secondaryKey,
                isTradingHoursOnly, resetListener,
                dataRepository,
                pastOffsetLogic, properties);
        }
        else {
            //must copy pastOffset bars logic
            MultiPeriodLogic logic = new MultiPeriodLogic(
                coreApi, sdaa, primaryKey, secondaryKey,
                isTradingHoursOnly, resetListener,
                dataRepository,
                pastOffsetLogic, properties);
            logic.setHistoricalBarsCount(currentLogic.getHistoricalOffset());
            return logic;
        }
    }

    /**
     * Returns early without any logic for a fully current request, or for a key already mapped to
     * an error logic. A known key only grows its history depth and refreshes the variable's
     * shifter. Any other key goes through prepareLogic.
     */
    private void subscribe(Key quickKey, ShifterOwner variable,
                           String variableName,
                           String symbolName, String periodName, String priceTypeName) throws ThinkScriptArgumentException {

        if (Key.isCurrent(symbolName, periodName, priceTypeName)) {
            return; // Current symbol, period and price type need no secondary logic
        }

        if (isErrorLogic(quickKey)) {
            return;
        }

        if (isLogicExists(quickKey) || isLogicForDifferentPeriod(quickKey)) {
            // Found, only update the existing logic
            CommonMultiSymbolLogic logic = findLogicOrException(quickKey);
            // A true result means the depth grew. The secondary series is then requested again
            // with the larger offset, reusing the listener already registered for it.
            if (updateLogicHistoricalBarsCountWithoutCheck(variable, pastOffsetLogic, logic)) {
                SubscriptionKey secondary = logic.getSecondary();
                DataUpdateListener listener = secondaryAggregationSubscriptions.get(secondary);
                if (listener != null) {
                    dataRepository.subscribeSecondaryForExternalRegistry(new TimeMachineSubscription(
                        secondary.getSymbol(), secondary.getPeriod(), logic.getHistoricalOffset()), listener);
                }
            }
            updateShifterForMultiPeriodVariable(variable, logic);
        }
        else {
            prepareLogic(quickKey, variable, variableName, symbolName, periodName, priceTypeName);
        }
    }

    /**
     * Builds and registers the logic, then sizes its history. If that sizing fails, it rolls
     * everything back. Otherwise it installs the shifter, subscribes the secondary series when it
     * is new or its depth grew, and finally rebinds the logic when its primary data is not the
     * current series.
     */
    private void prepareLogic(Key quickKey, ShifterOwner variable, String variableName, String symbolName,
        String periodName, String priceTypeName) throws ThinkScriptArgumentException
    {
        String symbolRepresentation = coreApi.getSymbol();
        CompositeCandleSymbol primarySymbol = CompositeCandleSymbol.parseComposite(symbolRepresentation);

        // Until updateShifterForMultiPeriodVariable runs below, a variable reading another period
        // carries INVALID_PERIOD.
        if (!quickKey.isCurrentPeriod() && variable != null) {
            // Set up the shifter, subscription key will be set up later
            variable.setIndexShifter(
                IndexShifter.INVALID_PERIOD,
                ExpressionState.AggregationContext.SECONDARY_BY_PERIOD);
        }

        CommonMultiSymbolLogic logic = createLogic(
            quickKey, symbolName, periodName, priceTypeName,
            coreApi, sdaa,
            primarySymbol,
            isTradingHoursOnly,
            resetListener,
            dataRepository,
            pastOffsetLogic,
            properties);

        SubscriptionKey secondary = logic.getSecondary();

        keyToSubscriptionKey.put(quickKey, secondary);
        // Another quick key may already map to the same secondary key; its logic is replaced here
        // and released.
        CommonMultiSymbolLogic prevLogic = logicBySubscriptionKey.put(secondary, logic);

        if (prevLogic != null) {
            prevLogic.cleanUpSubscription();
        }

        final boolean logicHistoryDepthWasUpdated;
        // Possibly update historical bars count
        try {
            logicHistoryDepthWasUpdated = updateLogicHistoricalBarsCountWithCheck(variable, variableName, pastOffsetLogic, logic);
        } catch (TooManyAggregationsCheckedException e) {
            logic.cleanUpSubscription();
            logicBySubscriptionKey.remove(secondary);
            keyToSubscriptionKey.remove(quickKey);
            if (variable != null) {
                variable.setIndexShifter(IndexShifter.INVALID_PERIOD, ExpressionState.AggregationContext.UNDEFINED);
            }
            throw new TooManyAggregationsException();
        }

        if (!quickKey.isCurrentPeriod() && !(logic instanceof ErrorSymbolLogic)) {
            // The cast holds because createLogic builds a MultiPeriodLogic for every non-error,
            // non-current-period key.
            MultiPeriodLogic mlp = (MultiPeriodLogic)logic;
            updateShifterForMultiPeriodVariable(variable, mlp);
        }

        TimeMachineSubscription key = new TimeMachineSubscription(
            secondary.getSymbol(),
            secondary.getPeriod(),
            logic.getHistoricalOffset());

        // A repeat request with unchanged depth is not sent to the repository again. A new
        // secondary, or one whose depth grew, is subscribed with logic.getHistoricalOffset().
        if (!secondaryAggregationSubscriptions.containsKey(secondary) || logicHistoryDepthWasUpdated) {
            DataUpdateListener listener = secondaryAggregationSubscriptions.get(secondary);
            if (listener == null) {
                // The listener captures the secondary key, so a source change for that series
                // rebuilds exactly that logic.
                listener = new DataUpdateListenerAdapter() {
                    @Override
                    public void onDataSourceChange(Timeline newSource) {
                        informAboutDataSourceChange(secondary, (ITimeMachine)newSource);
                    }
                };
            }

            dataRepository.subscribeSecondaryForExternalRegistry(key, listener);
            secondaryAggregationSubscriptions.put(secondary, listener);
        }

        tempHack(logic, secondary);
    }

    /**
     * Returns at once when the logic already uses the current primary series. Otherwise it
     * replaces the logic with a copy built by copyLogic and releases the old one.
     */
    private void tempHack(CommonMultiSymbolLogic logic, SubscriptionKey secondary) {
        if (logic.getPrimaryMiDataForUnitTest() == primaryMiData) {
            return;
        }

        CommonMultiSymbolLogic newLogic = recreateLogicForDataUpdate(logic.getSecondary());
        CommonMultiSymbolLogic tmpPrevLogic = logicBySubscriptionKey.put(secondary, newLogic);
        if (tmpPrevLogic != null) {
            tmpPrevLogic.cleanUpSubscription();
        }
    }

    /**
     * Checks run in a fixed order and the first failure throws. For example, on a tick chart a
     * request with the current period fails with the less-than-one-day message before any bid/ask
     * rule is checked.
     */
    private void validateRequest(String symbol, String period, FundamentalType type, String priceType)
        throws ThinkScriptArgumentException
    {
        if (this.isRangeAggregation) {
            if (!Key.isCurrentPeriod(period)) {
                throw new ThinkScriptArgumentException(SECONDARY_SUBSCRIPTIONS_NOT_ALLOWED);
            }
        }

        // verify whether secondary aggregation is allowed
        if(!this.isSecondaryAggregationAllowed) {
            // user is allowed to use any symbol/period combination that matches primary one...
            if(!Key.isCurrentPeriod(period)) {
                throw new ThinkScriptArgumentException(
                    String.format(SECONDARY_PERIOD_NOT_ALLOWED, period));
            }
        }

        ChartAggregationPeriod primaryAggregationPeriod = this.coreApi.getAggregationPeriod();
        // primary tick aggregation allows secondary aggregation only with daily or bigger periods
        if (primaryAggregationPeriod != null && primaryAggregationPeriod.isTick()) {
            if (Key.isCurrentPeriod(period)) {
                throw new ThinkScriptArgumentException(
                    String.format(SECONDARY_PERIOD_LESS_THAN_ONE_DAY_NOT_ALLOWED, primaryAggregationPeriod.getName()));
            }
            String shortName = ChartAggregationPeriod.makeShortName(period);
            // A short name that matches no known period yields null and passes this check;
            // checkPeriod in createLogic handles the period later.
            ChartAggregationPeriod secondaryAggregationPeriod = ChartAggregationPeriod.getPeriodByShortName(shortName);
            if (secondaryAggregationPeriod != null && (secondaryAggregationPeriod.isIntraday() ||
                secondaryAggregationPeriod.isTick()))
            {
                throw new ThinkScriptArgumentException(
                    String.format(SECONDARY_PERIOD_LESS_THAN_ONE_DAY_NOT_ALLOWED, period));
            }
        }

        // verify whether "no secondary symbol on bid/ask"
        if (!Key.isCurrentSymbol(symbol) && (type == FundamentalType.BID || type == FundamentalType.ASK)) {
            throw new ThinkScriptArgumentException(NO_SECONDARY_SYMBOL_ON_BID_ASK);
        }
        // verify whether "no secondary period on bid/ask"
        if (!Key.isCurrentPeriod(period) && (type == FundamentalType.BID || type == FundamentalType.ASK)) {
            throw new ThinkScriptArgumentException(NO_SECONDARY_PERIOD_ON_BID_ASK);
        }

        // verify whether "no price type for quote data"
        if (!Key.isCurrentType(priceType)) {
            if (type == FundamentalType.BID || type == FundamentalType.ASK) {
                throw new ThinkScriptArgumentException(String.format(NO_PRICE_TYPE, priceType, type));
            }
            checkPriceType(priceType);
        }
    }

    /**
     * Converts the parser's IllegalArgumentException into a localized script error that carries
     * the offending name.
     */
    private static CandlePrice checkPriceType(String priceTypeName) throws ThinkScriptArgumentException {
        try {
            return CandlePrice.parse(priceTypeName);
        } catch (IllegalArgumentException el) {
            throw new ThinkScriptArgumentException(String.format(INVALID_SYMBOL_PRICE_TYPE, priceTypeName));
        }

    }

    private boolean isLogicExists(Key quickKey) {
        return keyToSubscriptionKey.containsKey(quickKey);
    }

    /**
     * Validates the requested period through checkPeriod, which can throw for an unacceptable
     * name. It is true only when the key is already mapped, its period is not the current one, and
     * that period differs from the chart's.
     */
    private boolean isLogicForDifferentPeriod(Key quickKey) throws ThinkScriptArgumentException {
        final boolean isLogicForDefaultPeriod = quickKey.isCurrentPeriod();
        final ChartAggregationPeriod requestedPeriod;

        if (isLogicForDefaultPeriod) {
            requestedPeriod = coreApi.getAggregationPeriod();
        } else {
            // Do period checks only if we don't have what we need
            requestedPeriod = ExternalRegistryUtils.checkPeriod(quickKey.getPeriod(), coreApi.getAggregationPeriod());
        }

        return keyToSubscriptionKey.containsKey(quickKey) && !isLogicForDefaultPeriod
            && !coreApi.getAggregationPeriod().equals(requestedPeriod);
    }

    /**
     * A null variable is left untouched. The same period as the primary means the variable reads
     * by symbol with no shifting; a different period installs a MultiPeriodShifter that maps
     * primary bar indexes through this registry and the secondary key.
     */
    private void updateShifterForMultiPeriodVariable(ShifterOwner variable,
                                                     CommonMultiSymbolLogic logic)
    {
        if (variable != null) {
            SubscriptionKey key = logic.getSecondary();
            // Same period as primary - no index shifting needed
            if (key.getPeriod().equals(logic.getPrimary().getPeriod())) {
                variable.setIndexShifter(IndexShifter.DO_NOTHING, ExpressionState.AggregationContext.SECONDARY_BY_SYMBOL);
            } else {
                variable.setIndexShifter(new MultiPeriodShifter(this, key), ExpressionState.AggregationContext.SECONDARY_BY_PERIOD);
            }
        }
    }

    /**
     * Puts the variable back to no shifting and an undefined aggregation context.
     */
    public static void clearShifter(ShifterOwner variable) {
        variable.setIndexShifter(IndexShifter.DO_NOTHING, ExpressionState.AggregationContext.UNDEFINED);
    }


    /**
     * Used only after a mapping is known to exist, so a miss at either map is reported as an error
     * instead of returning null.
     */
    private CommonMultiSymbolLogic findLogicOrException(Key key) {
        SubscriptionKey secondary = keyToSubscriptionKey.get(key);
        if (secondary == null) {
            throw new IllegalArgumentException("Can't find subscription key for quick key");
        }
        CommonMultiSymbolLogic logic = logicBySubscriptionKey.get(secondary);
        if (logic == null) {
            throw new IllegalArgumentException("Can't find logic for requested key");
        }

        return logic;
    }

    private boolean isErrorLogic(Key key) {
        SubscriptionKey subscriptionKey = keyToSubscriptionKey.get(key);
        if (subscriptionKey == null) {
            return false;
        }
        CommonMultiSymbolLogic logic = logicBySubscriptionKey.get(subscriptionKey);

        return logic != null && logic instanceof ErrorSymbolLogic;
    }

    @NotNull
    private Key createKey(String symbol, String period, String type) {
        MutableKey mutableKey = MUTABLE_KEY_THREAD_LOCAL.get();
        mutableKey.setSymbol(symbol);
        mutableKey.setPeriod(period);
        mutableKey.setType(type);

        Key result = keys.get(mutableKey);

        if (result == null) {
            result = new Key(symbol, period, type);
            // create new Immutable key, because they won't be changed anyway.
            final MutableKey immutableInstance = new MutableKey(symbol, period, type);
            keys.put(immutableInstance, result);
        }

        return result;
    }

    /**
     * Tries to put given variable name and period to pastOffsetLogic.
     * If variable already had value of different period, an exception is thrown.
     * @param variableName - a name of the variable
     * @param pastOffsetLogic - past offset logic utility
     * @param primaryAggregationPeriod - primary aggregation period (used to calculate desired bar count)
     * @param secondaryAggregationPeriod - secondary aggregation period to put
     * @return desired bar count for variable from pastOffsetLogic
     * @throws TooManyAggregationsCheckedException if variable from pastOffsetLogic already has other period
     */
    private static int calculateHistoricalBarsForVariable(String variableName,
                                                          PastOffsetLogic pastOffsetLogic,
                                                          ChartAggregationPeriod primaryAggregationPeriod,
                                                          ChartAggregationPeriod secondaryAggregationPeriod)
        throws TooManyAggregationsCheckedException
    {
        // Fails at once with the parameter name when no pastOffsetLogic is supplied.
        if (pastOffsetLogic == null) {
            throw new NullPointerException("pastOffsetLogic");
        }
        // The value compared against the variable's recorded period is the tick count for tick
        // periods and getValue otherwise. The value recorded afterwards is always getValue.
        long periodValue = secondaryAggregationPeriod.isTick() ?
                secondaryAggregationPeriod.getTicks() : secondaryAggregationPeriod.getValue();
        if (pastOffsetLogic.containsAnotherPeriod(variableName, periodValue)) {
            throw new TooManyAggregationsCheckedException();
        }

        pastOffsetLogic.setAggregationPeriod(variableName, secondaryAggregationPeriod.getValue());

        // The desired bar count is expressed in primary bars, using the primary candle period.
        int historicalBarCount =
            pastOffsetLogic.getDesirableBarCount(primaryAggregationPeriod.getPeriod());

        return historicalBarCount;
    }

    /**
     * Resolves symbol, period and price type, falling back to the chart's own value for each one
     * marked current. The primary key is built from the chart's symbol and period with the same
     * quick key. A symbol rejected by ErrorSymbolLogic yields an error logic with no secondary key
     * of its own.
     */
    private static CommonMultiSymbolLogic createLogic(Key quickKey, String symbolName, String periodName,
        String priceTypeName, ScriptCoreApi coreApi, ScriptDataAccessApi sdaa, CompositeCandleSymbol primarySymbol,
        boolean isTradingHoursOnly, ResetListener script, ScriptDataRepository dataRepository,
        PastOffsetLogic pastOffsetLogic, ScriptProperties properties)
        throws ThinkScriptArgumentException
    {
        final CompositeCandleSymbol requestedSymbol;
        final boolean containsError;

        if (!quickKey.isCurrentSymbol()) {
            final String symbol = ExternalRegistryUtils.checkSymbol(symbolName);
            // The symbol is parsed even when it is flagged invalid, and the flag alone then
            // selects ErrorSymbolLogic below.
            containsError = ErrorSymbolLogic.isInvalidSecondarySymbol(symbol);
            requestedSymbol = CompositeCandleSymbol.parseComposite(symbol);
        } else {
            requestedSymbol = primarySymbol;
            containsError = false;
        }

        // Do period checks only if we don't have what we need
        final ChartAggregationPeriod requestedPeriod;
        if (!quickKey.isCurrentPeriod()) {
            requestedPeriod = ExternalRegistryUtils.checkPeriod(periodName, coreApi.getAggregationPeriod());
        } else {
            requestedPeriod = coreApi.getAggregationPeriod();
        }


        CandlePrice primaryPriceType = coreApi.getSimplePriceType().getPriceType();

        // Do price checks only if we don't have what we need
        final CandlePrice priceType;
        if (!quickKey.isCurrentType()) {
            priceType = checkPriceType(priceTypeName);
        } else {
            priceType = primaryPriceType;
        }


        SubscriptionKey primary =
            new SubscriptionKey(primarySymbol, coreApi.getAggregationPeriod(), quickKey);

        final CommonMultiSymbolLogic logic;
        if (!containsError) {
            if (quickKey.isCurrentPeriod()) {
                // For the chart's period only the price type is changed; session and alignment
                // stay as on the symbol.
                CompositeCandleSymbol symbol = updatedSymbol(
                    requestedSymbol, primaryPriceType, priceType, false, false);
                SubscriptionKey secondary = new SubscriptionKey(symbol, requestedPeriod, quickKey);

                logic = new MultiSymbolLogic(
                    coreApi, sdaa, primary, secondary,
                    isTradingHoursOnly, script, dataRepository,
                    pastOffsetLogic, properties);
            }
            else {
                // For another period the secondary symbol is forced to any session and default
                // alignment, whatever the chart's trading-hours setting is.
                CompositeCandleSymbol symbol = updatedSymbol(
                    requestedSymbol, primaryPriceType, priceType, true, true);
                SubscriptionKey secondary = new SubscriptionKey(symbol, requestedPeriod, quickKey);

                logic = new MultiPeriodLogic(
                    coreApi, sdaa, primary, secondary,
                    isTradingHoursOnly, script, dataRepository,
                    pastOffsetLogic, properties);
            }
        } else {
            logic = new ErrorSymbolLogic(
                coreApi, sdaa, primary,
                isTradingHoursOnly, script,
                dataRepository,
                pastOffsetLogic, properties);
        }
        return logic;
    }

    /**
     * Records the variable's period in pastOffsetLogic and grows the logic's history only upward.
     * For example, with a current offset of 100 a desired count of 150 sets 150 and returns true,
     * while 80 leaves 100 and returns false. A null variable changes nothing and returns false.
     */
    private static boolean updateLogicHistoricalBarsCountWithCheck(ShifterOwner variable, String variableName,
                                                                   PastOffsetLogic pastOffsetLogic,
                                                                   CommonMultiSymbolLogic logic)
        throws TooManyAggregationsCheckedException
    {
        if (variable != null) {
            ChartAggregationPeriod secondaryAggregationPeriod = logic.getSecondary().getPeriod();
            ChartAggregationPeriod primaryAggregationPeriod = logic.getPrimary().getPeriod();

            int historicalBars = calculateHistoricalBarsForVariable(variableName, pastOffsetLogic,
                primaryAggregationPeriod, secondaryAggregationPeriod);

            if (historicalBars > logic.getHistoricalOffset()) {
                logic.setHistoricalBarsCount(historicalBars);
                return true;
            }
        }

        return false;
    }

    /**
     * Same upward-only sizing as the checked variant, but it records no period for the variable
     * and cannot throw.
     */
    private static boolean updateLogicHistoricalBarsCountWithoutCheck(ShifterOwner variable,
                                                                      PastOffsetLogic pastOffsetLogic,
                                                                      CommonMultiSymbolLogic logic)
    {
        if (variable != null) {
            CandlePeriod primaryCandlePeriod = logic.getPrimary().getPeriod().getPeriod();
            int historicalBars = pastOffsetLogic.getDesirableBarCount(primaryCandlePeriod);
            if (historicalBars > logic.getHistoricalOffset()) {
                logic.setHistoricalBarsCount(historicalBars);
                return true;
            }
        }

        return false;
    }

    /**
     * Rewrites symbol attributes through dxfeed's changeAttributeForSymbol. The price type is
     * changed only when it differs from the chart's, and session and alignment only when the flags
     * ask for it. The original instance is returned when the string is unchanged, which skips a
     * re-parse.
     */
    private static CompositeCandleSymbol updatedSymbol(CompositeCandleSymbol secondarySymbol,
                                                       CandlePrice primaryPriceType,
                                                       CandlePrice secondaryPriceType,
                                                       boolean supressTHO,
                                                       boolean suppressAlignment)
    {
        String newSymbol = secondarySymbol.toString();

        if (secondaryPriceType != primaryPriceType) {
            newSymbol = secondaryPriceType.changeAttributeForSymbol(newSymbol);
        }
        if (supressTHO) {
            newSymbol = CandleSession.ANY.changeAttributeForSymbol(newSymbol);
        }
        if (suppressAlignment) {
            newSymbol = CandleAlignment.DEFAULT.changeAttributeForSymbol(newSymbol);
        }

        if (secondarySymbol.toString().equals(newSymbol)) {
            return secondarySymbol;
        }

        return CompositeCandleSymbol.parseComposite(newSymbol);
    }

    /**
     * Returns false for every bar and offset.
     */
    public static boolean needDebug(int currentBar, int offset) {
        return false;
    }

    /**
     * Stand-alone ExtRegistry that serves no data. Lookups throw UnsupportedOperationException,
     * while the clear, reset and close methods are no-ops and the subscription queries report
     * nothing.
     */
    private static class DummyRegistry implements ExtRegistry {

        @Override
        public double getSymbolData(ShifterOwner variable, String variableName, FundamentalType type, int index,
                                    int offset, String symbol, String period, String priceType)
            throws TooManyAggregationsException
        {
            throw new UnsupportedOperationException("Dummy external registry can't do anything useful.");
        }

        @Override
        public void clearSubscriptions() {
        }

        @Override
        public void resetMappings() {
            // Dummy registry does nothing
        }

        @Override
        public void close() {
        }

        @Override
        public Set<SubscriptionKey> allAvailableSubscriptionKeys() { 
            return Collections.emptySet();
        }

        @Override
        public CommonMultiSymbolLogic getLogicOrException(SubscriptionKey key) {
            throw new UnsupportedOperationException("Dummy external registry can't do anything useful.");
        }

        @Override
        public int allAvailableSubscriptionKeysSize() {
            return 0;
        }

        @Override
        public List<TimeMachineSubscription> getAllSubscriptions() {
            return Collections.emptyList();
        }
    }
}
