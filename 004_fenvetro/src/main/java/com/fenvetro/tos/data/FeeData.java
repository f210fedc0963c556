/*
 * Immutable fee record whose id, name, code, amount, cost and currency instrument are all public
 * final fields set once by the constructor.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public class FeeData implements Serializable, Cloneable {
    private static final long serialVersionUID = -6304343119860605466L;

    public final int fee_id;
    public final String name;
    public final String code;
    public final double amount;
    public final double cost;
    public final Instrument currency;

    public FeeData(int fee_id, String name, String code, double amount, double cost, Instrument currency) {
        this.fee_id = fee_id;
        this.name = name;
        this.code = code;
        this.amount = amount;
        this.cost = cost;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return name + "(" + code + ")=" + amount + "-" + cost;
    }

    /**
     * Makes a shallow copy, so the currency instrument is shared. Because the class is Cloneable,
     * super.clone does not throw here; the catch exists only because the exception is checked.
     */
    @Override
    public FeeData clone() {
        try {
            return (FeeData)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
