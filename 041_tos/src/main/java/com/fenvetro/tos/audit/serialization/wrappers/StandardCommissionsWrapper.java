/*
 * Audit wrapper for a standard EquitiesBilling. It records the per-leg flag and a map of
 * commission values keyed by names from Billing.NAMES.
 */
package com.fenvetro.tos.audit.serialization.wrappers;

import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.data.Billing;
import com.fenvetro.tos.data.EquitiesBilling;

import java.util.Map;
import java.util.TreeMap;

/**
 *
 * serialization wrapper for class {@link EquitiesBilling}
 * <ul>
 *     <li>when it contains {@code isRuleBased = false}</li>
 * </ul>
 *
 * */
public class StandardCommissionsWrapper extends BaseCommissionsWrapper {

    private static final long serialVersionUID = 917191704110845493L;

    private boolean isTicketCommissionPerLeg;
    /**
     * TreeMap keeps the commission names sorted, whatever their parameter index order.
     */
    private Map<String, Double> commissions = new TreeMap<>();

    static {
        SerializerFactory.registerClass(StandardCommissionsWrapper.class);
    }

    /**
     * removed is unboxed when passed to the base constructor, so it must not be null.
     */
    public StandardCommissionsWrapper(EquitiesBilling billing, Boolean removed) {
        super(billing, removed);
        isTicketCommissionPerLeg = billing.getBillingParameters().isPerLeg();
        // Value i is keyed by Billing.NAMES[i]; e.g. with 3 values, names 0 to 2 are used, so
        // NAMES needs at least getValuesCount entries.
        for (int billingParamIndex = 0; billingParamIndex < billing.getBillingParameters().getValuesCount(); billingParamIndex++)
            commissions.put(Billing.NAMES[billingParamIndex], billing.getBillingParameters().getValue(billingParamIndex));
    }
}
