/*
 * Immutable data for the FX account summary report: cash movement totals, ending equity and
 * margin, and a list of per-instrument spot transaction results. Values come only through the
 * nested Builder, which copies the transaction list and passes itself to the private constructor
 * from buildImpl. The settled, unrealized and fpl totals are not stored. They are summed over the
 * transactions on first request and cached in transient fields.
 */
package com.fenvetro.tos.forex.htmlreports.data;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.forex.htmlreports.ReportDef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FxAccountSummaryReportData extends ForexReportData {
    private static final long serialVersionUID = 5324594512069896347L;

    private final double beginningCashBalance;
    private final double depositsSum;
    private final double withdrawalsSum;
    private final double adjustmentsSum;
    private final double financingSum;
    private final double comissionsSum;

    private final double endingEquity;
    private final double endingMargin;
    private final List<SpotTransaction> spotTransactions;

    /**
     * Lazy caches; because they are transient, they are null again after deserialization and the
     * sums are recomputed on the next access.
     */
    private transient Double settledPLSum;
    private transient Double unrealizedPLSum;
    private transient Double fPLSum;

    private FxAccountSummaryReportData(Builder builder) {
        super(ReportDef.Type.ACCOUNT_SUMMARY, builder);
        beginningCashBalance = builder.beginningCashBalance;
        depositsSum = builder.depositsSum;
        withdrawalsSum = builder.withdrawalsSum;
        adjustmentsSum = builder.adjustmentsSum;
        financingSum = builder.financingSum;
        comissionsSum = builder.comissionsSum;
        endingEquity = builder.endingEquity;
        endingMargin = builder.endingMargin;
        // The wrapper stops callers from changing the list through getSpotTransactions; the
        // wrapped list is the builder's copy, or its empty default.
        spotTransactions = Collections.unmodifiableList(builder.spotTransactions);
    }

    public double getBeginningCashBalance() {
        return beginningCashBalance;
    }

    public double getDepositsSum() {
        return depositsSum;
    }

    public double getWithdrawalsSum() {
        return withdrawalsSum;
    }

    public double getAdjustmentsSum() {
        return adjustmentsSum;
    }

    public double getFinancingSum() {
        return financingSum;
    }

    public double getComissionsSum() {
        return comissionsSum;
    }

    /**
     * Sums settledPl over all spot transactions once and reuses the result; transactions of 10.5
     * and -3.0 give 7.5, and no transactions give 0.0.
     */
    public double getSettledPLSum() {
        if (settledPLSum == null) {
            settledPLSum = 0.0;
            for (SpotTransaction st : spotTransactions)
                settledPLSum += st.getSettledPl();
        }
        return settledPLSum;
    }

    /**
     * Same caching scheme as getSettledPLSum, summing each transaction's unrealized P/L.
     */
    public double getUnrealizedPLSum() {
        if (unrealizedPLSum == null) {
            unrealizedPLSum = 0.0;
            for (SpotTransaction st : spotTransactions)
                unrealizedPLSum += st.getUnrealizedPl();
        }
        return unrealizedPLSum;
    }

    /**
     * Same caching scheme again, summing each transaction's fpl value.
     */
    public double getFPLSum() {
        if (fPLSum == null) {
            fPLSum = 0.0;
            for (SpotTransaction st : spotTransactions)
                fPLSum += st.getFpl();
        }
        return fPLSum;
    }

    public double getEndingEquity() {
        return endingEquity;
    }

    public double getEndingMargin() {
        return endingMargin;
    }

    public List<SpotTransaction> getSpotTransactions() {
        return spotTransactions;
    }

    /**
     * One instrument's settled, unrealized and fpl amounts, which feed the report's three lazy
     * totals.
     */
    public static final class SpotTransaction implements Serializable {
        private static final long serialVersionUID = 1804960131572211465L;
        private final Instrument forexInstrument;
        private final double settledPl;
        private final double unrealizedPl;
        private final double fpl;

        public SpotTransaction(Instrument forexInstrument, double settledPl, double unrealizedPl, double fpl) {
            this.forexInstrument = forexInstrument;
            this.settledPl = settledPl;
            this.unrealizedPl = unrealizedPl;
            this.fpl = fpl;
        }

        public Instrument getForexInstrument() {
            return forexInstrument;
        }

        public double getSettledPl() {
            return settledPl;
        }

        public double getUnrealizedPl() {
            return unrealizedPl;
        }

        public double getFpl() {
            return fpl;
        }
    }

    /**
     * Every numeric field defaults to 0.0 and the transaction list to empty, so any value left
     * unset appears as zero in the report.
     */
    public static final class Builder extends CommonBuilder<Builder> {

        private double beginningCashBalance;
        private double depositsSum;
        private double withdrawalsSum;
        private double adjustmentsSum;
        private double financingSum;
        private double comissionsSum;

        private double endingEquity;
        private double endingMargin;
        /**
         * setSpotTransactions replaces this shared empty list rather than modifying it.
         */
        private List<SpotTransaction> spotTransactions = Collections.emptyList();

        /**
         * Private, so instances come only from newInstance.
         */
        private Builder() {
        }

        public static Builder newInstance() {
            return new Builder();
        }

        public Builder setBeginningCashBalance(double beginningCashBalance) {
            this.beginningCashBalance = beginningCashBalance;
            return this;
        }

        public Builder setDepositsSum(double depositsSum) {
            this.depositsSum = depositsSum;
            return this;
        }

        public Builder setWithdrawalsSum(double withdrawalsSum) {
            this.withdrawalsSum = withdrawalsSum;
            return this;
        }

        public Builder setAdjustmentsSum(double adjustmentsSum) {
            this.adjustmentsSum = adjustmentsSum;
            return this;
        }

        public Builder setFinancingSum(double financingSum) {
            this.financingSum = financingSum;
            return this;
        }

        public Builder setComissionsSum(double comissionsSum) {
            this.comissionsSum = comissionsSum;
            return this;
        }

        public Builder setEndingEquity(double endingEquity) {
            this.endingEquity = endingEquity;
            return this;
        }

        public Builder setEndingMargin(double endingMargin) {
            this.endingMargin = endingMargin;
            return this;
        }

        /**
         * Takes a copy, so later changes to the caller's list do not reach the built report; a
         * null argument throws from the ArrayList constructor.
         */
        public Builder setSpotTransactions(List<SpotTransaction> spotTransactions) {
            this.spotTransactions = new ArrayList<>(spotTransactions);
            return this;
        }

        @Override
        protected ForexReportData buildImpl() {
            return new FxAccountSummaryReportData(this);
        }

        @Override
        protected void fillterOutByTimePeriod() {
            // Nothing to filter
        }
    }
}
