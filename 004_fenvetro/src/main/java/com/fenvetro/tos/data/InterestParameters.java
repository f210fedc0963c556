/*
 * Holds account interest settings as public mutable fields with preset defaults, plus a field-wise
 * comparison and a readable dump.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * InterestParameters class represents interest rate parameters.
 *
 */
public class InterestParameters implements Serializable {

    private static final long serialVersionUID = -792819113859812437L;

    public double min_cash_balance_before_interest = 10000.0;
    public double interest_paid = 0.95;
    /**
     * Evaluates to 0.0175.
     */
    public double interest_charged = 1.75 / 100;
    public double interest_rate = 0.04;

    /**
     * This overload takes InterestParameters rather than Object, so Object-based lookups don't
     * call it; it ignores interest_rate and throws on a null argument.
     */
    public boolean equals(InterestParameters ip) {
        return min_cash_balance_before_interest == ip.min_cash_balance_before_interest
                && interest_paid == ip.interest_paid
                && interest_charged == ip.interest_charged;
    }

    @Override
    public String toString() {
        return "[min_cash = " + min_cash_balance_before_interest +
                "; intr paid = " + interest_paid +
                "; intr chaged = " + interest_charged +
                "; intr rate = " + interest_rate +
                "]";
    }
}
