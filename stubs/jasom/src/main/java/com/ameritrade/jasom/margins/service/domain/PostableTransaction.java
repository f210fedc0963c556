// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * A transaction posted to the books, with its commission and fees.
 */
public abstract class PostableTransaction extends Transaction {
    private static final long serialVersionUID = 1L;

    private double commissionFees;
    private boolean smaExempt;
    private boolean regulatoryDayTradeEffect;

    public double getCommissionFees() { return commissionFees; }
    public void setCommissionFees(double commissionFees) { this.commissionFees = commissionFees; }
    public boolean isSMAExempt() { return smaExempt; }
    public void setIsSMAExempt(boolean smaExempt) { this.smaExempt = smaExempt; }
    public boolean isRegulatoryDayTradeEffect() { return regulatoryDayTradeEffect; }
    public void setIsRegulatoryDayTradeEffect(boolean effect) { this.regulatoryDayTradeEffect = effect; }
}
