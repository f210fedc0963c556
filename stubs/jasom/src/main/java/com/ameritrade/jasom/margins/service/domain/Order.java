// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A working order. A calculation sets its effect on the account it would have when filled.
 */
public class Order implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum OrderType {
        Market, Limit, Stop, StopLimit, TrailingStop, CreditDebitLimit
    }

    public enum CreditDebitType {
        Credit, Debit
    }

    public enum MarketSession {
        Normal, Seamless
    }

    public enum OrderInstruction {
        Exercise
    }

    private long id;
    private OrderType type = OrderType.Market;
    private MarketSession session = MarketSession.Normal;
    private OrderInstruction instruction;
    private CreditDebitType creditDebitType;
    private double creditDebitAmount;
    private double commissionFeesAmount;
    private long dateTimeEnteredMillis;
    private Relationship relationship;
    private final List<OrderPart> orderParts = new ArrayList<>();
    private Effect effect = new Effect();
    private boolean effectApplicable;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public OrderType getType() { return type; }
    public void setType(OrderType type) { this.type = type; }
    public MarketSession getSession() { return session; }
    public void setSession(MarketSession session) { this.session = session; }
    public OrderInstruction getInstruction() { return instruction; }
    public void setInstruction(OrderInstruction instruction) { this.instruction = instruction; }
    public CreditDebitType getCreditDebitType() { return creditDebitType; }
    public void setCreditDebitType(CreditDebitType creditDebitType) { this.creditDebitType = creditDebitType; }
    public double getCreditDebitAmount() { return creditDebitAmount; }
    public void setCreditDebitAmount(double creditDebitAmount) { this.creditDebitAmount = creditDebitAmount; }
    public double getCommissionFeesAmount() { return commissionFeesAmount; }
    public void setCommissionFeesAmount(double commissionFeesAmount) { this.commissionFeesAmount = commissionFeesAmount; }
    public long getDateTimeEnteredMillis() { return dateTimeEnteredMillis; }
    public void setDateTimeEnteredMillis(long dateTimeEnteredMillis) { this.dateTimeEnteredMillis = dateTimeEnteredMillis; }
    public Relationship getRelationship() { return relationship; }
    public void setRelationship(Relationship relationship) { this.relationship = relationship; }
    public Effect getEffect() { return effect; }
    public void setEffect(Effect effect) { this.effect = effect; }

    public void addOrderPart(OrderPart part) {
        orderParts.add(part);
    }

    public List<OrderPart> getOrderParts() {
        return Collections.unmodifiableList(orderParts);
    }

    /**
     * @return the sub-account of the first leg.
     */
    public SubAccount.SubAccountType getSubAccountType() {
        return orderParts.isEmpty() ? SubAccount.SubAccountType.Margin : orderParts.get(0).getSubAccountType();
    }

    /**
     * @return cash the order moves when filled: positive for a credit, negative for a debit. A net
     * priced order uses its credit or debit amount per unit of its smallest leg.
     */
    public double getNetOrderAmount() {
        if (creditDebitType != null && !orderParts.isEmpty()) {
            double units = Double.POSITIVE_INFINITY;
            for (OrderPart part : orderParts)
                units = Math.min(units, part.getSecurityQuantity());
            double amount = creditDebitAmount * units * orderParts.get(0).getSecurity().getSecurityMultiplier();
            return creditDebitType == CreditDebitType.Credit ? amount : -amount;
        }
        double amount = 0;
        for (OrderPart part : orderParts)
            amount += part.isBuy() ? -part.getTransactionAmount() : part.getTransactionAmount();
        return amount;
    }

    /**
     * @return cusips of the legs' securities and of their main underlyings.
     */
    public Set<String> getAffectedCusip() {
        Set<String> cusips = new LinkedHashSet<>();
        for (OrderPart part : orderParts) {
            cusips.add(part.getSecurity().getCusip());
            cusips.add(part.getSecurity().getMainUnderlyingSecurity().getCusip());
        }
        return cusips;
    }

    /**
     * @return 1 if the calculation reserved buying power for the order, 0 if it did not.
     */
    public int isEffectApplicable() {
        return effectApplicable ? 1 : 0;
    }

    public void setEffectApplicable(boolean effectApplicable) {
        this.effectApplicable = effectApplicable;
    }

    @Override
    public String toString() {
        return "Order[" + id + " " + orderParts + "]";
    }
}
