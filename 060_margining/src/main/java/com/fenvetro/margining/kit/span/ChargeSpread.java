package com.fenvetro.margining.kit.span;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A SPAN spread between tiers of a combined commodity: the charge rate per spread formed and the
 * legs with their delta ratios.
 */
public final class ChargeSpread implements Serializable {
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

    public int getPriority() {
        return priority;
    }

    /**
     * @return charge per spread formed.
     */
    public double getRate() {
        return rate;
    }

    /**
     * @return charge per spread formed in the second rate period (the spot month).
     */
    public double getRate2() {
        return rate2;
    }

    public List<Leg> getLegs() {
        return legs;
    }

    /**
     * One leg: the tier it takes delta from, the side ('A' or 'B'), and the delta per spread.
     */
    public static final class Leg implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int tier;
        private final char side;
        private final double delta;

        public Leg(int tier, char side, double delta) {
            this.tier = tier;
            this.side = side;
            this.delta = delta;
        }

        public int getTier() {
            return tier;
        }

        public char getSide() {
            return side;
        }

        public double getDelta() {
            return delta;
        }
    }
}
