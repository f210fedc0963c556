/*
 * Swaps an instrument for a substitute named in the global symbol mappings when a margining
 * context provides both an instrument source and global parameters. A single shared instance does
 * the mapping. proxyInstrumentPricing wraps an InstrumentPricing in a Proxy that applies this
 * mapping before bid, ask and price lookups, while yesterday's price uses the unmapped instrument.
 */
package com.fenvetro.tos.math;

import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class InstrumentMapper implements Serializable {
    private static final long serialVersionUID = -4858282291227005848L;

    public static InstrumentMapper getInstance() {
        return INSTANCE;
    }

    private InstrumentMapper() {}

    /**
     * The original instrument is returned in each of these cases: no context, no source or
     * parameters, no mapping entry, a failed or empty lookup, a product without a ref symbol, or
     * an InvalidUsageException. A mapped product is followed once to its ref symbol's instrument.
     */
    public Instrument getMappedInstrument(final TosMarginingContext marginingContext, Instrument original) {
        Instrument mapped = original;
        if (marginingContext != null) {
            InstrumentSource is = marginingContext.getInstrumentSource();
            GlobalParameters gp = marginingContext.getGlobalParameters();
            if (is != null && gp != null) {
                // original must be non-null only once a mapping can be attempted. On the earlier
                // paths a null is simply returned.
                Objects.requireNonNull(original, "original");
                String mappedSymbol = gp.getSymbolMappings().get(original.getSymbol());
                if (mappedSymbol != null) {
                    try {
                        mapped = is.getInstrument(mappedSymbol);
                        if (mapped != null && mapped.isProduct()) {
                            mapped = mapped.getRefSymbol() != null ? is.getInstrument(mapped.getRefSymbol()) : null;
                        }
                        if (mapped == null) {
                            mapped = original;
                        }
                    } catch (InvalidUsageException ignore) {
                        mapped = original;
                    }
                }
            }
        }
        return mapped;
    }

    public boolean hasMappedInstrument(TosMarginingContext marginingContext, Instrument ins) {
        // Unlike getMappedInstrument, this expects a non-null context and non-null global
        // parameters. A null mappings map gives false.
        final Map<String, String> symbolMappings = marginingContext.getGlobalParameters().getSymbolMappings();
        return symbolMappings != null && symbolMappings.get(ins.getSymbol()) != null;
    }

    /**
     * An existing Proxy for the same context is returned as is. A Proxy for another context is
     * rebuilt around its inner pricing, so proxies never nest.
     */
    public static InstrumentPricing proxyInstrumentPricing(final TosMarginingContext marginingContext, final InstrumentPricing pricing) {
        if (isProxied(pricing)) {
            Proxy proxy = (Proxy) pricing;
            if (proxy.marginingContext == marginingContext) {
                return pricing;
            }
            return new Proxy(marginingContext, INSTANCE, proxy.pricing);
        }
        return new Proxy(marginingContext, INSTANCE, pricing);
    }

    private static boolean isProxied(final InstrumentPricing pricing) {
        return pricing instanceof Proxy;
    }

    /**
     * The instance is created during class initialisation, so getInstance returns it regardless of
     * where this declaration sits.
     */
    private static final InstrumentMapper INSTANCE = new InstrumentMapper();

    private static class Proxy implements InstrumentPricing {

        private final TosMarginingContext marginingContext;

        private final InstrumentMapper mapper;

        private final InstrumentPricing pricing;

        public Proxy(final TosMarginingContext marginingContext, final InstrumentMapper mapper, final InstrumentPricing pricing) {
            this.marginingContext = marginingContext;
            this.mapper = mapper;
            this.pricing = pricing;
        }

        @Override
        public double getBidPrice(Instrument instrument) {
            instrument = mapper.getMappedInstrument(marginingContext, instrument);
            return pricing.getBidPrice(instrument);
        }

        @Override
        public double getAskPrice(Instrument instrument) {
            instrument = mapper.getMappedInstrument(marginingContext, instrument);
            return pricing.getAskPrice(instrument);
        }

        @Override
        public double getPrice(Instrument instrument) {
            instrument = mapper.getMappedInstrument(marginingContext, instrument);
            return pricing.getPrice(instrument);
        }

        @Override
        public double getYesterdayPrice(Instrument instrument) {
            // Yesterday's price is looked up for the unmapped instrument.
            return pricing.getYesterdayPrice(instrument);
        }

    }

}
