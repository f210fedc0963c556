/*
 * Supplies prices for a scenario in which one underlying symbol is pinned to a fixed price.
 * simulatePricing wraps a delegate pricing in SimulatedUnderlyingPricing, whose getFixed returns
 * the fixed price for the underlying itself and a model price from getOptionPrice for options on
 * it. Every other instrument is priced by the delegate. getOptionPrice prepares the model inputs
 * at the current underlying price, optionally replaces the volatility, and then sets the simulated
 * root price before running the options model.
 */
package com.fenvetro.tos.math.netliq;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingUtil;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.IndividualVolatilityCalculator;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.math.PricingParameters;

import java.util.Optional;

public class SimulatedPricingUtil {

    private SimulatedPricingUtil() {
    }

    public static InstrumentPricing simulatePricing(double fixedPrice, String underlyingSymbol, boolean tosMargin,
        InstrumentPricing pricing, PositionMarginContext pmc, CoercedStrikeCalculator coercedStrikeCalculator) {
        return new SimulatedUnderlyingPricing(underlyingSymbol, fixedPrice, tosMargin, pricing, pmc,
            coercedStrikeCalculator);
    }

    public static double getOptionPrice(boolean tosMargin, double underlyingPrice, Instrument instrument,
        PositionMarginContext pmc, CoercedStrikeCalculator coercedStrikeCalculator) {
        PricingParameters fpp = new PricingParameters();
        double currentUnderlyingPrice = instrument.getUnderlyingInstrument().getPrice();
        // The root price is first set to the current market price, so the prepared parameters and
        // any individual volatility reflect the live market. It is only switched to the scenario
        // price at the end, right before the model runs.
        fpp.setRootPrice(currentUnderlyingPrice);
        pmc.getAccountMarginContext().getParametersPreparer().preparePricingParameters(pmc.getMarginingContext(), fpp,
            instrument, coercedStrikeCalculator);
        if (!tosMargin) {
            // When tosMargin is false, the volatility from the preparer is replaced by an
            // individual volatility computed at the current underlying price, yield and days to
            // expiration.
            fpp.setVolatility(IndividualVolatilityCalculator.calculateIndividualVolatility(pmc.getMarginingContext(),
                coercedStrikeCalculator,
                instrument, currentUnderlyingPrice, fpp.getYield(), fpp.getDaysToExpiration()));
        }
        fpp.setRootPrice(underlyingPrice);
        return ScenarioBasedMarginingResult.calculateOptionPrice(MarginingUtil
            .getOptionsModel(pmc.getMarginingContext(), instrument), fpp);
    }

    private static class SimulatedUnderlyingPricing implements InstrumentPricing {
        private final String symbol;
        private final double fixedPrice;
        private final boolean tosMargin;
        private final PositionMarginContext pmc;
        private final InstrumentPricing delegate;
        private final CoercedStrikeCalculator coercedStrikeCalculator;

        private SimulatedUnderlyingPricing(String symbol, double fixedPrice, boolean tosMargin,
            InstrumentPricing delegate, PositionMarginContext pmc, CoercedStrikeCalculator coercedStrikeCalculator) {
            this.symbol = symbol;
            this.fixedPrice = fixedPrice;
            this.tosMargin = tosMargin;
            this.pmc = pmc;
            this.delegate = delegate;
            this.coercedStrikeCalculator = coercedStrikeCalculator;
        }

        @Override
        public double getBidPrice(Instrument instrument) {
            // orElse takes a value that has already been computed, so the delegate is queried on
            // every call and its result is dropped when getFixed has a price. For options on the
            // simulated symbol, the bid, ask and price all equal the same model price.
            return getFixed(instrument).orElse(delegate.getBidPrice(instrument));
        }

        @Override
        public double getAskPrice(Instrument instrument) {
            return getFixed(instrument).orElse(delegate.getAskPrice(instrument));
        }

        @Override
        public double getPrice(Instrument instrument) {
            return getFixed(instrument).orElse(delegate.getPrice(instrument));
        }

        @Override
        public double getYesterdayPrice(Instrument instrument) {
            // Yesterday's price is neither simulated nor delegated; it always comes from
            // InstrumentPricing.DEFAULT.
            return InstrumentPricing.DEFAULT.getYesterdayPrice(instrument);
        }

        private Optional<Double> getFixed(Instrument instrument) {
            // An exact symbol match is checked first. An option whose underlying symbol matches is
            // priced by the model on every call, without caching.
            if (instrument.getSymbol().equals(symbol)) {
                return Optional.of(fixedPrice);
            } else if (instrument.isOption() && instrument.getUnderlyingSymbol().equals(symbol)) {
                return Optional.of(getOptionPrice(tosMargin, fixedPrice, instrument, pmc, coercedStrikeCalculator));
            }
            return Optional.empty();
        }
    }
}
