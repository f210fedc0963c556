/*
 * Holds two optional overrides for one execution: a day trade buying power reduction and a
 * commission amount. NaN marks a value as not set, so callers should check isDTBPReductionSet or
 * isCommissionsSet before trusting a getter.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.util.InstrumentFormatters;

import java.io.Serializable;

/**
 * <b>DO NOT GET TOO FAMILIAR WITH THIS CLASS!</b>
 */
public class ExecutionOverride implements Serializable {

    /**
     * Starts as NaN, so a new instance reports nothing set; passing NaN to the setter clears the
     * value again.
     */
    private double dtbp_reduction = Double.NaN;

    private double commissions = Double.NaN;

    public boolean isDTBPReductionSet() {
        // Double.isNaN is needed because NaN never equals itself, so comparing with Double.NaN
        // would always be false.
        return !Double.isNaN(dtbp_reduction);
    }

    /**
     * @return day trade buying power reduction, {@code NaN} if not set
     */
    public double getDTBPReduction() {
        return dtbp_reduction;
    }

    public void setDTBPReduction(double dtbp_reduction) {
        this.dtbp_reduction = dtbp_reduction;
    }

    public boolean isCommissionsSet() {
        return !Double.isNaN(commissions);
    }

    public double getCommissions() {
        return commissions;
    }

    public void setCommissions(double commissions) {
        this.commissions = commissions;
    }

    @Override
    public String toString() {
        return "ExecutionOverride(" +
            "DTBP=" + InstrumentFormatters.formatMoneySpecial(dtbp_reduction) +
            ", commissions=" + InstrumentFormatters.formatMoneySpecial(commissions) + ")";
    }
}
