/*
 * Extends the base balance with position data reported by NG OMS: a position id, a historical day
 * id, an optional open cost, an optional prior-day price and a list of day adjustments. Several
 * overrides prefer the value held here and fall back to the base class when it is absent, so a
 * balance built without these values behaves like its parent. The futures prior-day id, read from
 * the instrument at construction, sets both the previous session end time and which adjustments
 * count as before the session. The nested Builder collects these values and can seed them from an
 * earlier NgOmsBalance.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.tda.InstrumentUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Balance information from NG OMS.
 */
public class NgOmsBalance extends Balance {

    private static final long serialVersionUID = -4250294162994443229L;

    private final long ngOmsPositionId;
    private final double yesterdayPrice;
    private final int futuresYesterdayDayId;
    private final int historicalDayId;
    private final Double openCost;
    private final BalanceAdjustment[] dayAdjustments;

    protected NgOmsBalance(Builder builder) {
        super(builder);
        ngOmsPositionId = builder.ngOmsPositionId;
        historicalDayId = builder.historicalDayId;
        openCost = builder.openCost;
        // With no price set on the builder, the instrument's yesterday price is used; NaN from
        // either source makes getYesterdayPrice fall back to the base calculation.
        yesterdayPrice = builder.yesterdayPrice == null ? getInstrument().getYesterdayPrice() :
                builder.yesterdayPrice;
        // Captured once into a final int at construction, so every later session check uses this
        // value.
        futuresYesterdayDayId = getInstrument().getFuturesYesterdayDayId();
        this.dayAdjustments = packAdjustments(builder.dayAdjustments);
    }

    @Override
    public com.fenvetro.tos.data.Balance.Builder createBuilderWithPrevDayPrice(){
        // The new builder carries only the prior-day price; every other NG OMS field keeps the
        // builder defaults of zero ids and null open cost and adjustments.
        return new Builder().setYesterdayPrice(yesterdayPrice);
    }

    /**
     * Returns NG OMS position identifier.
     */
    public long getNgOmsPositionId() {
        return ngOmsPositionId;
    }

    @Override
    protected double getYesterdayPrice(InstrumentPricing ip) {
        double price = super.getYesterdayPrice(ip);
        // The base value is computed first but is used only when the stored price is NaN.
        return Double.isNaN(this.yesterdayPrice) ? price : this.yesterdayPrice;
    }

    @Override
    public double calculateGainskeeperAvgPrice() {
        // Returns the gainskeeper price as it is, instead of deriving an average.
        return getGainskeeperPrice();
    }

    @Override
    protected long getPreviousSessionEndTimeForFutures() {
        return InstrumentUtil.getSessionEndTime(futuresYesterdayDayId, getInstrument());
    }

    @Override
    protected BalanceAdjustment[] getTradingSessionAdjustments() {
        // Only a null array hands the choice back to the base class; an empty array is returned as
        // it is.
        return dayAdjustments != null ? dayAdjustments : super.getTradingSessionAdjustments();
    }

    @Override
    protected boolean isBeforeSessionStart(BalanceAdjustment adj, long tradingHourStart) {
        // Compares trade day ids rather than times, so tradingHourStart is not used; an adjustment
        // dated on or before the futures prior day counts as before the session.
        return adj.getTradeDayId() <= futuresYesterdayDayId;
    }

    @Override
    public double getOpenCost() {
        return openCost != null ? openCost : super.getOpenCost();
    }

    @Override
    public double getOpenCost(PlDisplayMethod method) {
        if (openCost == null) {
            return super.getOpenCost(method);
        }

        // Example: on a historical position with gainskeeper balance 2, price 50 and DV 100, a
        // cost-based method gets 2 * 50 * 100 = 10000; any other method gets the stored open cost.
        if (method.isCostBased() && isNgOmsGainskeeperApplicable()) {
            return getGainskeeperBalance() * getGainskeeperPrice() * getInstrument().getDV();
        }
        return openCost;
    }

    private boolean isNgOmsGainskeeperApplicable() {
        return isHistorical() && !TosMath.isZero(getGainskeeperBalance()) && !TosMath.isZero(getGainskeeperPrice());
    }

    public int getHistoricalDayId() {
        return historicalDayId;
    }

    /**
     * Returns {@code true} if position is historical, {@code false} otherwise.
     */
    public boolean isHistorical() {
        // Zero marks a non-historical position and is also the builder default.
        return historicalDayId != 0;
    }

    public static class Builder extends com.fenvetro.tos.data.Balance.Builder {
        private int historicalDayId;
        private Double openCost;
        private long ngOmsPositionId;
        private Double yesterdayPrice;
        private List<BalanceAdjustment> dayAdjustments;

        public Builder() {
        }

        public Builder setHistoricalDayId(int historicalDayId) {
            this.historicalDayId = historicalDayId;
            return this;
        }

        public Builder setOpenCost(Double openCost) {
            this.openCost = openCost;
            return this;
        }

        public Builder setNgOmsPositionId(long ngOmsPositionId) {
            this.ngOmsPositionId = ngOmsPositionId;
            return this;
        }

        public Builder setYesterdayPrice(double yesterdayPrice) {
            this.yesterdayPrice = yesterdayPrice;
            return this;
        }

        public Builder setDayAdjustments(List<BalanceAdjustment> dayAdjustments) {
            this.dayAdjustments = dayAdjustments;
            return this;
        }

        /**
         * Copies the NG OMS fields only when the source is an NgOmsBalance; the prior-day price is
         * not copied, so the new balance takes it from the instrument unless it is set again.
         */
        public Builder(Balance previousBalance) {
            super(previousBalance);

            if (previousBalance instanceof NgOmsBalance) {
                NgOmsBalance ngOmsBalance = (NgOmsBalance) previousBalance;
                setNgOmsPositionId(ngOmsBalance.getNgOmsPositionId());
                setHistoricalDayId(ngOmsBalance.getHistoricalDayId());
                // getOpenCost() falls back to the base open cost, so the copy always gets a
                // non-null open cost even when the source had none.
                setOpenCost(ngOmsBalance.getOpenCost());
                // The adjustments go into a new list, so edits made through the builder do not
                // reach the source's array.
                setDayAdjustments(ngOmsBalance.dayAdjustments == null ? null
                        : new ArrayList<>(Arrays.asList(ngOmsBalance.dayAdjustments)));
            }
        }


        @Override
        public Balance build() {
            validate();
            return new NgOmsBalance(this);
        }
    }
}
