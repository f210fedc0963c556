/*
 * Holds one account's balances, buying-power figures, margin-call amounts, account flags and
 * billing objects in final fields that only the nested Builder can fill. A Builder starts blank,
 * copies an existing instance, or is reset with clear(). It then takes values through chained
 * setters and addValues, and build() snapshots them into a new object. addValues folds several
 * instances into one: it sums the numbers, ORs the flags and takes the incoming TOS-matching
 * equities billing when that billing is valid. NaN marks an unknown amount, as in NOT_AVAILABLE,
 * and summing skips NaN amounts coming from the other instance.
 */
package com.fenvetro.tos.data.tda;

import com.fenvetro.tos.data.EquitiesBilling;
import com.fenvetro.tos.data.FuturesBilling;
import com.fenvetro.tos.data.forex.billing.NgOmsForexBilling;
import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;

import java.io.Serializable;

/**
 * Every field is final and is set once by the private constructor from a Builder, so changing a
 * value means building a new instance, typically through new Builder(existing). Referenced objects
 * such as the margin-call and billing objects are shared, not copied.
 */
public class TDAAccountData implements Serializable {
    /**
     * Java serialization checks this value when reading a stored or transmitted instance, so
     * changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1089668809330465709L;

    /**
     * Only these six amounts are NaN; the other doubles stay 0, the count stays 0, the flags stay
     * false, the four margin calls stay null and the billing objects keep the Builder's EMPTY
     * defaults. Because addValues skips NaN amounts from the other instance, merging this constant
     * into a sum adds nothing to those six and zero to the rest.
     */
    public static final TDAAccountData NOT_AVAILABLE = new Builder()
            .setStockBP(Double.NaN)
            .setAvailableFundsForTradingWithMmf(Double.NaN)
            .setAvailableFundsForWithdrawalWithMmf(Double.NaN)
            .setBondValue(Double.NaN)
            .setMoneyMarketBalance(Double.NaN)
            .setMutalFundValue(Double.NaN)
            .build();

    private final double stockBP;
    private final double futuresBP;
    private final int freeTradesCount;
    private final double availableFundsForTradingWithMmf;
    private final double availableFundsForWithdrawalWithMmf;
    private final double initialDtbp;
    private final double bondValue;
    private final double longStockValue;
    private final double longMarginableValue;
    private final double shortMarginableValue;
    private final double marginEquity;
    private final double equityPercentage;
    private final double maintenanceRequirement;
    private final double moneyMarketBalance;
    private final double initialAccruedInterest;
    private final double mutalFundValue;

    /**
     * These four fields are null unless a setter or clear() filled them in the Builder, so callers
     * must allow for null before asking for a call.
     */
    private final TDAMarginCallData maintenanceCall;
    private final TDAMarginCallData regulationCall;
    private final TDAMarginCallData dayTradingCall;
    private final TDAMarginCallData dayEquityCall;
    private final boolean isIra;
    private final boolean isTwoXEquity;
    private final boolean isPortfolioMargining;

    /**
     * These default to EMPTY objects rather than null when never set, but a setter given null
     * stores null unchanged.
     */
    private final EquitiesBilling equitiesBilling;
    private final EquitiesBilling tosMatchingEquitiesBilling;
    private final NgOmsForexBilling forexBilling;
    private final FinancingProfile forexFinancingProfile;
    private final FuturesBilling futuresBilling;
    private final boolean isMonitored;
    private final boolean isAutoPositionEffect;
    /**
     * This stays null unless setMarginProfileName was called, and clear() sets it back to null.
     */
    private final String marginProfileName;

    /**
     * Mutable collector for the values of one TDAAccountData. build() copies the current values
     * into a new instance, so the builder can keep changing or accumulating afterwards without
     * affecting objects already built.
     */
    public static class Builder {
        private double stockBP;
        private double futuresBP;
        private int freeTradesCount;
        private double availableFundsForTradingWithMmf;
        private double availableFundsForWithdrawalWithMmf;
        private double initialDtbp;
        private double bondValue;
        private double longStockValue;
        private double longMarginableValue;
        private double shortMarginableValue;
        private double marginEquity;
        private double equityPercentage;
        private double maintenanceRequirement;
        private double moneyMarketBalance;
        private double initialAccruedInterest;
        private double mutalFundValue;

        private boolean isIra;
        private boolean isTwoXEquity;
        private boolean isPortfolioMargining;
        private boolean isMonitored;
        private boolean isAutoPositionEffect;

        private TDAMarginCallData maintenanceCall;
        private TDAMarginCallData regulationCall;
        private TDAMarginCallData dayTradingCall;
        private TDAMarginCallData dayEquityCall;

        /**
         * Only the billing and profile fields get non-null EMPTY defaults at construction; the
         * margin-call fields and marginProfileName start as null, and the numbers start at 0 and
         * the flags at false.
         */
        private EquitiesBilling equitiesBilling = EquitiesBilling.EMPTY;
        private EquitiesBilling tosMatchingEquitiesBilling = EquitiesBilling.EMPTY;
        private NgOmsForexBilling forexBilling = NgOmsForexBilling.EMPTY;
        private FinancingProfile forexFinancingProfile = FinancingProfile.EMPTY_PROFILE;
        private FuturesBilling futuresBilling = FuturesBilling.EMPTY;
        private String marginProfileName;

        public Builder() {
        }

        /**
         * Copies every field of that, including NaN amounts and null references, so new
         * Builder(x).setStockBP(5).build() gives x with only stockBP changed. Starting from
         * NOT_AVAILABLE leaves its six NaN fields in the builder, and addValues cannot repair
         * them, because NaN + 10 is still NaN.
         */
        public Builder(TDAAccountData that) {
            stockBP = that.stockBP;
            futuresBP = that.futuresBP;
            freeTradesCount = that.freeTradesCount;
            availableFundsForTradingWithMmf = that.availableFundsForTradingWithMmf;
            availableFundsForWithdrawalWithMmf = that.availableFundsForWithdrawalWithMmf;
            initialDtbp = that.initialDtbp;
            bondValue = that.bondValue;
            longStockValue = that.longStockValue;
            longMarginableValue = that.longMarginableValue;
            shortMarginableValue = that.shortMarginableValue;
            marginEquity = that.marginEquity;
            equityPercentage = that.equityPercentage;
            maintenanceRequirement = that.maintenanceRequirement;
            moneyMarketBalance = that.moneyMarketBalance;
            initialAccruedInterest = that.initialAccruedInterest;
            mutalFundValue = that.mutalFundValue;
            isIra = that.isIra;
            isTwoXEquity = that.isTwoXEquity;
            maintenanceCall = that.maintenanceCall;
            regulationCall = that.regulationCall;
            dayTradingCall = that.dayTradingCall;
            dayEquityCall = that.dayEquityCall;
            equitiesBilling = that.equitiesBilling;
            tosMatchingEquitiesBilling = that.tosMatchingEquitiesBilling;
            forexBilling = that.forexBilling;
            forexFinancingProfile = that.forexFinancingProfile;
            futuresBilling = that.futuresBilling;
            isPortfolioMargining = that.isPortfolioMargining;
            isMonitored = that.isMonitored;
            isAutoPositionEffect = that.isAutoPositionEffect;
            marginProfileName = that.marginProfileName;
        }

        /**
         * Each setter stores its argument without any check and returns this, so calls can be
         * chained up to build().
         */
        public Builder setStockBP(double stockBP) {
            this.stockBP = stockBP;
            return this;
        }

        public Builder setFreeTradesCount(int freeTradesCount) {
            this.freeTradesCount = freeTradesCount;
            return this;
        }

        public Builder setAvailableFundsForTradingWithMmf(double availableFundsForTradingWithMmf) {
            this.availableFundsForTradingWithMmf = availableFundsForTradingWithMmf;
            return this;
        }

        public Builder setAvailableFundsForWithdrawalWithMmf(double availableFundsForWithdrawalWithMmf) {
            this.availableFundsForWithdrawalWithMmf = availableFundsForWithdrawalWithMmf;
            return this;
        }

        public Builder setFuturesBP(double futuresBP) {
            this.futuresBP = futuresBP;
            return this;
        }

        public Builder setInitialDtbp(double initialDtbp) {
            this.initialDtbp = initialDtbp;
            return this;
        }

        public Builder setBondValue(double bondValue) {
            this.bondValue = bondValue;
            return this;
        }

        public Builder setLongStockValue(double longStockValue) {
            this.longStockValue = longStockValue;
            return this;
        }

        public Builder setLongMarginableValue(double longMarginableValue) {
            this.longMarginableValue = longMarginableValue;
            return this;
        }

        public Builder setShortMarginableValue(double shortMarginableValue) {
            this.shortMarginableValue = shortMarginableValue;
            return this;
        }

        public Builder setMarginEquity(double marginEquity) {
            this.marginEquity = marginEquity;
            return this;
        }

        public Builder setEquityPercentage(double equityPercentage) {
            this.equityPercentage = equityPercentage;
            return this;
        }

        public Builder setMaintenanceRequirement(double maintenanceRequirement) {
            this.maintenanceRequirement = maintenanceRequirement;
            return this;
        }

        public Builder setMoneyMarketBalance(double moneyMarketValue) {
            this.moneyMarketBalance = moneyMarketValue;
            return this;
        }

        public Builder setInitialAccruedInterest(double initialAccruedInterest) {
            this.initialAccruedInterest = initialAccruedInterest;
            return this;
        }

        public Builder setMutalFundValue(double mutalFundValue) {
            this.mutalFundValue = mutalFundValue;
            return this;
        }

        /**
         * The four call setters accept null as well as TDAMarginCallData.EMPTY, and the built
         * object returns whatever was stored.
         */
        public Builder setMaintenanceCall(TDAMarginCallData maintenanceCall) {
            this.maintenanceCall = maintenanceCall;
            return this;
        }

        public Builder setRegulationCall(TDAMarginCallData regulationCall) {
            this.regulationCall = regulationCall;
            return this;
        }

        public Builder setDayTradingCall(TDAMarginCallData dayTradingCall) {
            this.dayTradingCall = dayTradingCall;
            return this;
        }

        public Builder setDayEquityCall(TDAMarginCallData dayEquityCall) {
            this.dayEquityCall = dayEquityCall;
            return this;
        }

        public Builder setEquitiesBilling(EquitiesBilling equitiesBilling) {
            this.equitiesBilling = equitiesBilling;
            return this;
        }

        public Builder setTosMatchingEquitiesBilling(EquitiesBilling tosMatchingEquitiesBilling) {
            this.tosMatchingEquitiesBilling = tosMatchingEquitiesBilling;
            return this;
        }

        public Builder setIra(boolean ira) {
            this.isIra = ira;
            return this;
        }

        public Builder setTwoXEquity(boolean twoXEquity) {
            this.isTwoXEquity = twoXEquity;
            return this;
        }

        public Builder setPortfolioMargining(boolean portfolioMargining) {
            this.isPortfolioMargining = portfolioMargining;
            return this;
        }

        public Builder setForexBilling(NgOmsForexBilling forexBilling) {
            this.forexBilling = forexBilling;
            return this;
        }

        public Builder setForexFinancingProfile(FinancingProfile forexFinancingProfile) {
            this.forexFinancingProfile = forexFinancingProfile;
            return this;
        }

        public Builder setFuturesBilling(FuturesBilling futuresBilling) {
            this.futuresBilling = futuresBilling;
            return this;
        }

        public Builder setMonitored(boolean isMonitored) {
            this.isMonitored = isMonitored;
            return this;
        }

        public Builder setAutoPositionEffect(boolean isAutoPositionEffect) {
            this.isAutoPositionEffect = isAutoPositionEffect;
            return this;
        }

        public Builder setMarginProfileName(String marginProfileName) {
            this.marginProfileName = marginProfileName;
            return this;
        }

        /**
         * Merges another snapshot into this builder so several accounts can be totalled, often
         * after clear(). Amounts are summed, freeTradesCount is summed, flags are ORed, and
         * tosMatchingEquitiesBilling is replaced only by a valid incoming billing. The margin
         * calls, equitiesBilling, forexBilling, forexFinancingProfile, futuresBilling and
         * marginProfileName keep the builder's own values. A null argument changes nothing.
         */
        public Builder addValues(TDAAccountData other) {
            if (other == null) {
                return this;
            }

            // Each amount is guarded only on the incoming side. For example, a builder stockBP of
            // 100 plus an incoming 50 gives 150, and an incoming NaN leaves it at 100, while a
            // builder already at NaN stays NaN whatever is added.
            if (!Double.isNaN(other.stockBP)) {
                stockBP += other.stockBP;
            }
            if (!Double.isNaN(other.bondValue)) {
                bondValue += other.bondValue;
            }
            if (!Double.isNaN(other.longStockValue)) {
                longStockValue += other.longStockValue;
            }
            if (!Double.isNaN(other.longMarginableValue)) {
                longMarginableValue += other.longMarginableValue;
            }
            if (!Double.isNaN(other.shortMarginableValue)) {
                shortMarginableValue += other.shortMarginableValue;
            }
            if (!Double.isNaN(other.marginEquity)) {
                marginEquity += other.marginEquity;
            }
            if (!Double.isNaN(other.equityPercentage)) {
                // equityPercentage is added like the money amounts, so merging 40 and 60 gives
                // 100.
                equityPercentage += other.equityPercentage;
            }
            if (!Double.isNaN(other.maintenanceRequirement)) {
                maintenanceRequirement += other.maintenanceRequirement;
            }
            if (!Double.isNaN(other.mutalFundValue)) {
                mutalFundValue += other.mutalFundValue;
            }
            if (!Double.isNaN(other.moneyMarketBalance)) {
                moneyMarketBalance += other.moneyMarketBalance;
            }
            if (!Double.isNaN(other.availableFundsForTradingWithMmf)) {
                availableFundsForTradingWithMmf += other.availableFundsForTradingWithMmf;
            }
            if (!Double.isNaN(other.availableFundsForWithdrawalWithMmf)) {
                availableFundsForWithdrawalWithMmf += other.availableFundsForWithdrawalWithMmf;
            }
            if (!Double.isNaN(other.futuresBP)) {
                futuresBP += other.futuresBP;
            }
            if (!Double.isNaN(other.initialDtbp)) {
                initialDtbp += other.initialDtbp;
            }
            if (!Double.isNaN(other.initialAccruedInterest)) {
                initialAccruedInterest += other.initialAccruedInterest;
            }
            // This is an int, so there is no NaN check, and the sum wraps around on int overflow.
            freeTradesCount += other.freeTradesCount;

            // A flag ends up true if either side has it set, and merging can never turn a flag
            // back to false.
            isIra |= other.isIra;
            isTwoXEquity |= other.isTwoXEquity;
            isPortfolioMargining |= other.isPortfolioMargining;
            isMonitored |= other.isMonitored;
            isAutoPositionEffect |= other.isAutoPositionEffect;

            // When several merged instances carry a valid billing, the last one merged wins, and
            // an invalid one leaves the current billing in place.
            if (EquitiesBilling.isValidBilling(other.tosMatchingEquitiesBilling)) {
                tosMatchingEquitiesBilling = other.tosMatchingEquitiesBilling;
            }

            return this;
        }

        /**
         * Resets the builder for a fresh accumulation. Amounts return to 0, not NaN, so the result
         * differs from NOT_AVAILABLE. The margin calls become TDAMarginCallData.EMPTY instead of
         * the null that a new Builder holds. The billing objects go back to their EMPTY defaults,
         * and marginProfileName goes back to null.
         */
        public Builder clear() {
            mutalFundValue = 0;
            initialAccruedInterest = 0;
            moneyMarketBalance = 0;
            stockBP = 0;
            maintenanceRequirement = 0;
            equityPercentage = 0;
            marginEquity = 0;
            shortMarginableValue = 0;
            longMarginableValue = 0;
            longStockValue = 0;
            bondValue = 0;
            // The chained assignment points all four fields at the one shared EMPTY instance.
            maintenanceCall = regulationCall = dayTradingCall = dayEquityCall = TDAMarginCallData.EMPTY;
            futuresBP = initialDtbp = 0;
            availableFundsForWithdrawalWithMmf = availableFundsForTradingWithMmf = 0;
            isPortfolioMargining = isTwoXEquity = isIra = false;
            freeTradesCount = 0;

            equitiesBilling = EquitiesBilling.EMPTY;
            tosMatchingEquitiesBilling = EquitiesBilling.EMPTY;
            forexBilling = NgOmsForexBilling.EMPTY;
            forexFinancingProfile = FinancingProfile.EMPTY_PROFILE;
            futuresBilling = FuturesBilling.EMPTY;
            isMonitored = false;
            isAutoPositionEffect = false;
            marginProfileName = null;

            return this;
        }

        /**
         * Each call returns a new instance holding the values at this moment, so building twice
         * from the same builder gives two separate but equal-valued objects.
         */
        public TDAAccountData build() {
            return new TDAAccountData(this);
        }
    }

    /**
     * Private, so the Builder is the only way to create an instance, and the field-by-field copy
     * is what makes later builder changes invisible to this object.
     */
    private TDAAccountData(Builder builder) {
        stockBP = builder.stockBP;
        freeTradesCount = builder.freeTradesCount;
        availableFundsForTradingWithMmf = builder.availableFundsForTradingWithMmf;
        availableFundsForWithdrawalWithMmf = builder.availableFundsForWithdrawalWithMmf;
        futuresBP = builder.futuresBP;
        initialDtbp = builder.initialDtbp;
        bondValue = builder.bondValue;
        longStockValue = builder.longStockValue;
        longMarginableValue = builder.longMarginableValue;
        shortMarginableValue = builder.shortMarginableValue;
        marginEquity = builder.marginEquity;
        equityPercentage = builder.equityPercentage;
        maintenanceRequirement = builder.maintenanceRequirement;
        moneyMarketBalance = builder.moneyMarketBalance;
        initialAccruedInterest = builder.initialAccruedInterest;
        mutalFundValue = builder.mutalFundValue;
        maintenanceCall = builder.maintenanceCall;
        regulationCall = builder.regulationCall;
        dayTradingCall = builder.dayTradingCall;
        dayEquityCall = builder.dayEquityCall;
        equitiesBilling = builder.equitiesBilling;
        tosMatchingEquitiesBilling = builder.tosMatchingEquitiesBilling;
        isIra = builder.isIra;
        isTwoXEquity = builder.isTwoXEquity;
        isPortfolioMargining = builder.isPortfolioMargining;
        forexBilling = builder.forexBilling;
        forexFinancingProfile = builder.forexFinancingProfile;
        futuresBilling = builder.futuresBilling;
        isMonitored = builder.isMonitored;
        isAutoPositionEffect = builder.isAutoPositionEffect;
        marginProfileName = builder.marginProfileName;
    }

    /**
     * The double getters may return NaN for amounts that came from NOT_AVAILABLE or a copy of it,
     * so callers should test with Double.isNaN before doing arithmetic.
     */
    public double getStockBP() {
        return stockBP;
    }

    public int getFreeTradesCount() {
        return freeTradesCount;
    }

    public double getAvailableFundsForTradingWithMmf() {
        return availableFundsForTradingWithMmf;
    }

    public double getAvailableFundsForWithdrawalWithMmf() {
        return availableFundsForWithdrawalWithMmf;
    }

    public double getFuturesBP() {
        return futuresBP;
    }

    public double getInitialDtbp() {
        return initialDtbp;
    }

    public double getBondValue() {
        return bondValue;
    }

    public double getLongStockValue() {
        return longStockValue;
    }

    public double getLongMarginableValue() {
        return longMarginableValue;
    }

    public double getShortMarginableValue() {
        return shortMarginableValue;
    }

    public double getMarginEquity() {
        return marginEquity;
    }

    public double getEquityPercentage() {
        return equityPercentage;
    }

    public double getMaintenanceRequirement() {
        return maintenanceRequirement;
    }

    public double getMoneyMarketBalance() {
        return moneyMarketBalance;
    }

    public double getInitialAccruedInterest() {
        return initialAccruedInterest;
    }

    public double getMutalFundValue() {
        return mutalFundValue;
    }

    public boolean isIra() {
        return isIra;
    }

    public boolean isTwoXEquity() {
        return isTwoXEquity;
    }

    public boolean isPortfolioMargining() {
        return isPortfolioMargining;
    }

    /**
     * The four call getters may return null, not TDAMarginCallData.EMPTY, when the builder never
     * had these calls set.
     */
    public TDAMarginCallData getMaintenanceCall() {
        return maintenanceCall;
    }

    public TDAMarginCallData getRegulationCall() {
        return regulationCall;
    }

    public TDAMarginCallData getDayTradingCall() {
        return dayTradingCall;
    }

    public TDAMarginCallData getDayEquityCall() {
        return dayEquityCall;
    }

    public EquitiesBilling getEquitiesBilling() {
        return equitiesBilling;
    }

    public EquitiesBilling getTosMatchingEquitiesBilling() {
        return tosMatchingEquitiesBilling;
    }

    public FinancingProfile getForexFinancingProfile() {
        return forexFinancingProfile;
    }

    public NgOmsForexBilling getForexBilling() {
        return forexBilling;
    }

    public FuturesBilling getFuturesBilling() {
        return futuresBilling;
    }

    public boolean isMonitored() {
        return isMonitored;
    }

    public boolean isAutoPositionEffect() {
        return isAutoPositionEffect;
    }

    public String getMarginProfileName() {
        return marginProfileName;
    }
}
