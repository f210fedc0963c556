package com.fenvetro.tos.ui.user.centrals.instruments;

import com.fenvetro.concurrency.BatchQueue;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OptionPair;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.data.Strike;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.util.ClientInstrument;
import com.fenvetro.tos.ui.user.util.Debugger;
import com.fenvetro.tos.ui.user.util.NotificationAggregator;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.toschart.facade.ContractChangeEvent;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.fenvetro.tos.data.Instrument.USD;
import static com.fenvetro.tos.enums.InstrumentType.PRODUCT;
import static com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent.getClassSymbol;
import static com.fenvetro.tos.util.SymbolUtil.dropExchange;
import static com.fenvetro.tos.util.composite.CompositeSymbolUtils.parseCompositeToSymbols;
import static java.lang.String.format;
import static java.util.Collections.emptyList;
import static java.util.Collections.singleton;
import static java.util.Collections.sort;
import static java.util.Collections.unmodifiableList;

/**
 * Manages local instrument descriptors cache and its resubscription into global instrument subscription list.
 */
public abstract class InstrumentCentral extends BaseCentral<InstrumentAgent> {
    /**
     * The key under which this central is registered with BaseCentral.
     */
    public static final PropertyKey<InstrumentCentral> KEY = new PropertyKey<>(InstrumentCentral.class, false);
    @NonNls
    protected static final String ICLASS_PREFIX = "<CLASS>";

    /**
     * Specifies how long we keep orphan subscription in central cache.
     */
    private static final long KEEP_SUBSCRIPTION_TIME = 10 * 60 * 1000L;

    /**
     * Time of keep unknown symbol in resubscription
     */
    private static final long KEEP_UNKNOWN_TIME = 30 * 60 * 1000L;
    /**
     * A non-numeric property value makes construction fail with NumberFormatException.
     */
    private final int outputSymbolsLimit = Integer.parseInt(System.getProperty("output.symbols.limit", "10"));
    @NonNls
    private static final String BAD_OPTION_PAIR_NONLOCALIZED = "Bad option pair: %s; %s";
    protected final Map<@NonNls String, InternalInstrumentClass> instrumentClasses = new HashMap<>();

    private final ConcurrentMap<String, List<ContractChangeEvent>> contractChanges = new ConcurrentHashMap<>();

    /**
     * symbol is registered as class symbol in {@link #instrumentClasses},
     * but request should be submitted as root symbol
     */

    protected Map<String, Long> subscription = new HashMap<>();
    /**
     * Stores unknown symbols and the time they were marked unknown
     */
    private final Map<String, Long> unknownSymbols = new HashMap<>();
    @NonNls
    protected final Logging log = Logging.getLogging(getClass());

    protected InstrumentCentral(ContextDescriptor cd) {
        super(cd, KEY);
    }

    /**
     * <p>request instruments data by symbols list
     *
     * @param symbols the string list with instrument symbols by request
     */
    protected abstract void requestInstruments(Collection<String> symbols);

    /**
     * <p>request missing instruments class data by symbols list
     *
     * @param symbols with class symbols by request
     */
    protected abstract void requestInstrumentClasses(Collection<String> symbols);

    protected abstract void requestContractChanges(Set<String> symbols);

    /**
     * Request the list of option roots traded by American settlement.
     * Must call the callback on successful result.
     *
     * @param callback that will be called with the result of this request.
     */
    protected abstract void requestAmSettledInstrumentRoots(@NotNull Consumer<Collection<@NotNull String>> callback);

    /**
     * Returns cached option settlement type to given optionSymbol. Returns null when settlement type is unknown.
     *
     * @param optionSymbol symbol to get cached settlement type.
     * @return option settlement type for {@code optionSymbol}
     */
    @Nullable
    public SettlementType getOptionSettlementType(@NotNull String optionSymbol) {
        return AmSettledInstrumentRoots.get(cd).getOptionSettlementType(optionSymbol);
    }

    /**
     * <p>prepare data and call for {@link #requestInstrumentClasses(Collection)} abstract method
     *
     * @param symbols the string list with symbols by request
     */
    private void requestInstrumentsAndClasses(Collection<String> symbols) {
        if (log.debugEnabled() && !symbols.isEmpty()) {
            log.debug("requestInstrumentsAndClasses(" + truncateLog(symbols) + ")");
        }

        List<String> classSymbols = new ArrayList<>();
        List<String> instrumentSymbols = new ArrayList<>();

        for (String symbol : symbols) {
            // Symbols present in the subscription, whether in use or orphaned, are not requested
            // again.
            if (subscription.containsKey(symbol))
                continue; // Already known
            // A class request is marked by ICLASS_PREFIX; the prefix is stripped, and the root is
            // split into its component symbols, as composite instrument symbols are.
            if (symbol.startsWith(ICLASS_PREFIX)) {
                String rootSymbol = symbol.substring(ICLASS_PREFIX.length());
                classSymbols.addAll(parseCompositeToSymbols(rootSymbol));
            } else
                instrumentSymbols.addAll(parseCompositeToSymbols(symbol));
        }

        if (!classSymbols.isEmpty())
            requestInstrumentClasses(classSymbols);

        if (!instrumentSymbols.isEmpty())
            requestInstruments(instrumentSymbols);
    }

    /**
     * <p>generate a list date expirations for a set of options for a underlying instrument symbol
     *
     * @param symbol the representation of symbol option chain
     * @return the expiration dates list
     */
    protected List<ExpirationDate> getTradedExpirationDates(String symbol) {
        InstrumentClass ic = getInstrumentClass(symbol);
        if (ic == null)
            return null;
        List<ExpirationDate> result = ic.getExpirationDates();
        if (result.isEmpty())
            return null;
        long time = TradingTime.getMillis();
        int i;
        // Assumes dates are in ascending order and skips those at or before now. If all have
        // expired, an empty view is returned, whereas a missing class or empty list gives null.
        for (i = 0; i < result.size() && result.get(i).getTime() <= time; i++);
        // The sublist is a view of the class's own list.
        return i == 0 ? result : result.subList(i, result.size());
    }

    /**
     * <p>generate a list of option series for an underlying instrument symbol
     *
     * @param symbol the representation of symbol option chain
     * @return instrument traded option series list on class from central cache
     */
    protected List<OptionSeries> getTradedOptionSeries(String symbol) {
        InstrumentClass ic = getInstrumentClass(symbol);
        if (ic == null)
            return null;
        List<OptionSeries> result = ic.getOptionSerieses();
        if (result.isEmpty())
            return null;
        long time = TradingTime.getMillis();
        int i;
        // Same ascending-order assumption as for expiration dates.
        for (i = 0; i < result.size() && result.get(i).getExpiration() <= time; i++);
        return i == 0 ? result : result.subList(i, result.size());
    }

    /**
     * <p>generate all strikes available for expiration list
     *
     * @param symbol the representation of symbol option chain
     * @return the strike list
     */
    protected List<Strike> getTradedStrikes(String symbol) {
        InstrumentClass ic = getInstrumentClass(symbol);
        return ic == null ? null : ic.getStrikes();
    }

    /**
     * <p>generate a base instrument for symbol
     *
     * @param symbol the string
     * @return the instrument
     */
    protected Instrument getInstrument(String symbol) {
        // USD is returned directly
        if (USD.getSymbol().equals(symbol))
            return USD;
        InstrumentClass ic = getInstrumentClass(symbol);
        return ic == null ? null : ic.getBaseInstrument();
    }

    /**
     * Events are queued and delivered to agents in merged batches instead of one by one.
     */
    private final NotificationAggregator<InstrumentEvent> eventAggregator = new NotificationAggregator<>(
            new InstrumentEventBatchQueue(),
            batch -> batch.forEach(this::fireInstrumentEventImpl)
    );

    /**
     * <p>process instrument event
     *
     * @param event the synchronization event
     */
    protected void fireInstrumentEventImpl(InstrumentEvent event) {
        for (InstrumentAgent agent : agents)
            agent.fireInstrumentEvent(event);
    }

    /**
     * <p>process instrument event
     *
     * @param event the synchronization event
     */
    protected void fireInstrumentEvent(InstrumentEvent event) {
        eventAggregator.processItem(event);
    }

    /**
     * <p>cleanup unnecessary data in internal structure:
     * collect list of <b>valid global subscription symbols</b> from all current active agents and
     * internal structure after cleanup
     */

    @Override
    protected void resubscribeNow() {
        if (log.debugEnabled())
            log.debug("resubscribeNow()");
        // Order matters: expired unknown symbols are released before collection so they can be
        // subscribed again, and the request step must run before renewSubscription, because it
        // skips every symbol already in the old subscription map; after renewal every collected
        // symbol would look known and nothing would be requested.
        Set<String> symbols = new HashSet<>(); // symbols collected for the new subscription
        removeExpiredUnknownSymbols(); // remove expired unknown
        collectSubscription(symbols);  // collect the subscription from all the agents
        checkExpiredSubscription(symbols); // determine if symbol expired and mark or remove it
        refreshInternalStructures(symbols);// determine if central contains symbol; remove it or update instruments-classes
        requestInstrumentsAndClasses(symbols); // the central part; truncate symbol and put into appropriate requests
        renewSubscription(symbols);        // replace subscription with collected symbols
    }

    private void removeExpiredUnknownSymbols() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, Long>> iterator = unknownSymbols.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            // An entry with no timestamp is stamped now and kept for a full KEEP_UNKNOWN_TIME.
            if (entry.getValue() == null) {
                entry.setValue(System.currentTimeMillis());
            } else if (now - entry.getValue() > KEEP_UNKNOWN_TIME) {
                // After 30 minutes the symbol is no longer blocked and will be requested again if
                // an agent still wants it.
                iterator.remove();
            }
        }
    }

    private void collectSubscription(Set<String> symbols) {
        Set<String> unknownInstruments = null;
        for (InstrumentAgent ia : agents) {
            Set<String> subscription = ia.getSubscription();
            for (String symbol : subscription) {
                symbol = dropExchange(symbol);
                // dropExchange may give null or empty; such symbols are skipped.
                if (symbol == null || symbol.isEmpty())
                    continue;
                // Known-unknown symbols are left out of the subscription and reported to agents
                // again on every resubscription until they expire.
                if (unknownSymbols.containsKey(symbol)) {
                    if (unknownInstruments == null)
                        unknownInstruments = new HashSet<>();
                    unknownInstruments.add(symbol);
                } else {
                    symbols.add(symbol);
                }
            }
        }
        // fire unknown symbols
        if (unknownInstruments != null) {
            fireInstrumentEvent(new InstrumentEvent(unknownInstruments, InstrumentEventType.UNKNOWN_SYMBOL_ERROR));
        }
    }

    /**
     * A null value means the symbol is still in use, and a timestamp marks when it became
     * orphaned. A symbol no agent wants is stamped on the first pass and kept, then kept until
     * KEEP_SUBSCRIPTION_TIME (10 minutes) has passed, then dropped by not adding it to symbols.
     */
    private void checkExpiredSubscription(Set<String> symbols) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : subscription.entrySet()) {
            if (symbols.contains(entry.getKey())) {
                entry.setValue(null);
            } else if (entry.getValue() == null) {
                entry.setValue(now);
                symbols.add(entry.getKey());
            } else {
                long millis = entry.getValue();
                if (now - millis < KEEP_SUBSCRIPTION_TIME)
                    symbols.add(entry.getKey());
            }
        }
    }

    /**
     * An entry stays untouched while its class symbol is subscribed, or for a future, its
     * product's class symbol. Otherwise it is removed if the plain symbol is not subscribed
     * either. If the plain symbol is still subscribed, the entry is cut back to its base
     * instrument.
     */
    private void refreshInternalStructures(Set<String> symbols) {
        Iterator<Map.Entry<String, InternalInstrumentClass>> it = instrumentClasses.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, InternalInstrumentClass> entry = it.next();
            Instrument base = getInstrument(entry.getKey());
            if ((base != null && base.isFuture() && symbols.contains(getClassSymbol(base.getProductSymbol())))
                    || symbols.contains(getClassSymbol(entry.getKey()))) {
                continue;
            }
            if (!symbols.contains(entry.getKey())) {
                it.remove();
            } else {
                InternalInstrumentClass ic = entry.getValue();
                // Downgrade to a class without options
                if (!ic.getFullClass().getBaseInstrument().isOption() &&
                        !ic.getFullClass().getOptions().isEmpty()) {
                    InternalInstrumentClass nic = new InternalInstrumentClass();
                    nic.setFullClass(new InstrumentClass(singleton(ic.getFullClass().getBaseInstrument())));
                    // A class made of one base instrument has nothing to filter by expiration, so
                    // the full and traded classes can be the same object.
                    nic.setTradedClass(nic.getFullClass()); // already filtered
                    entry.setValue(nic);
                }
            }
        }
    }

    private void renewSubscription(Set<String> symbols) {
        Map<String, Long> newSubscription = new HashMap<>();
        for (String s : symbols) {
            // Carries over the null or orphan timestamp; symbols not in the old map get null, so
            // they count as in use.
            newSubscription.put(s, subscription.get(s));
        }
        subscription = newSubscription;

        if (log.debugEnabled() && !subscription.isEmpty())
            log.debug("Subscription: " + truncateLog(subscription.keySet()));
    }

    /**
     * <p>get traded instrument class from cache
     *
     * @param symbol the string
     * @return the instrument class
     */
    protected InstrumentClass getInstrumentClass(String symbol) {
        InternalInstrumentClass ic = instrumentClasses.get(dropExchange(symbol));
        if (ic == null)
            return null;
        return ic.getTradedClass();
    }

    /**
     * <p>get an initialized instrument class from central cache, null if not initialized
     *
     * @param symbol the string
     * @return the instrument class
     */
    protected InstrumentClass getInitializedInstrumentClass(String symbol) {
        InternalInstrumentClass ic = instrumentClasses.get(dropExchange(symbol));
        if (ic == null)
            return null;
        // Zero means only single instruments were stored, and no class has been loaded yet.
        if (ic.getLastUpdate() == 0)
            return null;
        // The debugger option shows expired and incomplete option pairs too.
        return Debugger.lookup(cd) != null && Debugger.lookup(cd).isFullOptionClassDisplaying() ?
                ic.getFullClass() : ic.getTradedClass();
    }

    /**
     * <p>resolve instrument from data stream or return client instrument
     */
    protected static Instrument resolveInstrument(Instrument instrument) {
        // Client instruments are returned as they are; others go through readResolve, and a
        // failure there is rethrown unchecked.
        if (instrument instanceof ClientInstrument)
            return instrument;
        try {
            return (Instrument)instrument.readResolve();
        } catch (ObjectStreamException e) {
            throw new IllegalArgumentException("Unresolveable instrument: " + instrument);
        }
    }

    /**
     * Checks product instrument and creates class using list.
     *
     * @param instruments List of instruments in product class.
     */
    protected void checkProduct(List<Instrument> instruments) {
        // Precondition: the list is non-empty. Walking backwards, each future starts a class that
        // runs up to the next future or the end. Example: [P, F1, a, b, F2, c] gives F2 -> [F2, c]
        // and F1 -> [F1, a, b]. Items between the product and the first future belong to no class.
        Instrument base = instruments.get(0);
        if (base.isProduct()) {
            int i = instruments.size() - 1;
            int endOfClass = i + 1;
            for (; i >= 1; i--) {
                Instrument inst = instruments.get(i);
                if (inst.isFuture()) {
                    // The sublist is a view, so the sort in putInstrumentClass reorders this range
                    // of the caller's list; going backwards leaves the earlier ranges unsorted
                    // until their turn.
                    putInstrumentClass(inst.getSymbol(), instruments.subList(i, endOfClass));
                    endOfClass = i;
                }
            }
        }
    }

    /**
     * handles single unknown symbol event
     *
     * @param symbol the unknown symbol
     */
    protected void handleUnknownSymbol(String symbol) {
        fireInstrumentEvent(new InstrumentEvent(symbol, InstrumentEventType.UNKNOWN_SYMBOL_ERROR));
        // Both the symbol and its class symbol are taken out of the subscription so they are not
        // kept as orphans. They are also recorded as unknown, so collectSubscription filters them
        // out.
        subscription.remove(symbol);
        subscription.remove(getClassSymbol(symbol));
        unknownSymbols.put(symbol, System.currentTimeMillis());
        unknownSymbols.put(getClassSymbol(symbol), System.currentTimeMillis());
    }

    /**
     * handles collection unknown symbol event
     *
     * @param symbols the unknown event symbols collection
     */
    protected void handleUnknownSymbols(Collection<String> symbols) {
        if (symbols.isEmpty())
            return;
        fireInstrumentEvent(new InstrumentEvent(symbols, InstrumentEventType.UNKNOWN_SYMBOL_ERROR));
        subscription.keySet().removeAll(symbols);
        for (String symbol : symbols) {
            String classSymbol = getClassSymbol(symbol);
            subscription.remove(classSymbol);
            unknownSymbols.put(symbol, System.currentTimeMillis());
            unknownSymbols.put(classSymbol, System.currentTimeMillis());
        }
    }

    protected void updateOptionClasses() {
        for (InternalInstrumentClass ic : instrumentClasses.values())
            if (!ic.getFullClass().getBaseInstrument().isOption() && ic.getLastUpdate() != 0)
                requestInstrumentClasses(singleton(ic.getFullClass().getBaseInstrument().getSymbol()));
        // The cached American-settled roots are replaced only when the request calls back with a
        // result.
        requestAmSettledInstrumentRoots(roots -> AmSettledInstrumentRoots.set(cd, roots));
    }

    /**
     * <p>add new data in internal cache
     *
     * @param instruments the new instruments data
     */
    protected void putInstruments(Collection<Instrument> instruments) {
        // Each instrument is resolved here for the quote agent and resolved again inside
        // putInstrument.
        if (instruments.isEmpty())
            return;
        Collection<Instrument> resolved = new ArrayList<>();
        for (Instrument instrument : instruments)
            resolved.add(resolveInstrument(instrument));
        FullQuoteAgent.updateInstruments(cd, resolved);
        for (Instrument instrument : instruments)
            putInstrument(instrument, true);
    }

    /**
     * <p>add new instrument data in internal cache
     *
     * @param instrument the new instrument
     * @param fireEvent  generate event after add or not
     */
    private void putInstrument(Instrument instrument, boolean fireEvent) {
        // An instrument id of zero is rejected before anything is cached.
        if (instrument.getInstrumentId() == 0) {
            log.warn("undefined instrument!!!");
            return;
        }
        instrument = resolveInstrument(instrument);
        InternalInstrumentClass iic = instrumentClasses.get(instrument.getSymbol());
        if (iic == null) {
            instrumentClasses.put(instrument.getSymbol(), iic = new InternalInstrumentClass());
            InstrumentClass ic = new InstrumentClass(singleton(instrument));
            iic.setFullClass(ic);
            iic.setTradedClass(ic);
        } else {
            Instrument baseInstrument = iic.getFullClass().getBaseInstrument();
            // A ClientInstrument base is only replaced by another ClientInstrument, never by a
            // plain instrument.
            if (instrument instanceof ClientInstrument || !(baseInstrument instanceof ClientInstrument)) {
                iic.setFullClass(iic.getFullClass().reconstructWithNewBase(instrument));
                iic.setTradedClass(iic.getTradedClass().reconstructWithNewBase(instrument));
            }
            // For client instruments, an update event fires only when the changed flag is set, and
            // the flag is cleared so the same change is not reported twice.
            if (instrument instanceof ClientInstrument) {
                ClientInstrument ci = (ClientInstrument)instrument;
                if (fireEvent && ci.isChanged())
                    ci.setChanged(false);
                else
                    fireEvent = false;
            }
        }

        if (fireEvent)
            fireInstrumentEvent(new InstrumentEvent(instrument.getSymbol(), InstrumentEventType.ROOT_INSTRUMENT_UPDATE));

        // Marks the symbol as in use, so requestInstrumentsAndClasses will not request it again.
        subscription.put(instrument.getSymbol(), null);
    }

    /**
     * <p>add new instrument class data in internal cache
     *
     * @param instruments the instrument list
     * @param symbol      the string
     */
    protected void putInstrumentClass(String symbol, List<Instrument> instruments) {
        // A product stays first and only the rest is sorted; any other list is sorted as a whole.
        if (instruments.get(0).getType() == PRODUCT)
            sort(instruments.subList(1, instruments.size()));
        else
            sort(instruments);
        List<Instrument> resolved = new ArrayList<>();
        for (Instrument instrument : instruments) {
            Instrument resolvedInstrument = resolveInstrument(instrument);
            // A resolved product is moved to the front, so resolved.get(0) is the class base.
            if (resolvedInstrument.isProduct()) {
                resolved.add(0, resolvedInstrument);
            } else {
                resolved.add(resolvedInstrument);
            }
            putInstrument(resolvedInstrument, false);
        }
        long current_time = TradingTime.getMillis();
        Instrument base = resolved.get(0);

        InternalInstrumentClass iic = instrumentClasses.get(base.getSymbol());
        if (iic == null)
            instrumentClasses.put(base.getSymbol(), iic = new InternalInstrumentClass());
        // A non-zero lastUpdate is what getInitializedInstrumentClass treats as a loaded class.
        iic.setLastUpdate(System.currentTimeMillis());
        List<Instrument> traded_list = new ArrayList<>();
        for (Instrument instrument : resolved) {
            // Non-option, non-future members are always traded, and options and futures only while
            // unexpired against trading time. The base is always kept, even if expired.
            if ((!instrument.isOption() && !instrument.isFuture()) ||
                    instrument.getExpiration() >= current_time ||
                    instrument == resolved.get(0))
                traded_list.add(instrument);
        }
        iic.setFullClass(new InstrumentClass(resolved));
        iic.setTradedClass(new InstrumentClass(traded_list));

        // verify instruments
        String logError = null;
        List<Instrument> good_instruments = new ArrayList<>();
        good_instruments.add(base);
        boolean bad_exists = false;
        for (OptionSeries series : iic.getTradedClass().getOptionSerieses())
            for (OptionPair pair : series.getOptionPairs()) {
                if (pair.getCallInstrument().getInstrumentId() == 0 || pair.getPutInstrument().getInstrumentId() == 0) {
                    bad_exists = true;
                    // Only the first bad pair is logged.
                    if (logError == null)
                        logError = format(BAD_OPTION_PAIR_NONLOCALIZED,
                                pair.getCallInstrument(), pair.getPutInstrument());
                } else {
                    good_instruments.add(pair.getCallInstrument());
                    good_instruments.add(pair.getPutInstrument());
                }
            }
        // update good instruments
        FullQuoteAgent.updateInstruments(cd, good_instruments);
        // The rebuilt traded class holds only the base and the legs of complete pairs, so any
        // other traded members are dropped from it.
        if (bad_exists)
            iic.setTradedClass(new InstrumentClass(good_instruments));

        if (logError != null)
            log.error("Option class loading error: " + logError, null);

        // The event carries the requested symbol, which may differ from the base symbol the class
        // is stored under.
        fireInstrumentEvent(new InstrumentEvent(symbol, InstrumentEventType.INSTRUMENT_CLASS_UPDATE));
    }

    private String truncateLog(final Collection<String> symbols) {
        String str;
        // Example: with the default limit 10 and 25 symbols, the first 10 are shown, followed by
        // "... + 15 more instruments]".
        if (symbols.size() > outputSymbolsLimit) {
            str = symbols.stream().limit(outputSymbolsLimit)
                    .collect(Collectors.joining(",", "[", " ... + " + (symbols.size() - outputSymbolsLimit) + " more instruments]"));
        } else {
            str = symbols.toString();
        }
        return str;
    }

    protected final void updateContractChanges(String symbol, Map<Long, String> data) {
        List<ContractChangeEvent> events = data.entrySet().stream()
                .map(entry -> new ContractChangeEvent(entry.getValue(), entry.getKey()))
                .collect(Collectors.toList());
        // Replaces the empty placeholder left by getContractChangeEvents.
        contractChanges.put(symbol, unmodifiableList(events));
        fireInstrumentEvent(new InstrumentEvent(symbol, InstrumentEventType.INSTRUMENT_CONTRACT_UPDATE));
    }

    /**
     * Returns contracts changes for given instrument symbol.
     * If contract changes for given symbol are not cached call request and return null
     *
     * @param symbol instrument symbol
     * @return cached contract changes or null
     */
    @Nullable
    public List<ContractChangeEvent> getContractChangeEvents(String symbol) {
        // The empty list marks the request as made, so only the first caller triggers
        // requestContractChanges and gets null. Later callers get the empty list until
        // updateContractChanges stores the result.
        List<ContractChangeEvent> cachedContracts = contractChanges.putIfAbsent(symbol, emptyList());
        if (cachedContracts == null) {
            requestContractChanges(singleton(symbol));
        }
        return cachedContracts;
    }

    /**
     * {@link BatchQueue} implementation for processing {@link InstrumentEvent}
     */
    private static class InstrumentEventBatchQueue implements BatchQueue<InstrumentEvent> {

        /**
         * At most one pending event per type: new items are merged into it. Batches are delivered
         * in enum declaration order of the types, not in arrival order.
         */
        private final Map<InstrumentEventType, InstrumentEvent> events = new EnumMap<>(InstrumentEventType.class);

        @Override
        public synchronized void addItem(InstrumentEvent item) {
            events.merge(item.getType(), item, InstrumentEvent::merge);
        }

        @Override
        public synchronized Collection<InstrumentEvent> retrieveBatch() {
            Collection<InstrumentEvent> result = new ArrayList<>(events.values());
            events.clear();
            return result;
        }

        @Override
        public synchronized boolean hasBatch() {
            return !events.isEmpty();
        }
    }
}
