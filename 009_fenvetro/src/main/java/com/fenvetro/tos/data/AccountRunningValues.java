/*
 * Carries an account's running balances: SMA, day-trade buying power and its time, margin, short,
 * cash, futures, receipts and hold figures. Each snapshot is fixed once built through the nested
 * Builder. The builder starts eight figures at NaN and four at zero, and the constructor clears
 * dtbpTime whenever dtbp is NaN. substract turns two snapshots into a per-figure
 * RunningValuesDifference, and add or Builder.addDifference apply such a difference. The static
 * getBuilder overloads start a builder empty, as a copy of an existing snapshot, or from an
 * AccountIdentity. Copying an NgOmsAccountRunningValues dispatches to that subclass's builder.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public class AccountRunningValues implements Serializable {

    private static final long serialVersionUID = 4835989265357158505L;
    /**
     * Computed once from AccountRunningValues.class itself, not from getClass(). As a result,
     * toString on a subclass instance still prints AccountRunningValues as its prefix.
     */
    private static final String ACCOUNT_RUNNING_VALUES_NAME = AccountRunningValues.class.getSimpleName();
    /**
     * Built from a fresh Builder. The eight NaN-defaulted figures stay NaN, futuresBalance,
     * futuresSweeps, cashReceipts and cashHold are 0, and dtbpTime is 0. The one instance is
     * shared by every user, so its toString cache is filled on the first call from anywhere.
     */
    public static final AccountRunningValues EMPTY = AccountRunningValues.getBuilder().build();

    private final double smaAmount;
    private final double cashReceipts;
    private final double cashHold;
    private final double dtbp;
    private final long dtbpTime;
    private final double marginBalance;
    private final double shortBalance;
    private final double cashBalance;
    private final double futuresBalance;
    private final double futuresSweeps;
    private final double cashAvailableForTrading;
    private final double cashAvailableForWithdrawal;

    /**
     * Filled lazily by toString. Being transient, it is not serialized, so a deserialized copy
     * rebuilds the text on its first toString. Every other field is final, so the cached text
     * cannot fall out of step with the values.
     */
    private transient String cachedString;

    protected AccountRunningValues(final Builder builder) {
        this.smaAmount = builder.smaAmount;
        this.dtbp = builder.dtbp;
        // A timestamp is kept only alongside a real DTBP value. For example, a builder with dtbp
        // NaN and dtbpTime 42 yields dtbpTime 0, while dtbp 500 with dtbpTime 42 keeps 42.
        this.dtbpTime = Double.isNaN(builder.dtbp) ? 0 : builder.dtbpTime;
        this.marginBalance = builder.marginBalance;
        this.shortBalance = builder.shortBalance;
        this.cashBalance = builder.cashBalance;
        this.cashAvailableForTrading = builder.cashAvailableForTrading;
        this.cashAvailableForWithdrawal = builder.cashAvailableForWithdrawal;
        this.futuresBalance = builder.futuresBalance;
        this.futuresSweeps = builder.futuresSweeps;
        this.cashReceipts = builder.cashReceipts;
        this.cashHold = builder.cashHold;
    }

    public double getSMAAmount() {
        return smaAmount;
    }

    public double getDTBP() {
        return dtbp;
    }

    public long getDTBPTime() {
        return dtbpTime;
    }

    public double getMarginBalance() {
        return marginBalance;
    }

    public double getShortBalance() {
        return shortBalance;
    }

    public double getCashBalance() {
        return cashBalance;
    }

    public double getCashAvailableForTrading() {
        return cashAvailableForTrading;
    }

    public double getCashAvailableForWithdrawal() {
        return cashAvailableForWithdrawal;
    }

    public double getFuturesBalance() {
        return futuresBalance;
    }

    public double getFuturesSweeps() {
        return futuresSweeps;
    }

    public double getCashReceipts() {
        return cashReceipts;
    }

    public double getCashHold() {
        return cashHold;
    }

    private String getString() {
        return ACCOUNT_RUNNING_VALUES_NAME + '{' +
            "smaAmount=" + smaAmount +
            ", dtbp=" + dtbp +
            ", dtbpTime=" + dtbpTime +
            ", marginBalance=" + marginBalance +
            ", shortBalance=" + shortBalance +
            ", cashBalance=" + cashBalance +
            ", cashAvailableForTrading=" + cashAvailableForTrading +
            ", cashAvailableForWithdrawal=" + cashAvailableForWithdrawal +
            ", cashReceipts=" + cashReceipts +
            ", cashHold=" + cashHold +
            ", futuresBalance=" + futuresBalance +
            ", futuresSweeps=" + futuresSweeps +
            '}';
    }

    @Override
    public synchronized String toString() {
        if (cachedString == null) {
            cachedString = getString();
        }

        return cachedString;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public static Builder getBuilder(AccountRunningValues runningValues) {
        // Checks the runtime type, so copying an NgOmsAccountRunningValues yields that subclass's
        // builder, returned typed as Builder. Any other instance, EMPTY included, gets a plain
        // Builder copying the twelve values. A null argument fails the instanceof test, and the
        // copy constructor then throws NullPointerException.
        if (runningValues instanceof NgOmsAccountRunningValues) {
            return new NgOmsAccountRunningValues.Builder((NgOmsAccountRunningValues) runningValues);
        } else {
            return new Builder(runningValues);
        }
    }

    /**
     * Reads the account's stored running values through extract, then dispatches on runtime type
     * exactly as the overload above does.
     */
    public static Builder getBuilder(AccountIdentity account) {
        return getBuilder(extract(account));

    }

    /**
     * These three return the raw cash, margin and short balances. They are not final, so a
     * subclass may supply a different settled amount.
     */
    public double getCashSettledCashAmount() {
        return getCashBalance();
    }

    public double getMarginSettledCashAmount() {
        return getMarginBalance();
    }

    public double getShortSettledCashAmount() {
        return getShortBalance();
    }

    /**
     * Holds mutable working values that the protected constructor reads directly. build() may be
     * called more than once, and each call produces a new snapshot from the values held at that
     * moment.
     */
    public static class Builder {
        /**
         * NaN marks a figure that has not been supplied yet. Because NaN plus any number is NaN,
         * addDifference leaves an unset figure unset.
         */
        private double smaAmount = Double.NaN;
        private double dtbp = Double.NaN;
        private long dtbpTime;
        private double marginBalance = Double.NaN;
        private double shortBalance = Double.NaN;
        private double cashBalance = Double.NaN;
        private double cashAvailableForTrading = Double.NaN;
        private double cashAvailableForWithdrawal = Double.NaN;
        /**
         * These four start at 0 instead of NaN, so adding a difference to a fresh builder gives a
         * real number for them.
         */
        private double futuresBalance;
        private double futuresSweeps;
        private double cashReceipts;
        private double cashHold;

        /**
         * Protected, so only this class, subclasses and package code can create an empty builder.
         * Other callers go through getBuilder().
         */
        protected Builder() {
        }

        /**
         * Copies all twelve values, dtbpTime included, exactly as stored, without passing them
         * through the setters. Any NaN held in futuresBalance or futuresSweeps is therefore copied
         * as NaN rather than turned into 0.
         */
        public Builder(final AccountRunningValues runningValues) {
            this.smaAmount = runningValues.getSMAAmount();
            this.dtbp = runningValues.getDTBP();
            this.dtbpTime = runningValues.getDTBPTime();
            this.marginBalance = runningValues.getMarginBalance();
            this.shortBalance = runningValues.getShortBalance();
            this.cashBalance = runningValues.getCashBalance();
            this.cashAvailableForTrading = runningValues.getCashAvailableForTrading();
            this.cashAvailableForWithdrawal = runningValues.getCashAvailableForWithdrawal();
            this.futuresBalance = runningValues.getFuturesBalance();
            this.futuresSweeps = runningValues.getFuturesSweeps();
            this.cashReceipts = runningValues.getCashReceipts();
            this.cashHold = runningValues.getCashHold();
        }

        /**
         * Sets eleven figures to RunningValuesUtil.updateIfNotNaN of rv's figure and value.
         * dtbpTime is not taken from rv and keeps whatever this builder already held. The futures
         * pair is assigned directly, bypassing the NaN mapping in their setters.
         */
        public Builder initializeWithDefaults(AccountRunningValues rv, double value) {
            this.smaAmount = RunningValuesUtil.updateIfNotNaN(rv.getSMAAmount(), value);
            this.dtbp = RunningValuesUtil.updateIfNotNaN(rv.getDTBP(), value);
            this.marginBalance = RunningValuesUtil.updateIfNotNaN(rv.getMarginBalance(), value);
            this.shortBalance = RunningValuesUtil.updateIfNotNaN(rv.getShortBalance(), value);
            this.cashBalance = RunningValuesUtil.updateIfNotNaN(rv.getCashBalance(), value);
            this.cashAvailableForTrading =
                RunningValuesUtil.updateIfNotNaN(rv.getCashAvailableForTrading(), value);
            this.cashAvailableForWithdrawal =
                RunningValuesUtil.updateIfNotNaN(rv.getCashAvailableForWithdrawal(), value);
            this.futuresBalance = RunningValuesUtil.updateIfNotNaN(rv.getFuturesBalance(), value);
            this.futuresSweeps = RunningValuesUtil.updateIfNotNaN(rv.getFuturesSweeps(), value);
            this.cashReceipts = RunningValuesUtil.updateIfNotNaN(rv.getCashReceipts(), value);
            this.cashHold = RunningValuesUtil.updateIfNotNaN(rv.getCashHold(), value);

            return this;
        }

        public double getDTBP() {
            return dtbp;
        }

        public AccountRunningValues build() {
            return new AccountRunningValues(this);
        }

        public Builder setSMAAmount(double smaAmount) {
            this.smaAmount = smaAmount;
            return this;
        }

        public Builder setDTBP(double dtbp) {
            this.dtbp = dtbp;
            return this;
        }

        public Builder setDTBPTime(long dtbpTime) {
            this.dtbpTime = dtbpTime;
            return this;
        }

        public Builder setMarginBalance(double marginBalance) {
            this.marginBalance = marginBalance;
            return this;
        }

        public Builder setShortBalance(double shortBalance) {
            this.shortBalance = shortBalance;
            return this;
        }

        public Builder setCashBalance(double cashBalance) {
            this.cashBalance = cashBalance;
            return this;
        }

        public Builder setCashAvailableForTrading(double cashAvailableForTrading) {
            this.cashAvailableForTrading = cashAvailableForTrading;
            return this;
        }

        public Builder setCashAvailableForWithdrawal(double cashAvailableForWithdrawal) {
            this.cashAvailableForWithdrawal = cashAvailableForWithdrawal;
            return this;
        }

        public Builder setFuturesBalance(double futuresBalance) {
            // Stores NaN as 0, unlike most other double setters here, which keep NaN. For example,
            // setFuturesBalance(NaN) followed by build() gives futuresBalance 0.0.
            this.futuresBalance = Double.isNaN(futuresBalance) ? 0 : futuresBalance;
            return this;
        }

        public Builder setFuturesSweeps(double futuresSweeps) {
            this.futuresSweeps = Double.isNaN(futuresSweeps) ? 0 : futuresSweeps;
            return this;
        }

        public Builder setCashReceipts(double cashReceipts) {
            this.cashReceipts = cashReceipts;
            return this;
        }

        public Builder setCashHold(double cashHold) {
            this.cashHold = cashHold;
            return this;
        }

        /**
         * Adds each component in place and leaves dtbpTime untouched. It uses += rather than the
         * setters, so a NaN component also makes futuresBalance or futuresSweeps NaN, where the
         * setters would have stored 0. Example: dtbp 1000 plus dtbpRemaining -250 gives 750.
         */
        public Builder addDifference(RunningValuesDifference difference) {
            this.dtbp += difference.getDtbpRemaining();
            this.smaAmount += difference.getSmaValue();
            this.marginBalance += difference.getMarginBalance();
            this.shortBalance += difference.getShortBalance();
            this.cashBalance += difference.getCashBalance();
            this.cashAvailableForTrading += difference.getCashAvailableForTrading();
            this.cashAvailableForWithdrawal += difference.getCashAvailableForWithdrawal();
            this.futuresBalance += difference.getFuturesBalance();
            this.futuresSweeps += difference.getFuturesSweeps();
            this.cashReceipts += difference.getCashReceipts();
            this.cashHold += difference.getCashHold();

            return this;
        }

        public double getFuturesBalance() {
            return futuresBalance;
        }

        public double getFuturesSweeps() {
            return futuresSweeps;
        }

        /**
         * Takes a boxed Double, so a null argument throws NullPointerException when unboxed. A NaN
         * argument is added as is, turning futuresBalance into NaN.
         */
        public Builder addFuturesBalance(Double add) {
            this.futuresBalance += add;
            return this;
        }
    }

    /**
     * Follows the account to its stored running values. A null account, or a null return from
     * getStoredRunningValues, throws NullPointerException here.
     */
    public static AccountRunningValues extract(AccountIdentity account) {
        return account.getStoredRunningValues().getAccountRunningValues();
    }

    /**
     * Returns this snapshot minus diminution, figure by figure. For example, cashBalance 500 here
     * and 300 in diminution gives a cash difference of 200. dtbpTime has no part in the result.
     */
    public RunningValuesDifference substract(AccountRunningValues diminution) {
        return substruct(this, diminution);
    }

    /**
     * Builds a new snapshot and leaves this one unchanged. Unlike Builder.addDifference, the sums
     * go through the setters, so a NaN futures sum becomes 0. The constructor then clears dtbpTime
     * if the new dtbp is NaN, as when this dtbp is NaN.
     */
    public AccountRunningValues add(RunningValuesDifference difference) {
        Builder b = new Builder(this);
        b.setDTBPTime(getDTBPTime());
        b.setDTBP(getDTBP() + difference.getDtbpRemaining());
        b.setSMAAmount(getSMAAmount() + difference.getSmaValue());
        b.setMarginBalance(getMarginBalance() + difference.getMarginBalance());
        b.setShortBalance(getShortBalance() + difference.getShortBalance());
        b.setCashBalance(getCashBalance() + difference.getCashBalance());
        b.setCashAvailableForTrading(getCashAvailableForTrading() + difference.getCashAvailableForTrading());
        b.setCashAvailableForWithdrawal(
            getCashAvailableForWithdrawal() + difference.getCashAvailableForWithdrawal());
        b.setFuturesBalance(getFuturesBalance() + difference.getFuturesBalance());
        b.setFuturesSweeps(getFuturesSweeps() + difference.getFuturesSweeps());
        b.setCashReceipts(getCashReceipts() + difference.getCashReceipts());
        b.setCashHold(getCashHold() + difference.getCashHold());
        return b.build();
    }

    /**
     * Subtracts the old value from the new for each of eleven figures and passes every result
     * through RunningValuesUtil.nanToZero. The RunningValuesDifference arguments are positional,
     * with cashReceipts and cashHold placed before the futures pair. Any edit must keep that order
     * matching the constructor's parameters.
     */
    private static RunningValuesDifference substruct(
        final AccountRunningValues newValues, final AccountRunningValues oldValues)
    {
        double dtbpDifference = newValues.getDTBP() - oldValues.getDTBP();
        double smaDifference = newValues.getSMAAmount() - oldValues.getSMAAmount();
        double marginDifference = newValues.getMarginBalance() - oldValues.getMarginBalance();
        double shortDifference = newValues.getShortBalance() - oldValues.getShortBalance();
        double cashBalanceDifference = newValues.getCashBalance() - oldValues.getCashBalance();
        double cashAvailableForTradingDifference =
            newValues.getCashAvailableForTrading() - oldValues.getCashAvailableForTrading();
        double cashAvailableForWithdrawalDifference =
            newValues.getCashAvailableForWithdrawal() - oldValues.getCashAvailableForWithdrawal();
        double futuresBalanceDifference = newValues.getFuturesBalance() - oldValues.getFuturesBalance();
        double futuresSweepsDifference = newValues.getFuturesSweeps() - oldValues.getFuturesSweeps();
        double cashReceiptsDifference = newValues.getCashReceipts() - oldValues.getCashReceipts();
        double cashHoldDifference = newValues.getCashHold() - oldValues.getCashHold();

        return new RunningValuesDifference(RunningValuesUtil.nanToZero(dtbpDifference),
            RunningValuesUtil.nanToZero(smaDifference),
            RunningValuesUtil.nanToZero(marginDifference),
            RunningValuesUtil.nanToZero(shortDifference),
            RunningValuesUtil.nanToZero(cashBalanceDifference),
            RunningValuesUtil.nanToZero(cashAvailableForTradingDifference),
            RunningValuesUtil.nanToZero(cashAvailableForWithdrawalDifference),
            RunningValuesUtil.nanToZero(cashReceiptsDifference),
            RunningValuesUtil.nanToZero(cashHoldDifference),
            RunningValuesUtil.nanToZero(futuresBalanceDifference),
            RunningValuesUtil.nanToZero(futuresSweepsDifference));
    }

    /**
     * Sets all eleven figures to value but leaves dtbpTime at 0. For example, buildEmptyValues(0)
     * gives a snapshot of zeros. buildEmptyValues(NaN) keeps NaN everywhere except futuresBalance
     * and futuresSweeps, which the setters turn into 0.
     */
    public static AccountRunningValues buildEmptyValues(double value) {
        Builder b = new Builder();
        b.setMarginBalance(value);
        b.setShortBalance(value);
        b.setCashBalance(value);
        b.setSMAAmount(value);
        b.setDTBP(value);
        b.setCashAvailableForTrading(value);
        b.setCashAvailableForWithdrawal(value);
        b.setCashReceipts(value);
        b.setCashHold(value);
        b.setFuturesBalance(value);
        b.setFuturesSweeps(value);
        return b.build();
    }
}
