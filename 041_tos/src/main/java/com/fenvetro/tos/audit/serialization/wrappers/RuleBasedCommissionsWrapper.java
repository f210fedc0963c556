/*
 * Audit wrapper for a rule-based EquitiesBilling. After the base constructor copies the shared
 * fields, each BillingRule from the billing parameters is appended to the list.
 */
package com.fenvetro.tos.audit.serialization.wrappers;

import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.data.BillingRule;
import com.fenvetro.tos.data.EquitiesBilling;

import java.util.ArrayList;
import java.util.Collection;

/**
 *
 * serialization wrapper for class {@link EquitiesBilling}
 * <ul>
 *     <li>when it contains {@code isRuleBased = true}</li>
 * </ul>
 *
 * */
public class RuleBasedCommissionsWrapper extends BaseCommissionsWrapper {

    private static final long serialVersionUID = 5474668719982377483L;

    Collection<BillingRule> billingRules = new ArrayList<>();
    static {
        SerializerFactory.registerClass(RuleBasedCommissionsWrapper.class);
    }

    public RuleBasedCommissionsWrapper(EquitiesBilling billing, boolean removed) {
        super(billing, removed);
        // Rules are added in iteration order, and the list holds references to the same rule
        // objects.
        for (BillingRule rule : billing.getBillingParameters().getBillingRules()) billingRules.add(rule);
    }
}
