// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.calculator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Points of no return: for every underlying, how far its price may move up and down (in percent)
 * before the account's equity falls below its maintenance requirement. NaN where no move up to
 * 100% does that.
 */
public class PNRResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, ClassGroupPNR> classGroups = new LinkedHashMap<>();
    private final Map<String, String> classGroupNames = new HashMap<>();

    /**
     * Records the figures of an underlying under its class group.
     */
    public void add(String classGroupName, String underlyingCusip, double positivePercentage, double negativePercentage) {
        classGroupNames.put(underlyingCusip, classGroupName);
        classGroups.computeIfAbsent(classGroupName, ClassGroupPNR::new)
            .underlyings.put(underlyingCusip, new UnderlyingPNR(underlyingCusip, positivePercentage, negativePercentage));
    }

    /**
     * @return name of the class group the underlying belongs to, null if unknown.
     */
    public String getClassGroupName(String underlyingCusip) {
        return classGroupNames.get(underlyingCusip);
    }

    public ClassGroupPNR getClassGroup(String name) {
        return name == null ? null : classGroups.get(name);
    }

    public static class ClassGroupPNR implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String name;
        private final Map<String, UnderlyingPNR> underlyings = new LinkedHashMap<>();

        ClassGroupPNR(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public UnderlyingPNR getUnderlying(String underlyingCusip) {
            return underlyings.get(underlyingCusip);
        }
    }

    public static class UnderlyingPNR implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String cusip;
        private final double positivePNRPercentage;
        private final double negativePNRPercentage;

        UnderlyingPNR(String cusip, double positivePNRPercentage, double negativePNRPercentage) {
            this.cusip = cusip;
            this.positivePNRPercentage = positivePNRPercentage;
            this.negativePNRPercentage = negativePNRPercentage;
        }

        public String getCusip() {
            return cusip;
        }

        /**
         * @return the rise of the price, in percent, at which the account reaches its maintenance
         * requirement.
         */
        public double getPositivePNRPercentage() {
            return positivePNRPercentage;
        }

        /**
         * @return the fall of the price, in percent, at which the account reaches its maintenance
         * requirement.
         */
        public double getNegativePNRPercentage() {
            return negativePNRPercentage;
        }
    }
}
