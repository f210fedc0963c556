// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Components matched into a strategy, with the requirements the strategy carries.
 */
public class Strategy implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum StrategyType {
        Unallocated, Naked, CoveredCall, CoveredPut, MarriedCall, MarriedPut, CashCoveredPut, Collar,
        Conversion, ReverseConversion, ShortAgainstBox, LongBoxSpread, ShortBoxSpread,
        DebitSpreadWithCalls, DebitSpreadWithPuts, CreditSpreadWithCalls, CreditSpreadWithPuts,
        CalendarDebitSpreadWithCalls, CalendarDebitSpreadWithPuts, CalendarCreditSpreadWithCalls, CalendarCreditSpreadWithPuts,
        ShortStraddle, ShortStrangle,
        LongButterflySpreadWithCalls, LongButterflySpreadWithPuts, ShortButterflySpreadWithCalls, ShortButterflySpreadWithPuts,
        LongUnbalancedButterflySpreadWithCalls, LongUnbalancedButterflySpreadWithPuts,
        LongCondorSpreadWithCalls, LongCondorSpreadWithPuts, LongUnbalancedCondorSpreadWithCalls, LongUnbalancedCondorSpreadWithPuts,
        LongCalendarButterflySpreadWithCalls, LongCalendarButterflySpreadWithPuts,
        LongCalendarUnbalancedButterflySpreadWithCalls, LongCalendarUnbalancedButterflySpreadWithPuts,
        LongCalendarCondorSpreadWithCalls, LongCalendarCondorSpreadWithPuts,
        LongCalendarUnbalancedCondorSpreadWithCalls, LongCalendarUnbalancedCondorSpreadWithPuts,
        ShortIronButterflySpread, ShortUnbalancedIronButterflySpread, ShortIronCondorSpread, ShortUnbalancedIronCondorSpread,
        ShortCalendarIronButterflySpread, ShortCalendarUnbalancedIronButterflySpread,
        ShortCalendarIronCondorSpread, ShortCalendarUnbalancedIronCondorSpread
    }

    private final StrategyType type;
    private final List<ComponentStrategy> strategies;
    private final double regTRequirementAmount;
    private final double maintRequirementAmount;
    private final double cashRequirementAmount;

    public Strategy(StrategyType type, List<ComponentStrategy> strategies, double regTRequirementAmount,
        double maintRequirementAmount, double cashRequirementAmount)
    {
        this.type = type;
        this.strategies = Collections.unmodifiableList(new ArrayList<>(strategies));
        this.regTRequirementAmount = regTRequirementAmount;
        this.maintRequirementAmount = maintRequirementAmount;
        this.cashRequirementAmount = cashRequirementAmount;
    }

    public StrategyType getType() {
        return type;
    }

    /**
     * @return the components of the strategy, the main one first.
     */
    public List<ComponentStrategy> getStrategies() {
        return strategies;
    }

    /**
     * @return the main component: the short option of an option strategy, else the first.
     */
    public ComponentStrategy getComponentStrategy() {
        for (ComponentStrategy cs : strategies) {
            if (cs.getItem().getSecurity().isOption() && cs.getQuantity() < 0)
                return cs;
        }
        return strategies.get(0);
    }

    public double getRegTRequirementAmount() {
        return regTRequirementAmount;
    }

    public double getMaintRequirementAmount() {
        return maintRequirementAmount;
    }

    /**
     * @return cash a cash account must hold for the strategy.
     */
    public double getCashRequirementAmount() {
        return cashRequirementAmount;
    }

    @Override
    public String toString() {
        return type + strategies.toString();
    }
}
