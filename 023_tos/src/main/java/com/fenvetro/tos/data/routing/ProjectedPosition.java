/*
 * Computes, for one underlying symbol and one routing-rule position type, the largest projected
 * absolute quantity of each mapped component, given the account's current position and a set of
 * orders. The constructor finds the account's total position for the symbol, maps suitable
 * order-leg instruments onto it, and merges the position into a marginable position over that
 * mapping. It then has a ProjectedQuantityCalculator produce one quantity per component. Limit
 * checks, the first-entry figure and the sum of the remaining entries all read that array.
 */
package com.fenvetro.tos.data.routing;

import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.kit.MarginableMappingFactory;
import com.fenvetro.margining.kit.MarginablePositionFactory;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.math.ProjectedQuantityCalculator;

import java.util.Optional;
import java.util.Set;
import java.util.stream.IntStream;

public class ProjectedPosition {
    private final double[] projectedQuantities;
    private final RoutingRulePositionType type;
    private final String symbol;

    public ProjectedPosition(
        Instrument underlyingInstrument,
        Account account,
        RoutingRulePositionType type,
        Set<OrderData> uniqueOrders)
    {
        this.type = type;
        this.symbol = underlyingInstrument.getSymbol();

        // When the account holds no total position for the symbol, a new Position built from the
        // instrument is used, so the mapping and merge steps always have a base.
        Position position = Optional.ofNullable(
                account.getTotalPosition(underlyingInstrument.getSymbol())
            )
            .orElse(new Position(underlyingInstrument));

        MarginableMappingFactory mapping = createComponentMapping(uniqueOrders, type, position);

        MarginablePosition marginablePosition = getPositionMergedWithMapping(mapping, position);
        ProjectedQuantityCalculator calculator = new ProjectedQuantityCalculator(mapping, marginablePosition, uniqueOrders);
        projectedQuantities = loadLargestProjectedQuantities(calculator, mapping);
    }

    public String getKey() {
        return getKey(symbol, type);
    }

    /**
     * The key is the symbol joined directly to the type's string form with no separator, so symbol
     * "ABC" and a type printing as "X" give "ABCX".
     */
    public static String getKey(String symbol, RoutingRulePositionType type) {
        return symbol + type;
    }

    private MarginableMappingFactory createComponentMapping(
        Set<OrderData> orders,
        RoutingRulePositionType type,
        Position position)
    {
        MarginableMappingFactory mapping = new MarginableMappingFactory(position);
        for (OrderData order : orders) {
            // For futures spreads, legs are matched against the position's underlying by their own
            // instrument symbol; only the first suitable leg is mapped.
            if (order.getSpread().isFutures()) {
                for (OrderLeg leg : order.getLegs()) {
                    if (position.getUnderlyingSymbol().equals(leg.getInstrument().getSymbol()) &&
                        type.isInstrumentSuitable(leg.getInstrument()))
                    {
                        mapping.add(leg.getInstrument());
                        break;
                    }
                }
            } else if (position.getUnderlyingSymbol().equals(order.getUnderlyingSymbol())) {
                order.getLegs().stream()
                    .map(OrderLeg::getInstrument)
                    .filter(type::isInstrumentSuitable)
                    .forEach(mapping::add);
            }
        }
        return mapping;
    }

    private MarginablePosition getPositionMergedWithMapping(MarginableMappingFactory mapping, Position position) {
        MarginablePositionFactory factory = new MarginablePositionFactory();
        factory.assignZero(mapping);
        // The position is passed as both position arguments with a coefficient of 1.0, after
        // assignZero has been applied to the mapping.
        factory.addMapped(mapping, position, position, 1.0);
        return factory;
    }

    public boolean isPositionLimitExceeded(double limit, ConditionOperator limitOperator) {
        return type.isLimitExceeded(projectedQuantities, limit, limitOperator);
    }

    /**
     * Entries follow component indexes 0 to count minus one. An empty mapping yields an empty
     * array, and getProjectedPositionLimit would then fail reading index 0.
     */
    public double[] loadLargestProjectedQuantities(ProjectedQuantityCalculator calculator, MarginableMappingFactory mapping) {
        return IntStream.range(0, mapping.getComponentCount())
            .boxed()
            .mapToDouble(calculator::getLargestComponentAbsoluteQuantity)
            .toArray();
    }

    public double getProjectedPositionLimit() {
        return projectedQuantities[0];
    }

    /**
     * Sums every entry after the first. For [5, 2, 3] the result is 5, and with fewer than two
     * components it is 0.
     */
    public double getProjectedOptionsLimit() {
        double aggregateProjectedQuantity = 0;
        for (int i = 1; i < projectedQuantities.length; ++i)
            aggregateProjectedQuantity += projectedQuantities[i];
        return aggregateProjectedQuantity;
    }
}
