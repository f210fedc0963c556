/*
 * Serializable value bean for one cusip with two mutable flags, commission-free and 30-day
 * non-marginable; the cusip itself is fixed at construction.
 */
package com.fenvetro.tos.data.etf;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A bean that contains info about a free ETF cusip
 */
public class FreeEtfCusip implements Serializable {

    private static final long serialVersionUID = 20170721L;

    /** Cusip */
    @NotNull
    private final String cusip;

    /**
     * Flag, indicating that this {@link #cusip} is free from commission
     */
    private boolean isCommissionFree;

    /**
     * Flag indicating that this {@link #cusip} has 30 days period during which it is non-marginable
     */
    private boolean is30DaysNonMarginable;

    public FreeEtfCusip(@NotNull String cusip, boolean isCommissionFree, boolean is30DaysNonMarginable) {
        this.cusip = cusip;
        this.isCommissionFree = isCommissionFree;
        this.is30DaysNonMarginable = is30DaysNonMarginable;
    }

    /**
     * bean getters and setters
     */

    @NotNull
    public String getCusip() {
        return cusip;
    }

    public boolean isCommissionFree() {
        return isCommissionFree;
    }

    public void setCommissionFree(boolean commissionFree) {
        isCommissionFree = commissionFree;
    }

    public boolean is30DaysNonMarginable() {
        return is30DaysNonMarginable;
    }

    public void set30DaysNonMarginable(boolean nonMarginable) {
        is30DaysNonMarginable = nonMarginable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Unlike TimingKey's getClass test, instanceof lets a subclass instance compare equal to
        // this one.
        if (!(o instanceof FreeEtfCusip)) return false;

        FreeEtfCusip that = (FreeEtfCusip) o;

        // Equality needs the cusip and both flags to match, so two beans for one cusip with
        // different flags are unequal.
        return cusip.equals(that.cusip)
                && isCommissionFree == that.isCommissionFree
                && is30DaysNonMarginable == that.is30DaysNonMarginable;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals; because the flags have setters, changing one
        // while the bean sits in a hash-based collection leaves it filed under its old hash.
        return Objects.hash(cusip, isCommissionFree, is30DaysNonMarginable);
    }

    @Override
    public String toString() {
        return "FreeEtfCusip{" +
                "cusip=" + cusip +
                ", commissionFree=" + isCommissionFree +
                ", 30daysNonMarginable=" + is30DaysNonMarginable +
                '}';
    }
}
