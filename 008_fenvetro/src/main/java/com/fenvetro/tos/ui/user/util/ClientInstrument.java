/*
 * Client-side Instrument that reads volatility and greeks from the full quote for its symbol and
 * interns instances by instrument id in weakly referenced static maps. readResolve merges incoming
 * data into an existing instance, marking it changed when margin parameters or the trading
 * schedule differ. It also indexes non-option instruments by underlying symbol and shares one
 * Schedule object per schedule id. writeReplace writes a plain Instrument copy, so the client
 * subclass never reaches the stream. All map access is guarded by the static lock.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.schedule.Schedule;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.user.centrals.StaticAccess;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualInstrument;
import com.fenvetro.util.LongHashMap;

import java.io.ObjectStreamException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Extension for instrument utility functions on client.
 */
public class ClientInstrument extends Instrument {


    public ClientInstrument() {
        super();
    }

    /**
     * Creates clone of instrument
     * @param instrument  instrument to clone
     */
    public ClientInstrument(Instrument instrument) {
        super(instrument);
    }

    public double getVolatility() {
		// The full quote is looked up by symbol on every call, so nothing is cached here.
		return StaticAccess.getFullQuote(getSymbol()).getVolatility(StaticAccess.getOms());
    }

    public GreekSet getGreeks() {
        return StaticAccess.getFullQuote(getSymbol()).getGreeks(StaticAccess.getOms());
    }

    /**
     * checks if margin parameters or trading schedule have been changed
     */
    public boolean isChanged() {
        // readResolve only ever sets this to true; clearing it is left to callers of setChanged.
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    private static boolean hasSameMarginParameters(Instrument inst1, Instrument inst2) {
        // All four margin values must match under TosMath.equals for the parameters to count as
        // the same.
        return TosMath.equals(inst1.getDV(), inst2.getDV()) && TosMath.equals(inst1.getSPC(), inst2.getSPC()) &&
                TosMath.equals(inst1.getInitialMargin(), inst2.getInitialMargin()) &&
                TosMath.equals(inst1.getMaintenanceMargin(), inst2.getMaintenanceMargin());
    }

    private static boolean hasSameSchedule(Instrument inst1, Instrument inst2) {
        return TosMath.equals(inst1.getTradingSchedule(), inst2.getTradingSchedule());
    }

    protected static final Object lock = new Object();
    /**
     * Weak references let instruments that are no longer used elsewhere be collected; a cleared
     * reference is treated as absent and replaced on the next lookup.
     */
    protected static final LongHashMap<WeakReference<ClientInstrument>> id_map = new LongHashMap<WeakReference<ClientInstrument>>();
    protected static final HashMap<String, WeakReference<ClientInstrument>> symbol_map = new HashMap<String, WeakReference<ClientInstrument>>();
    protected static final LongHashMap<WeakReference<Schedule>> schedules_map = new LongHashMap<WeakReference<Schedule>>();

    static {
        // init hard-coded usd instrument
        ClientInstrument ci = (ClientInstrument) new ClientInstrument().createUSD();
        WeakReference<ClientInstrument> wr = new WeakReference<ClientInstrument>(ci);
        synchronized (lock) {
            // Only a positive id goes into id_map, while the USD instance is always indexed by its
            // underlying symbol.
            if (ci.getInstrumentId() > 0)
                id_map.put(ci.getInstrumentId(), wr);
            symbol_map.put(ci.getUnderlyingSymbol(), wr);
        }
    }

    protected Object writeReplace() throws ObjectStreamException {
        return new Instrument(this);
    }

    protected Instrument readResolve(Instrument instrument) {
        // The USD id always resolves to the shared Instrument.USD constant rather than a client
        // instance.
        if (instrument.getInstrumentId() == Instrument.USD.getInstrumentId())
            return Instrument.USD;
        // Historic, virtual and zero-id instruments skip interning and come back unchanged.
        if (instrument instanceof Instrument.Historic
            || instrument instanceof VirtualInstrument
            || instrument.getInstrumentId() == 0)
            return instrument;
        ClientInstrument ci;
        synchronized (lock) {
            WeakReference<ClientInstrument> wr;
            // A missing or cleared entry creates and registers a new clone. Otherwise the live
            // instance is updated in place, so existing holders of it see the new values.
            if ((wr = id_map.get(instrument.getInstrumentId())) == null || (ci = wr.get()) == null) {
                id_map.put(instrument.getInstrumentId(), wr = new WeakReference<ClientInstrument>(ci = new ClientInstrument(instrument)));
            } else {

                // This comparison must run before fillValues overwrites the old values; afterwards
                // the two would always match.
                if (!hasSameMarginParameters(ci, instrument) || !hasSameSchedule(ci, instrument)) {
                    ci.setChanged(true);
                }
                ci.fillValues(instrument);
            }

            if (!instrument.isOption())
                symbol_map.put(instrument.getUnderlyingSymbol(), wr);
            if (instrument.getTradingScheduleId() != 0) {
                WeakReference<Schedule> refSchedule = schedules_map.get(instrument.getTradingScheduleId());
                // The first instrument seen with a schedule id stores its Schedule. Later ones
                // with that id adopt the stored object, so instruments sharing an id share one
                // Schedule while it stays reachable.
                if (refSchedule == null || refSchedule.get() == null)
                    schedules_map.put(instrument.getTradingScheduleId(), new WeakReference<Schedule>(instrument.getTradingSchedule()));
                else
                    ci.setTradingSchedule(refSchedule.get());
            }
        }
        return ci;
    }

    private static ClientInstrument lazy_usd;
    
    @Override
    protected Instrument createUSD() {
    	// Class-level locking ensures the cached USD instance is created at most once across
    	// threads.
    	synchronized (ClientInstrument.class) {
    		if (lazy_usd == null)
    			lazy_usd = new ClientInstrument(super.createUSD());
    		return lazy_usd;
		}
    }


    private boolean changed;
}
