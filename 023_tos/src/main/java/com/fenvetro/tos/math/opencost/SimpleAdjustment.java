package com.fenvetro.tos.math.opencost;

import com.fenvetro.tos.data.AbstractBalanceAdjustment;
import com.fenvetro.tos.enums.TransferType;

/**
 * A plain balance adjustment whose values are set one by one, such as the proportional part of an
 * adjustment that a cost calculation works with. Its time is 0 unless set.
 */
public class SimpleAdjustment implements AbstractBalanceAdjustment {

    private double amount;
    private double cost;
    private TransferType type;
    private long time;

    @Override
    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    @Override
    public TransferType getType() {
        return type;
    }

    public void setType(TransferType type) {
        this.type = type;
    }

    @Override
    public long getTime() {
        return time;
    }
}
