/*
 * Holds per-symbol margin overrides, where a NaN double means the value is not set. It is built
 * through the nested Builder, whose doubles start as NaN, or through deprecated constructors.
 * setToscommonMarginingParameters copies only the set values into a MarginingParametersFactory.
 * writeExternal writes the superclass state first, then one compact int of flag bits, then only
 * the set doubles as compact longs made by WideDecimal. readExternal must read in exactly that
 * order, and it restores NaN for each double whose bit is clear.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.io.IOUtil;
import com.fenvetro.margining.kit.MarginingParametersFactory;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.util.Flag;
import com.fenvetro.util.WideDecimal;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The symbol field and the state serialized ahead of this class's fields come from
 * AbstractMarginProfileOverride; getSymbol, used for indexing, is reached through it.
 */
public class MarginProfileOverride extends AbstractMarginProfileOverride implements Externalizable {
    /**
     * The class is Externalizable, so writeExternal and readExternal define the stream layout; the
     * serialVersionUID must still match for existing streams to load.
     */
    private static final long serialVersionUID = -7177444564616689446L;

    /**
     * Eleven of these flags mark which double is present on the wire. BUYING_POWER_RESTRICTED_FLAG
     * instead carries the boolean value itself. writeExternal and readExternal test the same int
     * against these constants, so both sides depend on them being identical.
     */
    private static final Flag INITIAL_RATE_FLAG;
    private static final Flag NORMAL_MAINTENANCE_RATE_FLAG;
    private static final Flag LOWER_MAINTENANCE_RATE_FLAG;
    private static final Flag MIDDLE_MAINTENANCE_RATE_FLAG;
    private static final Flag UPPER_MAINTENANCE_RATE_FLAG;
    private static final Flag MAX_LONG_LOAN_FLAG;
    private static final Flag MAX_SHORT_LOAN_FLAG;
    private static final Flag OPTIONS_RATE_A_FLAG;
    private static final Flag OPTIONS_RATE_B_FLAG;
    private static final Flag BUYING_POWER_RESTRICTED_FLAG;
    private static final Flag DTBP_MULTIPLIER_FLAG;
    private static final Flag ETF_MULTIPLIER_FLAG;

    /**
     * The doubles use NaN as "unset" when they come from the Builder, from readExternal, or from
     * the deprecated constructors that pass NaN; buyingPowerRestricted has no unset state and is
     * simply true or false.
     */
    private double initialRate;
    private double normalMaintenanceRate;
    private double lowerMaintenanceRate;
    private double middleMaintenanceRate;
    private double upperMaintenanceRate;
    private double maxLongLoan;
    private double maxShortLoan;
    private double optionsRateA;
    private double optionsRateB;
    private double dtbpMultiplier;
    private double etfMultiplier;
    private boolean buyingPowerRestricted;

    static {
        // A single builder so that each flag gets its own bit
        Flag.Builder builder = new Flag.Builder();
        // Twelve flags are created in total: one presence bit for each of the eleven doubles, plus
        // one bit that holds buyingPowerRestricted.
        INITIAL_RATE_FLAG = builder.createBooleanFlag();
        NORMAL_MAINTENANCE_RATE_FLAG = builder.createBooleanFlag();
        LOWER_MAINTENANCE_RATE_FLAG = builder.createBooleanFlag();
        MIDDLE_MAINTENANCE_RATE_FLAG = builder.createBooleanFlag();
        UPPER_MAINTENANCE_RATE_FLAG = builder.createBooleanFlag();
        MAX_LONG_LOAN_FLAG = builder.createBooleanFlag();
        MAX_SHORT_LOAN_FLAG = builder.createBooleanFlag();
        OPTIONS_RATE_A_FLAG = builder.createBooleanFlag();
        OPTIONS_RATE_B_FLAG = builder.createBooleanFlag();
        BUYING_POWER_RESTRICTED_FLAG = builder.createBooleanFlag();
        DTBP_MULTIPLIER_FLAG = builder.createBooleanFlag();
        ETF_MULTIPLIER_FLAG = builder.createBooleanFlag();
    }


    /**
     * Every builder value is copied as is, NaN included, so an unset builder field stays unset
     * here; the symbol goes to the superclass, and it is "" unless the builder was given another
     * value.
     */
    private MarginProfileOverride(Builder builder) {
        super(builder.symbol);

        this.initialRate = builder.initialRate;
        this.normalMaintenanceRate = builder.normalMaintenanceRate;
        this.lowerMaintenanceRate = builder.lowerMaintenanceRate;
        this.middleMaintenanceRate = builder.middleMaintenanceRate;
        this.upperMaintenanceRate = builder.upperMaintenanceRate;
        this.maxLongLoan = builder.maxLongLoan;
        this.maxShortLoan = builder.maxShortLoan;
        this.optionsRateA = builder.optionsRateA;
        this.optionsRateB = builder.optionsRateB;
        this.dtbpMultiplier = builder.dtbpMultiplier;
        this.etfMultiplier = builder.etfMultiplier;
        this.buyingPowerRestricted = builder.buyingPowerRestricted;
    }

    /** Returns initial margin rate. */
    public double getInitialRate() {
        return initialRate;
    }

    /** Returns normal maintenance margin rate. */
    public double getNormalMaintenanceRate() {
        return normalMaintenanceRate;
    }

    /** Returns lower maintenance margin rate. */
    public double getLowerMaintenanceRate() {
        return this.lowerMaintenanceRate;
    }

    /** Returns upper maintenance margin rate. */
    public double getUpperMaintenanceRate() {
        return this.upperMaintenanceRate;
    }

    /** Returns middle maintenance margin rate. */
    public double getMiddleMaintenanceRate() {
        return this.middleMaintenanceRate;
    }

    /** Returns maximum long loan. */
    public double getMaxLongLoan() {
        return maxLongLoan;
    }

    /** Returns maximum short loan. */
    public double getMaxShortLoan() {
        return maxShortLoan;
    }

    /** Returns options rate A. */
    public double getOptionsRateA() {
        return optionsRateA;
    }

    /** Returns options rate B. */
    public double getOptionsRateB() {
        return optionsRateB;
    }

    /** Returns Day Trade Buying Power multiplier. */
    public double getDTBPMultiplier() {
        return this.dtbpMultiplier;
    }

    /** Returns ETF multiplier. */
    public double getETFMultiplier() {
        return this.etfMultiplier;
    }

    /** Returns Buying Power Restriction. */
    public boolean isBuyingPowerRestricted() {
        return buyingPowerRestricted;
    }

    /**
     * Only non-NaN fields overwrite factory settings, so the factory keeps whatever it already
     * holds for unset ones. The stock initial and maintenance percentages are skipped for options:
     * with initialRate 0.5, a stock gets setStockInitialPercentage(0.5) and an option gets
     * nothing. The lower, middle and upper maintenance rates, etfMultiplier and
     * buyingPowerRestricted are not pushed here. instrument must be non-null because isOption is
     * called on it in the first test.
     */
    public void setToscommonMarginingParameters(MarginingParametersFactory parametersFactory, Instrument instrument) {
        if (!instrument.isOption() && !Double.isNaN(initialRate)) {
            parametersFactory.setStockInitialPercentage(initialRate);
        }
        if (!instrument.isOption() && !Double.isNaN(normalMaintenanceRate)) {
            parametersFactory.setStockMaintenancePercentage(normalMaintenanceRate);
        }
        // Loan limits, option percentages and the DTBP multiplier are applied whether or not the
        // instrument is an option.
        if (!Double.isNaN(maxLongLoan)) {
            parametersFactory.setMaxLongLoan(maxLongLoan);
        }
        if (!Double.isNaN(maxShortLoan)) {
            parametersFactory.setMaxShortLoan(maxShortLoan);
        }
        if (!Double.isNaN(optionsRateA)) {
            parametersFactory.setOptionPercentageA(optionsRateA);
        }
        if (!Double.isNaN(optionsRateB)) {
            parametersFactory.setOptionPercentageB(optionsRateB);
        }
        if (!Double.isNaN(dtbpMultiplier)) {
            parametersFactory.setUnderlyingDTBPEffectMultiplier(dtbpMultiplier);
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Flags start at zero, and each setValue returns the updated int, so every result must be
        // reassigned or that bit is lost.
        int flags = 0;
        flags = INITIAL_RATE_FLAG.setValue(flags, !Double.isNaN(initialRate));
        flags = NORMAL_MAINTENANCE_RATE_FLAG.setValue(flags, !Double.isNaN(normalMaintenanceRate));
        flags = LOWER_MAINTENANCE_RATE_FLAG.setValue(flags, !Double.isNaN(lowerMaintenanceRate));
        flags = MIDDLE_MAINTENANCE_RATE_FLAG.setValue(flags, !Double.isNaN(middleMaintenanceRate));
        flags = UPPER_MAINTENANCE_RATE_FLAG.setValue(flags, !Double.isNaN(upperMaintenanceRate));
        flags = MAX_LONG_LOAN_FLAG.setValue(flags, !Double.isNaN(maxLongLoan));
        flags = MAX_SHORT_LOAN_FLAG.setValue(flags, !Double.isNaN(maxShortLoan));
        flags = OPTIONS_RATE_A_FLAG.setValue(flags, !Double.isNaN(optionsRateA));
        flags = OPTIONS_RATE_B_FLAG.setValue(flags, !Double.isNaN(optionsRateB));
        // The boolean is stored directly in its bit, and no payload follows it on the wire.
        flags = BUYING_POWER_RESTRICTED_FLAG.setValue(flags, buyingPowerRestricted);
        flags = DTBP_MULTIPLIER_FLAG.setValue(flags, !Double.isNaN(dtbpMultiplier));
        flags = ETF_MULTIPLIER_FLAG.setValue(flags, !Double.isNaN(etfMultiplier));

        // The superclass state comes first, then the flags, then the payload; readExternal reads
        // in the same sequence, so changing this order breaks existing streams.
        super.writeExternal(out);
        IOUtil.writeCompactInt(out, flags);
        // Each present double is turned into a long by WideDecimal.composeWide and written
        // compactly, in a fixed field order. For example, if only initialRate and etfMultiplier
        // are set, the stream carries the flags followed by exactly two longs: initialRate, then
        // etfMultiplier.
        if (INITIAL_RATE_FLAG.getBooleanValue(flags))
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(initialRate));
        if (NORMAL_MAINTENANCE_RATE_FLAG.getBooleanValue(flags))
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(normalMaintenanceRate));
        if (LOWER_MAINTENANCE_RATE_FLAG.getBooleanValue(flags))
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(lowerMaintenanceRate));
        if (MIDDLE_MAINTENANCE_RATE_FLAG.getBooleanValue(flags))
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(middleMaintenanceRate));
        if (UPPER_MAINTENANCE_RATE_FLAG.getBooleanValue(flags))
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(upperMaintenanceRate));
        if (MAX_LONG_LOAN_FLAG.getBooleanValue(flags))
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(maxLongLoan));
        if (MAX_SHORT_LOAN_FLAG.getBooleanValue(flags))
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(maxShortLoan));
        if (OPTIONS_RATE_A_FLAG.getBooleanValue(flags))
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(optionsRateA));
        if (OPTIONS_RATE_B_FLAG.getBooleanValue(flags))
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(optionsRateB));
        // The DTBP multiplier comes after options rate B on the wire; the buying-power bit between
        // them in the flag list adds no bytes.
        if (DTBP_MULTIPLIER_FLAG.getBooleanValue(flags))
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(dtbpMultiplier));
        if (ETF_MULTIPLIER_FLAG.getBooleanValue(flags))
            IOUtil.writeCompactLong(out, WideDecimal.composeWide(etfMultiplier));
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The reads must follow writeExternal's order exactly, because each ternary consumes a
        // long only when its bit is set. A cleared bit yields NaN without touching the stream.
        super.readExternal(in);
        int flags = IOUtil.readCompactInt(in);
        this.initialRate = INITIAL_RATE_FLAG.getBooleanValue(flags) ?
            WideDecimal.toDouble(IOUtil.readCompactLong(in)) : Double.NaN;
        this.normalMaintenanceRate = NORMAL_MAINTENANCE_RATE_FLAG.getBooleanValue(flags) ?
            WideDecimal.toDouble(IOUtil.readCompactLong(in)) : Double.NaN;
        this.lowerMaintenanceRate = LOWER_MAINTENANCE_RATE_FLAG.getBooleanValue(flags) ?
            WideDecimal.toDouble(IOUtil.readCompactLong(in)) : Double.NaN;
        this.middleMaintenanceRate = MIDDLE_MAINTENANCE_RATE_FLAG.getBooleanValue(flags) ?
            WideDecimal.toDouble(IOUtil.readCompactLong(in)) : Double.NaN;
        this.upperMaintenanceRate = UPPER_MAINTENANCE_RATE_FLAG.getBooleanValue(flags) ?
            WideDecimal.toDouble(IOUtil.readCompactLong(in)) : Double.NaN;
        this.maxLongLoan = MAX_LONG_LOAN_FLAG.getBooleanValue(flags) ?
            WideDecimal.toDouble(IOUtil.readCompactLong(in)) : Double.NaN;
        this.maxShortLoan = MAX_SHORT_LOAN_FLAG.getBooleanValue(flags) ?
            WideDecimal.toDouble(IOUtil.readCompactLong(in)) : Double.NaN;
        this.optionsRateA = OPTIONS_RATE_A_FLAG.getBooleanValue(flags) ?
            WideDecimal.toDouble(IOUtil.readCompactLong(in)) : Double.NaN;
        this.optionsRateB = OPTIONS_RATE_B_FLAG.getBooleanValue(flags) ?
            WideDecimal.toDouble(IOUtil.readCompactLong(in)) : Double.NaN;
        // The boolean is taken from the flags alone, so no stream read happens here, and the next
        // read belongs to dtbpMultiplier.
        this.buyingPowerRestricted = BUYING_POWER_RESTRICTED_FLAG.getBooleanValue(flags);
        this.dtbpMultiplier = DTBP_MULTIPLIER_FLAG.getBooleanValue(flags) ?
            WideDecimal.toDouble(IOUtil.readCompactLong(in)) : Double.NaN;
        this.etfMultiplier = ETF_MULTIPLIER_FLAG.getBooleanValue(flags) ?
            WideDecimal.toDouble(IOUtil.readCompactLong(in)) : Double.NaN;
    }
    
    @Override
    public String toString() {
        // Unset doubles print as NaN, so the output shows which overrides are absent.
        return "MarginProfileOverride{" +
                "symbol='" + symbol + '\'' +
                ", initialRate=" + initialRate +
                ", normalMaintenanceRate=" + normalMaintenanceRate +
                ", lowerMaintenanceRate=" + lowerMaintenanceRate +
                ", middleMaintenanceRate=" + middleMaintenanceRate +
                ", upperMaintenanceRate=" + upperMaintenanceRate +
                ", maxLongLoan=" + maxLongLoan +
                ", maxShortLoan=" + maxShortLoan +
                ", optionsRateA=" + optionsRateA +
                ", optionsRateB=" + optionsRateB +
                ", dtbpMultiplier=" + dtbpMultiplier +
                ", etfMultiplier=" + etfMultiplier +
                ", buyingPowerRestricted=" + buyingPowerRestricted +
                '}';
    }

     /**
      * A new Builder starts with all doubles NaN, symbol "" and buyingPowerRestricted false, so an
      * unset field reaches the built object as NaN.
      */
     public static class Builder {

        private String symbol = "";
        private double initialRate = Double.NaN;
        private double normalMaintenanceRate = Double.NaN;
        private double lowerMaintenanceRate = Double.NaN;
        private double middleMaintenanceRate = Double.NaN;
        private double upperMaintenanceRate = Double.NaN;
        private double maxLongLoan = Double.NaN;
        private double maxShortLoan = Double.NaN;
        private double optionsRateA = Double.NaN;
        private double optionsRateB = Double.NaN;
        private double dtbpMultiplier = Double.NaN;
        private double etfMultiplier = Double.NaN;
        private boolean buyingPowerRestricted = false;


        public Builder() {
        }

        /**
         * Unlike copyValuesFrom, this constructor reads value.symbol before any null check, so a
         * null argument throws NullPointerException.
         */
        public Builder(MarginProfileOverride value) {
            this();
            this.symbol = value.symbol;
            copyValuesFrom(value);
        }

        /**
         * Merges rather than replaces: a null value is ignored, and otherwise only a non-null
         * symbol and the non-NaN doubles overwrite this builder. For example, if the builder has
         * initialRate 0.3 and value has initialRate NaN and maxLongLoan 1000, the builder keeps
         * 0.3 and takes 1000.
         */
        public Builder copyValuesFrom(MarginProfileOverride value) {
            if (value == null) {
                return this;
            }
            if (value.symbol != null) {
                this.symbol = value.symbol;
            }
            if (!Double.isNaN(value.initialRate)) {
                this.initialRate = value.initialRate;
            }
            if (!Double.isNaN(value.normalMaintenanceRate)) {
                this.normalMaintenanceRate = value.normalMaintenanceRate;
            }
            if (!Double.isNaN(value.lowerMaintenanceRate)) {
                this.lowerMaintenanceRate = value.lowerMaintenanceRate;
            }
            if (!Double.isNaN(value.middleMaintenanceRate)) {
                this.middleMaintenanceRate = value.middleMaintenanceRate;
            }
            if (!Double.isNaN(value.upperMaintenanceRate)) {
                this.upperMaintenanceRate = value.upperMaintenanceRate;
            }
            if (!Double.isNaN(value.maxLongLoan)) {
                this.maxLongLoan = value.maxLongLoan;
            }
            if (!Double.isNaN(value.maxShortLoan)) {
                this.maxShortLoan = value.maxShortLoan;
            }
            if (!Double.isNaN(value.optionsRateA)) {
                this.optionsRateA = value.optionsRateA;
            }
            if (!Double.isNaN(value.optionsRateB)) {
                this.optionsRateB = value.optionsRateB;
            }
            if (!Double.isNaN(value.dtbpMultiplier)) {
                this.dtbpMultiplier = value.dtbpMultiplier;
            }
            if (!Double.isNaN(value.etfMultiplier)) {
                this.etfMultiplier = value.etfMultiplier;
            }
            // The boolean has no unset marker, so it is always copied; a true already in the
            // builder becomes false if value holds false.
            this.buyingPowerRestricted = value.buyingPowerRestricted;
            return this;
        }

        /**
         * No null check is made here; a null symbol reaches the superclass through build.
         */
        public Builder setSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        /**
         * Passing Double.NaN to this or any double setter clears the field back to unset.
         */
        public Builder setInitialRate(double initialRate) {
            this.initialRate = initialRate;
            return this;
        }

        public Builder setNormalMaintenanceRate(double normalMaintenanceRate) {
            this.normalMaintenanceRate = normalMaintenanceRate;
            return this;
        }

        public Builder setLowerMaintenanceRate(double lowerMaintenanceRate) {
            this.lowerMaintenanceRate = lowerMaintenanceRate;
            return this;
        }

        public Builder setMiddleMaintenanceRate(double middleMaintenanceRate) {
            this.middleMaintenanceRate = middleMaintenanceRate;
            return this;
        }

        public Builder setUpperMaintenanceRate(double upperMaintenanceRate) {
            this.upperMaintenanceRate = upperMaintenanceRate;
            return this;
        }

        public Builder setMaxLongLoan(double maxLongLoan) {
            this.maxLongLoan = maxLongLoan;
            return this;
        }

        public Builder setMaxShortLoan(double maxShortLoan) {
            this.maxShortLoan = maxShortLoan;
            return this;
        }

        public Builder setOptionsRateA(double optionsRateA) {
            this.optionsRateA = optionsRateA;
            return this;
        }

        public Builder setOptionsRateB(double optionsRateB) {
            this.optionsRateB = optionsRateB;
            return this;
        }

        public Builder setDTBPMultiplier(double dtbpMultiplier) {
            this.dtbpMultiplier = dtbpMultiplier;
            return this;
        }

        public Builder setETFMultiplier(double etfMultiplier) {
            this.etfMultiplier = etfMultiplier;
            return this;
        }

        public Builder setBuyingPowerRestricted(boolean buyingPowerRestricted) {
            this.buyingPowerRestricted = buyingPowerRestricted;
            return this;
        }

        /**
         * Returns true only when every double is NaN and buyingPowerRestricted is false; the
         * symbol is ignored, so a builder with only a symbol still counts as empty.
         */
        public boolean isEmptyResult() {
            return Double.isNaN(initialRate) &&
                    Double.isNaN(normalMaintenanceRate) &&
                    Double.isNaN(lowerMaintenanceRate) &&
                    Double.isNaN(upperMaintenanceRate) &&
                    Double.isNaN(middleMaintenanceRate) &&
                    Double.isNaN(maxLongLoan) &&
                    Double.isNaN(maxShortLoan) &&
                    Double.isNaN(optionsRateA) &&
                    Double.isNaN(optionsRateB) &&
                    Double.isNaN(dtbpMultiplier) &&
                    Double.isNaN(etfMultiplier) &&
                    !buyingPowerRestricted;
        }

        /**
         * The builder is not reset, so repeated calls yield separate instances with the same
         * values.
         */
        public MarginProfileOverride build() {
            return new MarginProfileOverride(this);
        }

         /**
          * These deprecated setters are aliases that delegate to the current setters.
          */
         @Deprecated
        public Builder setOptionsA(double optionsA) {
            return setOptionsRateA(optionsA);
        }

        @Deprecated
        public Builder setOptionsB(double optionsB) {
            return setOptionsRateB(optionsB);
        }
        @Deprecated
        public Builder setInitialMargin(double initialMargin) {
            return setInitialRate(initialMargin);
        }

        @Deprecated
        public Builder setMaintenanceMargin(double maintenanceMargin) {
            return setNormalMaintenanceRate(maintenanceMargin);
        }
    }


    /**
     * These deprecated getters return the same fields as the current getters.
     */
    @Deprecated
    public double getOptionsA() {
        return getOptionsRateA();
    }

    @Deprecated
    public double getOptionsB() {
        return getOptionsRateB();
    }

    @Deprecated
    public double getMaintenanceMargin() {
        return getNormalMaintenanceRate();
    }

    @Deprecated
    public double getInitialMargin() {
        return getInitialRate();
    }

    /**
     * @deprecated Use {@link Builder} instead.
     */
    @Deprecated
    public MarginProfileOverride() {
    }

    /**
     * @deprecated Use {@link Builder} instead.
     */
    @Deprecated
    public MarginProfileOverride(String symbol, double normalMaintenanceRate) {
        // Only the symbol and normalMaintenanceRate are given. The other six values passed down
        // are NaN, so they read as unset in serialization and in setToscommonMarginingParameters.
        this(symbol, Double.NaN, normalMaintenanceRate, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN);
    }

    /**
     * @deprecated Use {@link Builder} instead.
     */
    @Deprecated
    private MarginProfileOverride(String symbol, double initialRate, double normalMaintenanceRate,
                                  double maxLongLoan, double maxShortLoan, double optionsRateA, double optionsRateB,
                                  double dtbpMultiplier , double etfMultiplier) {
        // This constructor calls the superclass no-arg constructor implicitly and then assigns the
        // inherited symbol field directly.
        this.symbol = symbol;
        this.initialRate = initialRate;
        this.normalMaintenanceRate = normalMaintenanceRate;
        this.maxLongLoan = maxLongLoan;
        this.maxShortLoan = maxShortLoan;
        this.optionsRateA = optionsRateA;
        this.optionsRateB = optionsRateB;
        this.dtbpMultiplier = dtbpMultiplier;
        this.etfMultiplier = etfMultiplier;
        // This path always leaves buying power unrestricted.
        this.buyingPowerRestricted = false;
    }

}
