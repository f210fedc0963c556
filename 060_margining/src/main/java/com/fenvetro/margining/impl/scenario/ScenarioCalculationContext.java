package com.fenvetro.margining.impl.scenario;

import com.fenvetro.margining.MarginableComposite;
import com.fenvetro.margining.MarginableMapping;
import com.fenvetro.margining.MarginableOrder;
import com.fenvetro.margining.MarginablePosition;
import com.fenvetro.margining.impl.ScenarioBasedMarginingResult;
import com.fenvetro.margining.kit.MarginingAtomBase;

import java.io.Serializable;
import java.util.List;

/**
 * What the calculation strategies of a scenario based result see of it: the position and orders
 * with their results and cost atoms, and the worst scenario.
 */
public class ScenarioCalculationContext<R extends ScenarioBasedMarginingResult.Result> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ScenarioBasedMarginingResult<R> result;
    private final MarginableMapping mapping;
    private final MarginableComposite composite;
    private final MarginablePosition position;
    private final List<? extends MarginableOrder> orders;
    private final R positionResult;
    private final R[] ordersResults;
    private final MarginingAtomBase[] ordersCost;
    private int worstLossIndex = Integer.MIN_VALUE;

    public ScenarioCalculationContext(ScenarioBasedMarginingResult<R> result, MarginableMapping mapping,
        MarginableComposite composite, MarginablePosition position, List<? extends MarginableOrder> orders,
        R positionResult, R[] ordersResults, MarginingAtomBase[] ordersCost)
    {
        this.result = result;
        this.mapping = mapping;
        this.composite = composite;
        this.position = position;
        this.orders = orders;
        this.positionResult = positionResult;
        this.ordersResults = ordersResults;
        this.ordersCost = ordersCost;
    }

    public ScenarioBasedMarginingResult<R> getResult() {
        return result;
    }

    public MarginableMapping getMapping() {
        return mapping;
    }

    public MarginableComposite getComposite() {
        return composite;
    }

    public MarginablePosition getPosition() {
        return position;
    }

    public List<? extends MarginableOrder> getOrders() {
        return orders;
    }

    public MarginableOrder getOrder(int orderIndex) {
        return orders.get(orderIndex);
    }

    /**
     * @return index of the order among the result's orders, -1 if it is not one of them.
     */
    public int getIndexOfOrder(MarginableOrder order) {
        return orders.indexOf(order);
    }

    public R getPositionResult() {
        return positionResult;
    }

    public R getOrdersResult(int orderIndex) {
        return ordersResults[orderIndex];
    }

    /**
     * @return the atom carrying the cash the order pays, null if the result has none.
     */
    public MarginingAtomBase getOrdersCost(int orderIndex) {
        return ordersCost == null ? null : ordersCost[orderIndex];
    }

    /**
     * @return the worst scenario as set here, or else as the result has chosen it.
     */
    public int getWorstLossIndex() {
        return worstLossIndex != Integer.MIN_VALUE ? worstLossIndex : result.getWorstLossIndex();
    }

    public void setWorstLossIndex(int worstLossIndex) {
        this.worstLossIndex = worstLossIndex;
    }

    public double getRiskFinalMultiplier() {
        return result.getRiskFinalMultiplier();
    }
}
