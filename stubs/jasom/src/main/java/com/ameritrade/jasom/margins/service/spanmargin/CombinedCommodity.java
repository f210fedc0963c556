// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.spanmargin;

import com.ameritrade.jasom.margins.service.domain.Component;

import java.io.Serializable;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * SPAN margin of one combined commodity: its components' risk arrays and the requirement.
 */
public class CombinedCommodity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String code;
    private final SPANRiskArray riskArray = new SPANRiskArray();
    private final Map<Component, SPANRiskArray> componentRiskArrays = new IdentityHashMap<>();
    private double initialMaintenanceRatio = 1;
    private double spreadCharge;

    public CombinedCommodity(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void addComponent(Component component, SPANRiskArray array) {
        componentRiskArrays.put(component, array);
        riskArray.addFrom(array);
    }

    public SPANRiskArray getRiskArray() {
        return riskArray;
    }

    /**
     * @return the component's risk array, null if the component is not in this commodity.
     */
    public SPANRiskArray getComponentRiskArray(Component component) {
        return componentRiskArrays.get(component);
    }

    public void setInitialMaintenanceRatio(double ratio) {
        this.initialMaintenanceRatio = ratio;
    }

    public double getSpreadCharge() {
        return spreadCharge;
    }

    public void setSpreadCharge(double spreadCharge) {
        this.spreadCharge = spreadCharge;
    }

    /**
     * @return maintenance requirement: the worst scenario loss plus the spread charge, at least
     * the short option minimum.
     */
    public double getMaintenanceFinalRisk() {
        return Math.max(riskArray.getWorstRisk() + spreadCharge, riskArray.getMinimum());
    }

    /**
     * @return initial requirement: the maintenance requirement times the initial to maintenance
     * ratio.
     */
    public double getInitialFinalRisk() {
        return getMaintenanceFinalRisk() * initialMaintenanceRatio;
    }
}
