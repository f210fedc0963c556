package com.fenvetro.tos.tda.margin;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.tda.margin.mapping.MLSecurityMapper;

/**
 * Results that can recalculate margin and expose a security mapper for turning component symbols
 * into instruments.
 */
public interface TDAMLMarginingResult{

  /**
   * Re-calculates margin for the given pricing and composite.
   */
  void recalculateMargin(MarginablePricing pricing,
      MarginableComposite composite,
      CoercedStrikeCalculator coercedStrikeCalculator);

  /**
   * Returns the security mapper.
   */
  MLSecurityMapper getSecurityMapper(CoercedStrikeCalculator coercedStrikeCalculator);

  /**
   * Returns the underlying instrument.
   **/
  Instrument getUnderlying();

}
