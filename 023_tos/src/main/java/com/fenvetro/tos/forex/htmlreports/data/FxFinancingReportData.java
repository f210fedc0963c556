/*
 * Holds the financing entries for the FX financing report. Each entry has a date, symbol,
 * transaction id, cash amount, rate to account currency, position amount and position rate. The
 * report sums the cash amounts of all entries on first request and caches the total in a transient
 * field.
 */
package com.fenvetro.tos.forex.htmlreports.data;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.params.ReportDateParam;

import java.io.Serializable;
import java.util.List;

public class FxFinancingReportData extends ForexReportData {
    private static final long serialVersionUID = -674985353572998978L;

    private final List<Financing> allFinancing;

    /**
     * Null until getTotalFinancingAmount first runs, and null again after deserialization, so the
     * sum is then recomputed.
     */
    private transient Double totalFinancingAmount;

    /**
     * Passes the financing report type to the deprecated base constructor and keeps the list by
     * reference.
     */
    private FxFinancingReportData(UserKey user, AccountIdentity ai, ReportDateParam reportStart, ReportDateParam reportEnd, List<Financing> allFinancing) {
        super(user, ai, ReportDef.Type.FINANCING, reportStart, reportEnd);
        this.allFinancing = allFinancing;
    }

    public List<Financing> getFinancing() {
        return allFinancing;
    }

    /**
     * Sums only cashAmount: entries of 12.0 and -4.5 give 7.5, and an empty list gives 0.0.
     */
    public double getTotalFinancingAmount() {
        if (totalFinancingAmount == null) {
            totalFinancingAmount = 0.0;
            for (Financing fr : allFinancing) {
               totalFinancingAmount += fr.getCashAmount();
            }
        }
        return totalFinancingAmount;
    }

    public static class Financing implements Serializable {
        private static final long serialVersionUID = -648115359068680796L;
        private final long trasactionDate;
        private final String symbol;
        private final long transactionId;
        private final double cashAmount;
        private final double conversionRateToAccCurrency;
        private final double positionAmount;
        private final double positionRate;

        /**
         * The argument order differs from the field order: the fourth argument is the conversion
         * rate and the fifth is the cash amount.
         */
        public Financing(long trasactionDate, String symbol, long transactionId, double conversionRateToAccCurrency, double amount, double positionAmount, double positionRate) {
            this.trasactionDate = trasactionDate;
            this.symbol = symbol;
            this.transactionId = transactionId;
            this.conversionRateToAccCurrency = conversionRateToAccCurrency;
            cashAmount = amount;
            this.positionAmount = positionAmount;
            this.positionRate = positionRate;
        }

        public long getTrasactionDate() {
            return trasactionDate;
        }

        public String getSymbol() {
            return symbol;
        }

        public long getTransactionId() {
            return transactionId;
        }

        public double getCashAmount() {
            return cashAmount;
        }

        public double getPositionRate() {
            return positionRate;
        }

        public double getConversionRateToAccCurrency() {
            return conversionRateToAccCurrency;
        }

        public double getPositionAmount() {
            return positionAmount;
        }
    }
}
