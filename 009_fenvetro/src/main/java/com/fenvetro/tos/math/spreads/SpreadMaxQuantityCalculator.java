/*
 * Computes the largest whole number of spread units a set of composite legs supports, and fills
 * the caller's array with each leg's quantity scaled to that number. calculateMaxQuantity runs
 * three stages in order: validation of leg count, leg types and neighbouring legs; a base quantity
 * from SpreadUtil trimmed by leg multipliers; then a branch picked by spread kind. Any stage
 * returns 0.0 to mean no spread can be built, and later stages run only after earlier ones pass.
 * The only state is the Spread fixed at construction, and the result array is written only on
 * successful paths, at the indexes each branch fills.
 */
package com.fenvetro.tos.math.spreads;

import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class SpreadMaxQuantityCalculator implements Serializable {
// ----------------------------- constants --------------------------------
    private static final long serialVersionUID = -2568489417437513865L;

// ---------------------------- private fields --------------------------
    private final Spread spread;

// ---------------------------- constructor ---------------------------
    public SpreadMaxQuantityCalculator(Spread spread) {
        this.spread = spread;
    }

// ------------------------------- methods ----------------------------
    /**
     * Calculates max quantity Spread order and writes it and quantities, normalized for calculated spread order
     * quantity, into result_quantities.
     * If spread can't be made for given legs, 0.0 is returned.
     * @return MaxQuantity
     */
    public double calculateMaxQuantity(List<? extends CompositeLeg> legs, int size, double[] result_quantities) {
        // Validation must come first, because the later steps index legs 0..size-1 and the special
        // branches assume the leg layout the spread expects.
        if (!areLegsValid(legs, size)) {
            return 0.0;
        }
        // A zero here means some leg pointed the wrong way or was too small to support even one
        // unit.
        double quantity = calculateQuantity(legs, size);
        if (quantity == 0.0) {
            return 0.0;
        }

        return calculateMaxQuantityInternal(legs, size, result_quantities, quantity);
    }

    protected boolean areLegsValid(List<? extends CompositeLeg> legs, int size) {
        // The short-circuit order matters: the count check runs first, so the type and agreement
        // loops only see sizes the spread accepts.
        return isLegsCountValid(size) &&
                areLegsTypesValid(legs, size) &&
                areLegsAgree(legs, size);
    }

    private boolean areLegsTypesValid(List<? extends CompositeLeg> legs, int size) {
        // Walks from the last leg down to the first; verifyLegType returns non-null when the
        // instrument type does not fit position i, and one such leg rejects the whole set.
        for(int i = size; --i >= 0;) {
            Instrument ins = legs.get(i).getInstrument();
            if (spread.verifyLegType(i, ins.getType()) != null) {
                return false;
            }
        }
        return true;
    }

    private boolean isLegsCountValid(int size) {
        if (spread == Spread.CUSTOM) {
            // CUSTOM accepts any layout of 2 to 4 legs, while every other spread needs exactly its
            // declared leg count.
            return size >= 2 && size <= 4;
        } else {
            return size == spread.getLegsCount();
        }
    }

    private boolean areLegsAgree(List<? extends CompositeLeg> legs, int size) {
        if (!isNeighbouringLegsAgree(legs, size)) {
            return false;
        }
        // CUSTOM skips the expiration, option-type and strike consistency check; for other spreads
        // a non-null result from SpreadUtil marks a mismatch.
        if ((spread != Spread.CUSTOM) &&
                SpreadUtil.checkOptionParameters(spread.getSameExpirations(), spread.getSameOptionTypes(),
                        spread.getSameStrikes(), legs, size) != null) {
            return false;
        }
        return true;
    }

    private boolean isNeighbouringLegsAgree(List<? extends CompositeLeg> legs, int size) {
        // Futures spreads compare only product symbols of adjacent legs and skip the underlying,
        // SPC, DV and additional-underlying checks below.
        if (spread.isFutures()) {
            for (int i = size; --i >= 0;) {
                // Leg 0 has no predecessor; comparing each pair (i, i-1) makes equality hold
                // across all legs by chaining.
                if (i == 0) {
                    continue;
                }
                Instrument ins1 = legs.get(i).getInstrument();
                Instrument ins2 = legs.get(i - 1).getInstrument();
                //check that product symbols coincides. This is work for futures only
                if (!TosMath.equals(ins2.getProductSymbol(), ins1.getProductSymbol())) {
                    return false;
                }
            }
            return true;
        }

        for (int i = size; --i >= 0;) {
            if (i == 0) {
                continue;
            }

            Instrument ins1 = legs.get(i).getInstrument();
            Instrument ins2 = legs.get(i - 1).getInstrument();
            //check that underlying symbols coincides
            if (!TosMath.equals(ins2.getUnderlyingSymbol(), ins1.getUnderlyingSymbol())) {
                return false;
            }
            //if both legs are options, check their SPC and DV
            if (ins2.isOption() && ins1.isOption() &&
                    (!TosMath.equals(ins2.getSPC(), ins1.getSPC()) || !TosMath.equals(ins2.getDV(), ins1.getDV()))) {
                return false;
            }

            // Objects.equals treats two null lists as agreeing.
            if (!Objects.equals(ins2.getAdditionalUnderlyings(), ins1.getAdditionalUnderlyings())) {
                return false;
            }
        }
        return true;
    }

    protected double calculateQuantity(List<? extends CompositeLeg> legs, int size) {
        double quantity = SpreadUtil.getNormalizedQuantity(spread, legs, size);

        if (spread != Spread.CUSTOM) {
            for(int i = size; --i >= 0;) {
                int multiplier = spread.getLegMultiplier(i);
                if (multiplier == 0) {
                    continue;
                }
                double leg_quantity = legs.get(i).getQuantity();
                // Each leg with a non-zero multiplier must point the same way as quantity times
                // its multiplier; with quantity 3 and multiplier -2, a positive leg quantity
                // returns 0.0.
                if (getSignum(leg_quantity) != getSignum(quantity * multiplier)) {
                    return 0.0;
                }
                // Balanced spreads are trimmed here; unbalanced ones keep the SpreadUtil value and
                // get their amounts in their own branch.
                if(!spread.isUnbalanced()) {
                    //Unbalanced spreads can't be normalized here
                    if (Math.abs(leg_quantity) < Math.abs(quantity * multiplier)) {
                        // Lowers quantity to what this leg supports, truncated toward zero by the
                        // int cast; e.g. quantity 5, multiplier 2, leg 7 gives 7 < 10, so quantity
                        // becomes (int) 3.5 = 3. Over the loop it ends at the smallest value any
                        // leg allows.
                        quantity = (int) (getSignum(quantity) * Math.abs(leg_quantity / multiplier));
                    }
                }
            }
        }
        return quantity;
    }

    protected double calculateMaxQuantityInternal(List<? extends CompositeLeg> legs, int size, double[] result_quantities, double quantity) {
        // special handling for some spreads
        if (!areConditionsForSpecialSpreadsSatisfied(legs, size)) {
            return 0.0;
        }
        if (spread.isCovering()) {
            return calculateMaxQuantityForCoveringSpreads(legs, size, result_quantities, quantity);
        } else if (spread == Spread.COLLAR) {
            return calculateMaxQuantityForCollar(legs, size, result_quantities, quantity);
        } else if (spread == Spread.BACKRATIO) {
            return calculateMaxQuantityForBackratio(legs, size, result_quantities, quantity);
        } else if (spread == Spread.UNBALANCED_BUTTERFLY) {
            return calculateMaxQuantityForUnbalancedButterfly(legs, result_quantities);
        } else if (spread.isUnbalanced()) {
            return calculateMaxQuantityForUnbalancedSpreads(legs, size, result_quantities);
        }
        return calculateMaxQuantityInCommonCase(size, result_quantities, quantity);
    }

    private boolean areConditionsForSpecialSpreadsSatisfied(List<? extends CompositeLeg> legs, int size) {
        // Legs past size become null, so the four-leg checks below return false instead of
        // indexing past the list.
        CompositeLeg leg0 = (size > 0) ? legs.get(0) : null;
        CompositeLeg leg1 = (size > 1) ? legs.get(1) : null;
        CompositeLeg leg2 = (size > 2) ? legs.get(2) : null;
        CompositeLeg leg3 = (size > 3) ? legs.get(3) : null;

        if (spread == Spread.VERTICAL_ROLL || spread == Spread.DOUBLE_DIAGONAL || spread == Spread.UNBALANCED_VERTICAL_ROLL) {
            if (leg0 == null || leg1 == null || leg2 == null || leg3 == null) {
                return false;
            }
            // Requires legs 0 and 1 to share an expiration, legs 2 and 3 to share one, and legs 1
            // and 2 to differ.
            if ((leg0.getInstrument().getRealExpirationDayId() != leg1.getInstrument().getRealExpirationDayId()) ||
                (leg1.getInstrument().getRealExpirationDayId() == leg2.getInstrument().getRealExpirationDayId()) ||
                (leg2.getInstrument().getRealExpirationDayId() != leg3.getInstrument().getRealExpirationDayId())) {
                return false;
            }
        }
        // Example of the strike rule below: calls at 90 and 95 with puts at 100 and 105 give 90 <
        // 105 and 95 < 100, so the set is rejected.
        if (spread == Spread.IRON_CONDOR || spread == Spread.UNBALANCED_IRON_CONDOR) {
            if (leg0 == null || leg1 == null || leg2 == null || leg3 == null) {
                return false;
            }
            // The 1st and the 2nd legs must be CALLs; the 3rd and the 4th legs must be PUTs .
            if (leg0.getInstrument().getOptionType() != OptionType.CALL ||
                leg1.getInstrument().getOptionType() != OptionType.CALL ||
                leg2.getInstrument().getOptionType() != OptionType.PUT ||
                leg3.getInstrument().getOptionType() != OptionType.PUT) {
                return false;
            }
            // Rejected when the 1st leg's strike is below the 4th leg's and the 2nd leg's strike is below the 3rd leg's.
            if( leg0.getInstrument().getStrike() < leg3.getInstrument().getStrike() &&
                leg1.getInstrument().getStrike() < leg2.getInstrument().getStrike()) {
                return false;
            }
        }
        return true;
    }

    private static double calculateMaxQuantityForCoveringSpreads(List<? extends CompositeLeg> legs, int size, double[] result_quantities, double quantity) {
        // The 2nd leg's quantity must cover the 1st leg's quantity multiplied by its SPC.
        if (size < 2) {
            return 0.0;
        }
        CompositeLeg leg0 = legs.get(0);
        CompositeLeg leg1 = legs.get(1);
        // The first leg's SPC is the coverage ratio; e.g. quantity 3, SPC 100 and second leg 250
        // give 250 < 300, so quantity becomes (int) 2.5 = 2 and the second leg gets 200.
        double spc = leg0.getInstrument().getSPC();
        if (getSignum(leg1.getQuantity()) != getSignum(spc * quantity)) {
            return 0.0;
        }
        if (Math.abs(leg1.getQuantity()) < Math.abs(spc * quantity)) {
            quantity = (int) (getSignum(quantity) * (Math.abs(leg1.getQuantity()) / spc));
        }
        if (quantity == 0.0) {
            return 0.0;
        }


        //Now write all legs quantities normalized for the quantity
        result_quantities[0] = quantity;
        result_quantities[1] = quantity * spc;
        // The first leg takes the covering leg's sign unless it is a CALL, in which case it gets
        // the opposite sign.
        if (leg0.getInstrument().getOptionType() == OptionType.CALL) {
            result_quantities[0] = -result_quantities[0];
        }
        return quantity;
    }

    private static double calculateMaxQuantityForCollar(List<? extends CompositeLeg> legs, int size, double[] result_quantities, double quantity) {
        // The 3rd leg's quantity must cover the 1st leg's quantity multiplied by its SPC.
        if (size < 3) {
            return 0.0;
        }
        CompositeLeg leg0 = legs.get(0);
        CompositeLeg leg2 = legs.get(2);
        // Same trimming as the covering case, but leg 2 does the covering; legs 0 and 1 get
        // -quantity and +quantity, so they always point opposite ways.
        double spc = leg0.getInstrument().getSPC();
        if (getSignum(leg2.getQuantity()) != getSignum(spc * quantity)) {
            return 0.0;
        }
        if (Math.abs(leg2.getQuantity()) < Math.abs(spc * quantity)) {
            quantity = (int) (getSignum(quantity) * (Math.abs(leg2.getQuantity()) / spc));
        }
        if (quantity == 0.0) {
            return 0.0;
        }

        //Now write all legs quantities normalized for the quantity
        result_quantities[0] = -quantity;
        result_quantities[1] = quantity;
        result_quantities[2] = quantity * spc;
        return quantity;
    }

    private static double calculateMaxQuantityForBackratio(List<? extends CompositeLeg> legs, int size, double[] result_quantities, double quantity) {
        if (size < 2) {
            return 0.0;
        }
        CompositeLeg leg0 = legs.get(0);
        CompositeLeg leg1 = legs.get(1);

        //Signs of legs quantities must be opposite
        if (getSignum(leg0.getQuantity()) * getSignum(leg1.getQuantity()) >= 0) {
            return 0.0;
        }

        //The 2nd leg's quantity must exceed the 1st leg's in absolute value, e.g. +1 and -2 or -2 and +3
        if (leg0.getQuantity() > 0) {
            if (leg0.getQuantity() >= -leg1.getQuantity()) {
                return 0.0;
            }
        } else {
            if (leg0.getQuantity() <= -leg1.getQuantity()) {
                return 0.0;
            }
        }
        // Leg quantities are copied unchanged and the incoming quantity is returned untrimmed.
        result_quantities[0] = leg0.getQuantity();
        result_quantities[1] = leg1.getQuantity();
        return quantity;
    }

    private static double calculateMaxQuantityForUnbalancedButterfly(List<? extends CompositeLeg> legs, double[] result_quantities) {
        double best_q = 0.0;
        int best_i = 1;
        int best_j = 2;
        // Tries each ratio i:j with i and j in 1..5, distinct and coprime, scoring units times
        // i+j, the total on the outer legs; a strictly greater score is needed to replace the
        // best, so ties keep the earlier pair and all-zero scores keep 1:2.
        for (int i = 1; i <=5; i++) {
            for (int j = 1; j <= 5; j++) {
                if (i == j) {
                    continue;
                }
                if (gcd(i, j) == 1.0) {
                    double q = Math.abs(getMaxUnbalancedButterfly(legs, result_quantities, i, j) * (i + j));
                    if (q > best_q) {
                        best_q = q;
                        best_i = i;
                        best_j = j;
                    }
                }
            }
        }
        // Each trial above overwrote result_quantities, so the winning ratio is computed again to
        // leave its amounts in the array.
        return getMaxUnbalancedButterfly(legs, result_quantities, best_i, best_j);
    }

    private static double getMaxUnbalancedButterfly(List<? extends CompositeLeg> legs, double[] result_quantities, int mx, int nx) {
        // Units are the truncated minimum of leg0/mx, leg1/(mx+nx) and leg2/nx in absolute value,
        // signed by leg 0; e.g. legs 10, -30, 15 with 2:3 give min(5, 6, 5) = 5 and amounts 10,
        // -25, 15, while 1:2 gives (int) 7.5 = 7.
        double   quantity = (int) (getSignum(legs.get(0).getQuantity()) *
                Math.min(Math.abs(legs.get(0).getQuantity()) / mx,
                        Math.min(Math.abs(legs.get(1).getQuantity()) / (mx + nx),
                                Math.abs(legs.get(2).getQuantity()) / nx)));

        result_quantities[0] = quantity * mx;
        // The middle leg takes the opposite sign and the sum of both outer ratios.
        result_quantities[1] = -quantity * (mx + nx);
        result_quantities[2] = quantity * nx;
        return quantity;
    }

    private double calculateMaxQuantityForUnbalancedSpreads(List<? extends CompositeLeg> legs, int size, double[] result_quantities) {
        if (size < 4) {
            return 0.0;
        }

        CompositeLeg leg0 = legs.get(0);
        CompositeLeg leg1 = legs.get(1);
        CompositeLeg leg2 = legs.get(2);
        CompositeLeg leg3 = legs.get(3);

        // The first leg sets the order side; n is the smaller of the first pair's sizes and m of
        // the second pair's, and equal values return 0.0 since the pairs would not differ.
        int order_side = getSignum(leg0.getQuantity());
        double n = Math.min(Math.abs(leg0.getQuantity()), Math.abs(leg1.getQuantity()));
        double m = Math.min(Math.abs(leg2.getQuantity()), Math.abs(leg3.getQuantity()));
        if (n == m) {
            return 0.0;
        }
        result_quantities[0] = order_side * spread.getLegMultiplier(0) * n;
        result_quantities[1] = order_side * spread.getLegMultiplier(1) * n;
        result_quantities[2] = order_side * spread.getLegMultiplier(2) * m;
        result_quantities[3] = order_side * spread.getLegMultiplier(3) * m;
        // Returns the signed gcd; e.g. n 4 and m 6 give ±2. A zero-quantity first leg makes the
        // side 0, so every amount and the result are zero.
        return order_side * gcd(n, m);
    }

    private double calculateMaxQuantityInCommonCase(int size, double[] result_quantities, double quantity) {
        for(int i = size; --i >= 0;) {
            // Each of the size legs gets quantity times its multiplier, so the array must hold at
            // least size entries.
            result_quantities[i] = quantity * spread.getLegMultiplier(i);
        }
        return quantity;
    }

    protected static int getSignum(double i) {
        // Zero and NaN both give 0, since neither comparison holds for them.
        return (i > 0) ? 1 : ((i < 0) ? -1 : 0);
    }

    public static double gcd(double a, double b) {
        // Euclid's algorithm for integral values; 1.0 if either value is not integral, 0.0 if either is zero
        if ((a != Math.round(a)) || (b != Math.round(b))) {
            return 1.0;
        }
        if ((a == 0) || (b == 0)) {
            return 0.0;
        }
        double t;
        // Example: gcd(12, 18) steps 12 % 18 = 12 to (18, 12), then (12, 6), then (6, 0),
        // returning 6.
        while (b != 0) {
            t = a % b; a = b; b = t;
        }
        return a;
    }
}
