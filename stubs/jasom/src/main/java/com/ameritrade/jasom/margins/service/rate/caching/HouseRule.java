// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.rate.caching;

import java.util.ArrayList;
import java.util.List;

/**
 * The house maintenance rule of a kind of security, in price bands.
 */
public class HouseRule {
    public enum SecurityType {
        LONGEQUITY, SHORTEQUITY, SHORTEQUITYOPTION, BROADINDEXOPTION, NARROWINDEXOPTION, SHORTBOX,
        TREASURYBOND, TREASURYBONDPAR, REGTTREASURYBOND, MAINTBONDABS, REGTBONDABS, MAINTBONDTSTRIP,
        REGTBONDTSTRIP, MAINTBONDCMO, REGTBONDCMO, MAINTBONDMBS, REGTBONDMBS
    }

    private SecurityType securityType;
    private final List<HouseRulePart> parts = new ArrayList<>();

    public SecurityType getSecurityType() { return securityType; }
    public void setSecurityType(SecurityType securityType) { this.securityType = securityType; }

    public void addPart(HouseRulePart part) {
        parts.add(part);
    }

    public List<HouseRulePart> getParts() {
        return parts;
    }

    /**
     * @return requirement per share at the price by the band holding it (the first of two bands
     * that share an edge); NaN outside every band.
     */
    public double getRequirement(double price) {
        for (HouseRulePart part : parts) {
            if (price >= part.getMinPrice() && price <= part.getMaxPrice())
                return part.getRequirement(price);
        }
        return Double.NaN;
    }
}
