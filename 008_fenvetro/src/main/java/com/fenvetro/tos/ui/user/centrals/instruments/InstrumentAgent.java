/*
 * Per-context client of InstrumentCentral that keeps a symbol subscription and asks the central to
 * resubscribe whenever it changes. It answers instrument, class, strike, expiration and series
 * queries through the central, giving null or empty when none is bound. In ThinkBack historical
 * mode, class lookups go to a cached HistoricalFullQuoteCentral instead. Symbols prefixed
 * "<CLASS>" stand for instrument classes, and their roots are pushed to the single listener on
 * registration and on ThinkBack changes.
 */
package com.fenvetro.tos.ui.user.centrals.instruments;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.data.Strike;
import com.fenvetro.tos.math.InstrumentClassSource;
import com.fenvetro.tos.math.InstrumentSource;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.HistoricalFullQuoteCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.cache.HistoricalQuoteKey;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;
import com.fenvetro.toschart.facade.ContractChangeEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstrumentAgent extends BaseAgent<InstrumentCentral> implements PropertyListener, InstrumentClassSource {

    /**
     * Only one listener is held: setListener replaces any earlier one, and after removeListener
     * events are dropped.
     */
    private InstrumentListener listener;
    /**
     * Never holds null, because addSubscription rejects it and setSubscription removes it.
     */
    private Set<String> symbols = new HashSet<>();
    /**
     * Null until the quote central key fires, and while null, historical class lookups return
     * null.
     */
    private HistoricalFullQuoteCentral hfqc;

    public InstrumentAgent(ContextDescriptor cd) {
        super(cd, InstrumentCentral.KEY);
        // The quote central key uses addAndFireListener, while the ThinkBack key only gets
        // addListener, so ThinkBack class updates come from later state changes.
        cd.addAndFireListener(HistoricalFullQuoteCentral.KEY, this);
        cd.addListener(ThinkBackState.KEY, this);
    }

    public void setListener(InstrumentListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    @Nullable
    public SettlementType getOptionSettlementType(@NotNull String optionSymbol) {
        return null != central ? central.getOptionSettlementType(optionSymbol) : null;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == HistoricalFullQuoteCentral.KEY) {
            hfqc = HistoricalFullQuoteCentral.lookup(cd);
        } else if (key == ThinkBackState.KEY) {
            fireAllInstrumentClassesUpdated();
        }
    }

    /**
     * Strips the prefix from each "<CLASS>" symbol and sends the roots as one
     * INSTRUMENT_CLASS_UPDATE event, so {"<CLASS>SPX", "AAPL"} yields {"SPX"}. Nothing is sent
     * without a listener or without class symbols.
     */
    private void fireAllInstrumentClassesUpdated() {
        HashSet<String> updates = null;
        if (listener != null) {
            for (String symbol : symbols) {
                if (symbol != null && symbol.startsWith("<CLASS>")) {
                    symbol = symbol.substring("<CLASS>".length());
                    if (updates == null) {
                        updates = new HashSet<>();
                    }
                    updates.add(symbol);
                }
            }
            if (updates != null) {
                listener.onInstrumentEvent(new InstrumentEvent(updates, InstrumentEventType.INSTRUMENT_CLASS_UPDATE));
            }
        }
    }

    @Override
    protected void register() {
        // Class updates follow the base registration, so each registration re-sends the current
        // class symbols to the listener.
        super.register();
        fireAllInstrumentClassesUpdated();
    }

    /**
     * A null or already present symbol changes nothing. A new one is stored and triggers a
     * deferred resubscribe when a central is bound.
     */
    public void addSubscription(String symbol) {
        if (symbol != null && !symbols.contains(symbol)) {
            symbols.add(symbol);
            if (central != null) {
                central.resubscribeLater();
            }
        }
    }

    public void setSubscription(Set<String> symbols) {
        // Equal sets return early without a resubscribe. Otherwise the argument, which must not be
        // null, is copied so the caller's later changes don't leak in.
        if (this.symbols.equals(symbols)) {
            return;
        }
        this.symbols = new HashSet<>(symbols);
        this.symbols.remove(null);
        if (central != null) {
            central.resubscribeLater();
        }
    }

    // True when every symbol already has an instrument in the central.
    public boolean isAlreadyLoaded(Collection<String> symbols) {
        // Returns true for an empty collection. Without a central every lookup is null, so any
        // non-empty collection gives false.
        return symbols.stream().map(this::getInstrument).allMatch(Objects::nonNull);
    }

    /**
     * Stops at the first symbol whose class the central has not initialized, and returns true for
     * an empty collection.
     */
    public boolean isInitializedInstrumentClass(Collection<String> symbols) {
        for (String symbol : symbols) {
            if (getInitializedInstrumentClass(symbol) == null) {
                return false;
            }
        }
        return true;
    }

    protected void fireInstrumentEvent(InstrumentEvent ae) {
        if (listener != null) {
            listener.onInstrumentEvent(ae);
        }
    }

    /**
     * This is a view of the current set: it shows later addSubscription additions but not a set
     * that setSubscription installs afterwards.
     */
    public Set<String> getSubscription() {
        return Collections.unmodifiableSet(symbols);
    }

    public InstrumentClass getInstrumentClass(String symbol) {
        // Historical mode uses only the cached quote central, keyed by the ThinkBack value, and
        // never falls back to the live central.
        if (ThinkBackState.isHistorical(cd)) {
            return hfqc == null ? null : hfqc.getInstrumentClass(symbol, ThinkBackState.KEY.getValue(cd));
        }
        return getInstrumentClassInternal(symbol);
    }

    public InstrumentClass getInstrumentClassInternal(String symbol) {
        return central == null ? null : central.getInstrumentClass(symbol);
    }

    public InstrumentClass getInitializedInstrumentClass(String symbol) {
        return central == null ? null : central.getInitializedInstrumentClass(symbol);
    }

    /**
     * Gives an empty list for non-futures symbols or a missing central, whereas the traded getters
     * below return null without a central.
     */
    public List<ContractChangeEvent> getContractChangeEvents(String symbol) {
        if (!SymbolUtil.isFuturesSymbol(symbol)) {
            return Collections.emptyList();
        }
        return central == null ? Collections.emptyList() : central.getContractChangeEvents(symbol);
    }

    public List<Strike> getTradedStrikes(String symbol) {
        return central == null ? null : central.getTradedStrikes(symbol);
    }

    public List<ExpirationDate> getTradedExpirationDates(String symbol) {
        return central == null ? null : central.getTradedExpirationDates(symbol);
    }

    public List<OptionSeries> getTradedOptionSeries(String symbol) {
        return central == null ? null : central.getTradedOptionSeries(symbol);
    }

    public Instrument getInstrument(String symbol) {
        return central == null ? null : central.getInstrument(symbol);
    }

    /**
     * Static helpers resolve the central from the descriptor on every call, so they need no agent.
     */
    public static Instrument getInstrument(ContextDescriptor cd, String symbol) {
        InstrumentCentral central = InstrumentCentral.KEY.getValue(cd);
        return central == null ? null : central.getInstrument(symbol);
    }

    public static InstrumentSource getInstrumentSource(ContextDescriptor cd) {
        // Keeps the descriptor, not a central, so it also finds a central that is bound later.
        return new InstrumentSource() {
            @Override
            public Instrument getInstrument(String symbol) {
                return InstrumentAgent.getInstrument(cd, symbol);
            }
        };
    }

    public static InstrumentClass getInstrumentClass(ContextDescriptor cd, String symbol) {
        InstrumentCentral central = InstrumentCentral.KEY.getValue(cd);
        return central == null ? null : central.getInstrumentClass(symbol);
    }

    public static void putInstruments(ContextDescriptor cd, Set<Instrument> instruments) {
        InstrumentCentral central = InstrumentCentral.KEY.getValue(cd);
        if (central != null) {
            central.putInstruments(instruments);
        }
    }

    public static InstrumentClass getInitializedInstrumentClass(ContextDescriptor cd, String symbol) {
        InstrumentCentral central = InstrumentCentral.KEY.getValue(cd);
        return central == null ? null : central.getInitializedInstrumentClass(symbol);
    }

    public static String getClassSymbol(String rootSymbol) {
        // Builds the form that fireAllInstrumentClassesUpdated recognises: "SPX" becomes
        // "<CLASS>SPX", and null stays null.
        return rootSymbol == null ? null : ("<CLASS>" + rootSymbol);
    }

    public static String getBaseSymbol(ContextDescriptor cd, String symbol) {
        return CompositeSymbolUtils.getBaseSymbol(symbol, s -> getInstrument(cd, s));
    }

    public static void fireOptionClassUpdate(ContextDescriptor cd, HistoricalQuoteKey key) {
        InstrumentCentral central = InstrumentCentral.KEY.getValue(cd);
        if (central != null) {
            // Carries the key's symbol and time, and is fired through the central rather than this
            // agent's listener. With no central bound, nothing is fired.
            InstrumentEvent event = new InstrumentEvent(key.getSymbol(), InstrumentEventType.TB_OPTION_CLASS_UPDATE, key.getTime(), null);
            central.fireInstrumentEvent(event);
        }
    }
}
