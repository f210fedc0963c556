/*
 * Splits a composite's signed quantities into strategy atoms in a fixed order: short calls covered
 * by long underlying, then short puts covered by short underlying, then call and put spreads, then
 * whatever is left as single legs. Every pairing goes through pair, which takes the overlapping
 * quantity off both legs of a working copy, so a unit is never used twice. Once all atoms are
 * formed, they are added to the dissection in that order with a running loan budget. Each atom
 * sees what earlier atoms left, so the formation order also decides which strategies get loan
 * first.
 */
package com.fenvetro.margining.impl;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginableInstrumentType;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingParameters;
import com.fenvetro.margining.kit.MarginingDissectionFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Splits the quantities of a composite into Reg T strategies. Short calls are covered by long
 * underlying first and short puts by short underlying; the remaining short options are paired
 * with long options of the same kind into spreads where that lowers the requirement (unless the
 * parameters deny spreads); everything left is margined alone.
 */
public final class Regrouper {
    private final MarginingParameters parameters;
    private final MarginableComposite composite;
    private final MarginablePricing pricing;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    public Regrouper(MarginingParameters parameters, MarginableComposite composite, MarginablePricing pricing,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        this.parameters = parameters;
        this.composite = composite;
        this.pricing = pricing;
        // A null calculator is replaced here, so every later strike lookup has one to use.
        this.coercedStrikeCalculator = coercedStrikeCalculator != null ? coercedStrikeCalculator : CoercedStrikeCalculator.DEFAULT;
    }

    /**
     * @param quantities coerced quantity of every component of the composite.
     * @return the strategies, each with the loan still available when it was formed.
     */
    public MarginingDissectionFactory regroup(double[] quantities) {
        // The copy leaves the caller's array untouched. rem holds the quantity not yet assigned:
        // positive for long, negative for short.
        double[] rem = quantities.clone();
        // Parallel to atoms: entry i holds the quantity of atom i.
        List<double[]> entries = new ArrayList<>();   // {quantity}
        List<StrategyAtom> atoms = new ArrayList<>();

        List<Integer> shortCalls = options(rem, MarginableInstrumentType.CALL, false);
        // Lowest strikes come first, so when long underlying runs short the lowest-strike calls
        // are the ones covered.
        shortCalls.sort(Comparator.comparingDouble(this::strike));
        for (int c : shortCalls) {
            // Stops as soon as this call is fully covered. Otherwise it scans underlying
            // components in index order.
            for (int s = 0; s < rem.length && rem[c] < 0; s++) {
                if (rem[s] > 0 && isUnderlyingOf(s, c))
                    pair(atoms, entries, rem, StrategyAtom.coveredCall(s, c), s, c);
            }
        }
        List<Integer> shortPuts = options(rem, MarginableInstrumentType.PUT, false);
        // Puts are covered from the highest strike down, the mirror of the call order.
        shortPuts.sort(Comparator.comparingDouble(this::strike).reversed());
        for (int p : shortPuts) {
            for (int s = 0; s < rem.length && rem[p] < 0; s++) {
                if (rem[s] < 0 && isUnderlyingOf(s, p))
                    pair(atoms, entries, rem, StrategyAtom.coveredPut(s, p), s, p);
            }
        }
        // Spreads come after covering, so they only see options the underlying did not cover.
        if (!parameters.isDenySpreads()) {
            formSpreads(atoms, entries, rem, MarginableInstrumentType.CALL);
            formSpreads(atoms, entries, rem, MarginableInstrumentType.PUT);
        }
        // Each nonzero remainder becomes one single-leg atom with the absolute quantity. A
        // remainder of -2 on an option gives shortOption with quantity 2.
        for (int i = 0; i < rem.length; i++) {
            if (rem[i] == 0)
                continue;
            boolean option = type(i).isOption();
            StrategyAtom atom = rem[i] > 0 ?
                (option ? StrategyAtom.longOption(i) : StrategyAtom.longUnderlying(i)) :
                (option ? StrategyAtom.shortOption(i) : StrategyAtom.shortUnderlying(i));
            atoms.add(atom);
            entries.add(new double[] {Math.abs(rem[i])});
        }

        MarginingDissectionFactory dissection = new MarginingDissectionFactory();
        dissection.init(parameters);
        // The budget starts at the long loan limit, or 0 when cash only.
        double loanAvailable = parameters.isCashOnly() ? 0 : parameters.getMaxLongLoan();
        for (int i = 0; i < atoms.size(); i++) {
            StrategyAtom atom = atoms.get(i);
            double qty = entries.get(i)[0];
            dissection.add(qty, loanAvailable, atom);
            // Each atom is added with the loan left before it, then its own loan is deducted. For
            // example, with 10000 available and a first atom taking 4000, the second atom is added
            // with 6000.
            loanAvailable -= atom.getLoan(qty, loanAvailable, parameters, pricing, composite, coercedStrikeCalculator);
        }
        return dissection;
    }

    /**
     * Pairs each short option of the kind with the long option that covers it at the least
     * loss, when the spread needs less than the two legs alone.
     */
    private void formSpreads(List<StrategyAtom> atoms, List<double[]> entries, double[] rem, MarginableInstrumentType kind) {
        // Collected after the covering phases, so these shorts are what the underlying left
        // uncovered.
        List<Integer> shorts = options(rem, kind, false);
        // the options that need the most margin alone are covered first
        shorts.sort(kind == MarginableInstrumentType.CALL ?
            Comparator.comparingDouble(this::strike) : Comparator.comparingDouble(this::strike).reversed());
        for (int s : shorts) {
            // Every pass pairs this short with one long and zeroes at least one of them. For
            // example, short -5 against long 3 forms a 3-lot spread and leaves -2 for the next
            // pass. The loop ends when the short is used up, no cover remains, or the spread does
            // not pay.
            while (rem[s] < 0) {
                int best = -1;
                for (int l : options(rem, kind, true)) {
                    if (!coversShort(l, s))
                        continue;
                    // Only a long whose remainder exactly offsets the short qualifies, e.g. 3
                    // against -3, so every spread stays balanced.
                    if (parameters.isDenyUnbalanced() && rem[l] != -rem[s])
                        continue;
                    if (best < 0 || isBetterCover(l, best, kind))
                        best = l;
                }
                // The short stays in rem and ends up margined alone.
                if (best < 0 || !spreadPays(best, s))
                    break;
                pair(atoms, entries, rem, StrategyAtom.spread(best, s), best, s);
            }
        }
    }

    /**
     * For calls the lower strike wins, for puts the higher one; equal strikes go to the earlier
     * expiration.
     */
    private boolean isBetterCover(int candidate, int best, MarginableInstrumentType kind) {
        double c = strike(candidate);
        double b = strike(best);
        if (c != b)
            return kind == MarginableInstrumentType.CALL ? c < b : c > b;
        return expiration(candidate) < expiration(best);
    }

    /**
     * @return true if the spread's buying power effect for one unit is no worse than that of the
     * two legs margined alone.
     */
    private boolean spreadPays(int longIndex, int shortIndex) {
        // Both sides are priced for one unit with an unlimited loan, so the loan budget cannot
        // sway the choice. A NaN on either side makes the comparison false, and then no spread is
        // formed.
        double spread = StrategyAtom.spread(longIndex, shortIndex).getBPEffect(1, Double.POSITIVE_INFINITY, parameters, pricing, composite, coercedStrikeCalculator);
        double apart = StrategyAtom.longOption(longIndex).getBPEffect(1, Double.POSITIVE_INFINITY, parameters, pricing, composite, coercedStrikeCalculator)
            + StrategyAtom.shortOption(shortIndex).getBPEffect(1, Double.POSITIVE_INFINITY, parameters, pricing, composite, coercedStrikeCalculator);
        return spread >= apart;
    }

    private boolean coversShort(int longIndex, int shortIndex) {
        // The long must be on the same underlying and expire no earlier than the short it covers.
        return Objects.equals(instrument(longIndex).getUnderlyingSymbol(), instrument(shortIndex).getUnderlyingSymbol())
            && expiration(longIndex) >= expiration(shortIndex);
    }

    private static void pair(List<StrategyAtom> atoms, List<double[]> entries, double[] rem, StrategyAtom atom, int longSide, int shortSide) {
        // Takes the overlap of the two legs. Long 3 and short -5 give 3; signum then moves long to
        // 0 and short to -2.
        double qty = Math.min(Math.abs(rem[longSide]), Math.abs(rem[shortSide]));
        if (qty <= 0)
            return;
        atoms.add(atom);
        entries.add(new double[] {qty});
        rem[longSide] -= Math.signum(rem[longSide]) * qty;
        rem[shortSide] -= Math.signum(rem[shortSide]) * qty;
    }

    private List<Integer> options(double[] rem, MarginableInstrumentType kind, boolean longs) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < rem.length; i++) {
            if (type(i) == kind && (longs ? rem[i] > 0 : rem[i] < 0))
                result.add(i);
        }
        return result;
    }

    private boolean isUnderlyingOf(int underlying, int option) {
        MarginableInstrumentType type = type(underlying);
        // An option can never serve as the underlying. Matching goes by the underlying component's
        // symbol against the option's underlying symbol.
        return !type.isOption() && Objects.equals(instrument(underlying).getSymbol(), instrument(option).getUnderlyingSymbol());
    }

    private MarginableInstrument instrument(int index) {
        return composite.getMarginableInstrument(index);
    }

    private MarginableInstrumentType type(int index) {
        MarginableInstrumentType type = instrument(index).getMarginableInstrumentType();
        // A missing type counts as stock, so such components are handled as underlying.
        return type == null ? MarginableInstrumentType.STOCK : type;
    }

    private double strike(int index) {
        return StrategyAtom.strike(composite, index, coercedStrikeCalculator);
    }

    private int expiration(int index) {
        return instrument(index).getExpirationDayId();
    }
}
