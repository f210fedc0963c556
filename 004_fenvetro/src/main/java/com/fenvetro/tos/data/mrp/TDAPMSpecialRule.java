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
    private final boolean excluded;
    private final double addOnPerUnit;
    private final double addOnReqPerc;
    private final double smileBaseAdj;
    private final double smile1Adj;
    private final double smile2Adj;
    private final double offset;
    private final double[] priceMoves;

    private TDAPMSpecialRule(Builder builder) {
        this.pmType = builder.pmType;
        this.type = builder.type;
        this.identifiers = builder.identifiers;
        this.excluded = builder.excluded;
        this.addOnPerUnit = builder.addOnPerUnit;
        this.addOnReqPerc = builder.addOnReqPerc;
        this.smileBaseAdj = builder.smileBaseAdj;
        this.smile1Adj = builder.smile1Adj;
        this.smile2Adj = builder.smile2Adj;
        this.offset = builder.offset;
        this.priceMoves = builder.priceMoves;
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

    /**
     * Whether holdings the rule applies to are left out of portfolio margin.
     */
    public boolean isExcluded() {
        return excluded;
    }

    /**
     * The add-on requirement per unit, or NaN.
     */
    public double getAddOnPerUnit() {
        return addOnPerUnit;
    }

    /**
     * The add-on requirement as a part of the position value, or NaN.
     */
    public double getAddOnReqPerc() {
        return addOnReqPerc;
    }

    /**
     * The volatility smile adjustments, or NaN.
     */
    public double getSmileBaseAdj() {
        return smileBaseAdj;
    }

    public double getSmile1Adj() {
        return smile1Adj;
    }

    public double getSmile2Adj() {
        return smile2Adj;
    }

    /**
     * The offset of the price moves, or NaN.
     */
    public double getOffset() {
        return offset;
    }

    /**
     * The price moves of the risk scenarios, ascending; empty when the rule sets none.
     */
    public double[] getPriceMoves() {
        return priceMoves.clone();
    }

    @Override
    public String toString() {
        return "TDAPMSpecialRule{pmType=" + pmType + ", type=" + type + ", symbol=" + getSymbol() + '}';
    }

    public static class Builder extends TOSSpecialRule.AbstractBuilder<TDAPMSpecialRule> {
        private Type pmType;
        private REGTSpecialRuleType type;
        private InstrumentIdentifiers identifiers;
        private boolean excluded;
        private double addOnPerUnit = Double.NaN;
        private double addOnReqPerc = Double.NaN;
        private double smileBaseAdj = Double.NaN;
        private double smile1Adj = Double.NaN;
        private double smile2Adj = Double.NaN;
        private double offset = Double.NaN;
        private double[] priceMoves = new double[0];

        /**
         * Starts from an empty rule.
         */
        public Builder() {
        }

        /**
         * Starts from a copy of the rule.
         */
        public Builder(TDAPMSpecialRule rule) {
            this.pmType = rule.pmType;
            this.type = rule.type;
            this.identifiers = rule.identifiers;
            this.excluded = rule.excluded;
            this.addOnPerUnit = rule.addOnPerUnit;
            this.addOnReqPerc = rule.addOnReqPerc;
            this.smileBaseAdj = rule.smileBaseAdj;
            this.smile1Adj = rule.smile1Adj;
            this.smile2Adj = rule.smile2Adj;
            this.offset = rule.offset;
            this.priceMoves = rule.priceMoves;
        }

        public Builder setPmType(Type pmType) {
            this.pmType = pmType;
            return this;
        }

        public Builder setType(REGTSpecialRuleType type) {
            this.type = type;
            return this;
        }

        public Builder setIdentifiers(InstrumentIdentifiers identifiers) {
            this.identifiers = identifiers;
            return this;
        }

        public Builder setPriceMoves(double[] priceMoves) {
            this.priceMoves = priceMoves.clone();
            return this;
        }

        /**
         * Takes the values that the rule sets: its numbers that are not NaN, its price moves when it
         * has some, and its exclusion. Types and identifiers stay.
         */
        @Override
        public Builder applyValidValuesFrom(TDAPMSpecialRule rule) {
            excluded |= rule.excluded;
            addOnPerUnit = valid(rule.addOnPerUnit, addOnPerUnit);
            addOnReqPerc = valid(rule.addOnReqPerc, addOnReqPerc);
            smileBaseAdj = valid(rule.smileBaseAdj, smileBaseAdj);
            smile1Adj = valid(rule.smile1Adj, smile1Adj);
            smile2Adj = valid(rule.smile2Adj, smile2Adj);
            offset = valid(rule.offset, offset);
            if (rule.priceMoves.length > 0)
                priceMoves = rule.priceMoves;
            return this;
        }

        @Override
        public TDAPMSpecialRule build() {
            return new TDAPMSpecialRule(this);
        }
    }
}
