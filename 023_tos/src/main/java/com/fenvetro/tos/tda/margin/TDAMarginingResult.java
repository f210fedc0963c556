/*
 * A margining result for the securities trading type that pulls strategies, orders and warnings
 * from the margin wrapper held by the superclass. It turns them into BP effect, margin, Reg T
 * margin, equity and liquidation-threshold figures. Strategies and orders are fetched once and
 * then reused, so later calls ignore the calculator they are given. Each figure delegates to a
 * static calculate method that sums TDAMarginHelper values per strategy and per order.
 */
package com.fenvetro.tos.tda.margin;

import com.ameritrade.jasom.margins.service.domain.Order;
import com.ameritrade.jasom.margins.service.domain.Strategy;
import com.ameritrade.jasom.margins.service.exceptions.MarginsError;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginablePricing;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.margining.MarginingPolynomialAccumulator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.margining.kit.MarginingPolynomialValue;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;

import java.util.List;
import java.util.Set;

/**
 * Results of a margin call to TDA Margin Web Service.
 * Strategies and orders are cached after the first request.
 */
public class TDAMarginingResult extends AbstractTDAMLMarginingResult {

    /**
     * Both caches stay null until the first getStrategies or getOrders call fills them.
     */
    private Set<Strategy> strategies;
    private Set<Order> orders;

    public TDAMarginingResult(PositionMarginContext pmc) {
        this(pmc, false);
    }

    public TDAMarginingResult(PositionMarginContext pmc, boolean forcePnrCalculation) {
        super(pmc, forcePnrCalculation);
    }

    public void accumulatePolynomial(MarginingPolynomialAccumulator acc, MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        // no polynomial accumulation for this result
    }

    @Override
    public void accumulateBPEffect(MarginingBPNumber acc, MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator, double multiplier) {
        // The BP effect is scaled by the multiplier into the free coefficient. Any warnings add a
        // single -1 to the illegal-shares coefficient, however many there are.
        acc.addFreeCoef(getBPEffect(pricing, composite, coercedStrikeCalculator) * multiplier);
        // Warnings are fetched from the wrapper on every call and are not cached like strategies
        // and orders.
        List<MarginsError> warnings = getWarningsInternal(coercedStrikeCalculator);
        if (!warnings.isEmpty())
            acc.addIllegalSharesCoef(-1);
    }

    public MarginingPolynomialValue getPolynomialValue(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return null;
    }

    @Override
    public double getBPEffect(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return calculateBPEffect(getStrategies(coercedStrikeCalculator), getOrders(coercedStrikeCalculator), getTosAccount());
    }

    /**
     * Example: one strategy with a BP effect of 500 plus a cash-account order whose parts cost
     * 1000 with 5 in fees gives 500 - 1005 = -505.
     */
    static double calculateBPEffect(Set<Strategy> strategies, Set<Order> orders, Account tosAccount) {
        double bpEffect = 0;
        for (Strategy strategy : strategies)
            bpEffect += TDAMarginHelper.getBPEffect(strategy);
        for (Order order : orders)
            bpEffect += TDAMarginHelper.getBPEffect(order, tosAccount.getKind().isCash());
        return bpEffect;
    }

    @Override
    public double getMargin(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return calculateMargin(getStrategies(coercedStrikeCalculator), getOrders(coercedStrikeCalculator), getTosAccount());
    }

    /**
     * The account kind is read once per order and decides whether each order contributes its trade
     * cost or its maintenance and equity deltas.
     */
    static double calculateMargin(Set<Strategy> strategies, Set<Order> orders, Account tosAccount) {
        double margin = 0;
        for (Strategy strategy : strategies)
            margin += TDAMarginHelper.getMarginRequirement(strategy);
        for (Order order : orders)
            margin += TDAMarginHelper.getMarginRequirement(order, tosAccount.getKind().isCash());
        return margin;
    }

    private double getRegTMargin(CoercedStrikeCalculator coercedStrikeCalculator) {
        return calculateRegTMargin(getStrategies(coercedStrikeCalculator), getOrders(coercedStrikeCalculator));
    }

    /**
     * Unlike calculateMargin, this ignores the account kind and uses the raw Reg T requirement and
     * Reg T delta.
     */
    static double calculateRegTMargin(Set<Strategy> strategies, Set<Order> orders) {
        double margin = 0;
        for (Strategy strategy : strategies)
            margin += strategy.getRegTRequirementAmount();
        for (Order order : orders)
            margin += order.getEffect().getDeltaRegT();
        return margin;
    }

    @Override
    public double getEquity(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        return calculateEquity(getStrategies(coercedStrikeCalculator), getOrders(coercedStrikeCalculator));
    }

    /**
     * Only equity increases from orders are added. A decrease is already counted as requirement by
     * getMarginRequirement(Order), so it is not also subtracted here. Example: strategy equity
     * 2000 with an order equity delta of -300 gives 2000 here and adds 300 to margin.
     */
    static double calculateEquity(Set<Strategy> strategies, Set<Order> orders) {
        double equity = 0;
        for (Strategy strategy : strategies) {     // current
            equity += TDAMarginHelper.getEquity(strategy);
        }
        for (Order order : orders) {  // after confirm
            double deltaEquity = order.getEffect().getDeltaEquity();
            if (TosMath.isPositive(deltaEquity))
                equity += deltaEquity;
        }
        return equity;
    }

    @Override
    public double getLiquidationThreshold(MarginablePricing pricing, MarginableComposite composite, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Example: a Reg T margin of 5000 against a margin of 3000 gives 2000.
        return getRegTMargin(coercedStrikeCalculator) - getMargin(pricing, composite, coercedStrikeCalculator);
    }

    public MarginingResultType getType() {
        return null;
    }

    public Set<Strategy> getStrategies(CoercedStrikeCalculator coercedStrikeCalculator) {
        // Only a null field triggers a fetch, so any set the wrapper returns, including an empty
        // one, is kept for the life of this result.
        if (strategies == null)
            strategies = getStrategiesInternal(coercedStrikeCalculator);
        return strategies;
    }

    public Set<Order> getOrders(CoercedStrikeCalculator coercedStrikeCalculator) {
        if (orders == null)
            orders = getOrdersInternal(coercedStrikeCalculator);
        return orders;
    }

    Set<Strategy> getStrategiesInternal(CoercedStrikeCalculator coercedStrikeCalculator) {
        // Always queries the securities trading type, passing the superclass's global parameters,
        // underlying and force flag.
        return tdaMarginWrapper.getStrategies(MLTradingType.SECURITIES, gp, underlying, coercedStrikeCalculator, forcePnrCalculation);
    }

    Set<Order> getOrdersInternal(CoercedStrikeCalculator coercedStrikeCalculator) {
        return tdaMarginWrapper.getOrders(MLTradingType.SECURITIES, gp, underlying, coercedStrikeCalculator, forcePnrCalculation);
    }

    List<MarginsError> getWarningsInternal(CoercedStrikeCalculator coercedStrikeCalculator) {
        return tdaMarginWrapper.getMarginResult(MLTradingType.SECURITIES, coercedStrikeCalculator, forcePnrCalculation).getWarnings();
    }

    public Account getTosAccount() {
        return tdaMarginWrapper.getTosAccount();
    }

    public Instrument findInstrument(String symbol, CoercedStrikeCalculator coercedStrikeCalculator) {
        // Resolution is delegated to the security mapper built for the given calculator.
        return getSecurityMapper(coercedStrikeCalculator).findInstrument(symbol);
    }
}
