package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.markprice.ComplexCoercedStrikeCalculator;

import java.util.Arrays;
import java.util.List;

/**
 * This enumeration represents instructions for orders.
 */
public enum OrderInstruction implements KeyId<String> {

    DAY("DAY"),
    EXT("EXT"),
    GTC("GTC"),
    GTC_EXT("GTC_EXT"),
    FLAT_FEE("FLAT FEE"),
    PRICE_01(".01 PRICE"),
    PRICE_05(".05 PRICE"),
    PRICE_10(".10 PRICE"),
    PRICE_25(".25 PRICE"),
    PRICE_50(".50 PRICE"),
    PRICE_OK("OK PRICE"),
    CREDIT_RISK("CREDIT RISK"),
    DIRECTED("DIRECTED"),
    BUY("BUY"),
    SELL("SELL"),
    BUY_EXT("BUY EXT"),
    SELL_EXT("SELL EXT"),
    CANCEL_EXT("CANCEL EXT"),
    BORROW_HTB_STOCK("BORROW HTB STOCK"),
    BORROW_ETBG_STOCK("BORROW ETBG STOCK"),
    BORROW_ETBNG_STOCK("BORROW ETBNG STOCK"),
    BORROW_UNKN_STOCK("BORROW UNKN STOCK"),
    MARKETABLE_STOCK("MARKETABLE STOCK"),
    DAY_TRADE("DAY TRADE"),
    CLOSING("CLOSING"),
    RESTRICTION_DRIVEN("RESTRICTION DRIVEN"),
    MARKETABLE_OPTION("MARKETABLE OPTION"),
    NON_STANDARD("NON STANDARD"),
    WAITING("WAITING CONDITIONS");

    public static final List<OrderInstruction> VALUES = Arrays.asList(values());

    private final String id;

    /**
     * Returns <b>true</b> if the scaled price is acceptable, otherwise returns <b>false</b>.
     * Accepted values for the scaled price are whole numbers. For example:
     * 1234 -- acceptable, 1234.45 -- not acceptable, 1234.00 -- acceptable. When price is NaN, <b>true</b> is
     * returned.
     *
     * @param scaledPrice price which should be tested
     * @return <b>true</b>, if price is acceptable, <b>false</b> otherwise.
     */
    public static boolean acceptPrice(double scaledPrice) {
        // Rounds half up and compares with TosMath.equals: 1234.45 rounds to 1234, which differs,
        // so it is rejected; 1234.00 rounds to itself. NaN is accepted.
        return Double.isNaN(scaledPrice) || TosMath.equals(Math.floor(scaledPrice + 0.5), scaledPrice);
    }

    /**
     * Returns <b>true</b> if the two-leg option spread is a credit risk.
     *
     * @param legs                        legs of the spread
     * @param cost                        cost of the spread
     * @param coercedStrikeCalculator     calculator of coerced strikes
     * @return <b>true</b> if spread type is risk (credit risk) and <b>false</b> otherwise.
     */
    public static boolean isCreditRisk(List<?> legs, double cost,
                                       ComplexCoercedStrikeCalculator coercedStrikeCalculator) {
        // Only two-leg spreads qualify; each element must be a CompositeLeg or the casts below
        // throw.
        if (legs.size() != 2) {
            return false;
        }
        CompositeLeg leg0 = (CompositeLeg) legs.get(0);
        CompositeLeg leg1 = (CompositeLeg) legs.get(1);
        // The legs must have equal and opposite quantities and the same DV.
        if (leg0.getQuantity() != -leg1.getQuantity() || leg0.getInstrument().getDV() != leg1.getInstrument().getDV()) {
            return false;
        }
        // Both legs must be options of the same type.
        if (!leg0.getInstrument().isOption() || leg0.getInstrument().getOptionType() != leg1.getInstrument().getOptionType()) {
            return false;
        }
        // Together these two checks require the short leg to expire no later than the long leg.
        // With zero quantities neither check applies.
        if (leg0.getQuantity() < 0 && leg0.getInstrument().getExpiration() > leg1.getInstrument().getExpiration()) {
            return false;
        }
        if (leg0.getQuantity() > 0 && leg0.getInstrument().getExpiration() < leg1.getInstrument().getExpiration()) {
            return false;
        }
        // Only a credit (a negative cost) can be a credit risk; NaN never is.
        if (Double.isNaN(cost) || cost >= 0) {
            return false;
        }
        // since now we know that we're dealing with short spread
        // return true iff cost is below the riskless cost
        double basic_cost = -leg0.getInstrument().getOptionType().settlementMultiplier() * (
                leg0.getQuantity() * leg0.getInstrument().getCoercedStrike(coercedStrikeCalculator) * leg0.getInstrument().getDV() +
                        leg1.getQuantity() * leg1.getInstrument().getCoercedStrike(coercedStrikeCalculator) * leg1.getInstrument().getDV());
        // Example with multiplier 1 and DV 100: legs -1 at strike 100 and +1 at strike 105 give a
        // sum of 500, so basic_cost is -500. A cost of -600 is below that, so the result is true.
        return cost < basic_cost;
    }

    public static OrderInstruction find(String id) {
        OrderInstruction orderInstruction = find(id, null);
        if (orderInstruction != null) {
            return orderInstruction;
        }
        throw new EnumerableNotFoundException(OrderInstruction.class + "(" + id + ")");
    }

    public static OrderInstruction find(String id, OrderInstruction defInstruction) {
        return KeyId.find(values(), id, defInstruction);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        // Returns the id, so FLAT_FEE prints as "FLAT FEE".
        return getId();
    }

    private OrderInstruction(String id) {
        this.id = id;
    }
}
