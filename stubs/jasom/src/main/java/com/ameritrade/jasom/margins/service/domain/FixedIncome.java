// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

import java.util.Calendar;

/**
 * A bond. Prices are percent of par; the T-bill factor is the par amount of one unit.
 */
public class FixedIncome extends DeliverableSecurity {
    private static final long serialVersionUID = 1L;

    public enum BondType {
        NULL, GOVERNMENT, CONVERTIBLE, CORPORATE, GNMA, MUNICIPAL, TSTRIP, CMO, ABS, MMBILL
    }

    private BondType bondType = BondType.NULL;
    private double couponRate;
    private double tBillFactor = Double.NaN;
    private Calendar maturityDate;

    public BondType getBondType() { return bondType; }
    public void setBondType(BondType bondType) { this.bondType = bondType; }
    public double getCouponRate() { return couponRate; }
    public void setCouponRate(double couponRate) { this.couponRate = couponRate; }
    public double getTBillFactor() { return tBillFactor; }
    public void setTBillFactor(double tBillFactor) { this.tBillFactor = tBillFactor; }
    public Calendar getMaturityDate() { return maturityDate; }
    public void setMaturityDate(Calendar maturityDate) { this.maturityDate = maturityDate; }

    /**
     * @return par per unit over 100, as prices are percent of par; one dollar of par if unset.
     */
    @Override
    public double getSecurityMultiplier() {
        return (Double.isNaN(tBillFactor) || tBillFactor <= 0 ? 1 : tBillFactor) / 100;
    }
}
