// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.domain;

/**
 * A futures contract.
 */
public class Futures extends DeliverableSecurity {
    private static final long serialVersionUID = 1L;

    private String subType;
    private double contractUnits = 1;

    public String getSubType() { return subType; }
    public void setSubType(String subType) { this.subType = subType; }
    public double getContractUnits() { return contractUnits; }
    public void setContractUnits(double contractUnits) { this.contractUnits = contractUnits; }

    @Override
    public double getSecurityMultiplier() {
        return contractUnits;
    }
}
