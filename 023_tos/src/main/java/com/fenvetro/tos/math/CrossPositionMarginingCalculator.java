/*
 * Registers every position margining with two cross-position calculators, a risk-based one and a
 * span one, and recalculates both on demand. The constructor creates both calculators before
 * looping over the marginings, because addMargining hands each result to one of them. Composite
 * marginings are split so that each subresult reaches a calculator paired with its own
 * submargining. Results whose type matches none of the checks in addResult are not registered.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.margining.impl.span.SpanCrossPMCalculator;
import com.fenvetro.margining.impl.span.SpanMarginingResult;
import com.fenvetro.margining.impl.span.TOSMLSpanCrossPMCalculator;
import com.fenvetro.margining.impl.span.TOSMLSpanMarginingResult;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.tda.margin.span.HybridTDAMLSpanMarginingResult;
import com.fenvetro.tos.tda.margin.span.TDAMLSpanCrossPMCalculator;
import com.fenvetro.tos.tda.margin.span.TDAMLSpanMarginingResult;

import java.util.Collection;

/**
 * <p>
 * Calculates cross position margin for a set of position marginings.
 */
public class CrossPositionMarginingCalculator {

    private final RiskBasedCrossPMCalculator riskBasedCalculator;
    private final SpanCrossPMCalculator spanCalculator;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    public CrossPositionMarginingCalculator(AccountSummary accountSummary,
        Collection<PositionMargining> marginings, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        this.riskBasedCalculator = new RiskBasedCrossPMCalculator(coercedStrikeCalculator);
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        this.spanCalculator = createSpanCrossPMCalculator(accountSummary);

        for (PositionMargining margining : marginings) {
            addMargining(margining);
        }
    }

    /**
     * Both calculators recompute from what the constructor registered; only the span calculator
     * also receives the coerced strike calculator.
     */
    public void recalculateCrossPositionMargin() {
        riskBasedCalculator.recalculateCrossPositionMargin();
        spanCalculator.recalculateCrossPositionMargin(coercedStrikeCalculator);
    }

    /**
     * The master-slave check must come before the composite check: a MasterSlavePositionMargining
     * is passed where a CompositePositionMargining is expected, so it would also match the second
     * branch.
     */
    private void addMargining(PositionMargining margining) {
        // Master-slave composite position is considered just as several margining items.
        if (margining instanceof MasterSlavePositionMargining) {
            MasterSlavePositionMargining composite = (MasterSlavePositionMargining) margining;
            addResultsFromComposite(composite, composite.getSlaveResults());
            // The master result is registered only as a standalone span result, and
            // addStandaloneResult ignores it unless it is a TOSML span result.
            addStandaloneResult(composite.getMasterResult(), composite.getMasterMargining());
        } else if (margining instanceof CompositePositionMargining) {
            CompositePositionMargining composite = (CompositePositionMargining)margining;
            addResultsFromComposite(composite, composite.getSubresults());
        } else {
            addResult(margining, margining.getResult());
        }
    }

    /**
     * Each subresult is mapped back to the submargining that produced it, so the calculators
     * receive per-position pairs rather than the composite as a whole.
     */
    private void addResultsFromComposite(CompositePositionMargining composite, Collection<MarginingResult> subresults) {
        for (MarginingResult subresult : subresults) {
            PositionMargining submargining = composite.getSubmargining(subresult);
            addResult(submargining, subresult);
        }
    }

    /**
     * Dispatches on the runtime type of the result; the checks run in this order and the first
     * match wins.
     */
    private void addResult(PositionMargining margining, MarginingResult result) {
        if (result instanceof RBMarginingResult)
            riskBasedCalculator.updatePositionMargining((RBMarginingResult)result, margining);
        else if (result instanceof TOSMLSpanMarginingResult)
            spanCalculator.updatePositionMargining((SpanMarginingResult)result, margining);
        else if (result instanceof HybridTDAMLSpanMarginingResult)
            spanCalculator.updatePositionMargining((HybridTDAMLSpanMarginingResult) result, margining);
        else if (result instanceof TDAMLSpanMarginingResult)
            spanCalculator.updatePositionMargining((TDAMLSpanMarginingResult) result, margining);
    }

    private void addStandaloneResult(MarginingResult result, PositionMargining margining) {
        if (result instanceof TOSMLSpanMarginingResult) {
            spanCalculator.addStandaloneResult((SpanMarginingResult)result, margining);
        }
    }

    /**
     * The TDAML span calculator is chosen when the account's futures margining is fully TDAML;
     * otherwise the TOSML one is used.
     */
    private static SpanCrossPMCalculator createSpanCrossPMCalculator(AccountSummary accountSummary) {
        if (MarginingHelper.isFuturesMarginingFullTdaml(accountSummary))
            return new TDAMLSpanCrossPMCalculator();
        else
            return new TOSMLSpanCrossPMCalculator();
    }
}
