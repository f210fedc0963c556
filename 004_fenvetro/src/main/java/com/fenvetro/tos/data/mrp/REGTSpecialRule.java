package com.fenvetro.tos.data.mrp;

import com.fenvetro.instruments.InstrumentIdentifiers;

import java.io.Serializable;

/**
 * A Reg T special rule of a margin profile: maintenance rates and related values for the firm, an
 * account or a security, by {@link REGTSpecialRuleType}. A rule without identifiers is the
 * default rule of its type. Unset values are NaN, unset flags null.
 * <p>
 * The entity is immutable; it is made by its {@link Builder}.
 */
public class REGTSpecialRule implements TOSSpecialRule, Serializable {
    private static final long serialVersionUID = 1L;

    private final REGTSpecialRuleType type;
    private final InstrumentIdentifiers identifiers;
    private final double rate;
    private final double lowRate;
    private final double midRate;
    private final double highRate;
    private final double slopeStartPoint;
    private final double slopeEndPoint;
    private final double addOnAmount;
    private final double etfMultiplier;
    private final Boolean currency;
    private final Boolean display;
    private final Boolean ignoreConcentration;
    private final Boolean buyingPowerRestricted;

    private REGTSpecialRule(Builder builder) {
        this.type = builder.type;
        this.identifiers = builder.identifiers;
        this.rate = builder.rate;
        this.lowRate = builder.lowRate;
        this.midRate = builder.midRate;
        this.highRate = builder.highRate;
        this.slopeStartPoint = builder.slopeStartPoint;
        this.slopeEndPoint = builder.slopeEndPoint;
        this.addOnAmount = builder.addOnAmount;
        this.etfMultiplier = builder.etfMultiplier;
        this.currency = builder.currency;
        this.display = builder.display;
        this.ignoreConcentration = builder.ignoreConcentration;
        this.buyingPowerRestricted = builder.buyingPowerRestricted;
    }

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
     * The normal maintenance rate, or NaN.
     */
    public double getRate() {
        return rate;
    }

    public double getLowRate() {
        return lowRate;
    }

    public double getMidRate() {
        return midRate;
    }

    public double getHighRate() {
        return highRate;
    }

    public double getSlopeStartPoint() {
        return slopeStartPoint;
    }

    public double getSlopeEndPoint() {
        return slopeEndPoint;
    }

    public double getAddOnAmount() {
        return addOnAmount;
    }

    /**
     * The multiplier of an exchange-traded fund's requirement, or NaN.
     */
    public double getEtfMultiplier() {
        return etfMultiplier;
    }

    /**
     * False when the flag is unset.
     */
    public boolean isCurrency() {
        return Boolean.TRUE.equals(currency);
    }

    /**
     * False when the flag is unset.
     */
    public boolean isDisplay() {
        return Boolean.TRUE.equals(display);
    }

    /**
     * Null when the flag is unset.
     */
    public Boolean isIgnoreConcentration() {
        return ignoreConcentration;
    }

    /**
     * Whether buying power is restricted for the security the rule applies to. False when the flag
     * is unset.
     */
    public boolean isBuyingPowerRestricted() {
        return Boolean.TRUE.equals(buyingPowerRestricted);
    }

    @Override
    public String toString() {
        return "REGTSpecialRule{type=" + type + ", symbol=" + getSymbol() + ", rate=" + rate + ", lowRate=" + lowRate +
            ", midRate=" + midRate + ", highRate=" + highRate + ", slopeStartPoint=" + slopeStartPoint +
            ", slopeEndPoint=" + slopeEndPoint + ", addOnAmount=" + addOnAmount + ", currency=" + currency +
            ", display=" + display + ", ignoreConcentration=" + ignoreConcentration + '}';
    }

    public static class Builder extends TOSSpecialRule.AbstractBuilder<REGTSpecialRule> {
        private REGTSpecialRuleType type;
        private InstrumentIdentifiers identifiers;
        private double rate = Double.NaN;
        private double lowRate = Double.NaN;
        private double midRate = Double.NaN;
        private double highRate = Double.NaN;
        private double slopeStartPoint = Double.NaN;
        private double slopeEndPoint = Double.NaN;
        private double addOnAmount = Double.NaN;
        private double etfMultiplier = Double.NaN;
        private Boolean currency;
        private Boolean display;
        private Boolean ignoreConcentration;
        private Boolean buyingPowerRestricted;

        /**
         * Starts from an empty rule.
         */
        public Builder() {
        }

        /**
         * Starts from a copy of the rule.
         */
        public Builder(REGTSpecialRule rule) {
            this.type = rule.type;
            this.identifiers = rule.identifiers;
            this.rate = rule.rate;
            this.lowRate = rule.lowRate;
            this.midRate = rule.midRate;
            this.highRate = rule.highRate;
            this.slopeStartPoint = rule.slopeStartPoint;
            this.slopeEndPoint = rule.slopeEndPoint;
            this.addOnAmount = rule.addOnAmount;
            this.etfMultiplier = rule.etfMultiplier;
            this.currency = rule.currency;
            this.display = rule.display;
            this.ignoreConcentration = rule.ignoreConcentration;
            this.buyingPowerRestricted = rule.buyingPowerRestricted;
        }

        /**
         * Takes the values that the rule sets, leaving the others as they are. Type and identifiers
         * stay.
         */
        public Builder applyValidValuesFrom(REGTSpecialRule rule) {
            rate = valid(rule.rate, rate);
            lowRate = valid(rule.lowRate, lowRate);
            midRate = valid(rule.midRate, midRate);
            highRate = valid(rule.highRate, highRate);
            slopeStartPoint = valid(rule.slopeStartPoint, slopeStartPoint);
            slopeEndPoint = valid(rule.slopeEndPoint, slopeEndPoint);
            addOnAmount = valid(rule.addOnAmount, addOnAmount);
            etfMultiplier = valid(rule.etfMultiplier, etfMultiplier);
            currency = rule.currency != null ? rule.currency : currency;
            display = rule.display != null ? rule.display : display;
            ignoreConcentration = rule.ignoreConcentration != null ? rule.ignoreConcentration : ignoreConcentration;
            buyingPowerRestricted = rule.buyingPowerRestricted != null ? rule.buyingPowerRestricted : buyingPowerRestricted;
            return this;
        }

        /**
         * Unsets every value and flag. Type and identifiers stay.
         */
        public Builder emptyRule() {
            rate = lowRate = midRate = highRate = Double.NaN;
            slopeStartPoint = slopeEndPoint = addOnAmount = Double.NaN;
            etfMultiplier = Double.NaN;
            currency = display = ignoreConcentration = null;
            buyingPowerRestricted = null;
            return this;
        }

        /**
         * Whether no value and no flag is set.
         */
        public boolean isEmptyRule() {
            return Double.isNaN(rate) && Double.isNaN(lowRate) && Double.isNaN(midRate) && Double.isNaN(highRate) &&
                Double.isNaN(slopeStartPoint) && Double.isNaN(slopeEndPoint) && Double.isNaN(addOnAmount) &&
                Double.isNaN(etfMultiplier) &&
                currency == null && display == null && ignoreConcentration == null && buyingPowerRestricted == null;
        }

        public Builder setType(REGTSpecialRuleType type) {
            this.type = type;
            return this;
        }

        public Builder setIdentifiers(InstrumentIdentifiers identifiers) {
            this.identifiers = identifiers;
            return this;
        }

        public Builder setRate(double rate) {
            this.rate = rate;
            return this;
        }

        public REGTSpecialRule build() {
            return new REGTSpecialRule(this);
        }
    }
}
