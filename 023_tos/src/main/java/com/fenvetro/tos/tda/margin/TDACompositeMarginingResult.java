/*
 * Combines a standard TDAMarginingResult and a portfolio-margin TDAPMMarginingResult, both built
 * from the same position context and PNR flag. Margin, equity and liquidation threshold are each
 * the sum of the two parts. Buying-power effect is the summed equity minus the summed margin, and
 * accumulateBPEffect lets each part add its own share to the accumulator.
 */
package com.fenvetro.tos.tda.margin;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.margining.MarginingPolynomialAccumulator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.margining.kit.MarginingPolynomialValue;
import com.fenvetro.tos.math.PositionMarginContext;

public class TDACompositeMarginingResult extends AbstractTDAMLMarginingResult {

  private final TDAMarginingResult marginingResult;
  private final TDAPMMarginingResult pmMarginingResult;

  /**
   * The superclass and both parts receive the same context and PNR flag, so all three see one
   * position.
   */
  public TDACompositeMarginingResult(PositionMarginContext pmc, boolean forcePnrCalculation) {
    super(pmc, forcePnrCalculation);
    marginingResult = new TDAMarginingResult(pmc, forcePnrCalculation);
    pmMarginingResult = new TDAPMMarginingResult(pmc, forcePnrCalculation);
  }

  public TDAMarginingResult getMarginingResult() {
    return marginingResult;
  }

  public TDAPMMarginingResult getPmMarginingResult() {
    return pmMarginingResult;
  }

  public void accumulatePolynomial(MarginingPolynomialAccumulator acc, MarginablePricing pricing,
      MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
  {

  }

  @Override
  public void accumulateBPEffect(MarginingBPNumber acc, MarginablePricing pricing, MarginableComposite composite,
      CoercedStrikeCalculator coercedStrikeCalculator, double multiplier)
  {
    // Each part adds its own scaled effect, so the accumulator ends up with the total of both.
    marginingResult.accumulateBPEffect(acc, pricing, composite, coercedStrikeCalculator, multiplier);
    pmMarginingResult.accumulateBPEffect(acc, pricing, composite, coercedStrikeCalculator, multiplier);
  }

  public MarginingPolynomialValue getPolynomialValue(MarginablePricing pricing, MarginableComposite composite,
      CoercedStrikeCalculator coercedStrikeCalculator)
  {
    return null;
  }

  @Override
  public double getBPEffect(MarginablePricing pricing, MarginableComposite composite,
      CoercedStrikeCalculator coercedStrikeCalculator)
  {
    // For example, part margins of 300 and 200 with part equities of 1000 and 0 give 1000 minus
    // 500, so an effect of 500.
    return
        getEquity(pricing, composite, coercedStrikeCalculator) -
            getMargin(pricing, composite, coercedStrikeCalculator);
  }

  @Override
  public double getMargin(MarginablePricing pricing, MarginableComposite composite,
      CoercedStrikeCalculator coercedStrikeCalculator)
  {
    // Plain addition, so a NaN from either part makes the combined margin NaN.
    return marginingResult.getMargin(pricing, composite, coercedStrikeCalculator) +
        pmMarginingResult.getMargin(pricing, composite, coercedStrikeCalculator);
  }

  @Override
  public double getEquity(MarginablePricing pricing, MarginableComposite composite,
      CoercedStrikeCalculator coercedStrikeCalculator)
  {
    return marginingResult.getEquity(pricing, composite, coercedStrikeCalculator) +
        pmMarginingResult.getEquity(pricing, composite, coercedStrikeCalculator);
  }

  @Override
  public double getLiquidationThreshold(MarginablePricing pricing, MarginableComposite composite,
      CoercedStrikeCalculator coercedStrikeCalculator)
  {
    return marginingResult.getLiquidationThreshold(pricing, composite, coercedStrikeCalculator) +
        pmMarginingResult.getLiquidationThreshold(pricing, composite, coercedStrikeCalculator);
  }

  public MarginingResultType getType() {
    return null;
  }
}
