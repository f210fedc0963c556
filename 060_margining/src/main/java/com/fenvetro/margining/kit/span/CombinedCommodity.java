/*
 * Holds one SPAN combined commodity: its code, the product symbols grouped under it, its spread
 * charge parameters, a short option minimum and a maintenance factor. Everything except the
 * delivery charge parameters is fixed at construction. The delivery charge parameters start null
 * and are filled in later through their setter.
 */
package com.fenvetro.margining.kit.span;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A SPAN combined commodity: the products margined together and how they are charged.
 */
public final class CombinedCommodity implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String code;
    private final Set<String> products;
    private final SpreadChargeParameters chargeParameters;
    private final double shortOptionMinimum;
    private final double maintenanceFactor;
    /**
     * This is the only field that is not final. It stays null unless setDeliveryChargeParameters
     * is called, so readers must handle null.
     */
    private SpreadChargeParameters deliveryChargeParameters;

    public CombinedCommodity(String code, Set<String> products, SpreadChargeParameters chargeParameters,
        double shortOptionMinimum, double maintenanceFactor)
    {
        this.code = code;
        // The products are copied into a LinkedHashSet, which keeps the caller's iteration order
        // and drops duplicates, and then wrapped as unmodifiable. Later changes to the caller's
        // set therefore don't show here.
        this.products = Collections.unmodifiableSet(new LinkedHashSet<>(products));
        this.chargeParameters = chargeParameters;
        this.shortOptionMinimum = shortOptionMinimum;
        this.maintenanceFactor = maintenanceFactor;
    }

    public String getCode() {
        return code;
    }

    public Set<String> getProducts() {
        return products;
    }

    public SpreadChargeParameters getChargeParameters() {
        return chargeParameters;
    }

    /**
     * @return least charge per short option contract.
     */
    public double getShortOptionMinimum() {
        return shortOptionMinimum;
    }

    public double getMaintenanceFactor() {
        return maintenanceFactor;
    }

    /**
     * @return charges for positions in delivery, or null if the commodity has none.
     */
    public SpreadChargeParameters getDeliveryChargeParameters() {
        return deliveryChargeParameters;
    }

    public void setDeliveryChargeParameters(SpreadChargeParameters deliveryChargeParameters) {
        this.deliveryChargeParameters = deliveryChargeParameters;
    }
}
