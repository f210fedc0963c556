package com.fenvetro.tos.data.mrp;

import com.fenvetro.instruments.InstrumentIdentifiers;

import java.io.Serializable;

/**
 * A portfolio margin special rule of a margin profile, for a kind of holding ({@link Type}) and,
 * for newer rules, a Reg T rule type; legacy rules have none. A rule without identifiers is the
 * default rule of its types.
 * <p>
 * The entity is immutable; it is made by its {@link Builder}.
 */
public class TDAPMSpecialRule implements TOSSpecialRule, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The kinds of holding a portfolio margin rule applies to.
     */
    public enum Type {
        PRODUCT_GROUP,
        INDEX,
        SECURITY,
        STOCK,
        ACCOUNT
    }

    private final Type pmType;
    private final REGTSpecialRuleType type;
    private final InstrumentIdentifiers identifiers;

    private TDAPMSpecialRule(Builder builder) {
        this.pmType = builder.pmType;
        this.type = builder.type;
        this.identifiers = builder.identifiers;
    }

    public Type getPmType() {
        return pmType;
    }

    /**
     * Returns the Reg T rule type, or null for a legacy rule.
     */
    public REGTSpecialRuleType getType() {
        return type;
    }

    /**
     * Returns the symbol the rule applies to, or null for a default rule.
     */
    public String getSymbol() {
        return identifiers == null ? null : identifiers.getSymbol();
    }

    @Override
    public String toString() {
        return "TDAPMSpecialRule{pmType=" + pmType + ", type=" + type + ", symbol=" + getSymbol() + '}';
    }

    public static class Builder {
        private Type pmType;
        private REGTSpecialRuleType type;
        private InstrumentIdentifiers identifiers;

        /**
         * Starts from a copy of the rule.
         */
        public Builder(TDAPMSpecialRule rule) {
            this.pmType = rule.pmType;
            this.type = rule.type;
            this.identifiers = rule.identifiers;
        }

        public TDAPMSpecialRule build() {
            return new TDAPMSpecialRule(this);
        }
    }
}
