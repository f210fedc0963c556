/*
 * Base pricing strategy that adds two optional hooks to InstrumentPricing: a list of P/L names to
 * force to zero, empty here, and a simulated volatility, which is NaN here. DEFAULT reads each
 * price directly from the instrument.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.data.Instrument;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public abstract class AbstractInstrumentPricing implements Serializable, InstrumentPricing {

    public static final AbstractInstrumentPricing DEFAULT = new AbstractInstrumentPricing() {
        private static final long serialVersionUID = 4425904895453255795L;

        @Override
        public double getPrice(Instrument instrument) {
            return instrument.getPrice();
        }

        @Override
        public double getYesterdayPrice(Instrument instrument) {
            return instrument.getYesterdayPrice();
        }

        @Override
        public double getBidPrice(Instrument instrument) {
            return instrument.getBidPrice();
        }

        @Override
        public double getAskPrice(Instrument instrument) {
            return instrument.getAskPrice();
        }

        // keeps the singleton on deserialization
        private Object readResolve() {
            return DEFAULT;
        }

    };

    /**
     * Returns the shared immutable empty list, so callers must not add to it.
     */
    public List<String> getPLListToOverrideByZero() {
        return Collections.emptyList();
    }

    /**
     * NaN here means no simulated volatility; subclasses override this to supply one.
     */
    public double getSimulatedVolatility(Instrument instrument) {
        return Double.NaN;
    }

}
