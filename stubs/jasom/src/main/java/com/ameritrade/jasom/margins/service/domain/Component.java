// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import com.ameritrade.jasom.margins.service.riskbasedmargin.PMRequirement;

import java.io.Serializable;

/**
 * A holding or an order leg: a quantity of a security in a sub-account. The quantity is never
 * negative; {@link #isBuy()} gives the direction.
 */
public abstract class Component implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private Security security;
    private double securityQuantity;
    private double transactionPrice = Double.NaN;
    private SubAccount.SubAccountType subAccountType = SubAccount.SubAccountType.Margin;
    private PMRequirement pmRequirement;

    protected Component() {
    }

    protected Component(Security security) {
        this.security = security;
    }

    /**
     * @return the security, typed as the caller needs it.
     */
    @SuppressWarnings("unchecked")
    public <T extends Security> T getSecurity() { return (T) security; }
    public void setSecurity(Security security) { this.security = security; }
    public double getSecurityQuantity() { return securityQuantity; }
    public void setSecurityQuantity(double securityQuantity) { this.securityQuantity = securityQuantity; }
    public SubAccount.SubAccountType getSubAccountType() { return subAccountType; }
    public void setSubAccount(SubAccount.SubAccountType subAccountType) { this.subAccountType = subAccountType; }

    /**
     * @return price the component was traded at; the security's price if none was given.
     */
    public double getTransactionPrice() {
        return Double.isNaN(transactionPrice) ? security.getPrice() : transactionPrice;
    }

    public void setTransactionPrice(double transactionPrice) {
        this.transactionPrice = transactionPrice;
    }

    /**
     * @return money the quantity costs at the transaction price.
     */
    public double getTransactionAmount() {
        return securityQuantity * getTransactionPrice() * security.getSecurityMultiplier();
    }

    /**
     * @return true for long holdings and buy legs.
     */
    public abstract boolean isBuy();

    /**
     * @return quantity with the sign of the direction.
     */
    public double getSignedQuantity() {
        return isBuy() ? securityQuantity : -securityQuantity;
    }

    /**
     * @return signed market value at the security's current price.
     */
    public double getMarketValue() {
        return getSignedQuantity() * security.getPrice() * security.getSecurityMultiplier();
    }

    /**
     * @return true if the component takes part in the risk-based (portfolio margin) calculation:
     * options and marginable equities and funds.
     */
    public boolean isPMCalc() {
        Security s = security;
        return s.isOption() || (s instanceof Equity || s instanceof MutualFund)
            && Boolean.TRUE.equals(s.isMarginable()) && !s.isMoneyMarketFund();
    }

    /**
     * @return the portfolio margin scenarios the last calculation used for the component, null if
     * it was not margined by risk.
     */
    public PMRequirement getPmRequirement() {
        return pmRequirement;
    }

    public void setPmRequirement(PMRequirement pmRequirement) {
        this.pmRequirement = pmRequirement;
    }

    /**
     * @return the price of the given underlying the calculation used.
     */
    public double getUnderlyingCalculatedPrice(Security underlying) {
        return underlying == null ? Double.NaN : underlying.getPrice();
    }

    @Override
    public Component clone() {
        try {
            return (Component) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + (isBuy() ? "+" : "-") + securityQuantity + " " + security + "]";
    }
}
