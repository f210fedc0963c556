package com.fenvetro.tos.data.forex;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.OrderManagementSystem;

import java.io.Serializable;

/**
 * Request filtering parameters for FxAccount* APIs.
 */
public class FxAccountFilter implements Serializable {

    /**
     * Keeps the serialized form compatible across builds; change it only together with an
     * incompatible field change.
     */
    private static final long serialVersionUID = -2774740730351746162L;

    /**
     * If {@link FxAccountFilter.Builder#setRecordLimit(int)} sets passed value to this filter limit records count
     * should not be limited.
     */
    public static final int RECORD_LIMIT_UNDEFINED = -1;

    /**
     * If {@link FxAccountFilter.Builder#setStartTime(long)} or {@link FxAccountFilter.Builder#setEndTime(long)}
     * set passed value to this filter, lower or upper time limit should not be limited correspondingly.
     */
    public static final long TIME_UNDEFINED = 0;

    /**
     * Account name filter, all default FX accounts should be queried if {@code null}.
     */
    public final AccountKey accountKey;

    /**
     * Type of queried accounts, all accounts should be queried if {@code null}.
     */
    public final AccountType accountType;

    /**
     * Kind of queried accounts, all accounts should be queried if {@code null}.
     */
    public final AccountKind accountKind;

    /**
     * Order management type of queried accounts, all accounts should be queried if {@code null}.
     */
    public final OrderManagementSystem orderManagementSystem;

    /**
     * FX account filter, all accounts should be queried if {@code null}.
     */
    public final String forexAccount;

    /**
     * Date and time of the oldest entry to be fetched.
     * Disregarding of time and timezone oldest entry should not be fetched if {@link #TIME_UNDEFINED}.
     */
    public final long startTime;

    /**
     * Date and time of the newest entry to be fetched.
     * Disregarding of time and timezone newest entry should not be fetched if {@link #TIME_UNDEFINED}.
     */
    public final long endTime;

    /**
     * Limits how many records to include in the response.
     * Records count should not be limited if {@link #RECORD_LIMIT_UNDEFINED}.
     */
    public final int recordLimit;

    /**
     * All fields are final, so a built filter cannot change. Use Builder(FxAccountFilter) to
     * derive a modified copy. The builder's key is passed through AccountKey.toAccountKey rather
     * than stored as is.
     */
    private FxAccountFilter(Builder builder) {
        this.accountKey = AccountKey.toAccountKey(builder.accountKey);
        this.accountType = builder.accountType;
        this.accountKind = builder.accountKind;
        this.orderManagementSystem = builder.orderManagementSystem;
        this.forexAccount = builder.forexAccount;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.recordLimit = builder.recordLimit;
    }

    /**
     * Abbreviated names; akind is printed before atype, which differs from the field order.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
            "akey=" + accountKey +
            ", akind=" + accountKind +
            ", atype=" + accountType +
            ", oms=" + orderManagementSystem +
            ", fxacc=" + forexAccount +
            ", stime=" + startTime +
            ", etime=" + endTime +
            ", reclim=" + recordLimit +
            "}";
    }

    /**
     * Builder for {@link FxAccountFilter}.
     */
    public static class Builder {

        /**
         * A null reference field means no filtering on that attribute.
         */
        private AccountKey accountKey;
        private AccountType accountType;
        private AccountKind accountKind;
        private OrderManagementSystem orderManagementSystem;
        private String forexAccount;
        private long startTime;
        private long endTime;
        private int recordLimit;

        /**
         * Creates an instance of {@link Builder} to construct a {@link FxAccountFilter}.
         */
        public Builder() {
            // The long fields would default to 0 (TIME_UNDEFINED) anyway, but recordLimit must be
            // set explicitly. Its default of 0 would not mean RECORD_LIMIT_UNDEFINED (-1).
            this.startTime = TIME_UNDEFINED;
            this.endTime = TIME_UNDEFINED;
            this.recordLimit = RECORD_LIMIT_UNDEFINED;
        }

        /**
         * Creates an instance of {@link Builder}, populated from given {@code filter}.
         */
        public Builder(FxAccountFilter filter) {
            // Copies the already converted accountKey; build() passes it through toAccountKey
            // again.
            this.accountKey = filter.accountKey;
            this.accountType = filter.accountType;
            this.accountKind = filter.accountKind;
            this.orderManagementSystem = filter.orderManagementSystem;
            this.forexAccount = filter.forexAccount;
            this.startTime = filter.startTime;
            this.endTime = filter.endTime;
            this.recordLimit = filter.recordLimit;
        }

        /**
         * Sets {@code accountKey} to the builder
         * @param accountKey an account key or {@code null}
         * @return this instance
         */
        public Builder setAccountKey(AccountKey accountKey) {
            this.accountKey = accountKey;
            return this;
        }

        /**
         * Sets {@code accountType} to the builder
         * @param accountType an account type or {@code null}
         * @return this instance
         */
        public Builder setAccountType(AccountType accountType) {
            this.accountType = accountType;
            return this;
        }

        /**
         * Sets {@code accountKind} to the builder
         * @param accountKind an account kind or {@code null}
         * @return this instance
         */
        public Builder setAccountKind(AccountKind accountKind) {
            this.accountKind = accountKind;
            return this;
        }

        /**
         * Sets {@code orderManagementSystem} to the builder
         * @param orderManagementSystem an OMS type or {@code null}
         * @return this instance
         */
        public Builder setOrderManagementSystem(OrderManagementSystem orderManagementSystem) {
            this.orderManagementSystem = orderManagementSystem;
            return this;
        }

        /**
         * Sets {@code forexAccount} to the builder
         * @param forexAccount an FX account or {@code null}
         * @return this instance
         */
        public Builder setForexAccount(String forexAccount) {
            this.forexAccount = forexAccount;
            return this;
        }

        /**
         * Sets {@code startTime} to the builder.
         * @param startTime <ul>
         *                  <li>{@link #TIME_UNDEFINED} disables oldest entry time limit</li>
         *                  <li>Date and time of the oldest entry to be fetched otherwise</li>
         *                  </ul>
         * @return this instance
         */
        public Builder setStartTime(long startTime) {
            // No check that startTime is not after endTime; the filter stores whatever is given.
            this.startTime = startTime;
            return this;
        }

        /**
         * Sets {@code endTime} to the builder.
         * @param endTime <ul>
         *                <li>{@link #TIME_UNDEFINED} disables newest entry time limit</li>
         *                <li>Date and time of the newest entry to be fetched otherwise</li>
         *                </ul>
         * @return this instance
         */
        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        /**
         * Sets {@code recordLimit} to the builder.
         * @param recordLimit <ul>
         *                    <li>{@link #RECORD_LIMIT_UNDEFINED} disables number of returned records limit</li>
         *                    <li>Number of records to limit the result if positive</li>
         *                    </ul>
         * @return this instance
         */
        public Builder setRecordLimit(int recordLimit) {
            // Values other than -1 or a positive count, such as 0 or -5, are stored without
            // validation.
            this.recordLimit = recordLimit;
            return this;
        }

        /**
         * Builds and returns {@link FxAccountFilter} instance.
         */
        public FxAccountFilter build() {
            // Each call creates a new filter, so the builder can be reused and changed afterwards
            // without affecting filters already built.
            return new FxAccountFilter(this);
        }

    }

}
