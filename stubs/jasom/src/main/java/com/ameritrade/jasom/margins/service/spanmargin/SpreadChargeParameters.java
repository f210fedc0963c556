// Stand-in for the TDA margin service library (com.ameritrade.jasom), which no registry serves.
package com.ameritrade.jasom.margins.service.spanmargin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How a combined commodity charges spreads between its tiers of contract months.
 */
public class SpreadChargeParameters implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum SpreadChargeMethod {
        NONE, TABLE
    }

    private final SpreadChargeMethod chargeMethod;
    private final double initialMaintenanceRatio;
    private final List<Tier> tiers;
    private final List<ChargeSpread> spreads;

    public SpreadChargeParameters(SpreadChargeMethod chargeMethod, double initialMaintenanceRatio, List<Tier> tiers,
        List<ChargeSpread> spreads)
    {
        this.chargeMethod = chargeMethod;
        this.initialMaintenanceRatio = initialMaintenanceRatio;
        this.tiers = tiers == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(tiers));
        this.spreads = spreads == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(spreads));
    }

    public SpreadChargeMethod getChargeMethod() { return chargeMethod; }
    public double getInitialMaintenanceRatio() { return initialMaintenanceRatio; }
    public List<Tier> getTiers() { return tiers; }
    public List<ChargeSpread> getSpreads() { return spreads; }

    /**
     * @return number of the tier whose time range holds the expiration, 0 for none.
     */
    public int findTier(long expirationMillis) {
        for (Tier tier : tiers) {
            if (expirationMillis >= tier.getStartTime() && expirationMillis < tier.getEndTime())
                return tier.getNumber();
        }
        return 0;
    }

    /**
     * A numbered range of expirations, times in milliseconds.
     */
    public static class Tier implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int number;
        private final long startTime;
        private final long endTime;

        public Tier(int number, long startTime, long endTime) {
            this.number = number;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public int getNumber() { return number; }
        public long getStartTime() { return startTime; }
        public long getEndTime() { return endTime; }
    }

    /**
     * A spread between tiers, charged at the rate per spread formed; lower priority numbers are
     * formed first.
     */
    public static class ChargeSpread implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int priority;
        private final double rate;
        private final double rate2;
        private final List<Leg> legs;

        public ChargeSpread(int priority, double rate, double rate2, List<Leg> legs) {
            this.priority = priority;
            this.rate = rate;
            this.rate2 = rate2;
            this.legs = Collections.unmodifiableList(new ArrayList<>(legs));
        }

        public int getPriority() { return priority; }
        public double getRate() { return rate; }
        public double getRate2() { return rate2; }
        public List<Leg> getLegs() { return legs; }
    }

    /**
     * A leg of a spread: the tier, its commodity group, the side ('A' or 'B') and the delta per
     * spread.
     */
    public static class Leg implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int tier;
        private final String commodityGroup;
        private final char side;
        private final double delta;

        public Leg(int tier, String commodityGroup, char side, double delta) {
            this.tier = tier;
            this.commodityGroup = commodityGroup;
            this.side = side;
            this.delta = delta;
        }

        public int getTier() { return tier; }
        public String getCommodityGroup() { return commodityGroup; }
        public char getSide() { return side; }
        public double getDelta() { return delta; }
    }
}
