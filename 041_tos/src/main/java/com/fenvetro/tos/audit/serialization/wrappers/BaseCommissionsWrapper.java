/*
 * Holds the commission fields shared by both wrappers of an EquitiesBilling and picks the concrete
 * wrapper. getWrapper builds a RuleBasedCommissionsWrapper when the billing parameters are rule
 * based, otherwise a StandardCommissionsWrapper. Each subclass constructor runs this base
 * constructor before adding its own data.
 */
package com.fenvetro.tos.audit.serialization.wrappers;

import com.fenvetro.tos.audit.filters.TypeName;
import com.fenvetro.tos.data.EquitiesBilling;

import java.io.Serializable;

/**
 * Base wrapper for classes {@link StandardCommissionsWrapper} and {@link RuleBasedCommissionsWrapper}
 *
 * */
public abstract class BaseCommissionsWrapper implements Serializable {

    private static final long serialVersionUID = -2118858778737431382L;

    protected String name;
    protected String description;
    protected String clearingFirm;
    protected String commissionType;
    protected Boolean removed;

    protected BaseCommissionsWrapper(EquitiesBilling billing, boolean removed) {
        this.name = billing.getName();
        this.description = billing.getDescription();
        this.clearingFirm = billing.getBillingParameters().getClearingFirm().name();
        // Stores the enum constant name, e.g. RULE_BASED, not the display text that getName
        // returns.
        this.commissionType = BaseCommissionsWrapper.CommissionType.getCommissionType(billing).name();
        // removed is kept only when true; false is stored as null, so the field is either null or
        // TRUE.
        this.removed = Boolean.FALSE.equals(removed) ? null : removed;
    }

    public enum CommissionType {
        STANDARD("STANDARD"), RULE_BASED("RULE BASED");

        private String name;

        CommissionType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public static CommissionType getCommissionType(EquitiesBilling billing) {
            return billing.getBillingParameters().isRuleBased() ? RULE_BASED : STANDARD;
        }

        /**
         * Matches the display name, not the constant name: "RULE BASED" returns RULE_BASED, while
         * "RULE_BASED" or an unknown string returns null.
         */
        public static CommissionType getCommissionType(String name) {
            for (CommissionType type : CommissionType.values())
                if (type.name.equals(name)) return type;
            return null;
        }
    }

    public static BaseCommissionsWrapper getWrapper(EquitiesBilling billing, boolean removed) {
        return billing.getBillingParameters().isRuleBased() ? new RuleBasedCommissionsWrapper(billing, removed) :
                new StandardCommissionsWrapper(billing, removed);
    }

    /**
     * Defaults removed to false, which the base constructor stores as null.
     */
    public static BaseCommissionsWrapper getWrapper(EquitiesBilling billing) {
        return getWrapper(billing, false);
    }

    /**
     * Ignores billing and returns COMMISSIONS for every input.
     */
    public static TypeName getTypeName(EquitiesBilling billing) {
        return TypeName.COMMISSIONS;
    }

}
