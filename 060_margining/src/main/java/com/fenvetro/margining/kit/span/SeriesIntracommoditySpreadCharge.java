package com.fenvetro.margining.kit.span;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A SPAN spread between contract months of a combined commodity. It becomes a {@link
 * ChargeSpread} once the contract months are numbered as tiers.
 */
public final class SeriesIntracommoditySpreadCharge implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int priority;
    private final double rate;
    private final List<Leg> legs;

    public SeriesIntracommoditySpreadCharge(int priority, double rate, List<Leg> legs) {
        this.priority = priority;
        this.rate = rate;
        this.legs = Collections.unmodifiableList(new ArrayList<>(legs));
    }

    public int getPriority() {
        return priority;
    }

    public double getRate() {
        return rate;
    }

    public List<Leg> getLegs() {
        return legs;
    }

    /**
     * @param contractMonthTiers tier number of every contract month the legs name.
     * @return the spread with each leg's contract month replaced by its tier.
     */
    public ChargeSpread mapToChargeSpread(Map<String, Integer> contractMonthTiers) {
        List<ChargeSpread.Leg> mapped = new ArrayList<>(legs.size());
        for (Leg leg : legs) {
            Integer tier = contractMonthTiers.get(leg.getContractMonth());
            if (tier == null)
                throw new IllegalArgumentException("No tier for contract month " + leg.getContractMonth());
            mapped.add(new ChargeSpread.Leg(tier, leg.getSide(), leg.getDelta()));
        }
        return new ChargeSpread(priority, rate, rate, mapped);
    }

    /**
     * One leg: the contract month (futures expiration string), the side and the delta per spread.
     */
    public static final class Leg implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String contractMonth;
        private final char side;
        private final double delta;

        public Leg(String contractMonth, char side, double delta) {
            this.contractMonth = contractMonth;
            this.side = side;
            this.delta = delta;
        }

        public String getContractMonth() {
            return contractMonth;
        }

        public char getSide() {
            return side;
        }

        public double getDelta() {
            return delta;
        }
    }
}
