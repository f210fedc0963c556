/*
 * Wraps another margining result for a forex position, scaling its margin by a currency
 * coefficient and computing equity from bid or ask underlying prices. The constructor reads the
 * position, forex account currency, position cost and currency converter from the position margin
 * context. It fixes the equity and cost coefficients once. getMargin multiplies the wrapped margin
 * by getMarginCoef, getEquity prices the position at the bid when long and at the ask otherwise,
 * and getBPEffect is equity minus margin.
 */
package com.fenvetro.tos.math;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableInstrument;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.margining.MarginingParameters;
import com.fenvetro.margining.MarginingPolynomialAccumulator;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.margining.kit.MarginingPolynomialValue;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.multicurrency.CurrencyConverter;

/**
 * <p>
 * Wraps {@link MarginingResult} for FOREX positions, using bid / ask
 * underlying prices for equity calculation.
 */
public class ForexMarginingResult implements MarginingResult {

    private final ExtendedMarginablePosition position;
    private final MarginingParameters parameters;
    private final MarginingResult result;
    private final Currency accountCurrency;
    private final double equityCoef;
    private final double costCoef;
    private final boolean forexSimpleMargin;
    private CurrencyConverter currencyConverter;

    public ForexMarginingResult(PositionMarginContext pmc, MarginingParameters parameters, MarginingResult result) {
        position = pmc.getPosition();
        this.parameters = parameters;
        this.result = result;
        accountCurrency = pmc.getAccountSummary().getForexCurrency();
        costCoef = pmc.getPosition().getPositionCost();
        // The position must already be assigned here, because getQuantity and getInstrument read
        // it.
        double qty = getQuantity();
        MarginableInstrument inst = getInstrument();
        // The equity coefficient is quantity times multiplier, so 10000 units with multiplier 1
        // give 10000; its sign later selects bid or ask.
        equityCoef = qty * inst.getMultiplier();
        forexSimpleMargin = parameters.isForexSimpleMargin();
        currencyConverter = pmc.getCurrencyConverter();
    }

    /**
     * A zero quantity is reported as long.
     */
    public String getStrategyName() {
        return getQuantity() >= 0 ? "LONG FOREX" : "SHORT FOREX";
    }

    public Instrument getInstrument() {
        return (Instrument)position.getMarginableInstrument(0);
    }

    public double getQuantity() {
        return position.getCoercedComponentQuantity(0);
    }

    public MarginingParameters getMarginingParameters() {
        return parameters;
    }

    /**
     * With simple forex margin, the coefficient is the reciprocal of the converter's rate between
     * the instrument's currency and the account currency. A rate of 1.25 gives 0.8, so a wrapped
     * margin of 500 becomes 400; otherwise the coefficient is 1.
     */
    public double getMarginCoef() {
        if (forexSimpleMargin)
            return 1 / getCurrencyConverter().getConversionRate(getInstrument().getCurrency(), accountCurrency);
        return 1;
    }

    public void accumulatePolynomial(MarginingPolynomialAccumulator acc, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void accumulateBPEffect(MarginingBPNumber acc, MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator,
        double multiplier)
    {
        // Equity enters as a free coefficient scaled by the caller's multiplier. The wrapped
        // result then adds its part with that multiplier further scaled by the margin coefficient,
        // matching the scaling in getMargin.
        acc.addFreeCoef(getEquity(pricing, composite, coercedStrikeCalculator) * multiplier);
        result.accumulateBPEffect(acc, pricing, composite, coercedStrikeCalculator, multiplier * getMarginCoef());
    }

    public MarginingPolynomialValue getPolynomialValue(MarginablePricing pricing,
        MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getBPEffect(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // For example, an equity of 100 and a scaled margin of 400 give a BP effect of -300.
        return getEquity(pricing, composite, coercedStrikeCalculator) -
            getMargin(pricing, composite, coercedStrikeCalculator);
    }

    @Override
    public double getMargin(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return result.getMargin(pricing, composite, coercedStrikeCalculator) * getMarginCoef();
    }

    private static double getUnderlyingPrice(MarginablePricing pricing, boolean bidPrice) {
        // Passing true as the default flag falls back to the regular underlying price when the bid
        // or ask is NaN or the pricing is not extended.
        return ExtendedPricingHelper.getUnderlyingPrice(pricing, bidPrice, true);
    }

    @Override
    public double getEquity(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        // A positive coefficient is valued at the bid, anything else at the ask. With coefficient
        // 10000, bid 1.10 and cost 10900, equity is 11000 - 10900 = 100.
        return equityCoef * getUnderlyingPrice(pricing, equityCoef > 0) - costCoef;
    }

    @Override
    public double getLiquidationThreshold(MarginablePricing pricing, MarginableComposite composite,
        CoercedStrikeCalculator coercedStrikeCalculator)
    {
        return result.getLiquidationThreshold(pricing, composite, coercedStrikeCalculator);
    }

    public MarginingResultType getType() {
        return MarginingResultType.POLYNOMIAL;
    }

    private CurrencyConverter getCurrencyConverter() {
        return currencyConverter;
    }
}
