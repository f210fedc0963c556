package com.fenvetro.tos.util;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.TosMath;
import com.dxfeed.glossary.PriceIncrements;

import java.math.RoundingMode;
import java.util.List;

/**
 * Utility methods for price increments.
 */
public class PriceSteps {
    private PriceSteps() {
    }

    public static final PriceIncrements PENNY = PriceIncrements.valueOf(0.01);
    // Equity minimum, derived from [0 - 1] => 0.0001, (1 - MAX] => 0.01, and should not be used directly,
    // although it is okay to use it while determining equity minimum.
    // To get minimum increment, use method getPriceIncrements(), and check result with aboveEquityMinimum().
    public static final PriceIncrements EQUITY_MINIMUM = PriceIncrements.valueOf(new double[]{0.0001, 1.0, 0.01});

    private static final PriceIncrements NICKEL = PriceIncrements.valueOf(0.05);

    /**
     * Returns default {@link PriceIncrements} for specified {@code composite}.
     */
    public static PriceIncrements getPriceIncrements(Composite<? extends CompositeLeg> composite) {
        List<? extends CompositeLeg> legs = composite.getLegs();
        // An empty composite gets EMPTY. A single leg uses its instrument's own increments and
        // skips all spread rules below.
        if (legs.isEmpty()) {
            return PriceIncrements.EMPTY;
        } else if (legs.size() == 1) {
            return legs.get(0).getInstrument().getPriceIncrements();
        }
        // Futures spread increments take precedence. A null result falls through to the leg-based
        // rule.
        if (composite.getSpread().isFutures()) {
            PriceIncrements result = FuturesSpreadSteps.getSpreadIncrements(composite);
            if (result != null) {
                return result;
            }
        }
        InstrumentType nonOption = null;
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < legs.size(); i++) {
            Instrument instrument = legs.get(i).getInstrument();
            // Any non-option leg forces PENNY below, whatever the legs' own increments are.
            if (!instrument.isOption()) {
                nonOption = instrument.getType();
            }
            min = Math.min(min, instrument.getPriceIncrements().getPriceIncrement());
        }
        if (nonOption != null) {
            return PENNY;
        }
        // Option-only spreads on a penny underlying use pennies even when every leg is coarser,
        // for example two 0.05 legs give PENNY. Only the first leg's underlying is checked.
        if (min > 0.01 && PennyUnderlyings.isPennyStockSymbol(legs.get(0).getInstrument().getUnderlyingSymbol())) {
            return PENNY;
        } else if (TosMath.equals(min, 0.01)) {
            return PENNY;
        } else if (TosMath.equals(min, 0.05)) {
            return NICKEL;
        }
        return PriceIncrements.valueOf(min);
    }

    /**
     * Rounds price to increment for the composite
     *
     * @param composite the composite.
     * @param price     the price to round.
     * @return the rounded price.
     */
    public static double roundPrice(Composite<? extends CompositeLeg> composite, double price) {
        // Direction follows the quantity sign: a positive quantity passes 1, and zero or negative
        // passes -1.
        return getPriceIncrements(composite).roundPrice(price, composite.getQuantity() > 0 ? 1 : -1);
    }

    /**
     * Rounds price to the minimum available price increment across composites.
     *
     * @param price      the price to round.
     * @param composites array of composites.
     * @return the rounded price.
     */
    public static double roundPrice(double price, Composite<? extends CompositeLeg>... composites) {
        PriceIncrements increments = null;
        double minimalIncrement = Double.POSITIVE_INFINITY;
        for (Composite<? extends CompositeLeg> composite : composites) {
            PriceIncrements priceIncrements = getPriceIncrements(composite);
            double currentIncrement = priceIncrements.getPriceIncrement(price);
            // Strict less-than keeps the first composite on ties. With no composites, increments
            // stays null and the price is returned unchanged.
            if (currentIncrement < minimalIncrement) {
                minimalIncrement = currentIncrement;
                increments = priceIncrements;
            }
        }

        if (increments == null) {
            return price;
        } else {
            return increments.roundPrice(price);
        }
    }

    /**
     * Rounds price to increment with 'half up' rule for the composite
     *
     * @param composite the composite.
     * @param price     the price to round.
     * @return the rounded price.
     */
    public static double roundPriceHalfUp(Composite<? extends CompositeLeg> composite, double price) {
        return getPriceIncrements(composite).roundPrice(price, RoundingMode.HALF_UP);
    }

    private static double compareToEquityMinimum(double priceIncrements, double price) {
        double activeIncrement = getActiveIncrement(EQUITY_MINIMUM, price);
        // all valid steps must be multiples of equity minimums
        double mod = priceIncrements / activeIncrement;
        // Returns how far the step exceeds the active equity minimum when the step is a whole
        // multiple of it, else -1. An equal step gives 0.
        return TosMath.equals(mod, Math.rint(mod)) ? priceIncrements - activeIncrement : -1;
    }

    public static boolean aboveEquityMinimum(PriceIncrements increments, double price) {
        // True only when the active step at this price is strictly coarser than the equity minimum
        // and a multiple of it.
        return compareToEquityMinimum(getActiveIncrement(increments, price), price) > 0;
    }

    /**
     * Picks priceIncrement that is valid at specified price
     *
     * @param increments price increments
     * @param price      price to test at
     * @return priceIncrement that is applicable, or the last one if no range matches
     */
    public static double getActiveIncrement(PriceIncrements increments, double price) {
        double[] priceIncrements = increments.getPriceIncrements();
        double rangeMin = Double.MIN_VALUE;
        // The layout is increment and upper-bound pairs, ending with one increment for prices
        // above the last bound. Ranges are (previous bound, bound]. With EQUITY_MINIMUM, prices
        // 0.5 and 1.0 give 0.0001, and 5 gives 0.01.
        for (int i = 0; i < priceIncrements.length - 1; i += 2) {
            double rangeMax = priceIncrements[i + 1];
            if (price > rangeMin && price <= rangeMax) {
                return priceIncrements[i];
            }

            rangeMin = rangeMax;
        }

        return priceIncrements[priceIncrements.length - 1];
    }

    public static boolean hasInvalidEquityMinimum(PriceIncrements increments) {
        double[] priceIncrements = increments.getPriceIncrements();
        int size = priceIncrements.length;
        for (int i = 0; i < size - 1; i += 2) {
            // Each range's increment is checked at that range's upper-bound price.
            if (compareToEquityMinimum(priceIncrements[i], priceIncrements[i + 1]) < 0) {
                return true;
            }
        }
        double increment = priceIncrements[size - 1];
        // The tail increment is checked at a price beyond every bound, except a single sub-penny
        // increment, which is checked just above zero where the equity minimum is 0.0001.
        double price = increment < PENNY.getPriceIncrement() && size == 1 ? Double.MIN_VALUE + increment : Double.MAX_VALUE - increment;
        return compareToEquityMinimum(increment, price) < 0;
    }
}
