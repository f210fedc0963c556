/*
 * Fee rates held in an EnumMap keyed by RateNames, where each name carries a display label, a
 * property name and whether it is money, shares or a percent. Both the no-arg constructor and the
 * builder start every rate at 0.0, and supplied values then overwrite single entries, so a rate
 * never supplied reads as zero. getValues hands out a copy, so callers cannot change the stored
 * rates through it.
 */
package com.fenvetro.tos.data;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class SystemFeeRates {
    //TODO: properties_count == rates_immutable_number

    public enum RateNames {
        ORF_RATE("ORF Rate (USD)", "ORF_RATE", RateTypes.MONEY),
        MINI_ORF_RATE("Mini ORF Rate (USD)", "MINI_ORF_RATE", RateTypes.MONEY),
        SEC_RATE("SEC Rate (USD/$1,000,000)", "SEC_RATE", RateTypes.MONEY),
        GST_RATE("GST Rate (%)", "GST_RATE", RateTypes.PERCENT),
        TAF_RATE("Equity TAF Rate ", "TAF_RATE", RateTypes.MONEY),
        MAX_TAF_QUANTITY("Equity Max TAF quantity", "MAX_TAF_QUANTITY", RateTypes.SHARES), // shares
        MAX_TAF_CHARGE("Equity Max TAF Charge", "MAX_TAF_CHARGE", RateTypes.MONEY),
        /**
         * Its property name is OPTION_TAF_CHARGE, not the constant's own name, so lookups by
         * property name must use that string.
         */
        OPTION_TAF_RATE("Equity Option TAF Rate", "OPTION_TAF_CHARGE", RateTypes.MONEY),
        MSO_RATE("Mandatory Sell Out Rate", "MSO_RATE", RateTypes.MONEY);
        String name;
        String propertyName;
        RateTypes rateType;

        RateNames(String name, String propertyName, RateTypes rateType) {
            this.name = name;
            this.propertyName = propertyName;
            this.rateType = rateType;
        }

        public String getName() {
            return name;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public RateTypes getRateType() {
            return rateType;
        }
    }

    public enum RateTypes {
        MONEY, SHARES, PERCENT;
    }

    private final Map<RateNames, Double> ratesMap = new EnumMap<>(RateNames.class);


    public SystemFeeRates(Map<RateNames,Double> initialValues) {
        // Fills all nine rates with 0.0 first; entries from initialValues then overwrite, so a
        // partial map still yields every rate.
        this();
        // Entries are copied into this object's own map; a null value is stored as is.
        initialValues.forEach(ratesMap::put);
    }

    public SystemFeeRates() {
        EnumSet.allOf(RateNames.class).forEach(item -> ratesMap.put(item, 0.0));
    }

    @Deprecated
    public double getMiniOrfRate() {
        return ratesMap.get(RateNames.MINI_ORF_RATE);
    }
    @Deprecated
    public double getORFRate() {
        return ratesMap.get(RateNames.ORF_RATE);
    }
    @Deprecated
    public double getSECRate() {
        return ratesMap.get(RateNames.SEC_RATE);
    }
    @Deprecated
    public double getGstRate() {
        return ratesMap.get(RateNames.GST_RATE);
    }

    public double getRate(RateNames name) {
        // Unboxes the stored Double; a rate stored as null makes this throw NullPointerException.
        return ratesMap.get(name);
    }

    public Map<RateNames, Double> getValues() {
        // Returns a fresh EnumMap, so edits to it do not reach this object.
        return new EnumMap<>(ratesMap);
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SystemFeeRates rates = (SystemFeeRates) o;

        // Two instances are equal when all their rates are equal.
        return ratesMap != null ? ratesMap.equals(rates.ratesMap) : rates.ratesMap == null;
    }

    @Override public int hashCode() {
        return ratesMap != null ? ratesMap.hashCode() : 0;
    }

    public static class Builder {
        private final EnumMap<RateNames,Double> initialMap = new EnumMap<>(RateNames.class);

        public Builder() {
            // Pre-fills zeros so build always passes a complete map.
            EnumSet.allOf(SystemFeeRates.RateNames.class).forEach(p -> initialMap.put(p, 0D));
        }

        public Builder addValue(RateNames rate, Double value) {
            initialMap.put(rate, value);
            return this;
        }

        public SystemFeeRates build() {
            // The constructor copies the entries, so later addValue calls on this builder do not
            // alter rates already built.
            return new SystemFeeRates(initialMap);
        }
    }
}
