/*
 * Follows a symbol held in a context property, resolves it to an Instrument through an
 * InstrumentAgent and reports the result to one Listener. A property change stores the symbol and
 * subscribes to it. Once the instrument is known to be a product, the subscription also takes in
 * its reference symbol. Instrument events for the symbol, its reference or a child instrument redo
 * that step. Notifications go out only while the context is connected, and only once the
 * instrument is loaded or the symbol is cleared.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstrumentResolver implements PropertyListener, InstrumentListener {

    private final ContextDescriptor cd;
    private final PropertyKey<String> symbolPropertyKey;
    private final boolean parseComposite;
    private final InstrumentAgent instrumentAgent;

    private String symbol;
    /**
     * Equals symbol after each property change. It is replaced by the product's reference symbol
     * once the product instrument is loaded.
     */
    private String refSymbol;
    private Listener listener;

    public InstrumentResolver(ContextDescriptor cd, PropertyKey<String> symbolPropertyKey) {
        this(cd, symbolPropertyKey, null);
    }

    public InstrumentResolver(ContextDescriptor cd, PropertyKey<String> symbolPropertyKey,
                       Listener onInstrumentResolve)
    {
        this(cd, symbolPropertyKey, onInstrumentResolve, false);
    }

    public InstrumentResolver(ContextDescriptor cd, PropertyKey<String> symbolPropertyKey, Listener onInstrumentResolve, boolean parseComposite) {
        this.cd = cd;
        this.symbolPropertyKey = symbolPropertyKey;
        this.listener = onInstrumentResolve;
        this.parseComposite = parseComposite;
        // instrumentAgent is created and wired before the property registration because
        // propertyFired uses it. addAndFireListener may call propertyFired inside this
        // constructor.
        this.instrumentAgent = new InstrumentAgent(cd);
        instrumentAgent.setListener(this);

        cd.addAndFireListener(symbolPropertyKey, this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // A newly set listener is told the current instrument at once, subject to the checks in
        // fireEvent.
        fireEvent();
    }

    public String getSymbol() {
        return symbol;
    }

    public Instrument getInstrument() {
        Instrument instrument = instrumentAgent.getInstrument(symbol);
        // For a product, the instrument for refSymbol is returned instead. Otherwise, or before
        // the symbol's instrument is loaded, the symbol's own instrument is returned, which may be
        // null.
        if (instrument != null && instrument.isProduct() && refSymbol != null) {
            return instrumentAgent.getInstrument( refSymbol);
        }
        return instrument;
    }

    private void setSubscription() {
        Instrument instrument = instrumentAgent.getInstrument(symbol);
        // Does nothing until the symbol's instrument is loaded and is a product. Until then the
        // singleton subscription set by propertyFired stays.
        if (instrument != null && instrument.isProduct()) {
            refSymbol = instrument.getRefSymbol();
            Set<String> symbols = new HashSet<>();
            symbols.add(symbol);
            if (getRefSymbol() != null) {
                symbols.add(getRefSymbol());
            }
            instrumentAgent.setSubscription(symbols);
        }
    }

    @Deprecated
    public String getRefSymbol() {
        return refSymbol;
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        for (String eSymbol : e.getSymbols()) {
            Instrument eInstrument = instrumentAgent.getInstrument(eSymbol);
            // Taking the parent lets an update to a child instrument of the watched symbol count
            // as a match.
            if (eInstrument != null)
                eInstrument = eInstrument.getParentInstrument();
            if (eSymbol.equals(symbol) || eSymbol.equals(refSymbol) ||
                (eInstrument != null && eInstrument.getSymbol().equals(symbol))) {
                setSubscription();
                fireEvent();
                // One match is enough, so each event triggers at most one notification.
                break;
            }
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == symbolPropertyKey) {
            String symbol = symbolPropertyKey.getValue(cd);
            // An empty parse result clears the symbol to null rather than keeping the raw
            // composite value.
            if (symbol != null && parseComposite) {
                List<String> symbolList = CompositeSymbolUtils.parseCompositeToSymbols(symbol);
                symbol = symbolList.isEmpty() ? null : symbolList.get(0);
            }

            this.symbol = symbol;
            this.refSymbol = symbol;
            // The subscription is first reset to the bare symbol, dropping any earlier reference
            // symbol. setSubscription then widens it if a product instrument is already loaded.
            instrumentAgent.setSubscription(Collections.singleton(symbol));
            setSubscription();
            fireEvent();
        }
    }

    private void fireEvent() {
        if (!SystemContext.ROOT.isConnected(cd)) {
            return;
        }
        Instrument instrument = getInstrument();
        // A set symbol whose instrument is not loaded yet gives no call; a later matching
        // instrument event does. A null symbol still notifies, passing null.
        if (listener != null && (instrument != null || symbol == null)) {
            listener.onInstrumentResolve(instrument);
        }
    }

    public interface Listener {
        void onInstrumentResolve(Instrument instrument);
    }
}
