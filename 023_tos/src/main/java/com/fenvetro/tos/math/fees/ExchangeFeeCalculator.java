/*
 * Computes exchange fees from rules keyed by root symbol, where the key "*" holds rules for any
 * symbol. Both public methods return no fee for an exercise spread; otherwise they pass an
 * instrument and a price to getExchangeFee, which takes the first matching rule with a positive
 * fee. Option fees are per execution leg, multiplied by the absolute leg quantity and rounded to
 * cents. The equity fee is one per-order value taken from the first non-option leg whose rule
 * gives a positive fee.
 */
package com.fenvetro.tos.math.fees;

import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class ExchangeFeeCalculator implements Serializable {
    private static final long serialVersionUID = -7302019276692320682L;
    private final Map<String, List<EquityOrOptionExchangeFeeRule>> exchangeFeeRules;

    public ExchangeFeeCalculator(Map<String, List<EquityOrOptionExchangeFeeRule>> exchangeFeeRules) {
        this.exchangeFeeRules = Collections.unmodifiableMap(exchangeFeeRules);
    }

    /**
     * Returns a map from execution leg index to fee, with no entry for non-option legs or zero
     * fees. For example, a rule fee of 0.05 on a leg of quantity -30 gives 1.50.
     */
    public Map<Integer, Double> calculateOptionsExchangeFeeByLegs(ExecutionData execution, OrderData order) {
        Map<Integer, Double> result = new HashMap<>();
        if (order.getSpread() != null && order.getSpread().isExercise()) {
            return result;
        }

        for (int i = 0; i < execution.getLegs().size(); i++) {
            ExecutionLeg executionLeg = execution.getLeg(i);
            if (executionLeg.getInstrument().isOption()) {
                double price = getPrice(order, executionLeg);
                double fee = getExchangeFee(executionLeg.getInstrument(), price);
                if (fee > 0) {
                    result.put(i, roundEvenCents(fee * Math.abs(executionLeg.getQuantity())));
                }
            }
        }
        return result;
    }

    private double getPrice(OrderData order, ExecutionLeg executionLeg) {
        double price = executionLeg.getPrice();

        // A zero or NaN execution price falls back to the instrument price, then to the order's
        // limit price if the order type has one, otherwise to its stop price.
        if (TosMath.isZero(price) || Double.isNaN(price)) {
            price = executionLeg.getInstrument().getPrice();
            if (order.getType().hasPrice()) {
                price = order.getPrice();
            } else if (order.getType().hasStopPrice()) {
                price = order.getStopPrice();
            }
        }
        return price;
    }

    public double calculateEquityExchangeFee(OrderData order) {
        if (order.getSpread() != null && order.getSpread().isExercise()) {
            return 0.0;
        }

        // Every leg is priced at the order price, and the fee is not multiplied by quantity.
        return order.getLegs().stream()
            .filter(leg -> !leg.getInstrument().isOption())
            .map(leg -> getExchangeFee(leg.getInstrument(), order.getPrice()))
            .filter(fee -> fee > 0)
            .findFirst()
            .orElse(0.0);
    }

    /**
     * Matching rules with a non-positive fee are skipped, so a later rule, including a wildcard
     * rule, can still supply the fee.
     */
    private double getExchangeFee(Instrument instrument, double price) {
        String symbol = instrument.getRootSymbol();

        // Rules for the root symbol take precedence over the wildcard rules
        return Stream.of(exchangeFeeRules.get(symbol), exchangeFeeRules.get("*"))
            .filter(Objects::nonNull)
            .flatMap(Collection::stream)
            .filter(rule -> rule.matches(instrument, price))
            .map(EquityOrOptionExchangeFeeRule::getFee)
            .filter(TosMath::isPositive)
            .findFirst()
            .orElse(0.0);
    }

    private static double roundEvenCents(double value) {
        return TosMath.round(value, 2);
    }
}
