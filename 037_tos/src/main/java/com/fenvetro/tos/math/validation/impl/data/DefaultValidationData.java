/*
 * Computes the account's buying-power figures for order validation, before and after the proposed
 * orders, each as a MarginingBPNumber: option BP, stock BP and day-trading BP (DTBP), plus their
 * deltas. The original and resulting values are computed lazily on first request and cached in
 * fields, while the deltas are rebuilt on every call as resulting minus original. Original figures
 * walk the account's TOS positions through the position marginer's original margining; resulting
 * figures walk the instrument map through its resulting margining. Stock BP is derived from option
 * BP, so requesting it also computes and caches option BP. Each computation opens a named
 * IssuesCollector node and records NaN inputs or results as problems.
 */
package com.fenvetro.tos.math.validation.impl.data;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.positionmargining.ValidationPositionMarginer;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides the collection of all necessary data that might be required by validation features.
 */
public final class DefaultValidationData extends AbstractValidationData {

    /**
     * Lazy caches stay null until the matching getter first runs. Once assigned, a cache is
     * returned as it is, even if its computation stopped early on a NaN, so the problem is
     * recorded only once and later callers see the partial value.
     */
    private MarginingBPNumber originalBuyingPower;
    private MarginingBPNumber resultingBuyingPower;
    private MarginingBPNumber resultingDTBP;
    private MarginingBPNumber originalDTBP;
    private MarginingBPNumber originalStockBp;
    private MarginingBPNumber resultingStockBp;

    /**
     * Passes every dependency unchanged to the base class; account, instruments, positionMarginer,
     * currencyConverter, issuesCollector and coercedStrikeCalculator used below are inherited from
     * there.
     */
    public DefaultValidationData(
            Account account,
            Map<String, Position> affectedPositions,
            Map<String, Instrument> instruments,
            IssuesCollector issuesCollector,
            ValidationPositionMarginer positionMarginer,
            CurrencyConverter currencyConverter,
            Set<OrderFeature> orderFeatures,
            TosMarginingContext marginingContext,
            CoercedStrikeCalculator coercedStrikeCalculator,
            List<OrderData> newOrders) {
        super(account, affectedPositions, instruments, positionMarginer, currencyConverter, orderFeatures, issuesCollector, marginingContext, coercedStrikeCalculator, newOrders);
    }

    /**
     * Rebuilt on each call, not cached: it starts from an empty number, adds the resulting option
     * BP with weight 1 and the original with weight -1. For example, resulting 8000 and original
     * 10000 give -2000. The resulting value is requested first, so its lazy computation runs
     * before the original's.
     */
    @Override
    protected MarginingBPNumber getDeltaOptionBP() {
        MarginingBPNumber bp_effect = new MarginingBPNumber();
        bp_effect.accumulate(getResultingOptionBP(), 1);
        bp_effect.accumulate(getOriginalOptionBP(), -1);
        return bp_effect;
    }

    @Override
    protected MarginingBPNumber getOriginalOptionBP() {
        if (originalBuyingPower == null) {
            // The node scope ties problems recorded here to this step, and try-with-resources
            // closes it on every return path, including the early NaN returns.
            try (IssuesCollector scopeBP = issuesCollector.tryNode("OriginalOptionBP")) {
                double cash = account.getCash(currencyConverter);
                double bpAdjustment = account.getSummary().getBPAdjustment();
                // The starting value is cash, converted by the currency converter, plus the
                // summary's BP adjustment. The number is cached before the NaN checks, so a NaN
                // start stays cached and is returned on later calls.
                double originalBP = cash + bpAdjustment;
                originalBuyingPower = new MarginingBPNumber(originalBP);
                // The adjustment is checked before cash, so when both are NaN only the adjustment
                // problem is recorded.
                if (Double.isNaN(bpAdjustment)) {
                    issuesCollector.recordProblem("BP adjustment is NaN");
                    return originalBuyingPower;
                }
                if (Double.isNaN(cash)) {
                    issuesCollector.recordProblem("Cash is NaN");
                    return originalBuyingPower;
                }
                // Each existing TOS position adds its original BP effect, scaled by its symbol's
                // conversion rate; with no positions the result is just cash plus adjustment. The
                // loop stops at the first symbol that turns the running total NaN, so later
                // positions are left out.
                for (String symbol : account.getPositions(AccountSystem.TOS).keySet()) {
                    double conversionRate = getConversionRate(symbol);
                    PositionMargining margining = positionMarginer.getOriginalMargining(symbol);
                    margining.accumulateBPEffect(originalBuyingPower, coercedStrikeCalculator, conversionRate);
                    if (Double.isNaN(originalBuyingPower.getBPEffect())) {
                        issuesCollector.recordProblem("BP is NaN after position:" + symbol);
                        return originalBuyingPower;
                    }
                }
            }
        }
        return originalBuyingPower;
    }

    @Override
    protected MarginingBPNumber getResultingOptionBP() {
        if (resultingBuyingPower == null) {
            try (IssuesCollector scopeBP = issuesCollector.tryNode("ResultingOptionBP")) {
                double cash = account.getCash(currencyConverter);
                double bpAdjustment = account.getSummary().getBPAdjustment();
                double resultingBP = cash + bpAdjustment;
                resultingBuyingPower = new MarginingBPNumber(resultingBP);
                if (Double.isNaN(bpAdjustment)) {
                    issuesCollector.recordProblem("BP adjustment is NaN");
                    return resultingBuyingPower;
                }
                if (Double.isNaN(cash)) {
                    issuesCollector.recordProblem("Cash is NaN");
                    return resultingBuyingPower;
                }
                // Unlike the original figure, this walks every instrument in the instrument map
                // rather than the account's positions, and it skips forex symbols, so forex
                // instruments add nothing to option BP.
                for (String symbol : instruments.keySet()) {
                    if (!SymbolUtil.isForexSymbol(symbol)) {
                        double conversionRate = getConversionRate(symbol);
                        PositionMargining margining = positionMarginer.getResultingMargining(symbol);
                        margining.accumulateBPEffect(resultingBuyingPower, coercedStrikeCalculator, conversionRate);
                        if (Double.isNaN(resultingBuyingPower.getBPEffect())) {
                            issuesCollector.recordProblem("BP is NaN after position:" + symbol);
                            return resultingBuyingPower;
                        }
                    }
                }
            }
        }
        return resultingBuyingPower;
    }

    @Override
    protected MarginingBPNumber getOriginalStockBP() {
        if (originalStockBp == null) {
            try (IssuesCollector scopeBP = issuesCollector.tryNode("OriginalStockBP")) {
                // Stock BP is option BP times the summary's stock BP factor; for example, 10000
                // option BP with a factor of 2 gives 20000. A NaN factor is recorded but still
                // multiplied in, so the cached stock BP becomes NaN instead of returning early.
                double bp = getOriginalOptionBP().getBPEffect();
                double stockBpPercent = account.getSummary().getStockBPFactor();
                if (Double.isNaN(stockBpPercent)) {
                    issuesCollector.recordProblem("Stock BP factor is NaN for account kind:" + account.getKind());
                }
                originalStockBp = new MarginingBPNumber(bp * stockBpPercent);
            }
        }
        return originalStockBp;
    }

    @Override
    protected MarginingBPNumber getResultingStockBP() {
        if (resultingStockBp == null) {
            try (IssuesCollector scopeBP = issuesCollector.tryNode("ResultingStockBP")) {
                // Mirrors the original stock BP but starts from the resulting option BP, computing
                // and caching that first if needed.
                double bp = getResultingOptionBP().getBPEffect();
                double stockBpPercent = account.getSummary().getStockBPFactor();
                if (Double.isNaN(stockBpPercent)) {
                    issuesCollector.recordProblem("Stock BP factor is NaN for account kind:" + account.getKind());
                }
                resultingStockBp = new MarginingBPNumber(bp * stockBpPercent);
            }
        }
        return resultingStockBp;
    }

    @Override
    protected MarginingBPNumber getDeltaDTBP() {
        // Same pattern as the option delta: the resulting DTBP is added with weight 1 and the
        // original with weight -1, and the delta is rebuilt on each call.
        MarginingBPNumber delta = new MarginingBPNumber();
        delta.accumulate(getResultingDTBP(), 1);
        delta.accumulate(getOriginalDTBP(), -1);
        return delta;
    }

    @Override
    protected MarginingBPNumber getOriginalDTBP() {
        if (originalDTBP == null) {
            try (IssuesCollector scopeIssues = issuesCollector.tryNode("OriginalDTBP")) {
                // Unlike option BP, a NaN remaining DTBP or adjustment is only recorded. The sum
                // is still built and positions are still applied, so a NaN input yields a cached
                // NaN DTBP.
                double dtbpRemaining = account.getSummary().getDTBPRemaining();
                if (Double.isNaN(dtbpRemaining)) {
                    issuesCollector.recordProblem("DTBP remaining is NaN");
                }
                double bpAdjust = account.getSummary().getBPAdjustment();
                if (Double.isNaN(bpAdjust)) {
                    issuesCollector.recordProblem("BP adjustment remaining is NaN");
                }
                double originalBP = dtbpRemaining + bpAdjust;
                originalDTBP = new MarginingBPNumber(originalBP);
                // Each TOS position adds its DTBP effect. The NaN check looks at the position's
                // own BP effect, not at the running DTBP total, and returns at the first NaN one.
                for (String symbol : account.getPositions(AccountSystem.TOS).keySet()) {
                    PositionMargining margining = positionMarginer.getOriginalMargining(symbol);
                    margining.accumulateDTBPEffect(originalDTBP, coercedStrikeCalculator, getConversionRate(symbol));
                    if (Double.isNaN(margining.getBPEffect(coercedStrikeCalculator))) {
                        issuesCollector.recordProblem("BP effect is NaN for symbol:" + symbol);
                        return originalDTBP;
                    }
                }
            }
        }
        return originalDTBP;
    }

    @Override
    protected MarginingBPNumber getResultingDTBP() {
        if (resultingDTBP == null) {
            try (IssuesCollector scopeIssues = issuesCollector.tryNode("ResultingDTBP")) {
                double dtbpRemaining = account.getSummary().getDTBPRemaining();
                if (Double.isNaN(dtbpRemaining)) {
                    issuesCollector.recordProblem("DTBP remaining is NaN");
                }
                double bpAdjust = account.getSummary().getBPAdjustment();
                if (Double.isNaN(bpAdjust)) {
                    issuesCollector.recordProblem("BP adjustment remaining is NaN");
                }
                double resultingBP = dtbpRemaining + bpAdjust;
                resultingDTBP = new MarginingBPNumber(resultingBP);

                // Iterates instruments rather than symbols, so the forex and underlying checks can
                // use the instrument itself.
                for (Instrument instrument : instruments.values()) {
                    if (instrument.isForex()) {
                        // Forex instruments do not take part in DTBP.
                        continue;
                    }

                    String symbol = instrument.getSymbol();
                    PositionMargining resultingMargining;

                    double conversionRate = getConversionRate(symbol);
                    resultingMargining = positionMarginer.getResultingMargining(symbol);
                    resultingMargining.accumulateDTBPEffect(resultingDTBP, coercedStrikeCalculator, conversionRate);
                    // Stops at the first instrument whose resulting BP effect is NaN; the DTBP
                    // added up to that point stays in the cached value.
                    if (Double.isNaN(resultingMargining.getBPEffect(coercedStrikeCalculator))) {
                        issuesCollector.recordProblem("Resulting margin is NaN after position:" + symbol);
                        return resultingDTBP;
                    }

                    // The two calls below add the multiplier times the change in BP effect. With
                    // rate 1, multiplier m, a resulting effect of -1000 and an original effect of
                    // -400, DTBP changes by m×(-1000) - m×(-400) = -600m. This check, unlike the
                    // one above, tests the running DTBP total.
                    if (instrument.getUnderlyingInstrument().isFuture()) {
                        // Add the difference between resulting and original BP effect,
                        // scaled by the option DTBP effect multiplier.
                        PositionMargining originalMargining = positionMarginer.getOriginalMargining(symbol);
                        double factor = MarginingHelper.getOptionDTBPEffectMultiplier();
                        resultingMargining.accumulateBPEffect(resultingDTBP, coercedStrikeCalculator, conversionRate * factor);
                        originalMargining.accumulateBPEffect(resultingDTBP, coercedStrikeCalculator, conversionRate * -factor);
                        if (resultingDTBP.isNaN()) {
                            issuesCollector.recordProblem("Resulting DTBP is NaN after symbol:" + symbol);
                            return resultingDTBP;
                        }
                    }
                }
            }
        }
        return resultingDTBP;
    }
}
