package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.Currency;
import com.fenvetro.util.IndexerFunction;

import java.io.Serializable;

/**
 * Overnight Rate value object.
 * <p>
 * Overnight Rate value object encloses information about any
 * currency at any specific date:
 * <ul>
 *      <li>Current rate (may be unknown or known)
 *      <li>Last closing bid rate
 *      <li>Last closing offer rate
 * </ul>
 */
public class OvernightRate implements Comparable<OvernightRate>, Serializable {
    private static final long serialVersionUID = -3259101874412444469L;

    /**
     * Shared indexer instance. CurrencyIndexer.readResolve returns it, so a deserialized indexer
     * is this same object.
     */
    public static final IndexerFunction<Currency, OvernightRate> CURRENCY_INDEXER = new CurrencyIndexer();

    /**
     * Inclusive upper bound checked by isRateValid. NaN also passes that check.
     */
    public static final double MAX_RATE = 1;

    /**
     * Inclusive lower bound checked by isRateValid.
     */
    public static final double MIN_RATE = -1;

    private final int rateDay; // Day ID 19800101 format
    private final Currency currency;
    /**
     * Known rates are fractions and closing rates are percents, so 5% is 0.05 here and 5 in
     * closingBidRate.
     */
    private final double knownBidRate; // percentfraction format (NB: NOT a percent format!!!)

    private final double knownOfferRate; // percentfraction format
    private final double closingBidRate; // percent format

    private final double closingOfferRate; // percent format

    /**
     * Copies the builder's fields as they are. No range or null check is applied, and isRateValid
     * is never called here.
     */
    public OvernightRate(Builder builder) {
        this.rateDay = builder.rateDay;
        this.currency = builder.currency;
        this.knownBidRate = builder.knownBidRate;
        this.knownOfferRate = builder.knownOfferRate;
        this.closingBidRate = builder.closingBidRate;
        this.closingOfferRate = builder.closingOfferRate;
    }

    /**
     * UnknownRate factory method - creates overnight rate without defined rate
     * @param rateDay rate date(Day ID 19800101 format
     * @param currency currency
     */
    public static OvernightRate buildUnknownRate(int rateDay, Currency currency) {
        // An "unknown" rate is not marked by NaN. Its known bid and offer keep the builder default
        // 0.0, and both closing rates stay NaN.
        return new OvernightRate.Builder().setRateDay(rateDay).setCurrency(currency).build();
    }

    /**
     * KnownRate factory method - creates overnight rate with defined rate
     * @param rateDay rate date(Day ID 19800101 format
     * @param currency currency
     * @param bidRate known bid rate (percentfraction format (NB: NOT a percent format!!!)
     * @param offerRate known offer rate (percentfraction format (NB: NOT a percent format!!!)
     */
    public static OvernightRate buildKnownRate(int rateDay, Currency currency, double bidRate, double offerRate) {
        // The setter order does not matter. Closing rates are left at NaN.
        return new OvernightRate.Builder().setRateDay(rateDay).setCurrency(currency).setKnownOfferRate(offerRate)
            .setKnownBidRate(bidRate).build();
    }

    public Currency getCurrency() {
        return currency;
    }

    /**
     * Return known bid rate.
     * @return known bid (in percentfraction format)
     */
    public double getKnownBidRate() {
        return knownBidRate;
    }

    /**
     * Return known offer rate.
     * @return known offer (in percent fraction format)
     */
    public double getKnownOfferRate() {
        return knownOfferRate;
    }

    /**
     * Return last closing bid rate.
     * @return closing bid
     */
    public double getClosingBidRate() {
        return closingBidRate;
    }

    /**
     * Return last closing offer rate.
     * @return closing offer
     */
    public double getClosingOfferRate() {
        return closingOfferRate;
    }

    /** Return date of the rate (Day ID 19800101 format) */
    public int getRateDay() {
        return rateDay;
    }

    /**
     * Throws NullPointerException if the rate was built without a currency.
     */
    public String getSymbol() {
        return currency.getSymbol();
    }

    /**
     * Check if rate is valid
     *
     * @param rate rate to check
     * @return true if rate is valid
     */
    public static boolean isRateValid(double rate) {
        // NaN is accepted, otherwise rate should be from MIN_RATE to MAX_RATE
        return Double.isNaN(rate) ||
            (Double.compare(rate, MAX_RATE) <= 0 && Double.compare(MIN_RATE, rate) <= 0);
    }

    /**
     * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This keeps equals
     * consistent with hashCode. Currency is compared by identity.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        OvernightRate rate = (OvernightRate) o;

        return ((rateDay == rate.getRateDay()) && (rate.getCurrency() == this.currency) &&
            (Double.compare(rate.getKnownBidRate(), knownBidRate) == 0) &&
            (Double.compare(rate.getKnownOfferRate(), knownOfferRate) == 0) &&
            (Double.compare(rate.getClosingBidRate(), closingBidRate) == 0) &&
            (Double.compare(rate.getClosingOfferRate(), closingOfferRate) == 0));
    } // EO equals()

    /**
     * Compares this object with the specified object for order.  Returns
     * negative, zero, or positive value as this object is less
     * than, equal to, or greater than the specified object.
     *
     * IMPLEMENTATION NOTE: if specified object is null then current object is greater
     */
    @Override public int compareTo(OvernightRate item) {
        // Rates are sorted by day
        return (item == null) ? 1 : Integer.compare(rateDay, item.getRateDay());
    }

    /**
     * Must use the same fields as equals. doubleToLongBits folds every NaN into one value,
     * matching Double.compare. Throws NullPointerException when currency is null.
     */
    @Override public int hashCode() {
        long temp;
        int result = getRateDay();
        result = 31 * result + getCurrency().hashCode();
        temp = Double.doubleToLongBits(getKnownBidRate());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(getKnownOfferRate());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(getClosingBidRate());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(getClosingOfferRate());
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override public String toString() {
        return "OvernightRate{" + "rateDay=" + rateDay +
            ", currency=" + currency +
            ", knownBidRate=" + knownBidRate +
            ", knownOfferRate=" + knownOfferRate +
            ", closingBidRate=" + closingBidRate +
            ", closingOfferRate=" + closingOfferRate +
            '}';
    }

    public static class Builder {
        private int rateDay;
        private Currency currency;
        private double knownBidRate;
        private double knownOfferRate;
        /**
         * Closing rates default to NaN, while known rates default to 0.0.
         */
        private double closingBidRate = Double.NaN; // NaN means that value was not set in builder
        private double closingOfferRate = Double.NaN; // NaN means that value was not set in builder

        public Builder() {}

        /**
         * Copies all six fields, including NaN closing rates, so the built copy equals the source.
         */
        public Builder(OvernightRate rate) { //TODO add caution - in doc
            setRateDay(rate.getRateDay());
            setCurrency(rate.getCurrency());
            setKnownBidRate(rate.getKnownBidRate());
            setKnownOfferRate(rate.getKnownOfferRate());
            setClosingBidRate(rate.getClosingBidRate());
            setClosingOfferRate(rate.getClosingOfferRate());
        }

        /** Set date of the rate (Day ID 19800101 format) */
        public Builder setRateDay(int rateDay) {
            this.rateDay = rateDay;
            return this;
        }

        /** Set last closing bid rate in percent format*/
        public Builder setClosingBidRate(double closingBidRate) {
            this.closingBidRate = closingBidRate;
            return this;
        }

        /** Set last closing offer rate in percent format*/
        public Builder setClosingOfferRate(double closingOfferRate) {
            this.closingOfferRate = closingOfferRate;
            return this;
        }

        /** Set rate currency */
        public Builder setCurrency(Currency currency) {
            this.currency = currency;
            return this;
        }

        /** Set known bid rate in percent fraction format (NB: NOT a percent format!!!) */
        public Builder setKnownBidRate(double knownBidRate) {
            this.knownBidRate = knownBidRate;
            return this;
        }

        /** Set known offer rate in percent fraction format (NB: NOT a percent format!!!) */
        public Builder setKnownOfferRate(double knownOfferRate) {
            this.knownOfferRate = knownOfferRate;
            return this;
        }

        public Currency getCurrency() {
            return currency;
        }

        public double getKnownBidRate() {
            return knownBidRate;
        }

        public double getKnownOfferRate() {
            return knownOfferRate;
        }

        public double getClosingBidRate() {
            return closingBidRate;
        }

        public double getClosingOfferRate() {
            return closingOfferRate;
        }

        public OvernightRate build() {
            return new OvernightRate(this);
        }

    } // EO Builder

    /**
     * Indexer by currency
     */
    private static class CurrencyIndexer implements IndexerFunction<Currency, OvernightRate> {
        private static final long serialVersionUID = 8871608553699649648L;

        @Override public Currency getObjectKey(OvernightRate value) {
            return value.getCurrency();
        }

        /**
         * Keeps CURRENCY_INDEXER a singleton across serialization.
         */
        protected Object readResolve() {
            return CURRENCY_INDEXER;
        }
    }
}
