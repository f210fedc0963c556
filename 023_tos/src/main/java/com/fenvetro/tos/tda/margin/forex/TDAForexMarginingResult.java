/*
 * Computes the buying-power effect of one forex position for the margining framework. Equity comes
 * from the current underlying price and the position cost. Margin is the sum of the requirements
 * of the strategies and orders that the inherited tdaMarginWrapper returns for the forex trading
 * type, converted between the account's forex currency and the position currency. The buying-power
 * effect is equity minus margin, and accumulateBPEffect adds it, scaled, to an accumulator.
 * Strategies and orders are fetched on first use and then reused.
 */
package com.fenvetro.tos.tda.margin.forex;

import com.ameritrade.jasom.margins.service.domain.Order;
import com.ameritrade.jasom.margins.service.domain.Strategy;
import com.ameritrade.jasom.margins.service.exceptions.MarginsError;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.margining.MarginingPolynomialAccumulator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.margining.kit.MarginingPolynomialValue;
import com.fenvetro.tos.data.IPosition;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.math.ExtendedPricingHelper;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.tda.margin.AbstractTDAMLMarginingResult;
import com.fenvetro.tos.tda.margin.TDAMarginHelper;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;

import java.util.List;
import java.util.Set;

public class TDAForexMarginingResult extends AbstractTDAMLMarginingResult {
    private final IPosition position;

    private Set<Strategy> strategies;
    private Set<Order> orders;

    /**
     * Both are fixed at construction, so later changes to the position's quantity or cost are not
     * picked up by this instance.
     */
    private final double equityCoef, costCoef;

    private final CurrencyConverter converter;
    private final Currency targetCurrency, positionCurrency;

    public TDAForexMarginingResult(PositionMarginContext gp, boolean forcePnrCalculation) {
        super(gp, forcePnrCalculation);
        this.position = gp.getPosition();
        this.costCoef = position.getPositionCost();
        double quantity = position.getCoercedComponentQuantity(0);
        MarginableInstrument inst = position.getMarginableInstrument(0);
        // A zero cost forces equityCoef to zero, so getEquity returns 0 whatever the price.
        this.equityCoef = costCoef != 0 ? quantity * inst.getMultiplier() : 0;
        this.converter = gp.getCurrencyConverter();
        this.targetCurrency = gp.getAccountSummary().getForexCurrency();
        this.positionCurrency = position.getCurrency();
    }

    public String getStrategyName() {
        // A zero quantity is reported as LONG because the test is >= 0.
        return getQuantity() >= 0 ? "LONG FOREX" : "SHORT FOREX";
    }

    public Instrument getInstrument() {
        return (Instrument) position.getMarginableInstrument(0);
    }

    public double getQuantity() {
        return position.getCoercedComponentQuantity(0);
    }

    @Override
    protected MLTradingType getMLTradingType() {
        return MLTradingType.FOREX;
    }

    @Override
    public void accumulateBPEffect(MarginingBPNumber acc, MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator, double multiplier)
    {
        // The effect is scaled by the caller's multiplier before it is added as a free
        // coefficient.
        acc.addFreeCoef(getBPEffect(pricing, composite, coercedStrikeCalculator) * multiplier);
        // Any warning from the forex margin result also adds -1 to the illegal-shares coefficient,
        // on top of the free coefficient already added.
        if (!getWarnings(coercedStrikeCalculator).isEmpty())
            acc.addIllegalSharesCoef(-1.0);
    }

    @Override
    public double getBPEffect(MarginablePricing pricing, MarginableComposite composite,
            CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // Example: equity 200 and margin 250 give an effect of -50.
        return getEquity(pricing, composite, coercedStrikeCalculator) - getMargin(pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public double getMargin(MarginablePricing pricing, MarginableComposite composite,
            CoercedStrikeCalculator coercedStrikeCalculator)
    {
        double margin = 0;
        for (Strategy strategy : getStrategies(coercedStrikeCalculator)) {
            margin += TDAMarginHelper.getMarginRequirement(strategy);
        }

        for (Order order : getOrders(coercedStrikeCalculator)) {
            margin += TDAMarginHelper.getMarginRequirement(order, false);
        }
        // The summed requirement is passed with the account's forex currency first and the
        // position currency second.
        return converter.convert(targetCurrency, positionCurrency, margin);
    }

    @Override
    public double getEquity(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        // The first flag tells the pricing helper whether the position is long, which follows the
        // sign of equityCoef.
        double currentPrice = ExtendedPricingHelper.getUnderlyingPrice(pricing, equityCoef > 0, true);
        // Example: quantity 10000, multiplier 1, cost 11000 and price 1.12 give 10000 * 1.12 -
        // 11000 = 200.
        return equityCoef * currentPrice - costCoef;
    }

    @Override public double getLiquidationThreshold(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return 0;
    }

    public MarginingResultType getType() {
        return MarginingResultType.POLYNOMIAL;
    }

    public void accumulatePolynomial(MarginingPolynomialAccumulator acc, MarginablePricing pricing,
                                     MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
    }

    public MarginingPolynomialValue getPolynomialValue(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return null;
    }

    private Set<Strategy> getStrategies(CoercedStrikeCalculator coercedStrikeCalculator) {
        // The set is cached on the first call. Later calls return the same set even if they pass a
        // different calculator.
        if (strategies == null) {
            strategies = tdaMarginWrapper.getStrategies(MLTradingType.FOREX, gp, underlying, coercedStrikeCalculator, forcePnrCalculation);
        }
        return strategies;
    }

    private Set<Order> getOrders(CoercedStrikeCalculator coercedStrikeCalculator) {
        // Orders are cached the same way as strategies, so the first calculator passed decides the
        // cached set.
        if (orders == null) {
            orders = tdaMarginWrapper.getOrders(MLTradingType.FOREX, gp, underlying, coercedStrikeCalculator, forcePnrCalculation);
        }
        return orders;
    }

    private List<MarginsError> getWarnings(CoercedStrikeCalculator coercedStrikeCalculator) {
        // Unlike strategies and orders, warnings are not cached. The wrapper is asked again on
        // each call.
        return tdaMarginWrapper.getMarginResult(MLTradingType.FOREX, coercedStrikeCalculator).getWarnings();
    }
}
