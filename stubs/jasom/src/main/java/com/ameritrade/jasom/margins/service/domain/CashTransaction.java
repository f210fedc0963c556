// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * Cash moved into (positive) or out of (negative) a sub-account.
 */
public class CashTransaction extends PostableTransaction {
    private static final long serialVersionUID = 1L;

    private SubAccount.SubAccountType subAccountType = SubAccount.SubAccountType.Margin;
    private double principalAmount;

    public SubAccount.SubAccountType getSubAccountType() { return subAccountType; }
    public void setSubAccountType(SubAccount.SubAccountType subAccountType) { this.subAccountType = subAccountType; }
    public double getPrincipalAmount() { return principalAmount; }
    public void setPrincipalAmount(double principalAmount) { this.principalAmount = principalAmount; }

    @Override
    public void applyTo(Account account) {
        SubAccount sub = account.getSubAccountByType(subAccountType);
        double amount = principalAmount - getCommissionFees();
        sub.setTotalCashAmount(sub.getTotalCashAmount() + amount);
        sub.setSettledCashAmount(sub.getSettledCashAmount() + amount);
    }
}
