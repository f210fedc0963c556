/*
 * Strategy for reading an instrument's price, yesterday's price, bid and ask. Default holds no
 * state and takes each value directly from the instrument.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.data.Instrument;

import java.io.Serializable;

public interface InstrumentPricing {

    /**
     * Shared stateless instance; Default.readResolve returns it, so deserialized copies become
     * this same object.
     */
    public static final InstrumentPricing DEFAULT = new Default();

    public double getPrice(Instrument instrument);

    public double getYesterdayPrice(Instrument instrument);

    public double getBidPrice(Instrument instrument);

    public double getAskPrice(Instrument instrument);

    public static final class Default implements Serializable, InstrumentPricing {

        private static final long serialVersionUID = 7623682163707515334L;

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
    }

}
