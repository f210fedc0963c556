package com.fenvetro.margining;

import com.fenvetro.margining.impl.PolynomialResult;
import com.fenvetro.margining.impl.Regrouper;
import com.fenvetro.margining.impl.StrategyAtom;
import com.fenvetro.margining.kit.MarginingAtomBase;
import com.fenvetro.margining.kit.MarginingDissectionFactory;
import com.fenvetro.margining.kit.MarginingPolynomialValue;
import com.fenvetro.margining.kit.OrderGroupComparator;

import java.util.ArrayList;
import java.util.List;

/**
 * Reg T margining of a position on one underlying. A regroup splits the position into strategies
 * (see {@link Regrouper}) and keeps the result until the next regroup.
 * <p>
 * Working orders reserve buying power: each order is tried on top of the position and the orders
 * already kept, and it is kept when it lowers the buying power (the cash it pays counted). Of
 * orders that cancel each other only the worst is tried.
 */
public class Margining {
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    private MarginingParameters parameters;
    private MarginableComposite composite;
    private MarginablePricing pricing;
    private MarginingDissectionFactory dissection;
    private MarginingDissectionFactory dtDissection;

    private Margining(CoercedStrikeCalculator coercedStrikeCalculator) {
        this.coercedStrikeCalculator = coercedStrikeCalculator != null ? coercedStrikeCalculator : CoercedStrikeCalculator.DEFAULT;
    }

    public static Margining getInstance(CoercedStrikeCalculator coercedStrikeCalculator) {
        return new Margining(coercedStrikeCalculator);
    }

    /**
     * Margins the position with its working orders.
     *
     * @param mapping indexes the components; the pricing uses the same indices.
     * @param position quantities; its components are found in the mapping by instrument.
     */
    public Margining regroupCollection(MarginingParameters parameters, MarginableMapping mapping, MarginablePricing pricing,
        MarginablePosition position, List<? extends MarginableOrder> orders)
    {
        this.parameters = parameters;
        this.composite = mapping;
        this.pricing = pricing;
        this.dissection = regroupWithOrders(parameters, mapping, pricing, position, orders);
        return this;
    }

    /**
     * Margins the position with its working orders for day trading buying power; {@link
     * #getDTPolynomial()} then holds the result.
     */
    public Margining regroupCollectionDTBP(MarginingParameters parameters, MarginableMapping mapping, MarginablePricing pricing,
        MarginablePosition position, List<? extends MarginableOrder> orders)
    {
        this.parameters = parameters;
        this.composite = mapping;
        this.pricing = pricing;
        this.dtDissection = regroupWithOrders(parameters, mapping, pricing, position, orders);
        return this;
    }

    /**
     * Margins an order on its own, as the position it would open.
     */
    public void regroupOrder(MarginingParameters parameters, MarginablePricing pricing, MarginableOrder order) {
        this.parameters = parameters;
        this.composite = order;
        this.pricing = pricing;
        double[] quantities = new double[order.getComponentCount()];
        for (int i = 0; i < quantities.length; i++)
            quantities[i] = order.getCoercedComponentQuantity(i);
        this.dissection = new Regrouper(parameters, order, pricing, coercedStrikeCalculator).regroup(quantities);
    }

    /**
     * @return the last regroup's result as a dissection or as a polynomial at its prices.
     */
    public MarginingResult getResult(MarginingResultType type) {
        if (dissection == null)
            return MarginingResult.ZERO;
        if (type == MarginingResultType.POLYNOMIAL)
            return new PolynomialResult(dissection.getPolynomialValue(pricing, composite, coercedStrikeCalculator));
        return dissection;
    }

    /**
     * @return the day trading buying power effect of the last DTBP regroup, as a polynomial.
     */
    public MarginingResult getDTPolynomial() {
        if (dtDissection == null)
            return MarginingResult.ZERO;
        MarginingPolynomialValue value = new MarginingPolynomialValue();
        for (int i = 0; i < dtDissection.size(); i++) {
            MarginingAtom atom = dtDissection.getAtom(i);
            if (atom instanceof StrategyAtom)
                ((StrategyAtom) atom).accumulateDayTrade(value, dtDissection.getQuantity(i), parameters, pricing, composite, coercedStrikeCalculator);
        }
        return new PolynomialResult(value);
    }

    /**
     * @return buying power effect of the last regroup at its prices.
     */
    public double getBPEffect() {
        return dissection == null ? 0 : dissection.getBPEffect(pricing, composite, coercedStrikeCalculator);
    }

    /**
     * @return margin of the last regroup at its prices.
     */
    public double getMargin() {
        return dissection == null ? 0 : dissection.getMargin(pricing, composite, coercedStrikeCalculator);
    }

    private MarginingDissectionFactory regroupWithOrders(MarginingParameters parameters, MarginableMapping mapping,
        MarginablePricing pricing, MarginablePosition position, List<? extends MarginableOrder> orders)
    {
        Regrouper regrouper = new Regrouper(parameters, mapping, pricing, coercedStrikeCalculator);
        double[] quantities = new double[mapping.getComponentCount()];
        addMapped(quantities, mapping, position);
        MarginingDissectionFactory result = regrouper.regroup(quantities);
        if (orders == null || orders.isEmpty())
            return result;

        double bp = result.getBPEffect(pricing, mapping, coercedStrikeCalculator);
        List<MarginingAtomBase> costs = new ArrayList<>();
        List<MarginableOrder> sorted = new ArrayList<>(orders);
        sorted.sort(OrderGroupComparator.INSTANCE);
        for (int i = 0; i < sorted.size(); ) {
            // within a cancel group only the order that lowers buying power the most may fill
            double[] worstQuantities = null;
            MarginingAtomBase worstCost = null;
            double worstBP = bp;
            do {
                MarginableOrder order = sorted.get(i);
                double[] trial = quantities.clone();
                addMapped(trial, mapping, order);
                MarginingAtomBase cost = MarginingUtil.createOrderCostAtom(order, mapping, coercedStrikeCalculator, false);
                double trialBP = regrouper.regroup(trial).getBPEffect(pricing, mapping, coercedStrikeCalculator)
                    + cost.getBPEffect(1, Double.POSITIVE_INFINITY, parameters, pricing, mapping, coercedStrikeCalculator);
                if (MarginingUtil.compareBPEffects(trialBP, worstBP) < 0) {
                    worstBP = trialBP;
                    worstQuantities = trial;
                    worstCost = cost;
                }
                i++;
            } while (i < sorted.size() && !OrderGroupComparator.isNextGroup(sorted.get(i - 1), sorted.get(i)));
            if (worstQuantities != null) {
                quantities = worstQuantities;
                costs.add(worstCost);
                bp = worstBP;
            }
        }
        result = regrouper.regroup(quantities);
        for (MarginingAtomBase cost : costs)
            result.add(1, Double.POSITIVE_INFINITY, cost);
        return result;
    }

    private static void addMapped(double[] quantities, MarginableMapping mapping, MarginablePosition position) {
        for (int k = 0; k < position.getComponentCount(); k++) {
            double qty = position.getCoercedComponentQuantity(k);
            if (qty == 0)
                continue;
            int index = mapping.getComponentIndex(position.getMarginableInstrument(k));
            if (index >= 0 && index < quantities.length)
                quantities[index] += qty;
        }
    }
}
