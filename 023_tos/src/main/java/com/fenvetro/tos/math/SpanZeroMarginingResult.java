/*
 * Acts as a margining result whose buying-power effect, margin, equity, regular margin and regular
 * buying-power effect all come back as zero. Only the margining context passed to the constructor
 * is real: getMarginingContext returns it.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingContext;
import com.fenvetro.margining.impl.span.TOSMLSpanMarginingResult;
import com.fenvetro.margining.kit.MarginableMappingFactory;
import com.fenvetro.margining.kit.MarginablePositionFactory;
import com.fenvetro.tos.data.mrp.TosFuturesMarginProfileParameters;

import java.util.Collections;

/**
 * Convenience subclass that returns all zero results.
 */
public class SpanZeroMarginingResult extends TOSMLSpanMarginingResult {
	/**
	 * Returned by getMarginingContext; the superclass constructor is never given this context.
	 */
	private final TosMarginingContext marginingContext;

	public SpanZeroMarginingResult(TosMarginingContext marginingContext) {
		// The superclass gets fresh factories, an empty list, the empty profile parameters, zero
		// and false flags, and none of them feed the overridden results.
		super(new MarginableMappingFactory(), new MarginableMappingFactory(), new MarginablePositionFactory(),
			Collections.emptyList(),
			TosFuturesMarginProfileParameters.EMPTY_PARAMETERS, 0, false, TosScenarioBasedVolatilityCalculator.INSTANCE, false);
		this.marginingContext = marginingContext;
	}

	@Override
	public MarginingContext getMarginingContext() {
		return marginingContext;
	}

	@Override
	public double getBPEffect(MarginablePricing pricing, MarginableComposite original,
		CoercedStrikeCalculator coercedStrikeCalculator)
	{
		// Unlike the NaN variant, zero adds into a total without changing it and compares
		// normally.
		return 0;
	}

	@Override
	public double getMargin(MarginablePricing pricing, MarginableComposite original,
		CoercedStrikeCalculator coercedStrikeCalculator)
	{
		return 0;
	}

	@Override
	public double getEquity(MarginablePricing pricing, MarginableComposite original,
		CoercedStrikeCalculator coercedStrikeCalculator)
	{
		return 0;
	}

	@Override
	public double getRegularMargin() {
		return 0;
	}

	@Override
	public double getRegularBPEffect(CoercedStrikeCalculator coercedStrikeCalculator) {
		return 0;
	}
}
