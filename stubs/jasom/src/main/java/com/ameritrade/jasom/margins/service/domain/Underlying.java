// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import java.io.Serializable;

/**
 * One deliverable of an option: a number of shares of a security, or cash in lieu.
 */
public class Underlying implements Serializable {
    private static final long serialVersionUID = 1L;

    private Security security;
    private int sharesPerContract;
    private double strikePercentage = 1;
    private double cashInLieu;

    public Security getSecurity() { return security; }
    public void setSecurity(Security security) { this.security = security; }
    public int getSharesPerContract() { return sharesPerContract; }
    public void setSharesPerContract(int sharesPerContract) { this.sharesPerContract = sharesPerContract; }

    /**
     * @return share of the strike this deliverable accounts for; 1 for a single deliverable.
     */
    public double getStrikePercentage() { return strikePercentage; }
    public void setStrikePercentage(double strikePercentage) { this.strikePercentage = strikePercentage; }
    public double getCashInLieu() { return cashInLieu; }
    public void setCashInLieu(double cashInLieu) { this.cashInLieu = cashInLieu; }
}
