/*
 * Serves historical quotes, instruments, instrument classes and option chains for a symbol at a
 * given time by loading one snapshot per underlying from the server and caching what is built from
 * it. Agents hand in subscription keys, and resubscribeNow requests the snapshots that are not yet
 * cached. When a snapshot arrives, processUnderlyingSnapshot turns it into an HFQCacheState, which
 * SnapshotCache stores under the underlying key, with every option and instrument key linked to
 * that key so that lookups by option key reach the same state. Lookups that miss fall back to
 * nearby days, and SnapshotCache drops unsubscribed entries by least-recent use and by idle time.
 * Agents are told of changes through quote broadcasts and option-class events, and a burst of
 * changes is collapsed into one broadcast through Threads.invokeLater.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.math.markprice.ComplexCoercedStrikeCalculator;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.qdext.volatility.VolatilityContainer;
import com.fenvetro.tos.snapshot.OptionPairData;
import com.fenvetro.tos.snapshot.OptionSeriesMonthData;
import com.fenvetro.tos.snapshot.UnderlyingSnapshot;
import com.fenvetro.tos.threads.AWTThreads;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.UnderlyingSnapshotLoader;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.optionsfactory.FullQuoteOptionsFactory;
import com.fenvetro.tos.ui.user.centrals.quotes.cache.HistoricalQuoteKey;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.util.HistoricalInstrumentsBunch;
import com.fenvetro.tos.ui.user.util.VolatilityClientSideUtil;
import com.fenvetro.tos.util.OneToManyBidirectionalMap;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Every public reader here goes through the CachedDataProvider views, which all share one
 * SnapshotCache. The central also listens for GlobalParametersProperty so it can recompute all
 * cached quotes when global parameters change.
 */
public class HistoricalFullQuoteCentral extends BaseCentral<HistoricalFullQuoteAgent> implements PropertyListener {
    @NonNls
    private static final Logging log = Logging.getLogging(HistoricalFullQuoteCentral.class);

    /**
     * lookup reads the central from a context descriptor through this key.
     */
    public static final PropertyKey<HistoricalFullQuoteCentral> KEY =
        new PropertyKey<>(HistoricalFullQuoteCentral.class, false);

    /**
     * Passed to SnapshotCache as maxCachedValues: the number of removable states it may hold
     * before it starts evicting the least recently used one.
     */
    private static final int EXTRA_CACHE_COUNT = 10;
    /**
     * The neighbour loop runs i = 1..6, so fallbacks reach at most six days before or after the
     * requested time.
     */
    private static final int LOOK_AROUND_LIMIT = 7;

    /**
     * Filled by getDataDate with a long-style date in the server time zone.
     */
    private static final String SHOWING_DATE =
        LocalizerHook.getString_u("clientbase.centrals.quotes.HistoricalFullQuoteCentral.ShowingDate", " (showing %s)");


    /**
     * BACKWARD probes only earlier days, FORWARD only later days, and AROUND checks the earlier
     * day and then the later day at each distance.
     */
    public enum NeighbourType {BACKWARD, FORWARD, AROUND}

    /**
     * Non-option keys from all agents, rebuilt by resubscribeNow. SnapshotCache reads it through
     * subscription::contains, and canBeRemoved refuses any key it contains, so subscribed
     * snapshots are neither evicted nor expired.
     */
    private final Set<HistoricalQuoteKey> subscription = new HashSet<>();
    /**
     * Keys that fireUpdatesLater has queued. fireUpdatesNow sends them and then clears the set.
     */
    private final Set<HistoricalQuoteKey> pendingUpdates = new HashSet<>();

    private final InstrumentAgent instrumentAgent;
    private final TimingContext timingContext;
    private final ComplexCoercedStrikeCalculator complexCoercedStrikeCalculator;
    private final CachedDataProvider<FullQuote> cachedFullQuotes;
    private final CachedDataProvider<Instrument> cachedInstruments;
    private final CachedDataProvider<InstrumentClass> cachedInstrumentClasses;
    private final CachedDataProvider<HistoricalQuoteKey> cachedKeys;
    private final CachedDataProvider<Map<Integer, Map<Double, Map<OptionType, Instrument>>>> structuredInstruments;
    private final UnderlyingSnapshotLoader snapshotLoader;
    private final SnapshotCache snapshotCache;
    /**
     * Holds the runnable that fireUpdatesLater scheduled most recently. Any earlier runnable that
     * runs after a newer one was scheduled sees it is no longer the latest and does nothing.
     */
    private Runnable lastUpdater;

    /**
     * Builds a cache that checks for expired states every 60,000 ms. The five providers are views
     * over that one cache, each choosing a different map inside a state, so they are all filled
     * and evicted together.
     */
    public HistoricalFullQuoteCentral(ContextDescriptor cd) {
        super(cd, KEY);
        timingContext = GlobalTimingConfigurationProperty.getTimingContext(cd);
        complexCoercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        instrumentAgent = new InstrumentAgent(cd);
        snapshotLoader = new UnderlyingSnapshotLoader(cd);
        snapshotCache = new SnapshotCache(EXTRA_CACHE_COUNT, 60_000, subscription::contains);
        cachedFullQuotes = new CachedDataProvider<FullQuote>(snapshotCache) {
            @Override
            public Map<HistoricalQuoteKey, FullQuote> getTargetMap(HFQCacheState cacheState) {
                return cacheState.quotes;

            }
        };
        cachedInstruments = new CachedDataProvider<Instrument>(snapshotCache) {
            @Override
            public Map<HistoricalQuoteKey, Instrument> getTargetMap(HFQCacheState cacheState) {
                return cacheState.instruments;

            }
        };
        cachedInstrumentClasses = new CachedDataProvider<InstrumentClass>(snapshotCache) {
            @Override
            public Map<HistoricalQuoteKey, InstrumentClass> getTargetMap(HFQCacheState cacheState) {
                return cacheState.instrumentClasses;
            }
        };
        // Answers with the key itself when the cache holds an entry stored directly under that
        // key, which is an underlying snapshot key. This lets lookForNeighbour find the nearest
        // day that has a snapshot. Its target map is empty, so containsKey and values give nothing
        // through this view.
        cachedKeys = new CachedDataProvider<HistoricalQuoteKey>(snapshotCache) {
            @Override
            public Map<HistoricalQuoteKey, HistoricalQuoteKey> getTargetMap(HFQCacheState cacheState) {
                //Optimized get for cached keys
                return Collections.emptyMap();
            }

            @Override
            public HistoricalQuoteKey get(HistoricalQuoteKey key) {
                return snapshotCache.containsKey(key) ? key : null;
            }
        };
        structuredInstruments = new CachedDataProvider<Map<Integer, Map<Double, Map<OptionType, Instrument>>>>(
            snapshotCache) {
            @Override
            public Map<HistoricalQuoteKey, Map<Integer, Map<Double, Map<OptionType, Instrument>>>> getTargetMap(
                HFQCacheState cacheState)
            {
                return cacheState.structuredInstruments;
            }
        };
        cd.addAndFireListener(GlobalParametersProperty.KEY, this);
    }

    public static HistoricalFullQuoteCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    /**
     * The returned source resolves each symbol at the fixed time given here, and falls back to the
     * nearest cached day within six days on either side.
     */
    public InstrumentSource getInstrumentSource(long time) {
        return symbol -> {
            Instrument instrument = cachedInstruments.get(new HistoricalQuoteKey(symbol, time));
            if (instrument == null) {
                return lookForNeighbour(cachedInstruments, symbol, time);
            }
            return instrument;
        };
    }

    /**
     * Returns the class only when a non-null one is stored under the exact key; otherwise it
     * searches nearby days. Classes are put into a state only under the underlying's own key.
     */
    public InstrumentClass getInstrumentClass(String symbol, long time) {
        HistoricalQuoteKey key = new HistoricalQuoteKey(symbol, time);
        if (cachedInstrumentClasses.containsKey(key)) {
            InstrumentClass clazz = cachedInstrumentClasses.get(key);
            if (clazz != null) {
                return clazz;
            }
        }
        return lookForNeighbour(cachedInstrumentClasses, symbol, time);
    }

    /**
     * Tests the cache's own keys directly without going through the underlying relation, so it is
     * true for a processed underlying and also for a key whose snapshot came back null.
     */
    public boolean isLoaded(String symbol, long time) {
        return snapshotCache.containsKey(new HistoricalQuoteKey(symbol, time));
    }

    /**
     * Unlike isLoaded, this resolves the key through the underlying relation and is true only when
     * a non-null state is reached. The lookup also records an access, which delays that state's
     * expiry.
     */
    public boolean hasData(String symbol, long time) {
        //If the requested time is not populated by the server, then we have to look
        //into the cache directly in order to understand whether the data exist or not
        HFQCacheState state = snapshotCache.get(new HistoricalQuoteKey(symbol, time));
        return state != null;
    }

    public FullQuote getFullQuote(String symbol, long dayEndTime) {
        return getFullQuote(symbol, dayEndTime, NeighbourType.AROUND);
    }

    /**
     * Must run on the event dispatch thread. When the exact key is in the quote map, the cached
     * quote is returned, or an empty placeholder if null was stored. Otherwise handleNonExistent
     * builds a fresh quote, which may cache a composite. Only when that quote has a NaN bid are
     * neighbouring days tried. For example, with BACKWARD and nothing cached, the search tries one
     * day earlier, then two, up to six.
     */
    public FullQuote getFullQuote(String symbol, long dayEndTime, NeighbourType neighbourType) {
        Utils.checkEventDispatchThread();
        if (symbol == null) { // const quote design architecture
            // With a null symbol the quote is rebuilt on every call rather than taken from the
            // cache.
            return new HistoricalFullQuote(null, timingContext, complexCoercedStrikeCalculator, true, dayEndTime);
        }
        HistoricalQuoteKey key = new HistoricalQuoteKey(symbol, dayEndTime);
        if (cachedFullQuotes.containsKey(key)) {
            FullQuote q = cachedFullQuotes.get(key);
            if (q != null) {
                return q;
            }
            return new HistoricalFullQuote(symbol, timingContext, complexCoercedStrikeCalculator, true, dayEndTime);
        }
        FullQuote quote = handleNonExistent(symbol, dayEndTime);
        if (Double.isNaN(quote.getBid())) {
            FullQuote neighbourFullQuote = lookForNeighbour(cachedFullQuotes, key.getSymbol(), key.getTime(),
                neighbourType);
            if (neighbourFullQuote != null) {
                return neighbourFullQuote;
            }
        }
        return quote;
    }


    private static <T> T lookForNeighbour(CachedDataProvider<T> cacheProvider, String symbol, long time) {
        return lookForNeighbour(cacheProvider, symbol, time, NeighbourType.AROUND);
    }

    /**
     * Offsets are exact multiples of a day added to the requested time, so a match needs a cached
     * key at exactly that many days away. With AROUND at i = 2, the code checks time - 2 days and
     * then time + 2 days before moving to i = 3. A nearer day always wins, and at equal distance
     * the past wins. The result is null for a null symbol or when nothing is found.
     */
    private static <T> T lookForNeighbour(
        CachedDataProvider<T> cacheProvider,
        String symbol,
        long time,
        NeighbourType neighbourType)
    {
        if (symbol == null) {
            return null;
        }
        // steps one day (86400000 ms) at a time in either direction
        for (int i = 1; i < LOOK_AROUND_LIMIT; i++) {
            if (neighbourType == NeighbourType.BACKWARD || neighbourType == NeighbourType.AROUND) {
                HistoricalQuoteKey keyPast = new HistoricalQuoteKey(symbol, time - 86400000L * i);
                T possibleResult = cacheProvider.get(keyPast);
                if (possibleResult != null) {
                    return possibleResult;
                }
            }
            if (neighbourType == NeighbourType.FORWARD || neighbourType == NeighbourType.AROUND) {
                HistoricalQuoteKey keyFuture = new HistoricalQuoteKey(symbol, time + 86400000L * i);
                T possibleResult = cacheProvider.get(keyFuture);
                if (possibleResult != null) {
                    return possibleResult;
                }
            }
        }
        return null;
    }

    /**
     * An unknown instrument goes straight to handleNonExistent, which may cache a composite quote.
     * Options are requested through their underlying because their data arrives inside the
     * underlying's snapshot. For a futures symbol the root symbol is requested first and then the
     * symbol itself; the LinkedHashSet keeps that order and drops the second request when the two
     * are equal.
     */
    private void request(String symbol, long time) {
        Instrument in = instrumentAgent.getInstrument(symbol);
        if (in == null) {
            handleNonExistent(symbol, time);
            return;
        }
        Set<String> symbols = new LinkedHashSet<>();
        if (in.getType() == InstrumentType.OPTION) {
            symbol = in.getUnderlyingSymbol();
        }
        if (SymbolUtil.isFuturesSymbol(symbol)) {
            symbols.add(SymbolUtil.getFuturesRootSymbol(symbol));
        }
        symbols.add(symbol);
        for (String aSymbol : symbols) {
            makeRequest(new HistoricalQuoteKey(aSymbol, time));
        }
    }

    /**
     * Builds an empty quote. For a composite quote, it first replaces the legs with cached quotes
     * for the same time and then updates the quote. The quote is cached only when no quote is
     * already stored for the key and no leg lacked data. Because no snapshot exists for such a
     * key, CachedDataProvider.put attaches it to the NULL placeholder state, and agents are
     * notified through the debounced path.
     */
    private FullQuote handleNonExistent(String symbol, long time) {
        FullQuote q = new HistoricalFullQuote(symbol, timingContext, complexCoercedStrikeCalculator, true, time);
        if (q.isComposite()) {
            boolean basedOnPartialData = isBasedOnPartialData(q, time);
            q.update();
            HistoricalQuoteKey key = new HistoricalQuoteKey(symbol, time);
            if (!cachedFullQuotes.containsKey(key) && !basedOnPartialData) {
                cachedFullQuotes.put(key, q);
                fireUpdatesLater(key);
            }
        }
        return q;
    }

    /**
     * Checks every leg, even after a partial one is found, so each leg that has a cached quote is
     * written back into the array returned by getFullQuotes. The result is true if any leg's bid,
     * after replacement, is NaN.
     */
    private boolean isBasedOnPartialData(FullQuote q, long time) {
        FullQuote[] fullQuotes = q.getFullQuotes();
        boolean basedOnPartialData = false;
        for (int i = 0; i < fullQuotes.length; i++) {
            FullQuote baseQuote = canonizeFullQuote(fullQuotes[i], time);
            if (baseQuote == null || Double.isNaN(baseQuote.getBid())) {
                basedOnPartialData = true;
            }
            if (baseQuote != null) {
                fullQuotes[i] = baseQuote;
            }
        }
        return basedOnPartialData;
    }

    /**
     * Prefers the quote cached for the leg's symbol at the same time, so that the composite tracks
     * the cached instance instead of its own copy.
     */
    private FullQuote canonizeFullQuote(FullQuote fullQuote, long time) {
        HistoricalQuoteKey key = new HistoricalQuoteKey(fullQuote.getSymbol(), time);
        FullQuote fq = cachedFullQuotes.get(key);
        if (fq != null) {
            return fq;
        }
        return fullQuote;
    }

    /**
     * Each call adds a key and schedules a new runnable, and only the last runnable scheduled
     * actually fires. For example, three composite quotes cached in a row queue three keys but
     * trigger one fireUpdatesNow.
     */
    private void fireUpdatesLater(HistoricalQuoteKey key) {
        pendingUpdates.add(key);
        Threads.invokeLater(lastUpdater = new Runnable() {
            @Override
            public void run() {
                if (this == lastUpdater) {
                    fireUpdatesNow();
                }
            }
        });
    }

    /**
     * Agents first receive the whole quote map, then one option-class event per queued key.
     * propertyFired also calls this directly, without waiting.
     */
    private void fireUpdatesNow() {
        fireQuoteUpdates();
        for (HistoricalQuoteKey key : pendingUpdates) {
            fireUpdates(key);
        }
        pendingUpdates.clear();
    }

    /**
     * Returns early for any key the cache already holds, including one whose earlier reply was
     * null. A key that has been requested but has not yet arrived is not recorded, so
     * requestCompleted discards any reply that arrives after the first.
     */
    private void makeRequest(HistoricalQuoteKey key) {
        if (snapshotCache.containsKey(key)) {
            return;
        }
        snapshotLoader.makeRequest(key)
            .thenAccept(snapshot -> requestCompleted(snapshot, key));
    }

    /**
     * The first reply for a key wins. A null snapshot is stored as a null entry, so makeRequest
     * and isLoaded treat the key as settled with no data. Either way, listeners get an
     * option-class event for the key; only a real snapshot also triggers the quote broadcast.
     */
    private void requestCompleted(UnderlyingSnapshot s, HistoricalQuoteKey key) {
        log.debug(s + " arrived from server for " + key);
        if (snapshotCache.containsKey(key)) {
            log.debug("Snapshot cache already contains the key: " + key);
            return;
        }
        if (s == null) {
            // processing non-existent symbol
            snapshotCache.put(key, null);
        } else {
            addSnapshot(key, s);
            fireQuoteUpdates();
        }
        fireUpdates(key);
    }

    /**
     * Replaces any existing state for the key. Unlike requestCompleted, it sends no notification
     * to agents.
     */
    public void addSnapshot(HistoricalQuoteKey key, UnderlyingSnapshot s) {
        HFQCacheState state = processUnderlyingSnapshot(key, s);
        snapshotCache.put(key, state);
    }

    /**
     * Fills the underlying quote from the snapshot's fields. Net change is last minus yesterday's
     * close; for example, 101.5 - 100 gives 1.5. Only the theoretical price is known for the
     * underlying, so the other theoretical arguments are NaN. update runs last, after the
     * instrument and all fields are set.
     */
    private FullQuote convert(
        Instrument instrument,
        UnderlyingSnapshot data,
        VolatilityContainer container,
        long time,
        boolean isLegacyQuote)
    {
        FullQuote quote = new HistoricalFullQuote(instrument.getSymbol(), timingContext, complexCoercedStrikeCalculator,
            isLegacyQuote, time);
        quote.setInterestRate(data.getInterestRate());
        quote.setOpen(data.getOpen());
        quote.setHigh(data.getHigh());
        quote.setLow(data.getLow());
        quote.setLast(data.getLast());
        quote.setYesterdayClose(data.getYesterdayClose());
        quote.setVolume(data.getVolume());
        quote.setVolatilityContainer(container);
        quote.setNetChange(data.getLast() - data.getYesterdayClose());
        quote.setTheoPrice(data.getTheoPrice(), Double.NaN, Double.NaN, time, Double.NaN, Double.NaN, Double.NaN);
        quote.updateInstrument(instrument);
        quote.update();
        return quote;
    }

    /**
     * Option keys are left out of the subscription; their data comes in the underlying's snapshot.
     * A key is requested only while no instrument class is cached for it, and classes are stored
     * under the underlying key once its snapshot is processed, so loaded underlyings are not
     * requested again here.
     */
    @Override
    protected void resubscribeNow() {
        subscription.clear();
        for (HistoricalFullQuoteAgent agent : agents) {
            for (HistoricalQuoteKey key : agent.getSubscription()) {
                if (!SymbolUtil.isOptionSymbol(key.getSymbol())) {
                    subscription.add(key);
                }
            }
        }
        for (HistoricalQuoteKey key : subscription) {
            // do not rerequest loaded quotes, only on recalculate.
            if (!cachedInstrumentClasses.containsKey(key)) {
                request(key.getSymbol(), key.getTime());
            }
        }
    }

    /**
     * Order matters: instruments are built first, then the volatility container and the underlying
     * quote. Each option quote links back to that underlying quote. Expiration months on or before
     * the snapshot day are skipped. Only after all quotes exist are the class, the key relations
     * and the instruments recorded. The state is returned unstored, and addSnapshot puts it into
     * the cache.
     */
    private HFQCacheState processUnderlyingSnapshot(HistoricalQuoteKey key, UnderlyingSnapshot data) {
        boolean isLegacySnapshot = VolatilityClientSideUtil.isOldVersion(data);
        HFQCacheState hfqCacheState = new HFQCacheState(data.getTime());
        HistoricalInstrumentsBunch instrumentsBunch = createInstruments(instrumentAgent,
            key, data);
        List<Instrument> instruments = instrumentsBunch.getInstruments();
        Map<String, Instrument> symbolToInstrument =
            instrumentsBunch.getSymbolsToInstrumentsMap();
        // Index 0 is taken as the underlying's root instrument and is the one priced by convert.
        Instrument rootInstrument = instruments.get(0);

        // TODO: calculate historical bounds from underlying snapshot
        VolatilityContainer container = VolatilityClientSideUtil
            .calculateHistoricalVolatility(cd, data, symbolToInstrument);
        FullQuote underlyingQuote = convert(rootInstrument, data, container, key.getTime(), isLegacySnapshot);

        for (OptionSeriesMonthData month : data.getOptionSeriesMonthDatas()) {
            if (isOptionSeriaExpired(key, month)) {
                continue;
            }
            for (OptionPairData pair : month.getOptionPairDatas()) {
                // Option names from the pair are passed through correctOptionName before lookup,
                // so the map must be keyed by corrected symbols.
                Instrument call =
                    symbolToInstrument.get(VolatilityClientSideUtil.correctOptionName(pair.getCallSymbol()));
                Instrument put =
                    symbolToInstrument.get(VolatilityClientSideUtil.correctOptionName(pair.getPutSymbol()));
                OptionSeriesVolatility volatility =
                    container.findOSV(month.getExpirationDayId() - 1);
                addOptionQuote(hfqCacheState, volatility, call, underlyingQuote, pair.getCallBid(), pair.getCallAsk(),
                    pair.getCallBidSize(),
                    pair.getCallAskSize(), call.getSymbol(), key.getTime(), pair.getCallLast(), pair.getCallVolume(),
                    pair.getCallOpenInterest(), pair.getCallTheoPrice(), pair.getCallTheoDelta(), pair.getCallTheoGamma(),
                    data.getTheoPrice(), pair.getCallTheoDividend(), pair.getCallTheoInterest(), isLegacySnapshot);

                addOptionQuote(hfqCacheState, volatility, put, underlyingQuote, pair.getPutBid(), pair.getPutAsk(),
                    pair.getPutBidSize(), pair.getPutAskSize(), put.getSymbol(), key.getTime(), pair.getPutLast(),
                    pair.getPutVolume(), pair.getPutOpenInterest(), pair.getPutTheoPrice(), pair.getPutTheoDelta(),
                    pair.getPutTheoGamma(), data.getTheoPrice(), pair.getPutTheoDividend(), pair.getPutTheoInterest(),
                    isLegacySnapshot);
                // The chain is keyed by the real expiration day id, not the one used for the
                // expiry test and volatility lookup, so getInstrument callers must pass the real
                // id.
                Map<OptionType, Instrument> map =
                    computeInstrumentsMap(key, hfqCacheState, month.getRealExpirationDayId(), pair.getStrike());
                map.put(OptionType.CALL, call);
                map.put(OptionType.PUT, put);
            }
        }
        //Adding underlying instrument class
        hfqCacheState.instrumentClasses.put(key, new InstrumentClass(instruments));
        // Linking the underlying key to itself is what lets SnapshotCache.get resolve the
        // underlying key to its own state.
        snapshotCache.addUnderlyingToOptionRelation(key, key);
        for (Instrument ins : instruments) {
            HistoricalQuoteKey instrumentKey = new HistoricalQuoteKey(ins.getSymbol(), key.getTime());
            // After this, a lookup by any instrument key at this time reaches this underlying's
            // state, which is how option quotes stored in addOptionQuote are found.
            snapshotCache.addUnderlyingToOptionRelation(key, instrumentKey);
            hfqCacheState.instruments.put(instrumentKey, ins);
        }
        hfqCacheState.quotes.put(key, underlyingQuote);
        return hfqCacheState;
    }

    /**
     * Creates each nesting level on demand. For example, underlying XYZ at time t, day id 120 and
     * strike 150.0 gives a map that ends up holding CALL and PUT.
     */
    private static Map<OptionType, Instrument> computeInstrumentsMap(HistoricalQuoteKey key,
        HFQCacheState hfqCacheState, int expirationDayId, double strike) {
        return hfqCacheState.structuredInstruments.computeIfAbsent(key, v -> new HashMap<>())
            .computeIfAbsent(expirationDayId, v -> new HashMap<>())
            .computeIfAbsent(strike, v -> new HashMap<>());
    }

    /**
     * A missing level falls back to an empty map, so any gap yields null rather than an exception.
     * Strikes are Double keys and must match exactly: 150.0 finds the entry, but 150.0000001 does
     * not.
     */
    public Instrument getInstrument(String underlying, long time, int expDayId,
        double strike, OptionType optionType) {
        HistoricalQuoteKey instrumentKey = new HistoricalQuoteKey(underlying, time);
        Map<Integer, Map<Double, Map<OptionType, Instrument>>> map = structuredInstruments.get(instrumentKey);
        if (map == null) {
            return null;
        }
        return map
            .getOrDefault(expDayId, Collections.emptyMap())
            .getOrDefault(strike, Collections.emptyMap())
            .get(optionType);
    }

    /**
     * Covers every state, including the NULL placeholder's composite quotes; null entries are
     * skipped.
     */
    private void recalculateQuotes() {
        for (FullQuote quote : cachedFullQuotes.values()) {
            if (quote != null) {
                quote.update();
            }
        }
    }

    /**
     * The root gets id -1, and the post-decrement leaves -2, which the options factory receives as
     * its next id, so every generated instrument has a negative id. A null description becomes
     * empty. Forex symbols get a FOREX root with a currency instrument; all other symbols become
     * STOCK.
     */
    private static HistoricalInstrumentsBunch createInstruments(@NotNull InstrumentAgent instrumentAgent,
        @NotNull HistoricalQuoteKey key,
        @NotNull UnderlyingSnapshot data)//TODO define interface
    {
        int currentInstrumentId = -1;
        String desc = data.getDescription();
        if (desc == null) {
            desc = "";
        }
        String instrumentSymbol = key.getSymbol();
        boolean forexSymbol = SymbolUtil.isForexSymbol(instrumentSymbol);
        InstrumentType instrumentType = forexSymbol ? InstrumentType.FOREX : InstrumentType.STOCK;
        Instrument.Builder builder = Instrument.buildRoot(instrumentType, currentInstrumentId--, instrumentSymbol,
            desc)
            .withPrice(data.getLast());
        if (forexSymbol) {
            String currencySymbol = Currency.findByForexSymbol(instrumentSymbol).getSymbol();
            Instrument currencyInstrument = Instrument.createCurrencyInstrument(instrumentType, instrumentSymbol, 0,
                currencySymbol, "");
            builder.withCurrencyInstrument(currencyInstrument);
        }
        Instrument instrument = builder.build();
        FullQuoteOptionsFactory optionsFactory =
            new FullQuoteOptionsFactory(data.getLast(), currentInstrumentId, instrumentAgent::getOptionSettlementType);
        return optionsFactory.createInstruments(instrument, data.getOptionSeriesMonthDatas());
    }

    private static boolean isOptionSeriaExpired(HistoricalQuoteKey key, OptionSeriesMonthData month) {
        // The day id is taken in the server time zone. If the key's time falls on day id 100, a
        // month expiring on day 100 is skipped and one expiring on day 101 is kept.
        return month.getExpirationDayId() <= TimeDef.SERVER.getByTime(key.getTime()).day_id;
    }

    /**
     * One event is built per agent, carrying the key's symbol and time, after the option-class
     * update is sent through InstrumentAgent.
     */
    private void fireUpdates(HistoricalQuoteKey key) {
        InstrumentAgent.fireOptionClassUpdate(cd, key);
        for (HistoricalFullQuoteAgent agent : agents) {
            InstrumentEvent event = new InstrumentEvent(key.getSymbol(), InstrumentEventType.TB_OPTION_CLASS_UPDATE,
                key.getTime(), null);
            agent.notifyInstrumentListener(event);
        }
    }

    private void fireQuoteUpdates() {
        for (HistoricalFullQuoteAgent agent : agents) {
            // Each agent receives the whole provider, not only the quotes that changed.
            agent.processHistoricalFullQuotes(FullQuoteUpdateType.INSTRUMENT, cachedFullQuotes);
        }
    }

    /**
     * The quote is tied to the underlying quote before update and stored under the option's own
     * key in the underlying's state. Sizes are turned into longs before being set.
     */
    private void addOptionQuote(HFQCacheState hfqCacheState, OptionSeriesVolatility volatility, Instrument instrument,
        FullQuote underlyingQuote,
        double bid, double ask, long bidSize, long askSize, String symbol, long time, double last, double volume,
        double openInterest, double theoPrice, double theoDelta, double theoGamma, double theoUnderlyingPrice,
        double theoDividend, double theoInterest, boolean isLegacyQuote) {
        HistoricalFullQuote q =
            new HistoricalFullQuote(symbol, timingContext, complexCoercedStrikeCalculator, isLegacyQuote, time);
        q.setImpliedYield(volatility.getImpliedYield());
        q.updateInstrument(instrument);
        q.setAsk(ask);
        q.setBid(bid);
        q.setAskSize((long) (askSize + 0.5));
        q.setBidSize((long) (bidSize + 0.5));
        q.setLast(last);
        q.setVolume(volume);
        q.setOpenInterest(openInterest);
        q.setTheoPrice(theoPrice, theoDelta, theoGamma, time, theoUnderlyingPrice, theoDividend, theoInterest);
        q.setUnderlyingQuote(underlyingQuote);
        q.update();
        hfqCacheState.quotes.put(new HistoricalQuoteKey(symbol, time), q);
    }

    /**
     * Reports the snapshot time actually held for the key, which can differ from the requested
     * time. Without a state, it uses the nearest day within six days that has an underlying
     * snapshot. A null symbol or no match gives an empty string. The date is formatted in long
     * style in the server time zone.
     */
    public String getDataDate(String symbol, long time) {
        if (symbol == null) { // const quote design architecture
            return "";
        }
        HFQCacheState state = snapshotCache.get(new HistoricalQuoteKey(symbol, time));
        long actualTime;
        if (state != null) {
            actualTime = state.getSnapshotTime();
        } else {
            HistoricalQuoteKey n;
            if ((n = lookForNeighbour(cachedKeys, symbol, time)) == null) {
                return "";
            }
            actualTime = n.getTime();
        }
        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
        format.setTimeZone(TimeDef.SERVER.getTimeZone());
        return String.format(SHOWING_DATE, format.format(new Date(actualTime)));
    }

    /**
     * Must run on the event dispatch thread. A change to global parameters updates every cached
     * quote and notifies agents at once, including any keys still waiting in pendingUpdates.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        Utils.checkEventDispatchThread();
        if (key == GlobalParametersProperty.KEY) {
            recalculateQuotes();
            fireUpdatesNow();
        }
    }

    /**
     * A typed view over one map inside each HFQCacheState. Each read first resolves the key
     * through SnapshotCache to its underlying's state, so an option key reads from its
     * underlying's maps.
     */
    public abstract static class CachedDataProvider<T> {
        private final SnapshotCache cache;

        protected CachedDataProvider(SnapshotCache cache) {
            this.cache = cache;
        }

        @NotNull
        public abstract Map<HistoricalQuoteKey, T> getTargetMap(HFQCacheState cacheState);

        public T get(HistoricalQuoteKey key) {
            HFQCacheState cacheState = cache.get(key);
            if (cacheState != null) {
                return getTargetMap(cacheState).get(key);
            }
            return null;
        }

        /**
         * A key with no state is first linked to the NULL placeholder, which SnapshotCache creates
         * at construction and never removes. Data for keys without a snapshot, such as composite
         * quotes, therefore lives in that placeholder.
         */
        public T put(HistoricalQuoteKey key, T data) {
            if (cache.get(key) == null) {
                cache.addUnderlyingToOptionRelation(HistoricalQuoteKey.NULL, key);
            }
            return getTargetMap(cache.get(key)).put(key, data);
        }

        /**
         * True only when the key reaches a state and that state's map for this view holds the key,
         * even with a null value.
         */
        public boolean containsKey(HistoricalQuoteKey key) {
            HFQCacheState cacheState = cache.get(key);
            if (cacheState != null) {
                return getTargetMap(cacheState).containsKey(key);
            }
            return false;
        }

        /**
         * Gathers values from a copy of all states, null states skipped, so the result includes
         * the NULL placeholder's entries and is not backed by the cache.
         */
        public Collection<T> values() {
            Collection<HFQCacheState> cacheStates = cache.values();
            Collection<T> result = new ArrayList<>(400 * cacheStates.size());
            for (HFQCacheState state : cacheStates) {
                if (state != null) {
                    result.addAll(getTargetMap(state).values());
                }
            }
            return result;
        }
    }

    /**
     * All data built from one underlying snapshot. A state expires after 300,000 ms, five minutes,
     * without any access.
     */
    public static class HFQCacheState {
        private static final long TTL = 300_000;
        public Map<HistoricalQuoteKey, InstrumentClass> instrumentClasses = new HashMap<>();
        public Map<HistoricalQuoteKey, Instrument> instruments = new HashMap<>();
        public Map<HistoricalQuoteKey, FullQuote> quotes = new HashMap<>();
        public Map<HistoricalQuoteKey, Map<Integer, Map<Double, Map<OptionType, Instrument>>>> structuredInstruments =
            new HashMap<>();

        private final long snapshotTime;
        /**
         * volatile because get records access on every lookup, while the expiry check reads the
         * value from the timer callback.
         */
        private volatile long lastAccessTime;

        HFQCacheState(long snapshotTime) {
            this.snapshotTime = snapshotTime;
            recordAccess();
        }

        public long getSnapshotTime() {
            return snapshotTime;
        }

        public void recordAccess() {
            lastAccessTime = TradingTime.getMillis();
        }

        /**
         * For example, with the last access at 1,000,000 ms, the state counts as expired once the
         * trading clock passes 1,300,000 ms.
         */
        public boolean isExpired() {
            return TradingTime.getMillis() - lastAccessTime > TTL;
        }

        @NonNls
        @Override
        public String toString() {
            return "HFQCacheState{" +
                "instrumentClasses.size()=" + instrumentClasses.size() +
                ", instruments.size()=" + instruments.size() +
                ", quotes.size()=" + quotes.size() +
                ", snapshotTime=" + new Date(snapshotTime) +
                ", lastAccessTime=" + new Date(lastAccessTime) +
                '}';
        }
    }

    /**
     * cacheMap holds states only under underlying keys. underlyingsToOptions links each underlying
     * key to the keys it serves, itself included, and keyAccessHistory orders keys from least to
     * most recently used.
     */
    public static class SnapshotCache {
        private static final int EXPIRED_VALUES_CHECK_INTERVAL = 60_000;
        @NonNls
        private static final String CHECK_EXPIRED = "Checking the cache for expired values... Size is: %d";

        private final OneToManyBidirectionalMap<HistoricalQuoteKey, HistoricalQuoteKey> underlyingsToOptions =
            new OneToManyBidirectionalMap<>(10, 500);
        private final Map<HistoricalQuoteKey, HFQCacheState> cacheMap;
        private final LinkedList<HistoricalQuoteKey> keyAccessHistory;

        private final int maxCachedValues;
        private final Predicate<HistoricalQuoteKey> subscriptionChecker;

        /**
         * The NULL placeholder is stored first, with snapshot time 0, so CachedDataProvider.put
         * always has a state to fall back on. The timer then runs removeExpired once every
         * interval.
         */
        public SnapshotCache(int maxCachedValues, int expirationCheckInterval,
            Predicate<HistoricalQuoteKey> subscriptionChecker) {
            this.maxCachedValues = maxCachedValues;
            this.subscriptionChecker = subscriptionChecker;
            cacheMap = new HashMap<>();
            keyAccessHistory = new LinkedList<>();
            //Hack for quote design architecture instance
            HFQCacheState fqState = new HFQCacheState(0);
            put(HistoricalQuoteKey.NULL, fqState);
            Timer expirationTimer = AWTThreads.createTimer(expirationCheckInterval, e -> removeExpired());
            expirationTimer.start();
        }

        /**
         * Any key, option or underlying, is first mapped to its underlying key. The access is
         * recorded even when the stored state is null.
         */
        public HFQCacheState get(HistoricalQuoteKey key) {
            HistoricalQuoteKey underlyingKey = getUnderlyingKey(key);
            if (underlyingKey != null) {
                HFQCacheState result = cacheMap.get(underlyingKey);
                recordAccess(underlyingKey, result);
                return result;
            }
            return null;
        }

        /**
         * For each Cached value this method collects an access history - each time key retrieval from an{@code
         * underlyingsToOptions} bidirectional Map occurs (e.g. in {@link SnapshotCache#get(HistoricalQuoteKey)}, this
         * method should be invoked.
         */
        private void recordAccess(HistoricalQuoteKey key, HFQCacheState cachedValue) {
            if (cachedValue != null) {
                cachedValue.recordAccess();
            }
            keyAccessHistory.removeFirstOccurrence(key);
            keyAccessHistory.addLast(key);
        }

        private HistoricalQuoteKey getUnderlyingKey(HistoricalQuoteKey optionKey) {
            return underlyingsToOptions.getKeyByValue(optionKey);
        }

        /**
         * The eviction check runs before insertion, so the count does not include the incoming
         * state, and the new key becomes the most recently used.
         */
        public HFQCacheState put(HistoricalQuoteKey key, HFQCacheState cachedValue) {
            checkElementsMayBeEvicted();
            HFQCacheState previousValue = cacheMap.put(key, cachedValue);
            recordAccess(key, cachedValue);
            return previousValue;
        }

        /**
         * Counts entries that hold a state and can be removed, whatever their idle time. With a
         * limit of 10 and 12 such entries, removeLRUEntry is called with 2.
         */
        private void checkElementsMayBeEvicted() {
            int expiredElementsCount = getExpiredElementsCount();
            // evict least recently used entries when too many removable ones are cached
            if (expiredElementsCount > maxCachedValues) {
                removeLRUEntry(expiredElementsCount - maxCachedValues);
            }
        }

        public boolean containsKey(HistoricalQuoteKey key) {
            return cacheMap.containsKey(key);
        }

        public void addUnderlyingToOptionRelation(HistoricalQuoteKey underlying, HistoricalQuoteKey option) {
            underlyingsToOptions.put(underlying, option);
        }

        /**
         * Walks from the oldest key and removes the first entry that holds a state and may be
         * removed, then returns.
         */
        private void removeLRUEntry(int howManyToRemove) {
            int i = 0;
            while (i < keyAccessHistory.size() && howManyToRemove > 0) {
                HistoricalQuoteKey key = keyAccessHistory.get(i++);
                if (cacheMap.get(key) != null && canBeRemoved(key)) {
                    cacheMap.remove(key);
                    onRemove(key);
                    howManyToRemove--;
                    return;
                }
            }
        }

        private boolean canBeRemoved(HistoricalQuoteKey key) {
            // A key is kept while it is subscribed, while it is the most recently used key, or
            // while it is the NULL placeholder; the last two checks compare references.
            return !isSubscribedTo(key) && key != keyAccessHistory.getLast() && key != HistoricalQuoteKey.NULL;
        }

        public Collection<HFQCacheState> values() {
            return new ArrayList<>(cacheMap.values());
        }

        /**
         * Removes entries through the iterator so the map can shrink while it is walked. An entry
         * goes only when its state is past TTL and canBeRemoved allows it.
         */
        private void removeExpired() {
            if (log.debugEnabled()) {
                log.debug(String.format(CHECK_EXPIRED, cacheMap.size()));
            }
            Iterator<Map.Entry<HistoricalQuoteKey, HFQCacheState>> it = cacheMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<HistoricalQuoteKey, HFQCacheState> entry = it.next();
                HFQCacheState value = entry.getValue();
                if (value != null && value.isExpired() && canBeRemoved(entry.getKey())) {
                    if (log.debugEnabled()) {
                        log.debug(value + " will be removed as expired.");
                    }
                    it.remove();
                    onRemove(entry.getKey());
                }
            }
        }

        private int getExpiredElementsCount() {
            return (int) cacheMap.entrySet()
                .stream()
                .filter(cacheEntry -> cacheEntry.getValue() != null && canBeRemoved(cacheEntry.getKey()))
                .count();
        }

        /**
         * Drops the key from the relation map and the access history, so later lookups through
         * that key no longer reach a cached state.
         */
        private void onRemove(HistoricalQuoteKey key) {
            underlyingsToOptions.remove(key);
            keyAccessHistory.removeFirstOccurrence(key);
        }

        /**
         * Uses the predicate given at construction, which for the central is its subscription set.
         */
        private boolean isSubscribedTo(HistoricalQuoteKey key) {
            return subscriptionChecker.test(key);
        }
    }
}
