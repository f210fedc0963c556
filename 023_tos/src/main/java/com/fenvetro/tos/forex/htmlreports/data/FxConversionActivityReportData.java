/*
 * Holds the list of currency conversion transactions for the conversion activity report. Each
 * ConversionActivity records a time, both currencies and their amounts, the rate, a fee and a
 * transaction id. It orders itself by transaction time, then by id, and bases equals and hashCode
 * on those same two fields. The list is stored as given and sorted into that order, in place,
 * whenever it is read.
 */
package com.fenvetro.tos.forex.htmlreports.data;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.params.ReportDateParam;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class FxConversionActivityReportData extends ForexReportData {
    private static final long serialVersionUID = 2012703624432084617L;

    private final List<ConversionActivity> conversionActivities;

    /**
     * Uses the deprecated argument-list base constructor with the conversion activity report type;
     * the list is kept by reference, not copied.
     */
    private FxConversionActivityReportData(UserKey user, AccountIdentity ai, ReportDateParam reportStart, ReportDateParam reportEnd, List<ConversionActivity> conversionActivities) {
        super(user, ai, ReportDef.Type.CONVERSION_ACTIVITY, reportStart, reportEnd);
        this.conversionActivities = conversionActivities;
    }

    /**
     * Sorts the stored list itself before returning it, so the list must be modifiable; activities
     * at times 2000 and 1000 come back as 1000, then 2000.
     */
    public List<ConversionActivity> getConversionActivities() {
        Collections.sort(conversionActivities);
        return conversionActivities;
    }

    public static class ConversionActivity implements Serializable, Comparable<ConversionActivity> {
        private static final long serialVersionUID = -3287609227690446477L;

        private final long transactionTime;
        private final Currency counterCurrency;
        private final Currency accountCurrency;
        private final double accountCurrencyAmount;
        private final double conversionRate;
        private final double counterCurrencyAmount;
        private final double fee;
        private final long transactionId;

        public ConversionActivity(long transactionTime, Currency counterCurrency, Currency accountCurrency, double accountCurrencyAmount, double conversionRate, double counterCurrencyAmount, double fee, long transactionId) {
            this.transactionTime = transactionTime;
            this.counterCurrency = counterCurrency;
            this.accountCurrency = accountCurrency;
            this.accountCurrencyAmount = accountCurrencyAmount;
            this.conversionRate = conversionRate;
            this.counterCurrencyAmount = counterCurrencyAmount;
            this.fee = fee;
            this.transactionId = transactionId;
        }

        public long getTransactionTime() {
            return transactionTime;
        }

        public Currency getCounterCurrency() {
            return counterCurrency;
        }

        public Currency getAccountCurrency() {
            return accountCurrency;
        }

        public double getAccountCurrencyAmount() {
            return accountCurrencyAmount;
        }

        public double getConversionRate() {
            return conversionRate;
        }

        public double getCounterCurrencyAmount() {
            return counterCurrencyAmount;
        }

        public double getFee() {
            return fee;
        }

        public long getTransactionId() {
            return transactionId;
        }

        /**
         * A tie on time falls back to the transaction id: two activities both at time 1000 with
         * ids 7 and 5 sort id 5 first.
         */
        @Override
        public int compareTo(ConversionActivity o) {
            int result = Long.compare(getTransactionTime(), o.getTransactionTime());
            if (result == 0)
                return Long.compare(getTransactionId(), o.getTransactionId());
            return result;
        }

        /**
         * Compares the same two fields as compareTo, so objects that are equal also compare as 0.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ConversionActivity that = (ConversionActivity)o;

            if (getTransactionTime() != that.getTransactionTime()) return false;
            return getTransactionId() == that.getTransactionId();
        }

        @Override
        public int hashCode() {
            // Folds each 64-bit value into an int by xoring its high and low halves, as
            // Long.hashCode does, then combines the two with the usual factor 31.
            int result = (int)(getTransactionTime() ^ (getTransactionTime() >>> 32));
            result = 31 * result + (int)(getTransactionId() ^ (getTransactionId() >>> 32));
            return result;
        }
    }
}
