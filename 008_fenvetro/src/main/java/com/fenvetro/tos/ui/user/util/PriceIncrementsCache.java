/*
 * Keeps PriceIncrements overrides for one context, keyed by an instrument's underlying symbol. The
 * constructor registers the instance in the context under KEY so lookup can find it, then starts
 * an InstrumentAgent that reports instrument events to it and listens for user property changes. A
 * root instrument update drops the overrides of the updated underlyings, and any user properties
 * change clears them all.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.dxfeed.glossary.PriceIncrements;

import java.util.HashMap;
import java.util.Map;

/**
 * Not thread safe. Use per instance.
 */
public class PriceIncrementsCache implements PropertyListener, InstrumentListener {
    /**
     * lookup and the constructor share this key, so lookup finds the instance only after a cache
     * has been built for that context.
     */
    private static final PropertyKey<PriceIncrementsCache> KEY = new PropertyKey<PriceIncrementsCache>(PriceIncrementsCache.class);

    public static PriceIncrementsCache lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    private final InstrumentAgent instrumentAgent;
    /**
     * Keyed by underlying symbol, so every instrument with the same underlying shares one
     * override.
     */
    private final Map<String, PriceIncrements> overriden = new HashMap<String, PriceIncrements>();

    public PriceIncrementsCache(ContextDescriptor cd) {
        cd.bind(KEY);
        KEY.setValue(cd, this);

        instrumentAgent = new InstrumentAgent(cd);
        instrumentAgent.setListener(this);

        cd.addListener(UserProperties.KEY, this);
    }

    public void onInstrumentEvent(InstrumentEvent e) {
        // Only root instrument updates matter; other event types leave the overrides as they are.
        if (e.getType() != InstrumentEventType.ROOT_INSTRUMENT_UPDATE) {
            return;
        }
        for(String symbol : e.getSymbols()) {
            Instrument inst = e.getInstrument(symbol);
            // Symbols without an instrument in the event are skipped.
            if (inst != null) {
                overriden.remove(inst.getUnderlyingSymbol());
            }
        }
    }

    public void propertyFired(PropertyKey<?> key) {
        if (key == UserProperties.KEY) {
            clear();
        }
    }

    public PriceIncrements getOverriden(Instrument instrument) {
        // Returns null when no override is set for the underlying.
        return overriden.get(instrument.getUnderlyingSymbol());
    }

    public void setOverriden(Instrument instrument, PriceIncrements pi) {
        overriden.put(instrument.getUnderlyingSymbol(), pi);
    }

    public void clear() {
        overriden.clear();
    }
}
