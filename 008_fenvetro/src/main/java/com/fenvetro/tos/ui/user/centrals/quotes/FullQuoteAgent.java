package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OptionPair;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.math.markprice.ComplexCoercedStrikeCalculator;
import com.fenvetro.tos.qdext.records.MarketMakerRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.centrals.quotes.cache.HistoricalQuoteKey;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;
import com.fenvetro.tos.util.Suspension;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The <code>FullQuoteAgent</code> class represents a convenient honorary understudy for {@link FullQuoteCentral}.<br>
 */
public class FullQuoteAgent implements PropertyListener {
    /**
     * Instance fields are assigned before the listeners below are registered. addAndFireListener
     * calls propertyFired at once, so the central lookup and subscription rebuild run inside this
     * constructor.
     */
    protected final ContextDescriptor cd;
    /**
     * Null until FullQuoteCentral.KEY fires with a value. While null, many methods fall back to
     * new full quotes that are not cached.
     */
    private FullQuoteCentral central;
    @NotNull
    private final HistoricalFullQuoteAgent historicalAgent;
    protected OmsDependentFullQuoteListener listener;
    @NotNull
    private final FastBetaHolder fastBetaHolder;
    @NotNull
    private final ThinkBackState.ThinkBackStateHolder thinkBackStateHolder;
    private final TimingContext timingContext;
    private final ComplexCoercedStrikeCalculator complexCoercedStrikeCalculator;

    /**
     * This map represents fast read-only access to last notified (or submitted) subscription.<br>
     * It is initialized by constructor and then updated on each {@link #setSubscription} call.<br>
     * It is unmodifiable.
     */
    protected Map<String, FullQuote> subscription = Collections.emptyMap();

    public FullQuoteAgent(ContextDescriptor cd) {
        this.cd = cd;
        timingContext = GlobalTimingConfigurationProperty.getTimingContext(cd);
        complexCoercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        this.fastBetaHolder = new FastBetaHolder(cd);
        this.thinkBackStateHolder = new ThinkBackState.ThinkBackStateHolder(cd);
        // Created before the listeners fire, since setListener and setSubscription both reach it.
        historicalAgent = new HistoricalFullQuoteAgent(cd, this);
        cd.addAndFireListener(HistoricalFullQuoteCentral.KEY, this);
        cd.addAndFireListener(FullQuoteCentral.KEY, this);
        cd.addListener(ThinkBackState.KEY, this);
        // Visibility and suspension changes only ask the central to resubscribe later.
        // getSubscription reports an empty map while the context is not subscribed or is
        // suspended.
        cd.addListener(VisibilityStatus.IS_SUBSCRIBED, key -> resubscribeCentral());
        cd.addListener(Suspension.SUSPENDED, key -> resubscribeCentral());
    }

    public boolean isFastBeta() {
        return fastBetaHolder.isFastBeta();
    }

    /**
     * Sets full quote listener.
     * With each listener set the listener is immediately notified with the current subscription.
     * @param listener the listener.
     */
    public void setListener(OmsDependentFullQuoteListener listener) {
        this.listener = listener;
        // The historical agent is never handed itself as its own listener.
        if (historicalAgent != null && historicalAgent != listener) {
            historicalAgent.setFullQuoteListener(listener);
        }
        // Replays the current subscription to the new listener. INSTRUMENT meets the threshold in
        // processFullQuotes, so the subscription is re-canonized first. In historical mode nothing
        // is sent.
        processFullQuotes(FullQuoteUpdateType.INSTRUMENT, subscription);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Only FullQuoteCentral.KEY is handled here; the other registered keys cause no work in
        // this method.
        if (key == FullQuoteCentral.KEY) {
            if (central != null) {
                // Detaches from the previous central before switching, so only the current central
                // holds this agent.
                central.unregisterAgent(this);
            }
            central = FullQuoteCentral.getValue(cd);
            if (central != null) {
                // Each subscribed symbol is resolved again through the new central, so the map
                // holds that central's instances. Keys are taken from the returned quotes.
                Map<String, FullQuote> full_quotes = new HashMap<String, FullQuote>();
                for (FullQuote fullQuote : subscription.values()) {
                    FullQuote full_quote = central.getFullQuote(fullQuote.getSymbol());
                    full_quotes.put(full_quote.getSymbol(), full_quote);
                }
                subscription = Collections.unmodifiableMap(full_quotes);
                // Registered only after the subscription is rebuilt, so the central sees the new
                // map.
                central.registerAgent(this);
                processFullQuotes(FullQuoteUpdateType.SUBSCRIPTION, subscription);
            }
        }
    }

    private void resubscribeCentral() {
        if (central != null) {
            central.resubscribeLater();
        }
    }

    /**
     * Builds subscription.
     */
    protected void buildSubscription(Map<String, FullQuote> full_quotes, Collection<?> c) {
        // Entries with the same symbol overwrite earlier ones. Positions, accounts, orders and
        // collections recurse into this method.
        for (Object o : c) {
            FullQuote full_quote = null;
            if (o instanceof FullQuote) {
                full_quote = (FullQuote)o;
            } else if (o == null) {
                // A null element yields a full quote with a null symbol, stored under the null
                // key.
                full_quote = new FullQuote((String)o, timingContext, complexCoercedStrikeCalculator);
            }
            // string or composite
            else if (o instanceof String) {
                // A composite adds each constituent symbol plus the composite itself. These
                // entries skip the mapped-quote step below.
                Collection<String> symbols = CompositeSymbolUtils.parseCompositeToSymbols((String)o);
                for (String symbol : symbols) {
                    full_quotes.put(symbol,
                        new FullQuote(symbol, timingContext, complexCoercedStrikeCalculator));
                }
                full_quotes.put((String)o, new FullQuote((String)o, timingContext, complexCoercedStrikeCalculator));
            } else if (o instanceof Instrument) {
                full_quote = new FullQuote(((Instrument)o).getSymbol(), timingContext, complexCoercedStrikeCalculator);
            } else if (o instanceof Balance) {
                full_quote = new FullQuote(((Balance)o).getInstrument().getSymbol(), timingContext, complexCoercedStrikeCalculator);
            } else if (o instanceof Position) {
                buildSubscription(full_quotes, ((Position)o).getAllBalances());
            } else if (o instanceof Account) {
                buildSubscription(full_quotes, ((Account)o).getTotalAllPositions());
            } else if (o instanceof OrderLeg) {
                full_quote = new FullQuote(((OrderLeg)o).getInstrument().getSymbol(), timingContext, complexCoercedStrikeCalculator);
            } else if (o instanceof OrderData) {
                // Yields null for an order with NaN, infinite or zero quantity, but its underlying
                // and legs are still added.
                full_quote = createFullQuote(cd, o, '\0');
                buildSubscription(full_quotes, Collections.singleton(((OrderData)o).getUnderlyingSymbol()));
                buildSubscription(full_quotes, ((OrderData)o).getLegs());
            } else if (o instanceof Collection) {
                buildSubscription(full_quotes, (Collection<?>)o);
            } else {
                // Any other element type fails the whole build.
                throw new IllegalArgumentException("Unrecognized class: " + o.getClass());
            }
            if (full_quote != null) {
                full_quotes.put(full_quote.getSymbol(), full_quote);
                // The mapped quote is subscribed as well when it is a different instance.
                FullQuote mappedFullQuote = full_quote.getMappedFullQuote(central);
                if (mappedFullQuote != full_quote) {
                    full_quotes.put(mappedFullQuote.getSymbol(), mappedFullQuote);
                }
            }
        }
    }

    /**
     * Adds the specified symbol to subscription.<br>
     * Unlike {@link #setSubscription(Collection)} it does not cause resubscription if the {@code symbol} is already
     * present in the subscription.<br>
     *
     * @param symbol the symbol to add to subscription.
     */
    public void addSubscription(String symbol) {
        // Null or already present symbols are ignored. Otherwise the whole subscription is rebuilt
        // from its symbols.
        if (symbol != null && !subscription.containsKey(symbol)) {
            Collection<String> current = new ArrayList<>(subscription.keySet());
            current.add(symbol);
            setSubscription(current);
        }
    }

    /**
     * Sets subscription for full quote data. The specified collection can contain strings, collections, instruments, order data.
     * It's unpacked to set of instruments if it's required and wrapped to full quotes.
     * Resubscription is performed if the subscription has changed.
     * @param c the new subscription.
     */
    public void setSubscription(Collection<?> c) {
        boolean isHistorical = thinkBackStateHolder.isHistorical();
        Set<HistoricalQuoteKey> ownSubscription = null;
        if (isHistorical) {
            ownSubscription = new HashSet<>();
        }
        // Read once, so every historical key in this call shares one time.
        long time = ThinkBackState.KEY.getTime(cd);
        Map<String, FullQuote> full_quotes = new HashMap<String, FullQuote>();
        buildSubscription(full_quotes, c);
        // This stays false only when the sizes match and every canonized quote is the same
        // instance as both the old and the new entry. That happens when subscription.values() is
        // resubmitted and the central returns the same objects.
        boolean changed = full_quotes.size() != subscription.size();
        for (Map.Entry<String, FullQuote> entry : full_quotes.entrySet()) {
            FullQuote full_quote = entry.getValue();
            FullQuote subscribed = subscription.get(full_quote.getSymbol());
            FullQuote canonized;
            if (isHistorical) {
                if (full_quote.getSymbol() != null) {
                    ownSubscription.add(new HistoricalQuoteKey(full_quote.getSymbol(), time));
                }
                canonized = historicalAgent.getFullQuote(full_quote.getSymbol());
            } else {
                canonized = central == null ? null : central.canonizeFullQuote(full_quote);
            }
            // Fallback order: the historical agent or central first, then the previously
            // subscribed quote, then the newly built one.
            if (canonized == null) {
                canonized = subscribed;
            }
            if (canonized == null) {
                canonized = full_quote;
            }
            entry.setValue(canonized);
            if (canonized != subscribed || canonized != full_quote) {
                changed = true;
            }
        }
        // An unchanged subscription causes neither a resubscription nor a notification.
        if (!changed) {
            return;
        }
        subscription = Collections.unmodifiableMap(full_quotes);
        // In historical mode the central is not resubscribed; the historical agent receives the
        // time-stamped keys instead.
        if (central != null && !isHistorical) {
            central.resubscribeLater();
        }
        if (isHistorical) {
            historicalAgent.setSubscription(ownSubscription);
        }
        notifyListener(FullQuoteUpdateType.SUBSCRIPTION, subscription);
    }

    /**
     * Returns either URT or HPT full quote, depending on current time value.<br>
     */
    public FullQuote getFullQuote(String symbol) {
        if (thinkBackStateHolder.isHistorical()) {
            return historicalAgent.getFullQuote(symbol);
        }
        return getRealtimeFullQuote(symbol);
    }

    /**
     * Returns simplified full quote. This method is guaranteed to not create full quotes for option composites.
     * Part of that is also guaranteed that real time full quote will be returned in historical mode.
     */
    public FullQuote getSimpleFullQuote(String symbol) {
        if (central != null) {
            return central.getSimpleFullQuote(symbol);
        }
        // Without a central, this returns the subscribed quote, or else a new uncached one on each
        // call.
        FullQuote full_quote = subscription.get(symbol);
        return full_quote == null ? new FullQuote(symbol, timingContext, complexCoercedStrikeCalculator) : full_quote;
    }

    /**
     * Returns either real time or simple full quote.<br>
     */
    public FullQuote getRealtimeFullQuote(String symbol) {
        if (central != null) {
            return central.getFullQuote(symbol);
        }
        // Without a central, this returns the subscribed quote, or else a new uncached one on each
        // call.
        FullQuote full_quote = subscription.get(symbol);
        return full_quote == null ? new FullQuote(symbol, timingContext, complexCoercedStrikeCalculator) : full_quote;
    }

    /**
     * Returns the full quote for the specified order.<br>
     */
    public FullQuote getFullQuote(OrderData order) {
        if (central != null) {
            return central.getFullQuote(order);
        }
        // Without a central, the order is looked up by its composite symbol and, if absent, built
        // fresh without caching.
        FullQuote full_quote = subscription.get(FullQuoteAgent.getSymbolForItem(cd, order));
        return full_quote == null ? createFullQuote(cd, order, '\0') : full_quote;
    }

    /**
     * Returns full quote subscription or an empty collection in the historical mode and when the module is suspended.<br>
     * It is a special behaviour so as not to fetch real-time full quotes when historical mode is active.<br>
     * For other cases, please, use {@link #subscription}.<br>
     * @return full quote subscription or empty collection if in the historical mode.
     */
    public Map<String, FullQuote> getSubscription() {
        if (thinkBackStateHolder.isHistorical() || !VisibilityStatus.isSubscribed(cd) || Suspension.isSuspended(cd)) {
            return Collections.emptyMap();
        }
        return subscription;
    }

    /**
     * Processes recently obtained updates for full quote subscription.
     */
    void processFullQuotes(FullQuoteUpdateType update_type, Map<String, FullQuote> updates) {
        // In historical mode updates are neither resubscribed nor forwarded.
        if (thinkBackStateHolder.isHistorical()) {
            return;
        }
        // Depends on FullQuoteUpdateType declaration order: INSTRUMENT and every type declared
        // after it re-run setSubscription on the current quotes. Reordering that enum changes
        // which updates do this.
        if (!subscription.isEmpty() && !updates.isEmpty() && update_type.ordinal() >= FullQuoteUpdateType.INSTRUMENT.ordinal()) {
            setSubscription(subscription.values());
        }
        notifyListener(update_type, updates);
    }

    /**
     * Notifies listener about the specified agent's full quote subscription.
     * The listener is not notified if there are not common symbols in subscription and updates.
     * @param update_type the update type.
     * @param updates the updates.
     */
    void notifyListener(FullQuoteUpdateType update_type, Map<String, FullQuote> updates) {
        if (listener == null || subscription.isEmpty() || updates.isEmpty()) return;
        // Scans the smaller map for a shared key, so cost is bounded by the smaller size. On the
        // first shared key the listener gets the whole updates map once, not only the overlap.
        Map<String, FullQuote> smaller = subscription.size() < updates.size() ? subscription : updates;
        Map<String, FullQuote> larger = subscription.size() < updates.size() ? updates : subscription;
        for (String o : smaller.keySet()) {
            if (larger.containsKey(o)) {
                listener.fullQuotesUpdated(Utils.getOms(cd), update_type, updates);
                break;
            }
        }
    }

    /**
     * Returns the symbol of composite or simple instrument for a watch-list item or a full quote.
     * @param item the symbol of a watch-list item, a watch-list item or a full quote.
     * @return the symbol of composite or simple instrument.
     */
    public static String getSymbolForItem(ContextDescriptor cd, Object item) {
        // Strings only lose their exchange; any other item is turned into a full quote to read its
        // symbol.
        if (item instanceof String) {
            return Utils.dropExchange((String)item);
        }
        FullQuote fq = createFullQuote(cd, item, '\0');
        return fq == null ? null : fq.getSymbol();
    }

    //----------------------------
    // not quite public methods
    //----------------------------

    /**
     * Creates a full quote for an order or a symbol without caching it.
     */
    protected static FullQuote createFullQuote(ContextDescriptor cd, Object item, char exchange) {
        // Anything other than an OrderData must be a String or null, or the cast fails.
        if (item instanceof OrderData) {
            OrderData order = (OrderData) item;
            return createFullQuote(cd, order, exchange);
        } else {
            return createFullQuote(cd, (String) item, exchange);
        }
    }

    protected static FullQuote createFullQuote(ContextDescriptor cd, String item, char exchange) {
        return new FullQuote(
            SymbolUtil.setExchange(item, exchange),
            GlobalTimingConfigurationProperty.getTimingContext(cd),
            CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd)
        );
    }

    protected static FullQuote createFullQuote(ContextDescriptor cd, OrderData order, char exchange) {
        // Orders with NaN, infinite or zero quantity give null, which also keeps the division by
        // order quantity below away from zero.
        if (Double.isNaN(order.getQuantity()) || Double.isInfinite(order.getQuantity()) || TosMath.isZero(order.getQuantity())) {
            return null;
        }
        // Futures spread compound of two legs which symbol defines the spread.
        if (order.isFuturesSpreadOrder()) {
            String symbol = null;
            // Only a two-leg spread gets a symbol: legs A and B give "=A-B". Any other leg count
            // passes a null symbol.
            if (order.getLegsCount() == 2) {
                symbol = "=" + order.getLeg(0).getInstrument().getSymbol()
                        + "-" + order.getLeg(1).getInstrument().getSymbol();
            }
            return new FullQuote(
                SymbolUtil.setExchange(symbol, exchange),
                GlobalTimingConfigurationProperty.getTimingContext(cd),
                CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd)
            );
        } else {
            // Create legs.
            FullQuote[] full_quotes = new FullQuote[order.getLegsCount()];
            double[] multipliers = new double[order.getLegsCount()];
            for (int j = 0; j < order.getLegsCount(); j++) {
                OrderLeg leg = order.getLeg(j);
                full_quotes[j] = new FullQuote(
                    SymbolUtil.setExchange(leg.getInstrument().getSymbol(), exchange),
                    GlobalTimingConfigurationProperty.getTimingContext(cd),
                    CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd)
                );
                // Leg weight relative to the order. For example, leg quantity 2, leg DV 100, order
                // quantity 1 and order DV 100 give 2 × 100 / 1 / 100 = 2.
                multipliers[j] = leg.getQuantity() * leg.getInstrument().getDV() / order.getQuantity() / order.getDV();
            }
            return new FullQuote(full_quotes, multipliers);
        }
    }

    /**
     * Compiles options subscription from the specified series of options.
     *
     * @param subscription a subscription to fill. If the parameter is null the new instance of list is used/returned.
     * @param ic      a series of options.
     * @return new list created or a passed one.
     */
    public Collection<? super String> buildOptionsSubscription(Collection<? super String> subscription, InstrumentClass ic) {
        // A null argument gets a new list; otherwise the caller's collection is filled and
        // returned.
        if (subscription == null) {
            subscription = new ArrayList<String>();
        }
        List<OptionSeries> osms = ic.getOptionSerieses();
        // Central is dereferenced without a check, so a central must be set. The underlying mark
        // is passed to each series to select option pairs.
        double underlyingMark = central.getFullQuote(ic.getBaseInstrument().getSymbol()).getMark(Utils.getOms(cd));
        for (OptionSeries osm : osms) {
            List<OptionPair> pairs = osm.getOptionPairs(getWatchListSubscriptionLimit(), underlyingMark);
            for (OptionPair pair : pairs) {
                // Each pair adds its call symbol, then its put symbol.
                subscription.add(pair.getCallInstrument().getSymbol());
                subscription.add(pair.getPutInstrument().getSymbol());
            }
        }
        return subscription;
    }

    public static int getWatchListSubscriptionLimit() {
        // Always Integer.MAX_VALUE, so option pairs are not capped by count.
        return Integer.MAX_VALUE;
    }

    public static double calculatePrice(ContextDescriptor cd, OrderData order) {
        FullQuoteCentral central = FullQuoteCentral.getValue(cd);
        // NaN when no central is set for the context.
        return central == null ? Double.NaN : central.calculatePrice(order);
    }

    //********************************************************************************************************************************************
    // Methods that are suppose to be used as a replacment of FullQuoteCentral.getValue()::METHOD
    //********************************************************************************************************************************************

    /**
     * Returns the conventional full quote for the specified symbol.<br>
     *
     * @param symbol the instrument symbol.
     * @return the conventional full quote for the specified symbol.
     */
    public static FullQuote getFullQuote(ContextDescriptor cd, String symbol) {
        FullQuoteCentral central = FullQuoteCentral.getValue(cd);
        // Without a central, a new uncached full quote is returned on each call.
        return central == null ?
            new FullQuote(symbol, GlobalTimingConfigurationProperty.getTimingContext(cd), CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd)) :
            central.getFullQuote(symbol);
    }

    /**
     * Returns the conventional full quote for the specified order.
     *
     * @param order the order.
     * @return the conventional full quote for the specified order.
     */
    public static FullQuote getFullQuote(ContextDescriptor cd, OrderData order) {
        FullQuoteCentral central = FullQuoteCentral.getValue(cd);
        return central == null ?
            new FullQuote(order.getSymbol(), GlobalTimingConfigurationProperty.getTimingContext(cd), CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd)) :
            central.getFullQuote(order);
    }

    /**
     * Returns simplified full quote. This method is guaranteed to not create full quotes for option composites.
     */
    public static FullQuote getSimpleFullQuote(ContextDescriptor cd, FullQuoteCentral central, String symbol) {
        return central == null ?
            new FullQuote(symbol, GlobalTimingConfigurationProperty.getTimingContext(cd), CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd)) :
            central.getSimpleFullQuote(symbol);
    }

    public static void notifyScriptValuesChanged(ContextDescriptor cd, Set<String> updated) {
        FullQuoteCentral central = FullQuoteCentral.getValue(cd);

        // Does nothing when no central is set.
        if (central != null) {
            central.notifyScriptValuesChanged(updated);
        }
    }

    public static void updateInstruments(ContextDescriptor cd, Collection<Instrument> instruments) {
        FullQuoteCentral central = FullQuoteCentral.getValue(cd);

        if (central != null) {
            central.updateInstruments(instruments);
        }
    }

    /**
     * @see FullQuoteCentral#calculatePriceIndicatorPrice(OrderData, double)
     */
    public static double calculatePriceIndicatorPrice(ContextDescriptor cd, OrderData order, double mode) {
        FullQuoteCentral central = FullQuoteCentral.getValue(cd);
        // NaN when no central is set for the context.
        return central == null ? Double.NaN : central.calculatePriceIndicatorPrice(order, mode);
    }

    public FullQuoteCentral getCentral() {
        return central;
    }

    public void updateMarketMaker(FullQuote fq, MarketMakerRecord rec, RecordCursor cur) {
        // Market maker updates are dropped while no central is set.
        if (central != null) {
            central.updateFullQuoteData(fq, fq::updateMarketMaker, rec, cur);
        }
    }
}
