/*
 * Keeps one canonical FullQuote per symbol for a context, feeds it from the QD ticker stream and
 * tells registered FullQuoteAgents about changes. QD records arrive through tickerDataAvailable.
 * The inner record visitor maps each record to its interned quote and applies it when the exchange
 * permission allows. finishUpdate then widens the batch with affected options, their underlyings
 * and composite quotes, recalculates them in dependency order, and queues them so fireLater
 * delivers each update type to the agents in one later task. resubscribeNow gathers agent
 * subscriptions and permanent SPAN allocation symbols, keeps recently dropped symbols briefly,
 * evicts long-unused quotes, and sends the symbol set to the QD, instrument and conversion-rate
 * agents.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.logging.Logging;
import com.fenvetro.margining.kit.span.CombinedCommodity;
import com.fenvetro.margining.kit.span.SpanParameters;
import com.fenvetro.margining.kit.span.splitallocation.ICESpanSplitAllocationPosition;
import com.fenvetro.margining.kit.span.splitallocation.ICESpanSplitAllocationRecord;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.span.TOSSpanParameters;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.ConversionRate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.VolatilityValues;
import com.fenvetro.tos.data.nsod.AdditionalUnderlyingRecord;
import com.fenvetro.tos.data.nsod.TosAdditionalUnderlyings;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.VolatilityCalculationStrategy;
import com.fenvetro.tos.enums.VolatilityStrategy;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.math.FullQuoteAccessorProvider;
import com.fenvetro.tos.math.OrderPriceCalculationMode;
import com.fenvetro.tos.math.OrderPriceCalculator;
import com.fenvetro.tos.math.Quotes;
import com.fenvetro.tos.math.SpanAllocationCalculator;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.markprice.ComplexCoercedStrikeCalculator;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.qdext.records.DataRecordHelper;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.DbPriceRecord;
import com.fenvetro.tos.qdext.records.FundamentalRecord;
import com.fenvetro.tos.qdext.records.ProfileRecord;
import com.fenvetro.tos.qdext.records.QuoteRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.TheoPriceRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeRecord;
import com.fenvetro.tos.qdext.records.UnderlyingRecord;
import com.fenvetro.tos.qdext.volatility.OptionSeriesVolatility;
import com.fenvetro.tos.quotes.FullQuoteAccessor;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.net.StreamStatistics;
import com.fenvetro.tos.ui.user.DesktopStandaloneProperty;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.ConversionRateAgent;
import com.fenvetro.tos.ui.user.centrals.ConversionRateListener;
import com.fenvetro.tos.ui.user.centrals.futures.FuturesSpreadAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.DisplayCurrencyProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.pcontext.SPANParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.SyncUserProperties;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.ExchangePermissionUtil;
import com.fenvetro.tos.util.PriceSteps;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NonNls;

/** A central for full quotes. */
public class FullQuoteCentral extends BaseCentral<FullQuoteAgent> implements PropertyListener,
    FullQuoteAccessorProvider, ConversionRateListener, InstrumentListener, TickerDataListener
{
    /**
     * Shared logger for all centrals; its debug level is set once when the class loads.
     */
    @NonNls
    private static final Logging log = Logging.getLogging(FullQuoteCentral.class);

    static {
        // Boolean.getBoolean reads the system property "FullQuoteCentral.debugLoggingEnabled"; it
        // is true only when that property equals "true", ignoring case, and false when absent.
        log.configureDebugEnabled(Boolean.getBoolean(FullQuoteCentral.class.getSimpleName() + ".debugLoggingEnabled"));
    }

    /**
     * Fixed blinking delay. Blinking start is calculated locally and blinking stop is fired asynchronously.
     */
    public static final int BLINK_DELAY = 200;

    /**
     * Key under which the central is stored in the context; getValue and reset look it up through
     * this key.
     */
    public static final PropertyKey<FullQuoteCentral> KEY = new PropertyKey<>(FullQuoteCentral.class, false);

    /**
     * Grace period for a symbol that no agent requests any more: refreshSubscriptionStructure
     * keeps it subscribed for this long, but only if it was in the previous subscription set.
     */
    private static final long KEEP_SUBSCRIPTION_TIME = 60 * 1000L; // one minute
    /**
     * A quote whose unsubscription time is at least this old is removed from interned_full_quotes
     * and unlinked during refreshSubscriptionStructure.
     */
    private static final long KEEP_FULL_QUOTE_TIME = 10 * 60 * 1000L; // 10 min for interned full quotes without subscriptions

    /**
     * One visitor is reused for every retrieve; retrieveDataNow gives it fresh update maps before
     * each chunk and nulls them afterwards.
     */
    private final RecordVisitorImpl record_visitor = new RecordVisitorImpl();

    private final QDCentralAgent qd_agent;
    private final TimingContext timingContext;
    private final ComplexCoercedStrikeCalculator complexCoercedStrikeCalculator;

    private final InstrumentAgent instrument_agent;

    /**
     * Fires every BLINK_DELAY milliseconds while blinkingFullQuotes is non-empty; updateTimer
     * starts and stops it to match that map.
     */
    private final Timer blinkingTimer = Threads.createTimer(BLINK_DELAY, e -> handleBlinkingTimerEvent());

    private final ConversionRateAgent conv_rate_agent;

    /**
     * Prices orders through a Quotes wrapper around this central, so the calculator reads the
     * interned quotes via getFullQuoteAccessor.
     */
    private final OrderPriceCalculator priceCalculator;

    /**
     * Convenience form with no symbols selected for volatility logging.
     */
    public FullQuoteCentral(ContextDescriptor cd) {
        this(cd, Collections.emptySet());
    }

    /**
     * timingContext and the coerced-strike calculator are assigned first because every FullQuote
     * this central creates is built with them, and the listener registrations below can already
     * create quotes.
     */
    public FullQuoteCentral(ContextDescriptor cd, Set<String> volLoggingSymbols) {
        super(cd, KEY);
        this.timingContext = GlobalTimingConfigurationProperty.getTimingContext(cd);
        this.complexCoercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);

        // Copied into a new set, so later changes to the caller's set do not affect which symbols
        // logVolValuesIfNeeded reports.
        this.volatilityLoggingSymbols = new HashSet<>(volLoggingSymbols);

        qd_agent = new QDCentralAgent(cd);
        // Makes this central the target of tickerDataAvailable, which is where all market data
        // enters.
        qd_agent.setTickerListener(this);

        instrument_agent = new InstrumentAgent(cd);
        conv_rate_agent = new ConversionRateAgent(cd);
        // addAndFireListener calls propertyFired at once, so the volatility strategy, the
        // quotes-received statistic and the SPAN permanent subscription are set up during
        // construction.
        cd.addAndFireListener(GlobalParametersProperty.KEY, this);
        cd.addAndFireListener(StreamStatistics.QUOTES_RECEIVED, this);
        cd.addAndFireListener(SyncUserProperties.KEY, this);
        // Registered without an immediate fire; each later server-time event re-checks whether
        // prolonged subscriptions have expired.
        cd.addListener(ServerTime.KEY, this);
        cd.addAndFireListener(SPANParametersProperty.KEY, this);
        instrument_agent.setListener(this);
        conv_rate_agent.setListener(this);
        // Quotes(this) makes order price calculation read quotes through this central's
        // FullQuoteAccessorProvider implementation.
        priceCalculator = new OrderPriceCalculator(new Quotes(this));

        fspread_agent = new FuturesSpreadAgent(cd);
        cd.addAndFireListener(UserPassportProperty.KEY, this);
    }

    /**
     * Dispatches on the fired key; every branch runs on the event dispatch thread, which the first
     * line checks.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        Utils.checkEventDispatchThread();
        if (key == GlobalParametersProperty.KEY) {
            // A shallow copy is needed because finishUpdate adds options, roots and dependents to
            // the map it receives; passing interned_full_quotes itself would grow the registry.
            // Every interned quote is then recalculated and fired as a MARKET update.
            Map<String,FullQuote> quotes = (Map<String,FullQuote>)interned_full_quotes.clone();
            finishUpdate(FullQuoteUpdateType.MARKET, quotes);
        } else if (key == StreamStatistics.QUOTES_RECEIVED) {
            // Cached so retrieveDataNow can add the number of updated quotes per chunk; it stays
            // null until the property provides a value.
            quote_received = StreamStatistics.QUOTES_RECEIVED.getValue(cd);
        } else if (key == SyncUserProperties.KEY) {
            // VolatilityStrategy.find turns the user property value into a strategy.
            VolatilityStrategy new_strategy = VolatilityStrategy.find(
                SyncUserProperties.get(cd, AccountUserProperty.VOLATILITY_STRATEGY));
            // Recalculation is done only when the strategy really changes, because updating every
            // interned quote can be costly.
            if (strategy != new_strategy) {
                strategy = new_strategy;
                // recalculate implied volatility of all fullQuotes
                for (FullQuote fq : interned_full_quotes.values())
                    fq.update();
            }
        } else if (key == ServerTime.KEY) {
            // re-subscribe once KEEP_SUBSCRIPTION_TIME plus 20% has passed since the earliest prolonged unsubscription
            if (System.currentTimeMillis() - min_unsubscription_time >= KEEP_SUBSCRIPTION_TIME * 1.2)
                resubscribeLater();
        } else if (key == SPANParametersProperty.KEY) {
            // A null SPAN value leaves the permanent subscription unchanged.
            TOSSpanParameters span = SPANParametersProperty.KEY.getValue(cd);
            if (span != null) {
                subcribeForAllocatedSymbols(span);
            }
        }
    }

    /**
     * Adds the resolved symbol of both the original and the mapped position of every
     * split-allocation record to permanentSubscription, then resubscribes at once. Nothing is
     * added when the records map or the combined-commodities map is null.
     */
    private void subcribeForAllocatedSymbols(TOSSpanParameters span) {
        SpanParameters originalParameters = span.getOriginalParameters();
        Map<String, List<ICESpanSplitAllocationRecord>> splitAllocationRecords =
                originalParameters.getSplitAllocationParameters().getRecordsByOriginalContractCode();
        if (splitAllocationRecords != null) {
            Map<String, CombinedCommodity> combinedCommodities = originalParameters.getCombinedCommodities();
            if (combinedCommodities != null) {
                for (List<ICESpanSplitAllocationRecord> records : splitAllocationRecords.values()) {
                    for (ICESpanSplitAllocationRecord record : records) {
                        processSpanAllocationSymbol(span, record.getOriginalPosition());
                        processSpanAllocationSymbol(span, record.getMappedPosition());
                    }
                }
                resubscribeNow();
            }
        }
    }

    /**
     * The set ignores a symbol that is already present, so records sharing a position add it only
     * once.
     */
    private void processSpanAllocationSymbol(TOSSpanParameters span, ICESpanSplitAllocationPosition record) {
        String symbol = SpanAllocationCalculator.resolveSymbolForRecord(record, span);
        permanentSubscription.add(symbol);
    }

    /**
     * Null until the SyncUserProperties listener has fired, which happens in the constructor.
     */
    public VolatilityStrategy getVolatilityStrategy() {
        return strategy;
    }

    /**
     * Returns the interned quote or creates and interns a new one; the futures-spread flag is
     * recomputed on every call, because the feature permission or the known spreads may have
     * changed.
     */
    public FullQuote getFullQuote(String symbol) {
        FullQuote fq = getFullQuoteOrNull(symbol);
        if (fq == null)
            fq = canonizeFullQuote(new FullQuote(symbol, timingContext, complexCoercedStrikeCalculator));
        fq.setFuturesSpread(isFuturesSpread(fq));
        return fq;
    }

    /**
     * Returns the interned {@link FullQuote} for the symbol, or a new non-canonized one that is not registered
     * in the central; this might be used to avoid changing central state during filtering/sorting.
     *
     * @param symbol {@link FullQuote} symbol
     * @return {@link FullQuote} with specified symbol
     */
    public FullQuote getSimpleFullQuote(String symbol) {
        // Unlike getFullQuote it neither checks the thread nor registers the new quote, so the
        // result gets no market data unless it was already interned.
        FullQuote fullQuote = interned_full_quotes.get(symbol);
        if (fullQuote == null) {
            fullQuote = new FullQuote(symbol, timingContext, complexCoercedStrikeCalculator);
        }
        return fullQuote;
    }

    /**
     * Looks up the registry only and never creates a quote.
     */
    public FullQuote getFullQuoteOrNull(String symbol) {
        Utils.checkEventDispatchThread();
        return interned_full_quotes.get(symbol);
    }

    /**
     * Returns the canonical full quote for the order's symbol, creating it if needed.
     */
    public FullQuote getFullQuote(OrderData order) {
        // The registry key comes from FullQuoteAgent.getSymbolForItem, so the lookup and the quote
        // created below use the same symbol mapping for the order.
        Utils.checkEventDispatchThread();
        FullQuote full_quote = interned_full_quotes.get(FullQuoteAgent.getSymbolForItem(cd, order));
        if (full_quote == null)
            full_quote = canonizeFullQuote(FullQuoteAgent.createFullQuote(cd, order, '\0'));
        return full_quote;
    }

    // =================================== EVENT PROCESSING ===================================

    public FullQuote canonizeFullQuote(FullQuote fullQuote) {
        // check interned full quotes by symbol
        FullQuote interned_full_quote = interned_full_quotes.get(fullQuote.getSymbol());
        // When the symbol is already interned the existing quote wins and the argument is dropped,
        // so callers must always use the returned instance.
        if (interned_full_quote != null)
            return interned_full_quote;

        // obtain instruments from agent
        Instrument inst = instrument_agent.getInstrument(SymbolUtil.dropExchange(fullQuote.getSymbol()));
        // fall back to the quote's own instrument, if available
        if (inst == null)
            inst = fullQuote.getInstrument();

        // set reference symbol for products
        if (inst != null && inst.isProduct()) {
            // The exchange char of the product symbol is carried over to its reference symbol, so
            // a product quoted on one exchange refers to the same exchange.
            char exchange = SymbolUtil.getExchange(fullQuote.getSymbol());
            fullQuote.setRefSymbol(SymbolUtil.setExchange(inst.getRefSymbol(), exchange));
        }

        // register/canonize component full quotes, too
        FullQuote[] fullQuotes = fullQuote.getFullQuotes();
        // Components are canonized recursively and the array slot is replaced with the canonical
        // instance. Each component records this composite in dependent_symbol_sets, which lets
        // finishUpdate recalculate the composite when a component changes.
        for (int i = 0; i < fullQuotes.length; i++) {
            fullQuotes[i] = canonizeFullQuote(fullQuotes[i]);
            Set<String> dependent = dependent_symbol_sets.get(fullQuotes[i].getSymbol());
            if (dependent == null)
                dependent_symbol_sets.put(fullQuotes[i].getSymbol(), dependent = new HashSet<>());
            dependent.add(fullQuote.getSymbol());
        }

        // Registered after its components and before update(); a null or empty symbol is still
        // interned but gets no instrument.
        interned_full_quotes.put(fullQuote.getSymbol(), fullQuote);
        if (fullQuote.getSymbol() != null && fullQuote.getSymbol().length() != 0) {
            updateInstrument(fullQuote, inst);
        }

        // Computes derived fields once, so a quote that was already filled in is consistent as
        // soon as it is interned.
        fullQuote.update();

        // A quote that blinks right after interning is tracked, so the timer later resets it and
        // fires a VISUAL update.
        if (fullQuote.isAnyFieldBlinking()) {
            blinkingFullQuotes.put(fullQuote.getSymbol(), fullQuote);
        }
        // Starts the blinking timer if the quote was added to the map, and stops it if the map is
        // empty.
        updateTimer();

        // Hands the canonical instance to the derivative linker; the argument would be the wrong
        // object to link when a duplicate was dropped above.
        link.tryLink(fullQuote);
        return fullQuote;
    }

    /**
     * Keeps the rule that the timer runs exactly while some quote is blinking.
     */
    private void updateTimer() {
        if (blinkingFullQuotes.isEmpty()) {
            blinkingTimer.stop();
        } else
            blinkingTimer.start();
    }

    /**
     * Only instrument-class updates matter here: for each class now known, its options, base
     * instrument and underlyings are collected and applied to any interned quotes. Symbols without
     * a class are skipped.
     */
    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        // instrument class update may yield now-known option chains
        if (e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE) {
            List<Instrument> instruments = new ArrayList<>();
            for (String symbol : e.getSymbols()) {
                InstrumentClass ic = instrument_agent.getInstrumentClass(symbol);
                if (ic == null)
                    continue;
                instruments.addAll(ic.getOptions());
                instruments.add(ic.getBaseInstrument());
                instruments.addAll(ic.getUnderlyings());
            }
            if (!instruments.isEmpty())
                updateInstruments(FullQuoteUpdateType.INSTRUMENT, instruments);
        }
    }

    /**
     * The map is copied before it is cleared because fireLater only merges the entries; after
     * resetBlinking the timer stops unless another quote starts blinking, and the copied quotes
     * are fired as a VISUAL update.
     */
    private void handleBlinkingTimerEvent() {
        Map<String, FullQuote> updates =
            new HashMap<>(blinkingFullQuotes);
        blinkingFullQuotes.values().forEach(FullQuote::resetBlinking);
        blinkingFullQuotes.clear();
        updateTimer();
        fireLater(FullQuoteUpdateType.VISUAL, updates);
    }

    /**
     * Public entry point that treats the change as an INSTRUMENT update.
     */
    public void updateInstruments(Collection<Instrument> instruments) {
        if (log.debugEnabled())
            log.debug("updateInstruments(" + instruments.size() + " instruments)");
        updateInstruments(FullQuoteUpdateType.INSTRUMENT, instruments);
    }

    /**
     * The instrument is applied only when the quote has none yet, so later instrument objects for
     * the same quote are ignored by this method.
     */
    private void updateInstrument(FullQuote quote, Instrument instrument) {
        if (quote.getInstrument() == null && instrument != null) {
            quote.updateInstrument(instrument);

            // the instrument may have arrived after the data, so recheck the exchange permission now
            if (!ExchangePermissionUtil.isInstrumentAllowed(instrument, UserPassportProperty.lookup(cd)))
                quote.clear();

            // link derivative, if needed
            link.tryLink(quote);
        }
    }

    /**
     * For each instrument, tries the symbol with every exchange char in Exchange.EXCHANGE_CHARS;
     * for example, a symbol present both without and with an exchange suffix updates both interned
     * quotes. Null instruments are skipped.
     */
    private void updateInstruments(FullQuoteUpdateType update_type, Collection<Instrument> instruments) {
        // prepare updates
        Map<String, FullQuote> updates = new HashMap<>();
        boolean resubscribe = false;
        for (Instrument instrument : instruments) {
            if (instrument == null)
                continue;

            // update all per-exchange tickers matching a given instrument
            for (char exchange : Exchange.EXCHANGE_CHARS) {
                String symbol = SymbolUtil.setExchange(instrument.getSymbol(), exchange);
                FullQuote full_quote = interned_full_quotes.get(symbol);
                if (full_quote != null) {
                    updateInstrument(full_quote, instrument);
                    updates.put(full_quote.getSymbol(), full_quote);

                    // special handling for products that changed ref symbol after update
                    if (instrument.isProduct() && !TosMath.equals(instrument.getRefSymbol(), SymbolUtil.dropExchange(full_quote.getRefSymbol()))) {
                        // product changed, we need to re-subscribe
                        interned_full_quotes.remove(symbol);
                        // Removing and re-canonizing the same object makes canonizeFullQuote
                        // recompute the product's reference symbol from the new instrument and
                        // register the quote again.
                        canonizeFullQuote(full_quote);
                        resubscribe = true;
                    }
                }
            }
        }

        // process updates
        finishUpdate(update_type, updates);

        // After a product's reference changes, a full resubscribe is scheduled; otherwise the rate
        // subscription is renewed only when some instrument's currency is missing from
        // subscribedCurrencies.
        if (resubscribe)
            resubscribeLater(); // subscribe to new ref added above
        else if (!checkRateSubscription(instruments))
            resubscribeRates();
    }

    /**
     * Performs finish updates after list of full quotes was changed.
     *
     * @param update_type provides FullQuoteUpdateType type to notify subscribers
     * @param updates updates list where key is symbol, value is FullQuote that was changed.
     */
    private void finishUpdate(FullQuoteUpdateType update_type, Map<String, FullQuote> updates) {
        // The map passed in is changed: options of updated underlyings, missing roots and
        // composite dependents are added, and the same map is then queued by fireLater.
        Utils.checkEventDispatchThread();

        // add options, for which underlying quote was updated
        // can be heavy if there're lots of options for the same underlying
        for (FullQuote full_quote : interned_full_quotes.values())
            if (SymbolUtil.isOptionSymbol(full_quote.getSymbol()) && !updates.containsKey(full_quote.getSymbol()) &&
                full_quote.getInstrument() != null && updates.containsKey(full_quote.getInstrument().getUnderlyingSymbol()))
                updates.put(full_quote.getSymbol(), full_quote);

        // now process roots for added options
        Map<String, FullQuote> roots = new HashMap<>();
        // Each updated option whose underlying is not in the batch pulls that underlying into
        // roots, along with any additional underlyings. For example, an option on XYZ updated
        // alone brings the XYZ quote into the batch. A root already interned is returned by
        // canonizeFullQuote, not recreated.
        for (FullQuote full_quote : updates.values())
            if (SymbolUtil.isOptionSymbol(full_quote.getSymbol()) && full_quote.getInstrument() != null &&
                !updates.containsKey(full_quote.getInstrument().getUnderlyingSymbol()) &&
                !roots.containsKey(full_quote.getInstrument().getUnderlyingSymbol()))
            {
                FullQuote root_full_quote = canonizeFullQuote(new FullQuote(
                    full_quote.getInstrument().getUnderlyingSymbol(), timingContext, complexCoercedStrikeCalculator));
                roots.put(root_full_quote.getSymbol(), root_full_quote);
                subscribeToAdditionalUnderlyings(full_quote.getInstrument(), roots, updates);
            }
        // Roots join the batch only after the scan, so the loop above never changes the map it
        // iterates.
        updates.putAll(roots);

        // two-stage update: first non-options, then options
        Set<String> dependent_symbols = new HashSet<>();
        List<String> ordered_symbols = new ArrayList<>();
        // Rank 0 handles non-options and rank 1 handles options; the test reads as (rank == 1) !=
        // isOption. This way underlyings are recalculated before the options that depend on their
        // values.
        for (int rank = 0; rank <= 1; rank++) {
            for (FullQuote full_quote : updates.values()) {
                if (rank == 1 != SymbolUtil.isOptionSymbol(full_quote.getSymbol()))
                    continue;
                full_quote.update();

                if (full_quote.isAnyFieldBlinking()) {
                    blinkingFullQuotes.put(full_quote.getSymbol(), full_quote);
                }

                // Collects every composite that directly or transitively contains this symbol, for
                // recalculation after all direct updates.
                addDependentSymbols(dependent_symbols, ordered_symbols, full_quote.getSymbol());
            }
        }

        // now process composite/spread records in the order returned by addDependentSymbols
        for (int i = ordered_symbols.size() - 1; i >= 0; i--) {
            // addDependentSymbols appends a symbol only after its own dependents, so reading the
            // list backwards recalculates a composite before the composites built from it.
            // Example: if C contains A and D contains C, the list is [D, C] and C is updated
            // first.
            String dependent_symbol = ordered_symbols.get(i);
            FullQuote full_quote = interned_full_quotes.get(dependent_symbol);
            if (full_quote != null) {
                full_quote.update();

                if (full_quote.isAnyFieldBlinking()) {
                    blinkingFullQuotes.put(full_quote.getSymbol(), full_quote);
                }

                updates.put(full_quote.getSymbol(), full_quote);
            }
        }
        // Blinking may have started in either loop, so the timer state is refreshed once at the
        // end.
        updateTimer();

        // and now asynchronously notify central agents with updated full quotes
        fireLater(update_type, updates);
    }

    /**
     * Interns a quote for each additional underlying of the option that is not yet in the batch
     * and adds it to roots, so it is recalculated and fired with the others.
     */
    private void subscribeToAdditionalUnderlyings(Instrument optionInstrument, Map<String, FullQuote> roots,
                                                  Map<String, FullQuote> updates)
    {
        TosAdditionalUnderlyings tosAdditionalUnderlyings = optionInstrument.getTosAdditionalUnderlyings();
        if (tosAdditionalUnderlyings != null) {
            for (AdditionalUnderlyingRecord record : tosAdditionalUnderlyings.getAdditionalUnderlyingRecords()) {
                String underlyingSymbol = record.getSymbol();
                if (!updates.containsKey(underlyingSymbol) && !roots.containsKey(underlyingSymbol)) {
                    FullQuote root_full_quote = canonizeFullQuote(new FullQuote(underlyingSymbol, timingContext, complexCoercedStrikeCalculator));
                    roots.put(root_full_quote.getSymbol(), root_full_quote);
                }
            }
        }
    }

    /**
     * Depth-first walk over dependent_symbol_sets; the dependent_symbols set stops both repeats
     * and cycles, because a symbol is expanded only when first added.
     */
    private void addDependentSymbols(Set<String> dependent_symbols, List<String> ordered_symbols, String symbol) {
        Set<String> dependent = dependent_symbol_sets.get(symbol);
        if (dependent != null)
            for (String s : dependent)
                if (dependent_symbols.add(s)) {
                    addDependentSymbols(dependent_symbols, ordered_symbols, s);
                    ordered_symbols.add(s);
                }
    }

    /**
     * Updates waiting for the scheduled task, merged per update type; a symbol updated several
     * times before the task runs is delivered once.
     */
    private final Map<FullQuoteUpdateType, Map<String, FullQuote>> pending_quote_updates =
        new EnumMap<>(FullQuoteUpdateType.class);

    /**
     * True while a delivery task is queued, so at most one task is pending at any time.
     */
    private boolean quotes_update_scheduled;

    /**
     * Empty batches are ignored. Otherwise the entries are merged into the pending map for their
     * type, and a single task is scheduled if none is queued yet.
     */
    private void fireLater(FullQuoteUpdateType update_type, Map<String, FullQuote> updates) {
        if (updates.isEmpty())
            return;

        Map<String, FullQuote> map = pending_quote_updates.get(update_type);
        if (map == null)
            pending_quote_updates.put(update_type, map = new HashMap<>());
        map.putAll(updates);
        if (quotes_update_scheduled)
            return;
        quotes_update_scheduled = true;
        // The task delivers every non-empty pending type and removes it; the flag is cleared only
        // after the loop, so updates queued before then join this run.
        Threads.invokeLater(new Runnable() { @Override public void run() {
            for (Iterator<Map.Entry<FullQuoteUpdateType, Map<String,FullQuote>>> it =
                     pending_quote_updates.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry<FullQuoteUpdateType, Map<String,FullQuote>> entry = it.next();
                // The pending map itself is passed on to the agents, which is why the entry is
                // removed instead of cleared.
                if (!entry.getValue().isEmpty()) {
                    fireNow(entry.getKey(), entry.getValue());
                    it.remove();
                }
            }
            quotes_update_scheduled = false;
        }});
    }

    /**
     * Every agent receives the same unmodifiable view, so no agent can change the batch that later
     * agents see.
     */
    private void fireNow(FullQuoteUpdateType update_type, Map<String, FullQuote> updates) {
        // synchronously notify central agents with updated full quotes
        Utils.checkEventDispatchThread();
        if (updates.isEmpty())
            return;
        updates = Collections.unmodifiableMap(updates);
        for (FullQuoteAgent agent : agents)
            agent.processFullQuotes(update_type, updates);
    }

    // =================================== SUBSCRIPTION MANAGEMENT ===================================

    private final HashMap<String, FullQuote> interned_full_quotes = new HashMap<>();
    /**
     * Quotes with a blinking field, reset together by handleBlinkingTimerEvent.
     */
    private final Map<String, FullQuote> blinkingFullQuotes = new HashMap<>();

    /**
     * Maps a component symbol to the composite symbols that contain it; filled by
     * canonizeFullQuote and pruned in refreshSubscriptionStructure.
     */
    private final Map<String,Set<String>> dependent_symbol_sets = new HashMap<>();
    /**
     * The symbol set sent last; only symbols in it can be prolonged after agents stop requesting
     * them.
     */
    private Set<String> subscribed_symbols = Collections.emptySet();

    /**
     * Earliest unsubscription time among prolonged quotes. With no prolonged quote it is
     * Long.MAX_VALUE, and the server-time check never passes because the difference is negative.
     */
    private long min_unsubscription_time = Long.MAX_VALUE;

    /**
     * Symbols from SPAN split allocation that are always added to the active subscription.
     */
    private final Set<String> permanentSubscription = new HashSet<>();

    /**
     * The steps must run in this order: collect active demand, add prolonged and evict expired
     * quotes, compute the symbol set, then push it to the QD, instrument and rate agents.
     */
    @Override
    protected void resubscribeNow() {
        Utils.checkEventDispatchThread();
        Map<String, FullQuote> active_subscription = collectActiveSubscription();
        Map<String, FullQuote> prolonged_subscription = refreshSubscriptionStructure(active_subscription);
        Set<String> symbols = generateSubscriptionSet(prolonged_subscription);
        subscribed_symbols = symbols;

        // resubscribe ticker data
        resubscribeTickerQdData(symbols);

        instrument_agent.setSubscription(symbols);
        resubscribeRates();
    }

    /**
     * Builds one subscription buffer for all symbols and hands it to the QD agent in a single
     * call.
     */
    private void resubscribeTickerQdData(Set<String> symbols) {
        log.debug(String.format("Subscriptions count: %1$d, symbols: %2$s", symbols.size(), symbols.toString()));
        RecordBuffer sb = RecordBuffer.getInstance(RecordMode.SUBSCRIPTION);
        for (String symbol : symbols) {
            // The exchange char is split from the symbol. An exchange of 0 skips the
            // option-exchange check, while an option symbol on an unknown option exchange gets no
            // subscription at all.
            char exchange = SymbolUtil.getExchange(symbol);
            symbol = SymbolUtil.dropExchange(symbol);
            boolean is_option = SymbolUtil.isOptionSymbol(symbol);
            // prohibit subscription to options on exchanges not found as option exchanges
            if (exchange != 0 && is_option && Exchange.findByCharCode(exchange, true, null) == null)
                continue;

            // subscribe to quote data
            subscribeIfNeeded(sb, QuoteRecord.getInstanceByExchange(exchange), exchange, symbol);

            // subscribe to trade data
            subscribeIfNeeded(sb, TradeRecord.getInstanceByExchange(exchange), exchange, symbol);

            // subscribe to fundamental data
            subscribeIfNeeded(sb, FundamentalRecord.getInstanceByExchange(exchange), exchange, symbol);

            // subscribe to price data
            subscribeIfNeeded(sb, DbPriceRecord.getInstance(), exchange, symbol);
            // Price records are requested for every symbol type, options included.
            subscribeIfNeeded(sb, TheoPriceRecord.getInstance(), exchange, symbol);

            // Profile and underlying records are requested only for non-options.
            if (!is_option) {
                // subscribe to profile data
                subscribeIfNeeded(sb, ProfileRecord.getInstance(), exchange, symbol);

                // subscribe to underlying data
                subscribeIfNeeded(sb, UnderlyingRecord.getInstance(), exchange, symbol);
            }
        }

        // The buffer is released after setTickerSubscription returns.
        qd_agent.setTickerSubscription(sb);
        sb.release();
    }

    /**
     * A record type is subscribed only when an instance exists and belongs to the requested
     * exchange, so single-instance records such as DbPriceRecord are used only for symbols on that
     * record's own exchange.
     */
    private static void subscribeIfNeeded(RecordBuffer sb, DataRecordImpl rec, char exchange, String symbol) {
        if (rec != null && rec.getExchange() == exchange)
            rec.subscribe(sb, symbol);
    }

    /**
     * Active demand is every agent's subscribed quotes plus all their components, and then each
     * permanent symbol, which getFullQuote creates and interns if needed.
     */
    private Map<String, FullQuote> collectActiveSubscription() {
        Map<String, FullQuote> activeSubscription = new HashMap<>();
        for (FullQuoteAgent agent : agents) {
            Map<String, FullQuote> subscription = agent.getSubscription();
            if (!subscription.isEmpty())
                for (FullQuote fullQuote : subscription.values())
                    collectActiveSubscription(activeSubscription, fullQuote);
        }

        for (String permanentSubscriptionSymbol : permanentSubscription) {
            if (!activeSubscription.containsKey(permanentSubscriptionSymbol)) {
                FullQuote fullQuote = getFullQuote(permanentSubscriptionSymbol);
                activeSubscription.put(permanentSubscriptionSymbol, fullQuote);
            }
        }

        return activeSubscription;
    }

    /**
     * put returns null only on first insertion, so each quote's components are visited once and
     * cycles cannot recurse forever.
     */
    private void collectActiveSubscription(Map<String, FullQuote> active_subscription, FullQuote full_quote) {
        if (active_subscription.put(full_quote.getSymbol(), full_quote) == null) {
            FullQuote[] full_quotes = full_quote.getFullQuotes();
            for (FullQuote subQuote : full_quotes) {
                collectActiveSubscription(active_subscription, subQuote);
            }
        }
    }

    /**
     * Example: a quote dropped at time T gets unsubscription time T. At T+30s it is still
     * subscribed if it was in the last set; from T+60s it is no longer subscribed; from T+10min it
     * is evicted. min_unsubscription_time is rebuilt from the prolonged quotes on every pass.
     */
    private Map<String,FullQuote> refreshSubscriptionStructure(Map<String,FullQuote> active_subscription) {
        long now = System.currentTimeMillis();
        min_unsubscription_time = Long.MAX_VALUE;
        Map<String,FullQuote> prolonged_subscription = new HashMap<>(active_subscription);
        for (Iterator<FullQuote> it = interned_full_quotes.values().iterator(); it.hasNext();) {
            FullQuote full_quote = it.next();
            String symbol = full_quote.getSymbol();
            if (active_subscription.containsKey(symbol)) {
                full_quote.setUnsubscriptionTime(0);
                continue;
            }
            // An unsubscription time of 0 marks a quote that is actively subscribed.
            if (full_quote.getUnsubscriptionTime() == 0)
                full_quote.setUnsubscriptionTime(now);
            // The subscribed_symbols test keeps quotes that were never subscribed out of the grace
            // period.
            if (now - full_quote.getUnsubscriptionTime() < KEEP_SUBSCRIPTION_TIME && subscribed_symbols.contains(symbol)) {
                prolonged_subscription.put(symbol, full_quote);
                min_unsubscription_time = Math.min(min_unsubscription_time, full_quote.getUnsubscriptionTime());
            }
            // Eviction happens through the iterator, so the registry can be changed during the
            // scan.
            if (now - full_quote.getUnsubscriptionTime() >= KEEP_FULL_QUOTE_TIME) {
                it.remove();

                // remove the links of the removed quote itself
                link.tryUnlink(full_quote);
            }
        }

        //clean removed quotes from dependent_symbol_sets
        for (Iterator<Map.Entry<String, Set<String>>> it = dependent_symbol_sets.entrySet().iterator(); it.hasNext(); ) {
            // Entries for evicted components are dropped, and evicted composites are removed from
            // the remaining sets; sets left empty are deleted.
            Map.Entry<String, Set<String>> entry = it.next();
            if (!interned_full_quotes.keySet().contains(entry.getKey())) {
                it.remove();
            } else {
                Set<String> dependent = entry.getValue();
                dependent.retainAll(interned_full_quotes.keySet());
                if (dependent.isEmpty())
                    it.remove();
            }
        }

        // Only actively subscribed quotes keep blinking; prolonged and evicted ones are no longer
        // reset or fired by the timer.
        blinkingFullQuotes.keySet().retainAll(active_subscription.keySet());
        updateTimer();

        return prolonged_subscription;
    }

    /**
     * Composite quotes are usually served through their components, so they are requested by their
     * own symbol only when they are also references or confirmed futures spreads. The USD
     * instrument symbol, null and the empty string are never requested.
     */
    private Set<String> generateSubscriptionSet(Map<String, FullQuote> subscription) {
        Set<String> symbols = new HashSet<>();
        for (FullQuote full_quote : subscription.values()) {
            full_quote.setFuturesSpread(isFuturesSpread(full_quote));
            // if full quote is not composite or is composite but is also ref to other fulls or is futures spread,
            // it has to be subscribed by symbol
            if (full_quote.isComposite() && !full_quote.isReference() && !full_quote.isFuturesSpread())
                continue;
            symbols.add(full_quote.getSymbol());
        }
        symbols.remove(Instrument.USD.getSymbol());
        symbols.remove(null); // null or empty check just in case
        symbols.remove("");
        return symbols;
    }

    /**
     * Both conditions must hold: the quote's own heuristic and a confirmation that the spread
     * exists.
     */
    private boolean isFuturesSpread(FullQuote fq) {
        return fq.probablyFuturesSpread() && isFuturesSpreadExist(fq);
    }

    private boolean isFuturesSpreadExist(FullQuote fq) {
        // The spread agent is asked only when the user passport allows futures spreads.
        return UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.FUTURES_SPREADS) &&
                fspread_agent.isSpreadExist(fq.getSymbol(), fq.getCompositeSymbols());
    }

    // =================================== QD EVENT PROCESSING ===================================

    @Override
    public void tickerDataAvailable(DataProvider provider) {
        // Data is drained at once on the calling thread, which must be the event dispatch thread.
        Utils.checkEventDispatchThread();
        retrieveDataNow(provider);
    }

    // uses a local buffer per retrieve call and fresh update maps in the shared record visitor
    private void retrieveDataNow(DataProvider provider) {
        // Retrieves chunks until the provider reports no more data. Each chunk gets its own update
        // maps and is finished before the next, so a MARKET batch and then a PROFILE batch go out
        // per chunk.
        boolean moreDataAvailable;
        do {
            record_visitor.updates = new HashMap<>();
            record_visitor.profileUpdates = new HashMap<>();
            RecordBuffer buf = RecordBuffer.getInstance();
            moreDataAvailable = provider.retrieveData(buf);
            record_visitor.process(buf);
            buf.release();
            // The count added is the number of distinct quotes updated in the chunk, not the
            // number of records.
            if (!record_visitor.updates.isEmpty()) {
                if (quote_received != null)
                    quote_received.addValue(record_visitor.updates.size());
                finishUpdate(FullQuoteUpdateType.MARKET, record_visitor.updates);
            }
            if (!record_visitor.profileUpdates.isEmpty()) {
                finishUpdate(FullQuoteUpdateType.PROFILE, record_visitor.profileUpdates);
            }
            // The maps exist only while a chunk is processed; outside this loop the visitor has
            // nowhere to record updates.
            record_visitor.updates = null;
            record_visitor.profileUpdates = null;
        } while (moreDataAvailable);
    }

    /**
     * Routes each QD record type to the matching FullQuote update method and records which quotes
     * changed in the current chunk.
     */
    private class RecordVisitorImpl extends RecordVisitor {
        Map<String,FullQuote> updates; // quotes updated in the current retrieve batch
        Map<String,FullQuote> profileUpdates; // quotes with profile updates in the current retrieve batch

        private FullQuote getFullQuote(DataRecordImpl rec, RecordCursor cur, boolean update) {
            return getFullQuote(rec, cur, update, false);
        }
        /**
         * The quote is interned by regional symbol before any permission check, so a record for a
         * new symbol always creates a quote.
         */
        private FullQuote getFullQuote(DataRecordImpl rec, RecordCursor cur, boolean update, boolean profile) {
            FullQuote fq = FullQuoteCentral.this.getFullQuote(DataRecordHelper.getRegionalSymbol(rec, cur));
            if (update)
                updates.put(fq.getSymbol(), fq);
            if (profile)
                profileUpdates.put(fq.getSymbol(), fq);
            return fq;
        }

        /**
         * Each visitor follows one pattern: find the quote, mark it updated, then apply the record
         * through a method reference bound to that quote, guarded by the exchange permission.
         */
        public void visitQuoteRecord(QuoteRecord rec, RecordCursor cur) {
            FullQuote fq = getFullQuote(rec, cur, true);
            updateFullQuoteData(fq, fq::updateQuote, rec, cur);
        }

        public void visitTradeRecord(TradeRecord rec, RecordCursor cur) {
            FullQuote fq = getFullQuote(rec, cur, true);
            updateFullQuoteData(fq, fq::updateTrade, rec, cur);
        }

        public void visitFundamentalRecord(FundamentalRecord rec, RecordCursor cur) {
            FullQuote fq = getFullQuote(rec, cur, true);
            updateFullQuoteData(fq, fq::updateFundamental, rec, cur);
        }

        /**
         * Profile records mark the quote in both maps, so it is fired as a MARKET and as a PROFILE
         * update.
         */
        public void visitProfileRecord(ProfileRecord rec, RecordCursor cur) {
            FullQuote fq = getFullQuote(rec, cur, true, true);
            updateFullQuoteData(fq, fq::updateProfile, rec, cur);
        }

        /**
         * After the underlying data is applied, the volatility parameters are logged if the symbol
         * was selected for logging.
         */
        public void visitUnderlyingRecord(UnderlyingRecord rec, RecordCursor cur) {
            FullQuote fq = getFullQuote(rec, cur, true);
            updateFullQuoteData(fq, fq::updateUnderlying, rec, cur);
            logVolValuesIfNeeded(fq);
        }

        /**
         * VWAP is set directly and the quote is not marked as updated, so a trade-history record
         * alone triggers no recalculation or notification.
         */
        public void visitTradeHistoryRecord(TradeHistoryRecord rec, RecordCursor cur) {
            FullQuote fq = getFullQuote(rec, cur, false);
            // check for exchange permission for TradeHistoryRecord
            if (ExchangePermissionUtil.isInstrumentAllowed(fq.getInstrument(), UserPassportProperty.lookup(cd))) {
              // the quote is not added to updates here
              fq.setVwap(rec.getVWAP(cur));
            }
        }

        public void visitDbPriceRecord(DbPriceRecord rec, RecordCursor cur) {
            FullQuote fq = getFullQuote(rec, cur, true);
            updateFullQuoteData(fq, fq::updateDbPrice, rec, cur);
        }

        public void visitTheoPriceRecord(TheoPriceRecord rec, RecordCursor cur) {
            FullQuote fq = getFullQuote(rec, cur, true);
            updateFullQuoteData(fq, fq::updateTheoPrice, rec, cur);
        }
    }

// =================================== CURRENCY RATES ===================================

    // currencies for which conversion rates are currently subscribed
    private final Set<Currency> subscribedCurrencies = new HashSet<>();

    /**
     * A null instrument counts as covered, so it never forces a rate resubscription.
     */
    private boolean checkRateSubscription(Instrument inst) {
        return inst == null || subscribedCurrencies.contains(inst.getCurrency());
    }

    /**
     * False as soon as one instrument's currency is not subscribed.
     */
    private boolean checkRateSubscription(Collection<Instrument> instruments) {
        for (Instrument inst : instruments) {
            if (!checkRateSubscription(inst))
                return false;
        }
        return true;
    }

    /**
     * Sources are the currencies of all interned quotes that have an instrument, and FX_USD is
     * always added to the targets. In non-standalone mode the target set is the same set object,
     * so FX_USD also becomes a source. Example: {A, B} gives A→B, A→FX_USD, B→A, B→FX_USD,
     * FX_USD→A and FX_USD→B.
     */
    private void resubscribeRates() {
        Set<Currency> currencies = new HashSet<>();
        for (FullQuote fq : interned_full_quotes.values()) {
            if (fq != null && fq.getInstrument() != null) {
                currencies.add(fq.getInstrument().getCurrency());
            }
        }
        // target currencies: allowed display currencies in standalone mode, otherwise instrument currencies
        boolean standalone = DesktopStandaloneProperty.DESKTOP_STANDALONE.isDesktopStandalone(cd);
        Set<Currency> targetCurrencies;
        if (standalone)
            targetCurrencies = DisplayCurrencyProperty.getAllowedDisplayCurrencies(AccountSummaryMapProperty.KEY.getValue(cd).getSummaries().values());
        else targetCurrencies = currencies;
        targetCurrencies.add(Currency.FX_USD);

        Set<ConversionRate> newsub = new HashSet<ConversionRate>();
        for (Currency source : currencies) {
            for (Currency target : targetCurrencies) {
                if (source == target)
                    continue;
                // Pairs with the same source and target are skipped above; the rate agent supplies
                // the ConversionRate object for each remaining pair.
                newsub.add(conv_rate_agent.getConversionRate(source, target));
            }
        }
        conv_rate_agent.setSubscription(newsub);

        // Records the currencies, FX_USD included when it was added through the shared set, that
        // checkRateSubscription will treat as covered.
        subscribedCurrencies.clear();
        subscribedCurrencies.addAll(currencies);
    }

    @Override
    public void conversionRateUpdated(Set<ConversionRate> updated) {
    }


    // =================================== MISCELLANEOUS ===================================

    private final FuturesSpreadAgent fspread_agent;

    /**
     * Links quotes to their derivatives when they are interned or get an instrument, and unlinks
     * them when they are evicted.
     */
    private final DerivativeLinker link = new DerivativeLinker();

    private StreamStatistics quote_received;

    /**
     * Stays null until the SyncUserProperties listener fires in the constructor.
     */
    private VolatilityStrategy strategy;

    @Override
    public FullQuoteAccessor getFullQuoteAccessor(Instrument instrument) {
        // Returns the interned quote for the instrument's symbol, creating it if needed.
        return getFullQuote(instrument.getSymbol());
    }

    public double calculatePrice(OrderData order) {
        // Uses the simple price mode of the calculator.
        return priceCalculator.calculatePrice(order, OrderPriceCalculationMode.SIMPLE_PRICE);
    }

    public double calculatePriceIndicatorPrice(OrderData order, double orderPrice) {
        return priceCalculator.calculatePrice(order, new OrderPriceCalculationMode(orderPrice, 0.5));
    }

    /**
     * Rounds price for charted alert according to price steps for its symbol
     * but omits rounding of THINKSCRIPT (it's not necessarily price)
     * @param alert alert
     * @param value value
     * @return price rounded according to price steps for its symbol or value if alert is THINKSCRIPT
     */
    public static double roundChartedAlertPrice(AlertData alert, double value) {
        // Only alerts in the PRICE format group are accepted; any other field raises
        // IllegalArgumentException before any rounding.
        if (alert.getField().getFormatGroup() != DoubleFormatGroup.PRICE)
            throw new IllegalArgumentException("Only charted alerts accepted");
        if (alert.getField() == AlertField.THINKSCRIPT) {
            return value;
        }
        return PriceSteps.roundPrice(alert, value);
    }

    /**
     * Logs one info line per unexpired option series, only for symbols given at construction and
     * only once the quote has an instrument.
     */
    protected void logVolValuesIfNeeded(FullQuote fq) {
        if (!volatilityLoggingSymbols.contains(fq.getSymbol()))
            return;

        Instrument instrument = fq.getInstrument();
        if (instrument == null) {
            return;
        }

        List<OptionSeriesVolatility> l = fq.getVolatilityContainer().getOptionSeriesVolatilities();

        for (OptionSeriesVolatility osv : l) {
            // The current server day is computed inside the loop for each series.
            int computation_day_id = TimeDef.SERVER.getByTime(TradingTime.getMillis()).day_id;
            // Counts whole days left excluding today and the expiration day: a series expiring
            // tomorrow gives 0, and one expiring today gives -1 and is skipped.
            int days_to_expiration = osv.getExpirationDayId() - computation_day_id - 1;

            if (days_to_expiration < 0) {
                continue;
            }

            // get volatility values
            VolatilityValues vv = new VolatilityValues(0d, 0d, 0d, osv);

            String debugString = "VOL PARAMS{" +
                "underlyingSymbol=" + fq.getSymbol() +
                ", daysToExpiration=" + days_to_expiration +
                ", expirationDate=" + TimeDef.SERVER.getById(osv.getExpirationDayId()) +
                ", smileLowLimit=" + vv.getSmileLowLimit() +
                ", smileHighLimit=" + vv.getSmileHighLimit() +

                // vol approximation params
                ", smileBase=" + vv.getSmileBase() +
                ", smileK1=" + vv.getSmileK1() +
                ", smileK2=" + vv.getSmileK2() +

                // vol parametrization params
                ", alpha=" + vv.getAlpha() +
                ", beta=" + vv.getBeta() +
                ", mu=" + vv.getMu() +
                ", rho=" + vv.getRho() +
                ", sigma=" + vv.getSigma() +

                ", volCalcStrategy=" + fq.getVolatilityCalculationStrategy(OrderManagementSystem.TOS).toString() +

                ", volSmileMethod=" + ((fq.getVolatilityCalculationStrategy(OrderManagementSystem.TOS) == VolatilityCalculationStrategy.LEGACY &&
                        getVolatilityStrategy() == VolatilityStrategy.SMILE_APPROXIMATION) ? getVolSmileQADescription(osv) : "N/A") +
                ", volStrategy=" + getVolatilityStrategy().toString() + "}";
            // Written at info level so it appears without enabling debug logging.
            log.info(debugString);
        }
    }

    /**
     * The checks run in order. A NaN alpha with a non-negative low limit is "Legacy 3pt". Five
     * finite parameters with alpha, beta and sigma non-negative, rho in [-1, 1] and limits on both
     * sides of zero give "New 5pt (SVI)". Otherwise a finite non-zero base with a non-zero K1 or
     * K2 and limits on both sides of zero gives "New 3pt (VSA)".
     */
    private static String getVolSmileQADescription(OptionSeriesVolatility osv) {
        // Example: alpha NaN with a low limit of -0.2 fails this test and falls through to the
        // three-point check.
        if (Double.isNaN(osv.getAlpha()) && osv.getSmileLowLimit() >= 0) {
            return "Legacy 3pt";
        } else if (!Double.isNaN(osv.getAlpha()) && !Double.isNaN(osv.getBeta()) &&
            !Double.isNaN(osv.getRho()) && !Double.isNaN(osv.getMu()) && !Double.isNaN(osv.getSigma()))
        {
            double alpha = osv.getAlpha();
            double beta = osv.getBeta();
            double rho = osv.getRho();
            double mu = osv.getMu();
            double sigma = osv.getSigma();

            double lowerLimit = osv.getSmileLowLimit();
            double upperLimit = osv.getSmileHighLimit();
            boolean validParams = (alpha >= 0 && !Double.isInfinite(alpha)) &&
                (beta >= 0 && !Double.isInfinite(beta)) && (rho >= -1 && rho <= 1 &&
                !Double.isInfinite(rho)) && (!Double.isInfinite(mu)) &&
                (!Double.isInfinite(sigma) && sigma >= 0) && (lowerLimit < 0 && upperLimit > 0);
            if (validParams) {
                return "New 5pt (SVI)";
            }
        }

        double smileBase = osv.getSmileBase();
        double smileDelta1 = osv.getSmileK1();
        double smileDelta2 = osv.getSmileK2();
        double lowerLimit = osv.getSmileLowLimit();
        double upperLimit = osv.getSmileHighLimit();

        boolean validParams = (!Double.isNaN(smileBase) && !Double.isNaN(smileDelta1) && !Double.isNaN(smileDelta2)) &&
            (!Double.isInfinite(smileBase) && (smileBase != 0) && ((smileDelta1 != 0) || (smileDelta2 != 0))) &&
            (lowerLimit < 0 && upperLimit > 0);
        if (validParams) {
            return "New 3pt (VSA)";
        }
        return "Unknown";
    }

    /**
     * Only symbols already interned are fired as MARKET updates; unknown symbols are ignored and
     * no quote is created.
     */
    public void notifyScriptValuesChanged(Set<String> updated) {
        // it is empty-safe in fireLater
        Map<String, FullQuote> updates = new HashMap<>();
        for (String symbol : updated) {
            FullQuote fq = interned_full_quotes.get(symbol);
            if (fq != null)
                updates.put(symbol, fq);
        }

        fireLater(FullQuoteUpdateType.MARKET, updates);
    }

    /**
     * Clears data of all interned full quotes of the context's central, if any.
     */
    public static void reset(ContextDescriptor cd) {
        // Clears data in place but keeps the quotes interned and fires nothing; a context without
        // a central is ignored.
        FullQuoteCentral fqc = getValue(cd);
        if (fqc == null)
            return;
        if (log.debugEnabled())
            log.debug("reset...");
        for (FullQuote fq : fqc.interned_full_quotes.values())
            fq.clear();
    }

    /**
     * Null when the context has no central registered.
     */
    public static FullQuoteCentral getValue(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    /*
     * executes consumer (update method) if instrument is allowed by user permit
     */
    public <T extends DataRecord> void updateFullQuoteData(FullQuote fq, BiConsumer<T, RecordCursor> consumer, T dataRecord, RecordCursor cursor) {
        // The permission is checked against the quote's current instrument, so data is applied
        // only when the user passport allows that instrument.
        Instrument inst = fq.getInstrument();
        if (ExchangePermissionUtil.isInstrumentAllowed(inst, UserPassportProperty.lookup(cd))) {
            // update if instrument is allowed by user permit
            consumer.accept(dataRecord, cursor);
        }
    }

    /**
     * Symbols whose volatility parameters are logged when underlying records arrive; set once in
     * the constructor.
     */
    private final Set<String> volatilityLoggingSymbols;
}
