/*
 * Walks every instrument an analysis may touch: margined positions, all account positions, and
 * exercise, position-close and simulated trades. For each one it asks the caching pricing to
 * prepare price and greeks if they are not cached yet. An option's underlying is handled before
 * the option itself. Cached instruments are skipped, so an instrument that appears in several
 * sources is prepared once.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;

import java.util.Collection;
import java.util.List;

public class AnalysisPricingCollector {

    private AnalysisPricingCollector() {}

    /**
     * The same pricing object that was passed in is returned after it has been filled, positions
     * first and then trades.
     */
    public static AnalysisCachingPricing collectPrices(AnalysisArgument argument, AnalysisCachingPricing pricing) {
        collectForPositions(argument.getMarginedPositions(), pricing);
        collectForPositions(argument.getAccount().getPositionsBySystem(AccountSystem.ALL), pricing);

        collectForOrders(argument.getExerciseTrades(), pricing);
        collectForOrders(argument.getPositionCloseTrades(), pricing);
        collectForOrders(argument.getSimulatedTrades(), pricing);
        return pricing;
    }

    private static void collectForPositions(Collection<Position> positions, AnalysisCachingPricing pricing) {
        for (Position position : positions) {
            for (int i = 0; i < position.getBalanceCount(); i++) {
                collectInstrumentAndUnderlyingPrices(position.getBalance(i).getInstrument(), pricing);
            }
        }
    }

    private static void collectForOrders(List<OrderData> orders, AnalysisCachingPricing pricing) {
        for (OrderData order : orders) {
            for (OrderLeg leg : order.getLegs()) {
                collectInstrumentAndUnderlyingPrices(leg.getInstrument(), pricing);
            }
        }
    }

    private static void collectInstrumentAndUnderlyingPrices(Instrument instrument, AnalysisCachingPricing pricing) {
        if (instrument.isOption()) {
            // This recursion runs before the cache check, so even a cached option still walks its
            // underlying chain.
            collectInstrumentAndUnderlyingPrices(instrument.getUnderlyingInstrument(), pricing);
        }
        // if price and greeks already calculated -> don't calculate again
        if (pricing.hasPriceAndGreeks(instrument)) {
            return;
        }
        // read-only pricing cannot prepare missing prices
        if (pricing.isReadOnly()) {
            // A read-only pricing that meets any uncached instrument aborts the walk, and anything
            // prepared before that point remains in the cache.
            throw new IllegalStateException();
        }
        pricing.preparePriceAndGreeks(instrument);
    }

}
