/*
 * Computes a theoretical account net liquidation value from cash and position values under the
 * given pricing. It starts from total cash and adds non-future, non-forex positions, taken either
 * from TDA ML projected market values under TDAML margining or by valuing each position's
 * components. Futures cash is then subtracted and futures are added, valued by their components.
 * Pending trades are taken off as limit costs, both the trades in each position's margin context
 * and the extra ones passed in per underlying symbol. Positions that are forex and not futures are
 * left out by every filter.
 */
package com.fenvetro.tos.math.netliq;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.kit.MarginableMappingFactory;
import com.fenvetro.margining.kit.MarginablePositionFactory;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.TDAMarginWrapper;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class TheoNetLiqCalculator {

    private final Collection<Position> positions;
    private final Map<String, List<OrderData>> additionalTrades;
    private final TDAMarginWrapper wrapper;
    private final InstrumentPricing pricing;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    public TheoNetLiqCalculator(Collection<Position> positions, TDAMarginWrapper wrapper, InstrumentPricing pricing,
        CoercedStrikeCalculator coercedStrikeCalculator, Map<String, List<OrderData>> additionalTrades) {
        this.positions = positions;
        this.additionalTrades = additionalTrades;
        this.wrapper = wrapper;
        this.pricing = pricing;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
    }

    public double calculate(AccountSummary accountSummary) {
        double netLiq = accountSummary.getTotalCash();
        boolean tdaml = accountSummary.getMarginingMethod() == MarginingMethod.TDAML;
        if (tdaml) {
            netLiq += calculateTDAMLPositionsNetLiq();
        } else {
            netLiq += calculateTOSPositionsNetLiq(p -> !p.isFuture() && !p.isForex());
        }
        // Futures cash is swapped out for the futures positions' own value at the given pricing.
        netLiq -= accountSummary.getFuturesCash();
        netLiq += calculateTOSFuturePositionsNetLiq();
        return netLiq;
    }

    private double getPositionTradesLimitCost(Position position) {
        // Extra trades are looked up by underlying symbol; a symbol without an entry adds nothing.
        List<OrderData> virtualTrades = additionalTrades.getOrDefault(
            position.getUnderlyingSymbol(), Collections.emptyList());

        // The limit costs of the context's trades and of these extra trades are summed, and
        // callers subtract the total from net liq.
        return Stream.concat(position.getProjectedMargining().getPositionMarginContext().getTrades().stream(),
            virtualTrades.stream())
            .mapToDouble(orderData -> orderData.getLimitCost(coercedStrikeCalculator))
            .sum();
    }

    public double calculateTOSFuturePositionsNetLiq() {
        return calculateTOSPositionsNetLiq(Position::isFuture);
    }

    private double calculateTOSPositionsNetLiq(Predicate<Position> filter) {
        double netLiq = 0.;
        for (Position p : positions) {
            if (!filter.test(p))
                continue;

            // The trade cost is taken off before the null check, so a position without a
            // position-with-trades still reduces net liq by its trades.
            netLiq -= getPositionTradesLimitCost(p);
            MarginablePosition mp = p.getProjectedMargining().getPositionWithTrades();
            if (mp == null) {
                continue;
            }
            // Extra trades are folded in for every position that passes the filter, not only for
            // futures.
            mp = applyFuturesVirtualTrades(mp, additionalTrades.get(p.getUnderlyingSymbol()));
            for (int i = 0; i < mp.getComponentCount(); i++) {
                MarginableInstrument mi = mp.getMarginableInstrument(i);
                double quantity = mp.getCoercedComponentQuantity(i);
                if (!TosMath.isZero(quantity)) {
                    // For example, a coerced quantity of 2, a price of 3.5, a multiplier of 100
                    // and a contract size of 1 add 700; zero quantities are skipped.
                    netLiq += quantity * pricing.getPrice((Instrument) mi) * mi.getMultiplier() / mi.getContractSize();
                }
            }
        }
        return netLiq;
    }

    private static MarginablePosition applyFuturesVirtualTrades(MarginablePosition originalPosition,
        List<OrderData> virtualTrades) {
        if (CollectionUtils.isEmpty(virtualTrades))
            return originalPosition;

        // The factory starts from zero on the original position's mapping, adds the original once
        // with weight 1, then adds each extra order weighted by its working fraction.
        MarginableMappingFactory mapping = new MarginableMappingFactory(originalPosition);
        MarginablePositionFactory factory = new MarginablePositionFactory();
        factory.assignZero(mapping);
        factory.addMapped(mapping, originalPosition, originalPosition, 1);
        virtualTrades.forEach(order -> factory.addMapped(mapping, order, order, order.getWorkingFraction()));
        return factory;
    }

    /**
     * On the TDAML path, trade costs come from the given positions, but market value comes from
     * the projected account of the securities margin result, summed as long minus short market
     * value over all of its positions.
     */
    private double calculateTDAMLPositionsNetLiq() {
        double tradesCost = positions.stream()
            .filter(position -> !position.isFuture() && !position.isForex())
                .mapToDouble(this::getPositionTradesLimitCost).sum();

        double positionsMarketValue = wrapper.getMarginResult(MLTradingType.SECURITIES, coercedStrikeCalculator)
            .getProjectedAccount().getPositions().stream()
                .mapToDouble(p -> p.getLongMarketValue() - p.getShortMarketValue()).sum();

        return positionsMarketValue - tradesCost;
    }
}
