/*
 * Keeps one shared virtual instrument per identity, with root instruments keyed by symbol and
 * options by their contract terms, so that repeated lookups return the same object. Lookups go
 * through a map of weak references, so the pool does not keep instruments alive on its own. A
 * cleared reference is treated like a miss and its entry is overwritten, and a timer prunes
 * cleared entries in the background. resolve turns any real Instrument into its pooled counterpart
 * and copies its current fields across on each call.
 */
package com.fenvetro.tos.ui.user.virtualtrading;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class VirtualInstrumentPool {
    @NonNls
    private static final Logging log = Logging.getLogging(VirtualInstrumentPool.class);

    /**
     * Created eagerly, so the maintenance timer starts as soon as the class is initialised.
     */
    private static final VirtualInstrumentPool INSTANCE = new VirtualInstrumentPool();
    /**
     * Entries whose instrument was collected stay here until runMaintenance removes them or a
     * later lookup for the same key replaces them.
     */
    private final Map<Key, WeakReference<VirtualInstrument>> instruments = new HashMap<>();

    private VirtualInstrumentPool() {
        // Periodically drops entries whose instruments have been garbage collected
        Threads.createTimer(5 * 60 * 1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Catching Throwable stops a failed sweep from propagating out of the timer
                // callback; it is only logged.
                try {
                    runMaintenance();
                } catch (Throwable  t) {
                    log.error("Unexpected error", t);
                }
            }
        }).start();
    }

    public static VirtualInstrumentPool getInstance() {
        return INSTANCE;
    }

    private void runMaintenance() {
        // Removal must go through the iterator, because removing from the map while looping over
        // it would fail on the next step.
        Iterator<WeakReference<VirtualInstrument>> it = instruments.values().iterator();
        while (it.hasNext()) {
            WeakReference<VirtualInstrument> ref = it.next();
            if (ref.get() == null)
                it.remove();
        }
    }

    public VirtualInstrument getOrCreateInstrument(String symbol, InstrumentType type) {
        // Only the symbol is set in a root key, so the type is not part of its identity. If "ES"
        // is first created as a FUTURE, a later call for "ES" as PRODUCT returns that same future.
        Key key = new Key(symbol, null, 0, 0, null, false, null);
        WeakReference<VirtualInstrument> ref = instruments.get(key);
        // A reference whose instrument was collected counts as a miss, and the put below replaces
        // it.
        VirtualInstrument instrument = ref == null ? null : ref.get();
        if (instrument == null) {
            instrument = createInstrument(symbol, type);
            instruments.put(key,
                    new WeakReference<VirtualInstrument>(instrument));
        }
        return instrument;
    }

    private VirtualInstrument createInstrument(String symbol, InstrumentType type) {
        VirtualInstrument instrument = new VirtualInstrument(Instrument
                .createRootInstrument(type, (int) VirtualIdGen.INSTRUMENT.nextId(), symbol, ""));
        // A currency instrument is its own currency.
        if (instrument.isCurrency()) {
            instrument.setCurrencyInstrument(instrument);
        }
        if (type == InstrumentType.FUTURE) {
            // The product root for the future is looked up recursively and pooled first. The
            // recursion stops there because PRODUCT takes the else branch.
            instrument.setParentInstrument(getOrCreateInstrument(SymbolUtil.getFuturesRootSymbol(symbol), InstrumentType.PRODUCT));
        } else {
            // Non-future instruments are their own parent.
            instrument.setParentInstrument(instrument);
        }
        return instrument;
    }

    @NotNull
    public VirtualInstrument getOptionInstrument(String underlyingSymbol, OptionType optionType,
                                                 double strike, int expirationDayId, double spc,
                                                 double dv, String additionalUnderlyings, String symbol, ExpirationStyle style, boolean isMini) {
        // spc, dv and symbol are not in the key. Calls that differ only in those share the
        // instrument built with the first call's spc and dv.
        Key key = new Key(underlyingSymbol, optionType, strike, expirationDayId, style, isMini, additionalUnderlyings);
        WeakReference<VirtualInstrument> ref = instruments.get(key);
        VirtualInstrument instrument = ref == null ? null : ref.get();
        if (instrument == null) {
            instrument = createOptionInstrument(underlyingSymbol, optionType, strike, expirationDayId, spc, dv, additionalUnderlyings, symbol, style, isMini);
            instruments.put(key,
                    new WeakReference<VirtualInstrument>(instrument));
        }
        // These setters run on cache hits as well, so the symbol from the latest caller wins.
        instrument.setRealExpirationDayId(expirationDayId);
        instrument.setSymbol(symbol);
        return instrument;
    }

    private VirtualInstrument createOptionInstrument(String underlyingSymbol, OptionType optionType,
                                                     double strike, int expirationDayId, double spc,
                                                     double dv, String additionalUnderlyings, String symbol, ExpirationStyle style, boolean isMini) {
        VirtualInstrument instrument = new VirtualInstrument(Instrument
                .createFakeOptionInstrument((int) VirtualIdGen.INSTRUMENT.nextId(), underlyingSymbol, spc, dv, strike, optionType,
                        additionalUnderlyings, 0, expirationDayId, expirationDayId, null, style, isMini));
        // An underlying such as a futures symbol gets a FUTURE parent, and anything else is
        // treated as a STOCK.
        InstrumentType parentType = SymbolUtil.isFuturesSymbol(underlyingSymbol) ? InstrumentType.FUTURE : InstrumentType.STOCK;
        VirtualInstrument parent = getOrCreateInstrument(underlyingSymbol, parentType);
        instrument.setParentInstrument(parent);
        instrument.setSymbol(symbol);
        return instrument;
    }

    /**
     * A null argument throws NullPointerException at isOption, because instanceof is false for
     * null.
     */
    public VirtualInstrument resolve(Instrument instrument) {
        if (instrument instanceof VirtualInstrument) {
            return (VirtualInstrument) instrument;
        }

        if (instrument.isOption()) {
            VirtualInstrument virtualInstrument = getOptionInstrument(instrument.getUnderlyingSymbol(), instrument.getOptionType(), instrument.getStrike(),
                    instrument.getRealExpirationDayId(), instrument.getSPC(), instrument.getDV(), instrument.getAdditionalUnderlyings(), instrument.getSymbol(),
                    instrument.getExpirationStyle(), instrument.isMini());
            Instrument parentInstrument = instrument.getParentInstrument();
            if (parentInstrument != null) {
                // This replaces the parent chosen in createOptionInstrument with one keyed on the
                // real parent's own symbol and type.
                virtualInstrument.setParentInstrument(getOrCreateInstrument(parentInstrument.getSymbol(), parentInstrument.getType()));
            }
            virtualInstrument.setSettlementType(instrument.getSettlementType());
            return virtualInstrument;
        } else {
            // Descriptive and margin fields are recopied on every call, so the pooled instrument
            // reflects the latest source.
            VirtualInstrument virtualInstrument = getOrCreateInstrument(instrument.getSymbol(), instrument.getType());
            virtualInstrument.setRefSymbol(instrument.getRefSymbol());
            virtualInstrument.setDescription(instrument.getDescription());
            virtualInstrument.setTradeability(instrument.getTradeability());
            virtualInstrument.setStatus(instrument.getStatus());
            virtualInstrument.setSPC(instrument.getSPC());
            virtualInstrument.setDV(instrument.getDV());
            virtualInstrument.setInitialMargin(instrument.getInitialMargin());
            virtualInstrument.setMaintenanceMargin(instrument.getMaintenanceMargin());
            if (!instrument.isCurrency()) {
                // The recursion ends when it reaches an instrument whose isCurrency is true.
                virtualInstrument.setCurrencyInstrument(resolve(instrument.getCurrencyInstrument()));
            }
            return virtualInstrument;
        }
    }

    /**
     * Identifies a pooled instrument. Root keys leave every field except the symbol at null, 0 or
     * false.
     */
    private static class Key {
        final String underlyingSymbol;
        final OptionType optionType;
        final double strike;
        final int expirationDayId;
        final ExpirationStyle expStyle;
        final boolean mini;
        final String additionalUnderlyings;

        private Key(String underlyingSymbol, OptionType optionType, double strike, int expirationDayId, ExpirationStyle expStyle,  boolean mini, String additionalUnderlyings) {
            this.underlyingSymbol = underlyingSymbol;
            this.optionType = optionType;
            this.strike = strike;
            this.expirationDayId = expirationDayId;
            this.expStyle = expStyle;
            this.mini = mini;
            this.additionalUnderlyings = additionalUnderlyings;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Key key = (Key) o;

            if (expirationDayId != key.expirationDayId) {
                return false;
            }
            // Double.compare treats 0.0 and -0.0 as different and NaN as equal to itself.
            if (Double.compare(key.strike, strike) != 0) {
                return false;
            }
            if (TosMath.compare(optionType, key.optionType) != 0) {
                return false;
            }
            if (TosMath.compare(underlyingSymbol, key.underlyingSymbol) != 0) {
                return false;
            }
            if (TosMath.compare(expStyle, key.expStyle) != 0) {
                return false;
            }
            if (mini != key.mini) {
                return false;
            }

            return TosMath.compare(additionalUnderlyings, key.additionalUnderlyings) == 0;
        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            // additionalUnderlyings is left out of the hash. Keys that differ only in it share a
            // bucket, and equals tells them apart.
            result = (underlyingSymbol != null ? underlyingSymbol.hashCode() : 0);
            result = 31 * result + (optionType != null ? optionType.hashCode() : 0);
            result = 31 * result + (expStyle != null ? expStyle.hashCode() : 0);
            // A mini key multiplies the running hash by 31 instead of adding a term. For example,
            // a partial result of 5 becomes 155.
            result = mini ? 31 * result : result;
            // A zero strike contributes 0, as in every root key.
            temp = strike != 0.0d ? Double.doubleToLongBits(strike) : 0L;
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + expirationDayId;
            return result;
        }
    }
}
