/*
 * Serves full quotes and instrument classes for a context, choosing between live agents and the
 * historical central for each request. A request uses live data when its time falls on today or
 * later, when the context cannot be historical, or when no central is present; otherwise the
 * central answers for that time. setSubscription(orders) splits order legs between the live full
 * quote agent, the live instrument agent and a set of historical keys that the central reads back
 * through getSubscription. Updates from the live agents and from the central's
 * processHistoricalFullQuotes all leave through the same forwarding methods to the listeners set
 * here.
 */
package com.fenvetro.tos.ui.user.centrals.quotes;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.quotes.cache.HistoricalQuoteKey;
import com.fenvetro.tos.util.TimeDef;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HistoricalFullQuoteAgent extends BaseAgent<HistoricalFullQuoteCentral>
        implements InstrumentListener, OmsDependentFullQuoteListener {

    private final InstrumentAgent instrumentAgent;
    private final FullQuoteAgent fullQuoteAgent;
    /**
     * Computed once from ThinkBackState at construction; when false, every lookup uses the live
     * agents whatever the timestamp.
     */
    private final boolean canBeHistorical;

    private OmsDependentFullQuoteListener fullQuoteListener;
    private InstrumentListener instrumentListener;
    /**
     * Historical keys for the central to fetch; starts empty and is replaced as a whole by
     * setSubscription.
     */
    private Collection<HistoricalQuoteKey> subscription = Collections.emptyList();

    public HistoricalFullQuoteAgent(ContextDescriptor cd) {
        this(cd, new FullQuoteAgent(cd));
    }

    /**
     * Both inner agents get this object as their listener, so their updates pass through
     * fullQuotesUpdated and onInstrumentEvent before reaching the listeners set on this agent.
     */
    public HistoricalFullQuoteAgent(ContextDescriptor cd, FullQuoteAgent fullQuoteAgent) {
        super(cd, HistoricalFullQuoteCentral.KEY);
        this.fullQuoteAgent = fullQuoteAgent;
        instrumentAgent = new InstrumentAgent(cd);
        canBeHistorical = ThinkBackState.canBeHistorical(cd);
        instrumentAgent.setListener(this);
        fullQuoteAgent.setListener(this);
    }

    @Override
    public void fullQuotesUpdated(OrderManagementSystem oms, FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        if (fullQuoteListener != null) {
            fullQuoteListener.fullQuotesUpdated(oms, updateType, updates);
        }
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        // Only instrument class and root instrument updates are forwarded; other event types are
        // dropped even when a listener is set.
        if (instrumentListener != null &&
                (InstrumentEventType.INSTRUMENT_CLASS_UPDATE == e.getType() || InstrumentEventType.ROOT_INSTRUMENT_UPDATE == e.getType())) {
            instrumentListener.onInstrumentEvent(e);
        }
    }

    public void setFullQuoteListener(OmsDependentFullQuoteListener fullQuoteListener) {
        this.fullQuoteListener = fullQuoteListener;
    }

    public void setInstrumentListener(InstrumentListener instrumentListener) {
        this.instrumentListener = instrumentListener;
    }

    public FullQuote getFullQuote(String symbol) {
        return getFullQuote(symbol, ThinkBackState.getTimeOrNow(cd));
    }

    public FullQuote getFullQuote(String symbol, long timestamp) {
        return getFullQuote(symbol, timestamp, HistoricalFullQuoteCentral.NeighbourType.AROUND);
    }

    public FullQuote getFullQuote(String symbol, long timestamp, HistoricalFullQuoteCentral.NeighbourType neighbourType) {
        // With a past timestamp but no central yet, this still returns the current live quote
        // rather than null.
        boolean useRealQuote = isRealtime(timestamp) || !canBeHistorical || central == null;
        if (useRealQuote) {
            return fullQuoteAgent.getRealtimeFullQuote(symbol);
        }
        return central.getFullQuote(symbol, timestamp, neighbourType);
    }

    public InstrumentClass getInstrumentClass(String symbol, long timestamp) {
        return isRealtime(timestamp) || !canBeHistorical || central == null ?
                instrumentAgent.getInstrumentClassInternal(symbol) :
                central.getInstrumentClass(symbol, timestamp);
    }

    public void setSubscription(Collection<? extends OrderData> orders) {
        Set<String> quoteSubscription = new HashSet<>();
        Set<String> fullQuoteSubscription = new HashSet<>();
        Set<HistoricalQuoteKey> ownSubscription = new HashSet<>();
        for (OrderData order : orders) {
            // Orders closed before today, in a context that allows history, always add a key for
            // the underlying at the close time; each leg then takes one of three routes below.
            if (canBeHistorical && !isRealtime(order.getCloseTime())) {
                ownSubscription.add(new HistoricalQuoteKey(order.getUnderlyingSymbol(), order.getCloseTime()));
                for (OrderLeg leg : order.getLegs()) {
                    Instrument ins = leg.getInstrument();
                    // Expired option legs need the underlying at the end of their expiration day,
                    // which calculateLegPrice later reads for intrinsic value.
                    if (expired(ins, ThinkBackState.getTimeOrNow(cd))) {
                        ownSubscription.add(new HistoricalQuoteKey(order.getUnderlyingSymbol(), getExpirationDayEnd(ins)));
                        continue;
                    }

                    // In historical mode a live leg is tracked through the underlying at the
                    // ThinkBack time instead of a live subscription.
                    if (ThinkBackState.isHistorical(cd)) {
                        ownSubscription.add(new HistoricalQuoteKey(order.getUnderlyingSymbol(), ThinkBackState.KEY.getTime(cd)));
                        continue;
                    }
                    // Otherwise the leg falls back to live quotes even though its order closed in
                    // the past.
                    fullQuoteSubscription.add(leg.getInstrument().getSymbol());
                    quoteSubscription.add(InstrumentAgent.getClassSymbol(order.getUnderlyingSymbol()));
                }
            } else {
                for (OrderLeg leg : order.getLegs()) {
                    fullQuoteSubscription.add(leg.getInstrument().getSymbol());
                    quoteSubscription.add(InstrumentAgent.getClassSymbol(order.getUnderlyingSymbol()));
                }
            }
        }
        // All three subscriptions are replaced together, so symbols of orders no longer passed in
        // are dropped from both inner agents.
        fullQuoteAgent.setSubscription(fullQuoteSubscription);
        instrumentAgent.setSubscription(quoteSubscription);
        setSubscription(ownSubscription);
    }

    public void setSubscription(Set<HistoricalQuoteKey> ownSubscription) {
        // The central is only asked to resubscribe later; it picks up the new keys by calling
        // getSubscription.
        this.subscription = Collections.unmodifiableSet(ownSubscription);
        if (central != null) {
            central.resubscribeLater();
        }
    }

    public Instrument getInstrument(String underlying, long time, int expiration, double strike, OptionType optionType) {
        // Returns null while no central is present.
        return central != null ? central.getInstrument(underlying, time, expiration, strike, optionType) : null;
    }

    // last millisecond of the expiration day
    private static long getExpirationDayEnd(Instrument ins) {
        // Cast to long before multiplying keeps a large day id from overflowing int; e.g. day id 2
        // gives 2*86400000 + 86400000 - 1 = 259199999.
        return (long) ins.getExpirationDayId() * 86400000L + 86400000L - 1;
    }

    private static boolean expired(Instrument ins, long time) {
        // Only options with a non-zero expiration day count; the expiration day itself already
        // counts as expired because the comparison is on or before the server day of time.
        return ins.isOption() &&
                ins.getExpirationDayId() != 0 &&
                ins.getExpirationDayId() <= TimeDef.SERVER.getByTime(time).day_id;
    }

    /**
     * @return A price for this leg either options prices or calculated intrinsic value at timestamp if expired
     * or NaN
     */
    public double calculateLegPrice(OrderLeg leg, long time) {
        Instrument ins = leg.getInstrument();
        // Expired legs are priced at intrinsic value from the underlying's last at expiration day
        // end: last 105, strike 100 gives 5 for a call and -5, clamped to 0, for a put.
        if (expired(ins, time)) {
            FullQuote fq = getFullQuote(ins.getUnderlyingSymbol(), getExpirationDayEnd(ins));
            if (fq == null)
                return Double.NaN;
            double intrinsic = fq.getLast() - ins.getStrike();
            if (ins.getOptionType() == OptionType.PUT)
                intrinsic = -intrinsic;
            return intrinsic > 0 ? intrinsic : 0;
        }
        // A time on today reads the live quote directly; other times go through getFullQuote,
        // which may still fall back to live data.
        FullQuote fq = ThinkBackState.isToday(time) ?
                            fullQuoteAgent.getRealtimeFullQuote(ins.getSymbol()) :
                            getFullQuote(ins.getSymbol(), time);
        // The mark depends on the order management system of this context.
        return fq == null ? Double.NaN : fq.getMark(Utils.getOms(cd));
    }

    Collection<HistoricalQuoteKey> getSubscription() {
        return subscription;
    }

    void notifyFullQuoteListener(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        fullQuotesUpdated(Utils.getOms(cd), updateType, updates);
    }

    void notifyInstrumentListener(InstrumentEvent event) {
        onInstrumentEvent(event);
    }

    /**
     * Called by the central with its cache; each subscribed key contributes its quote under the
     * key's symbol, so two keys with the same symbol at different times leave only the one visited
     * last. Listeners are not called when nothing was found.
     */
    void processHistoricalFullQuotes(FullQuoteUpdateType updateType, HistoricalFullQuoteCentral.CachedDataProvider<FullQuote> cachedQuotes) {
        Map<String, FullQuote> updates = new HashMap<>();
        for (HistoricalQuoteKey key : subscription) {
            FullQuote fq;
            if ((fq = cachedQuotes.get(key)) != null)
                updates.put(key.getSymbol(), fq);
        }
        if (!updates.isEmpty())
            notifyFullQuoteListener(updateType, updates);
    }

    private static boolean isRealtime(long time) {
        // Any time whose server day is today or later counts as realtime, so future timestamps are
        // treated as live too.
        return TimeDef.SERVER.today().day_id <= TimeDef.SERVER.getByTime(time).day_id;
    }
}
