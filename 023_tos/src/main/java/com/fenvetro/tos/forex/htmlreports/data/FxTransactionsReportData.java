/*
 * Holds the data for a forex transaction report. The monthly and yearly settled P/L and fee
 * figures are passed in fixed, and the row list also feeds three lazily computed totals: total
 * P/L, total commission and financing per currency. Each total is cached in a transient field on
 * its first call, so it is computed again after deserialization and does not follow later changes
 * to the row list. Rows are immutable TransactionDetail objects made through the nested Builder,
 * and TransactionType supplies the display text for each row's type.
 */
package com.fenvetro.tos.forex.htmlreports.data;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.params.ReportDateParam;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FxTransactionsReportData extends ForexReportData {

    private static final long serialVersionUID = -7924887101527201030L;

    /**
     * These four period figures are stored as given and are never derived from transactionDetails.
     */
    private final double monthlySettledPl;
    private final double yearlySettledPl;
    private final double monthlyFee;
    private final double yearlyFee;

    private final List<TransactionDetail> transactionDetails;

    /**
     * Lazy caches where null means "not computed yet". Being transient, they are dropped on
     * serialization and rebuilt on the next getter call.
     */
    private transient Double totalPl;
    private transient Double totalCommission;
    private transient Map<Currency, Double> financingsPerCurrency;

    private FxTransactionsReportData(UserKey user, AccountIdentity ai,
                                    ReportDateParam reportStart, ReportDateParam reportEnd,
                                    double monthlySettledPl,
                                    double yearlySettledPl,
                                    double monthlyFee, double yearlyFee,
                                    List<TransactionDetail> transactionDetails) {
        // The report type is fixed, so every instance of this class reports itself as
        // TRANSACTION_REPORT to the base class.
        super(user, ai, ReportDef.Type.TRANSACTION_REPORT, reportStart, reportEnd);
        this.monthlySettledPl = monthlySettledPl;
        this.yearlySettledPl = yearlySettledPl;
        this.monthlyFee = monthlyFee;
        this.yearlyFee = yearlyFee;
        this.transactionDetails = transactionDetails;
    }

    public double getMonthlySettledPl() {
        return monthlySettledPl;
    }

    public double getYearlySettledPl() {
        return yearlySettledPl;
    }

    public double getMonthlyFee() {
        return monthlyFee;
    }

    public double getYearlyFee() {
        return yearlyFee;
    }

    public List<TransactionDetail> getTransactionDetails() {
        return transactionDetails;
    }

    /**
     * Sums the settlement amounts of rows typed SETTLEMENT or NEW_AND_SETTLEMENT, skipping null
     * amounts. For example, rows SETTLEMENT 120.0, NEW_AND_SETTLEMENT -20.0 and NEW 50.0 give
     * 100.0, and an empty list gives 0.0. The result is cached, or a value from setTotalPl is
     * returned instead.
     */
    public double getTotalPl() {
        if (totalPl == null) {
            totalPl = transactionDetails.stream()
                    .filter(t -> t.getSettlementAmount() != null)
                    .filter(t -> t.orderType == TransactionType.SETTLEMENT || t.orderType == TransactionType.NEW_AND_SETTLEMENT)
                    .mapToDouble(TransactionDetail::getSettlementAmount).sum();
        }
        return totalPl;
    }

    /**
     * Overrides the cached total, so getTotalPl returns this value without summing the rows. The
     * field is transient, so the override is lost on serialization.
     */
    public void setTotalPl(double totalPl) {
        this.totalPl = totalPl;
    }

    /**
     * Sums every non-null fee across all row types, with no filter on transaction type, and caches
     * the result. For example, fees 2.0, null and 3.5 give 5.5.
     */
    public double getTotalCommission() {
        if (totalCommission == null) {
            totalCommission = transactionDetails.stream()
                    .filter(t -> t.getFee() != null)
                    .mapToDouble(TransactionDetail::getFee).sum();
        }
        return totalCommission;
    }

    /**
     * Works in two passes. The first seeds every currency that appears in the rows with 0.0, so
     * currencies without any financing still show up. It also makes sure the second pass's get
     * never returns null, which would throw when unboxed. The TreeMap keeps keys in Currency's
     * natural ordering. Example: currency A with financing 1.5 and null, and currency B with null,
     * gives {A=1.5, B=0.0}.
     */
    public Map<Currency, Double> getFinancingsPerCurrency() {
        if (financingsPerCurrency == null) {
            financingsPerCurrency = new TreeMap<>();
            for (TransactionDetail t : transactionDetails) {
                financingsPerCurrency.put(t.getCurrencyPair().getCurrency(), 0.0);
            }

            for (TransactionDetail t : transactionDetails) {
                if (t.getFinancingAmount() != null) {
                    Currency currency = t.getCurrencyPair().getCurrency();
                    financingsPerCurrency.put(currency, financingsPerCurrency.get(currency) + t.getFinancingAmount());
                }
            }
        }
        return financingsPerCurrency;
    }

    /**
     * One immutable report row. Only the two time fields are primitive and default to 0 when their
     * setter was never called; every boxed field may be null and is returned as is.
     */
    public static class TransactionDetail implements Serializable {

        private static final long serialVersionUID = 3737039009860493459L;

        private final long transactionTime;
        private final long settlementDate;

        private final Long orderId;
        private final TransactionType orderType;

        private final Instrument currencyPair;

        private final Boolean buy;
        private final Double amount;
        private final Double exchangeRate;
        private final Double fee;
        private final Double avgAcquisitionRate;

        private final Double settlementAmount;
        private final Double totalPositionAmount;

        private final Double financingAmount;
        private final Double realizedPl;

        TransactionDetail(Builder builder) {
            this.transactionTime = builder.transactionTime;
            this.settlementDate = builder.settlementDate;
            this.orderId = builder.orderId;
            this.orderType = builder.orderType;
            this.currencyPair = builder.currencyPair;
            this.buy = builder.buy;
            this.amount = builder.amount;
            this.exchangeRate = builder.exchangeRate;
            this.fee = builder.fee;
            this.avgAcquisitionRate = builder.avgAcquisitionRate;
            this.settlementAmount = builder.settlementAmount;
            this.totalPositionAmount = builder.totalPositionAmount;
            this.financingAmount = builder.financingAmount;
            this.realizedPl = builder.realizedPl;
        }

        public long getTransactionTime() {
            return transactionTime;
        }

        public long getSettlementDate() {
            return settlementDate;
        }

        public Long getOrderId() {
            return orderId;
        }

        /**
         * Returns the display text rather than the enum, and it needs orderType to have been set,
         * since it dereferences it.
         */
        public String getOrderType() {
            return orderType.guiText;
        }

        public Instrument getCurrencyPair() {
            return currencyPair;
        }

        public Boolean isBuy() {
            return buy;
        }

        public Double getAmount() {
            return amount;
        }

        public Double getExchangeRate() {
            return exchangeRate;
        }

        /**
         * Derives the counter-currency amount with the opposite sign of amount. For example,
         * amount 1000.0 at rate 1.25 gives -1250.0, and null is returned if either input is
         * missing.
         */
        public Double getCounterCurrencyAmount() {
            if (amount != null && exchangeRate != null) {
                return -amount * exchangeRate;
            }
            return null;
        }

        public Double getFee() {
            return fee;
        }

        public Double getAvgAcquisitionRate() {
            return avgAcquisitionRate;
        }

        public Double getSettlementAmount() {
            return settlementAmount;
        }

        public Double getTotalPositionAmount() {
            return totalPositionAmount;
        }

        public Double getFinancingAmount() {
            return financingAmount;
        }

        public Double getRealizedPl() {
            return realizedPl;
        }

        /**
         * A mutable builder whose setters return this for chaining. build copies the current
         * values into a new row, so later setter calls never change rows that were already built.
         */
        public static class Builder {
            private long transactionTime;
            private long settlementDate;
            private Long orderId;
            private TransactionType orderType;

            private Instrument currencyPair;

            private Boolean buy;
            private Double amount;
            private Double exchangeRate;
            private Double fee;
            private Double avgAcquisitionRate;

            private Double settlementAmount;
            private Double totalPositionAmount;

            private Double financingAmount;
            private Double realizedPl;

            public Builder setTransactionTime(long transactionTime) {
                this.transactionTime = transactionTime;
                return this;
            }

            public Builder setSettlementDate(long settlementDate) {
                this.settlementDate = settlementDate;
                return this;
            }

            public Builder setOrderId(Long orderId) {
                this.orderId = orderId;
                return this;
            }

            public Builder setOrderType(TransactionType orderType) {
                this.orderType = orderType;
                return this;
            }

            public Builder setCurrencyPair(Instrument currencyPair) {
                this.currencyPair = currencyPair;
                return this;
            }

            public Builder setBuy(Boolean buy) {
                this.buy = buy;
                return this;
            }

            public Builder setAmount(Double amount) {
                this.amount = amount;
                return this;
            }

            public Builder setExchangeRate(Double exchangeRate) {
                this.exchangeRate = exchangeRate;
                return this;
            }

            public Builder setFee(Double fee) {
                this.fee = fee;
                return this;
            }

            public Builder setAvgAcquisitionRate(Double avgAcquisitionRate) {
                this.avgAcquisitionRate = avgAcquisitionRate;
                return this;
            }

            public Builder setSettlementAmount(Double settlementAmount) {
                this.settlementAmount = settlementAmount;
                return this;
            }

            public Builder setTotalPositionAmount(Double totalPositionAmount) {
                this.totalPositionAmount = totalPositionAmount;
                return this;
            }

            public Builder setFinancingAmount(Double financingAmount) {
                this.financingAmount = financingAmount;
                return this;
            }

            public Builder setRealizedPl(Double realizedPl) {
                this.realizedPl = realizedPl;
                return this;
            }

            public TransactionDetail build() {
                return new TransactionDetail(this);
            }
        }
    }

    /**
     * Only SETTLEMENT and NEW_AND_SETTLEMENT rows count toward getTotalPl. Each constant carries
     * the text shown in the report.
     */
    public enum TransactionType {
        NEW("new"),
        SETTLEMENT("settlement"),
        NEW_AND_SETTLEMENT("new+settlement"),
        FINANCING("financing"),
        CONVERSION("conversion"),
        ;

        /**
         * TransactionDetail.getOrderType reads this field directly, which is allowed because both
         * types are nested in the same outer class.
         */
        private final String guiText;

        TransactionType(String guiText) {
            this.guiText = guiText;
        }

        public String getGuiText() {
            return guiText;
        }
    }

}
