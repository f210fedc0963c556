package com.fenvetro.margining.kit.span;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How a SPAN combined commodity charges for spreads: the method, the ratio of initial to
 * maintenance margin, the tiers of contract months and the spreads between them.
 */
public final class SpreadChargeParameters implements Serializable {
    private static final long serialVersionUID = 1L;

    private final SpreadChargeMethod chargeMethod;
    private final double initialMaintenanceRatio;
    private final List<Tier> tiers;
    private final List<ChargeSpread> spreads;
    private final List<SeriesIntracommoditySpreadCharge> seriesIntracommoditySpreads;

    public SpreadChargeParameters(SpreadChargeMethod chargeMethod, double initialMaintenanceRatio, List<Tier> tiers,
        List<ChargeSpread> spreads, List<SeriesIntracommoditySpreadCharge> seriesIntracommoditySpreads)
    {
        this.chargeMethod = chargeMethod;
        this.initialMaintenanceRatio = initialMaintenanceRatio;
        this.tiers = copy(tiers);
        this.spreads = copy(spreads);
        this.seriesIntracommoditySpreads = copy(seriesIntracommoditySpreads);
    }

    private static <T> List<T> copy(List<T> list) {
        return list == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(list));
    }

    public SpreadChargeMethod getChargeMethod() {
        return chargeMethod;
    }

    public double getInitialMaintenanceRatio() {
        return initialMaintenanceRatio;
    }

    public List<Tier> getTiers() {
        return tiers;
    }

    public List<ChargeSpread> getSpreads() {
        return spreads;
    }

    public List<SeriesIntracommoditySpreadCharge> getSeriesIntracommoditySpreads() {
        return seriesIntracommoditySpreads;
    }

    public enum SpreadChargeMethod {
        /**
         * No spread charge.
         */
        NONE,
        /**
         * Spreads formed by the table of tiers and spreads, in priority order.
         */
        TABLE
    }

    /**
     * A numbered range of contract expirations, times in milliseconds.
     */
    public static final class Tier implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int number;
        private final long startTime;
        private final long endTime;

        public Tier(int number, long startTime, long endTime) {
            this.number = number;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public int getNumber() {
            return number;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
