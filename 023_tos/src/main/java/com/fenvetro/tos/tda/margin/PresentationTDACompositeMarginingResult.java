/*
 * Presents a regular and a PM margining result as one. Margin, equity and liquidation threshold
 * are sums of the two parts, BP effect is total equity minus total margin, and accumulateBPEffect
 * feeds both parts into one accumulator. Each part is a presentation wrapper over a changing
 * result. recalculateMargin works on the changing results, while the regular wrapper's getters
 * return values cached at its last copy, so updatePresentation must follow a recalculation before
 * new figures appear. PNR values are read from the regular part.
 */
package com.fenvetro.tos.tda.margin;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.margining.MarginingPolynomialAccumulator;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.margining.kit.MarginingPolynomialValue;
import com.fenvetro.tos.math.PnrContainer;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMath;

public class PresentationTDACompositeMarginingResult implements MarginingResult, PnrContainer,
        PresentationResult {

    private final PresentationTDAMarginingResult marginingResult;
    private final PresentationTDAPMMarginingResult pmMarginingResult;

    public PresentationTDACompositeMarginingResult(PositionMarginContext pmc,
            CoercedStrikeCalculator coercedStrikeCalculator, boolean forcePnrCalculation) {
        // Both changing results are built from the same context and PNR flag; the regular wrapper
        // copies its values during its own construction.
        marginingResult = new PresentationTDAMarginingResult(
                new TDAMarginingResult(pmc, forcePnrCalculation), coercedStrikeCalculator);
        pmMarginingResult = new PresentationTDAPMMarginingResult(new TDAPMMarginingResult(pmc, forcePnrCalculation),
                coercedStrikeCalculator);
    }

    public PresentationTDACompositeMarginingResult(TDACompositeMarginingResult result,
                                                   CoercedStrikeCalculator coercedStrikeCalculator) {
        // Unwraps an existing composite so the new wrappers share its changing results rather than
        // computing fresh ones.
        this(result.getMarginingResult(), result.getPmMarginingResult(), coercedStrikeCalculator);
    }

    public PresentationTDACompositeMarginingResult(TDAMarginingResult result1, TDAPMMarginingResult result2,
                                                   CoercedStrikeCalculator coercedStrikeCalculator) {
        marginingResult = new PresentationTDAMarginingResult(result1, coercedStrikeCalculator);
        pmMarginingResult = new PresentationTDAPMMarginingResult(result2, coercedStrikeCalculator);
    }

    public PresentationTDAMarginingResult getMarginingResult() {
        return marginingResult;
    }

    public PresentationTDAPMMarginingResult getPmMarginingResult() {
        return pmMarginingResult;
    }

    public void accumulatePolynomial(MarginingPolynomialAccumulator acc, MarginablePricing pricing,
                                     MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator
    ) {
        //do nothing
    }

    @Override
    public void accumulateBPEffect(MarginingBPNumber acc, MarginablePricing pricing, MarginableComposite composite,
                                   CoercedStrikeCalculator coercedStrikeCalculator, double multiplier) {
        // Both parts add into the same accumulator with the same multiplier, so the accumulator
        // ends with their combined effect.
        marginingResult.accumulateBPEffect(acc, pricing, composite, coercedStrikeCalculator, multiplier);
        pmMarginingResult.accumulateBPEffect(acc, pricing, composite, coercedStrikeCalculator, multiplier);
    }

    public MarginingPolynomialValue getPolynomialValue(MarginablePricing pricing, MarginableComposite composite,
                                                       CoercedStrikeCalculator coercedStrikeCalculator) {
        return null;
    }

    @Override
    public double getBPEffect(MarginablePricing pricing, MarginableComposite composite,
                              CoercedStrikeCalculator coercedStrikeCalculator) {
        // Computed from the summed figures, not from each part's own BP effect; for example,
        // equities 1000 and 500 with margins 300 and 200 give 1500 - 500 = 1000.
        return getEquity(pricing, composite, coercedStrikeCalculator) -
                getMargin(pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public double getMargin(MarginablePricing pricing, MarginableComposite composite,
                            CoercedStrikeCalculator coercedStrikeCalculator) {
        return marginingResult.getMargin(pricing, composite, coercedStrikeCalculator) +
                pmMarginingResult.getMargin(pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public double getEquity(MarginablePricing pricing, MarginableComposite composite,
                            CoercedStrikeCalculator coercedStrikeCalculator) {
        return marginingResult.getEquity(pricing, composite, coercedStrikeCalculator) +
                pmMarginingResult.getEquity(pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public double getLiquidationThreshold(MarginablePricing pricing, MarginableComposite composite,
                                          CoercedStrikeCalculator coercedStrikeCalculator) {
        // Summed like margin and equity; for the regular part, the threshold is its RegT margin
        // minus its margin.
        return marginingResult.getLiquidationThreshold(pricing, composite, coercedStrikeCalculator) +
                pmMarginingResult.getLiquidationThreshold(pricing, composite, coercedStrikeCalculator);
    }

    public MarginingResultType getType() {
        return null;
    }

    public void recalculateMargin(PositionMargining positionMargining, MarginableComposite composite,
                                  CoercedStrikeCalculator coercedStrikeCalculator) {
        // Only the changing results are recalculated here; cached presentation values stay as they
        // were until updatePresentation runs.
        this.marginingResult.getChangingResult()
                .recalculateMargin(positionMargining, composite, coercedStrikeCalculator);
        this.pmMarginingResult.getChangingResult()
                .recalculateMargin(positionMargining, composite, coercedStrikeCalculator);
    }

    public void updatePresentation() {
        // Refreshes each wrapper from its own changing result; call after recalculateMargin to see
        // new values.
        this.marginingResult.updatePresentation();
        this.pmMarginingResult.updatePresentation();
    }

    @Override
    public double getNegativePnr(CoercedStrikeCalculator coercedStrikeCalculator) {
        // With assertions enabled, a mismatch between the parts fails here; otherwise the regular
        // part's value is returned without comparison.
        assert TosMath.equals(marginingResult.getNegativePnr(coercedStrikeCalculator),
                pmMarginingResult.getNegativePnr(coercedStrikeCalculator));
        return marginingResult.getNegativePnr(coercedStrikeCalculator);
    }

    @Override
    public double getPositivePnr(CoercedStrikeCalculator coercedStrikeCalculator) {
        assert TosMath.equals(marginingResult.getPositivePnr(coercedStrikeCalculator),
                pmMarginingResult.getPositivePnr(coercedStrikeCalculator));
        return marginingResult.getPositivePnr(coercedStrikeCalculator);
    }
}
