/*
 * Holds an immutable snapshot of an account's stored running values: day-trade counters, period
 * totals, liquidation funds, the day id of the last update and an AccountRunningValues object that
 * supplies most balance getters. Instances are made only through the nested Builder, whose build
 * passes itself to the private constructor; the constructor copies the two count arrays so that
 * later changes to a builder's arrays do not reach the built object. The Builder can start empty
 * or from an existing snapshot. Its balance setters replace the held AccountRunningValues with a
 * rebuilt copy instead of changing it in place.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.util.TimeDef;

import java.io.Serializable;

public class StoredRunningValues implements Serializable {
    private static final long serialVersionUID = 1879876513218921753L;
    public static final int TODAY = 0;
    public static final int YESTERDAY = 1;
    public static final int MAX_DAY_TRADE_DAYS = 5;
    /**
     * Shared zero-filled default for both count arrays in every new Builder; its length of 5
     * matches the arrays that setLastDayTradesCount builds.
     */
    public static final int[] EMPTY_DAY_TRADES = new int[MAX_DAY_TRADE_DAYS];

    static {
        // Runs once at class initialization, so the class is registered with SerializerFactory
        // before any instance is created.
        SerializerFactory.registerClass(StoredRunningValues.class);
    }

    protected final double forexUPLBalance;
    /**
     * Either null or a private copy of whatever array the builder held at build time.
     */
    protected final int[] dayTradesCount;
    protected final int[] initialDayTradesCount;
    protected final int tradesPerMonthCount;
    protected final FuturesVolumeMTD futuresVolumeMTDs;
    protected final double futuresCommissionsYTD;
    protected final double equityCommissionsYTD;
    protected final double overnightFunds;
    protected final double intradayLiqFunds;
    protected final int runningValuesUpdateDayId;
    protected final AccountRunningValues accountRunningValues;

    /**
     * The two count arrays are copied element by element, and a null array in the builder stays
     * null here. The other fields, including accountRunningValues and futuresVolumeMTDs, are taken
     * by reference.
     */
    private StoredRunningValues(Builder builder) {
        forexUPLBalance = builder.forexUPLBalance;
        if (builder.dayTradesCount != null) {
            dayTradesCount = new int[builder.dayTradesCount.length];
            System.arraycopy(builder.dayTradesCount, 0, dayTradesCount, 0, builder.dayTradesCount.length);
        } else dayTradesCount = null;
        if (builder.initialDayTradesCount != null) {
            initialDayTradesCount = new int[builder.initialDayTradesCount.length];
            System.arraycopy(builder.initialDayTradesCount, 0, initialDayTradesCount, 0, builder.initialDayTradesCount.length);
        } else initialDayTradesCount = null;
        tradesPerMonthCount = builder.tradesPerMonthCount;
        futuresVolumeMTDs = builder.futuresVolumeMTDs;
        futuresCommissionsYTD = builder.futuresCommissionsYTD;
        equityCommissionsYTD = builder.equityCommissionsYTD;
        overnightFunds = builder.overnightFunds;
        intradayLiqFunds = builder.intradayLiqFunds;
        runningValuesUpdateDayId = builder.runningValuesUpdateDayId;
        accountRunningValues = builder.accountRunningValues;
    }

    /**
     * The account values come from AccountRunningValues.buildEmptyValues using the given ledger
     * default; all other fields keep the Builder's defaults.
     */
    public static StoredRunningValues emptyHistoryValues(int todayId, double defaultLedgerValues) {
        return historyValues(todayId, AccountRunningValues.buildEmptyValues(defaultLedgerValues));
    }

    /**
     * Only the day id and the account values are set. The numeric fields stay 0, the count arrays
     * become copies of EMPTY_DAY_TRADES and futuresVolumeMTDs stays null.
     */
    public static StoredRunningValues historyValues(int todayId, AccountRunningValues accountRunningValues) {
        return new StoredRunningValues.Builder()
                .setRunningValuesUpdateDayId(todayId)
                .setAccountRunningValues(accountRunningValues)
                .build();
    }

    /**
     * Adds margin, cash, short and futures balances, skipping any NaN term but not infinities. For
     * example, margin 100, cash NaN, short -20 and futures 5 give 85, and four NaN values give
     * 0.0.
     */
    public double calculateTotalCashBalance() {
        double total = 0.0D;
        if (!Double.isNaN(this.getMarginBalance())) {
            total += this.getMarginBalance();
        }

        if (!Double.isNaN(this.getCashBalance())) {
            total += this.getCashBalance();
        }

        if (!Double.isNaN(this.getShortBalance())) {
            total += this.getShortBalance();
        }

        if (!Double.isNaN(this.getFuturesBalance())) {
            total += this.getFuturesBalance();
        }

        return total;
    }

    public double getDTBPRemaining() {
        return accountRunningValues.getDTBP();
    }

    public long getDTBPTime() {
        return accountRunningValues.getDTBPTime();
    }

    public double getSMAValue() {
        return accountRunningValues.getSMAAmount();
    }

    public double getMarginBalance() {
        return accountRunningValues.getMarginBalance();
    }

    public double getShortBalance() {
        return accountRunningValues.getShortBalance();
    }

    public double getCashBalance() {
        return accountRunningValues.getCashBalance();
    }

    public double getFuturesBalance() {
        return accountRunningValues.getFuturesBalance();
    }

    public double getFuturesSweeps() {
        return accountRunningValues.getFuturesSweeps();
    }

    /**
     * Futures cash exists only on the NgOmsAccountRunningValues subtype; for any other account
     * values object the result is NaN rather than 0.
     */
    public double getNgOmsFuturesCash() {
        if (accountRunningValues instanceof NgOmsAccountRunningValues) {
            return ((NgOmsAccountRunningValues) accountRunningValues).getFuturesCash();
        } else return Double.NaN;
    }

    public double getCashAvailableForTrading() {
        return accountRunningValues.getCashAvailableForTrading();
    }

    public double getCashAvailableForWithdrawal() {
        return accountRunningValues.getCashAvailableForWithdrawal();
    }

    public AccountRunningValues getAccountRunningValues() {
        return accountRunningValues;
    }

    public double getForexUPLBalance() {
        return this.forexUPLBalance;
    }

    public int[] getDayTradesCount() {
        return this.dayTradesCount;
    }

    public int[] getInitialDayTradesCount() {
        return this.initialDayTradesCount;
    }

    public double getOvernightLiqFunds() {
        return this.overnightFunds;
    }

    public double getIntradayLiqFunds() {
        return this.intradayLiqFunds;
    }

    public int getTradesPerMonthCount() {
        return this.tradesPerMonthCount;
    }

    public FuturesVolumeMTD getFuturesVolumeMTDs() {
        return futuresVolumeMTDs;
    }

    public double getFuturesCommissionsYTD() {
        return futuresCommissionsYTD;
    }

    public double getEquityCommissionsYTD() {
        return equityCommissionsYTD;
    }

    public double getCashReceipts() {
        return accountRunningValues.getCashReceipts();
    }

    public double getCashHold() {
        return accountRunningValues.getCashHold();
    }

    public int getRunningValuesUpdateDayId() {
        return this.runningValuesUpdateDayId;
    }

    @Override
    public String toString() {
        // The day id is resolved to a day through TimeDef.SERVER before the account values are
        // appended after a comma.
        return TimeDef.SERVER.getById(runningValuesUpdateDayId).toString() + "," + accountRunningValues.toString();
    }

    /**
     * Every setter returns the builder for chaining. build may be called more than once, and each
     * call yields an independent snapshot with freshly copied count arrays.
     */
    public static class Builder {
        private double forexUPLBalance;
        private int[] dayTradesCount = EMPTY_DAY_TRADES;
        private int[] initialDayTradesCount = EMPTY_DAY_TRADES;
        private int tradesPerMonthCount;
        private FuturesVolumeMTD futuresVolumeMTDs;
        private double futuresCommissionsYTD;
        private double equityCommissionsYTD;
        private double overnightFunds;
        private double intradayLiqFunds;
        private int runningValuesUpdateDayId;
        /**
         * Account values start as an empty set built with a ledger default of 0, so the balance
         * setters below always have something to copy.
         */
        private AccountRunningValues accountRunningValues = AccountRunningValues.buildEmptyValues(0);

        public Builder() {
        }

        public Builder(StoredRunningValues values) {
            setStoredValues(values);
        }

        /**
         * Overwrites every builder field from the snapshot, so values must not be null. The count
         * arrays are taken by reference here; they are copied again only when build runs.
         */
        public Builder setStoredValues(StoredRunningValues values) {
            forexUPLBalance = values.getForexUPLBalance();
            dayTradesCount = values.getDayTradesCount();
            initialDayTradesCount = values.getInitialDayTradesCount();
            tradesPerMonthCount = values.getTradesPerMonthCount();
            futuresVolumeMTDs = values.getFuturesVolumeMTDs();
            futuresCommissionsYTD = values.getFuturesCommissionsYTD();
            equityCommissionsYTD = values.getEquityCommissionsYTD();
            overnightFunds = values.getOvernightLiqFunds();
            intradayLiqFunds = values.getIntradayLiqFunds();

            runningValuesUpdateDayId = values.getRunningValuesUpdateDayId();
            accountRunningValues = values.accountRunningValues;
            return this;
        }

        public Builder setForexUPLBalance(double forexUPLBalance) {
            this.forexUPLBalance = forexUPLBalance;
            return this;
        }

        public Builder setDayTradesCount(int[] dayTradesCount) {
            this.dayTradesCount = dayTradesCount;
            return this;
        }

        public Builder setInitialDayTradesCount(int[] initialDayTradesCount) {
            this.initialDayTradesCount = initialDayTradesCount;
            return this;
        }

        /**
         * Puts the count in slot 0, the index TODAY names, and zero in the other four slots,
         * discarding any earlier array.
         */
        public Builder setLastDayTradesCount(int dayTradesCount) {
            this.dayTradesCount = new int[]{dayTradesCount, 0, 0, 0, 0};
            return this;
        }

        public Builder setLastInitialDayTradesCount(int initialDayTradesCount) {
            this.initialDayTradesCount = new int[]{initialDayTradesCount, 0, 0, 0, 0};
            return this;
        }

        public Builder setTradesPerMonthCount(int tradesPerMonthCount) {
            this.tradesPerMonthCount = tradesPerMonthCount;
            return this;
        }

        public Builder setFuturesVolumeMTDs(FuturesVolumeMTD futuresVolumeMTDs) {
            this.futuresVolumeMTDs = futuresVolumeMTDs;
            return this;
        }

        public Builder setFuturesCommissionsYTD(double futuresCommissionsYTD) {
            this.futuresCommissionsYTD = futuresCommissionsYTD;
            return this;
        }

        public Builder setEquityCommissionsYTD(double equityCommissionsYTD) {
            this.equityCommissionsYTD = equityCommissionsYTD;
            return this;
        }

        public Builder setOvernightFunds(double overnightFunds) {
            this.overnightFunds = overnightFunds;
            return this;
        }

        public Builder setIntradayLiqFunds(double intradayFunds) {
            this.intradayLiqFunds = intradayFunds;
            return this;
        }

        public Builder setRunningValuesUpdateDayId(int runningValuesUpdateDayId) {
            this.runningValuesUpdateDayId = runningValuesUpdateDayId;
            return this;
        }

        public Builder setAccountRunningValues(AccountRunningValues accountRunningValues) {
            this.accountRunningValues = accountRunningValues;
            return this;
        }

        /**
         * Each balance setter copies the current account values, changes one field and rebuilds.
         * Order therefore matters: a later setAccountRunningValues call replaces every change made
         * here, while setDTBP followed by setSmaValue keeps both changes.
         */
        public Builder setDTBP(double value) {
            accountRunningValues = accountValuesCopy().setDTBP(value).build();
            return this;
        }

        public Builder setSmaValue(double value) {
            accountRunningValues = accountValuesCopy().setSMAAmount(value).build();
            return this;
        }

        public Builder setMarginBalance(double value) {
            accountRunningValues = accountValuesCopy().setMarginBalance(value).build();
            return this;
        }

        public Builder setFuturesBalance(double value) {
            accountRunningValues = accountValuesCopy().setFuturesBalance(value).build();
            return this;
        }

        /**
         * Returns a builder seeded from the held account values, so fields that are not
         * overwritten carry over unchanged.
         */
        private AccountRunningValues.Builder accountValuesCopy() {
            return AccountRunningValues.getBuilder(accountRunningValues);
        }

        public AccountRunningValues getAccountRunningValues() {
            return accountRunningValues;
        }

        /**
         * Any number of snapshots can be built from the same builder, since the constructor copies
         * the arrays it keeps.
         */
        public StoredRunningValues build() {
            return new StoredRunningValues(this);
        }
    }

}
