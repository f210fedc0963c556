package com.fenvetro.margining.impl.span;

import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.ScenarioBasedVolatilityCalculator;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileParameters;
import com.fenvetro.tos.util.TimeProvider;

import java.util.List;

/**
 * SPAN margin of the London (ICE Europe) products: computed like {@link TOSMLSpanMarginingResult},
 * but the worst scenario is not fixed by the calculation; it is chosen anew for the prices each
 * time the margin is asked for.
 */
public abstract class LondonSpanMarginingResult extends TOSMLSpanMarginingResult {
    private static final long serialVersionUID = 1L;

    protected LondonSpanMarginingResult(MarginableMapping mapping, MarginableComposite composite, MarginablePosition position,
        List<? extends MarginableOrder> orders, FuturesMarginProfileParameters fmpp, double accountFactor,
        boolean intradayAllowed, ScenarioBasedVolatilityCalculator volatilityCalculator, boolean deliveryChargeAllowed,
        TimeProvider timeProvider)
    {
        super(mapping, composite, position, orders, fmpp, accountFactor, intradayAllowed, volatilityCalculator,
            deliveryChargeAllowed, timeProvider);
    }

    @Override
    protected boolean isWorstLossChosenOnRecalculation() {
        return false;
    }
}
