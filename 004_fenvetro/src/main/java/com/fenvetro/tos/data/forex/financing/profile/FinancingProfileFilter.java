/*
 * Carries search criteria for financing profiles: an optional name pattern, an optional clearing
 * firm, flags for defaults and accounts, and an order management system. The nested Builder
 * collects these, and build copies them into a filter whose fields are all final. isForAll reports
 * whether no criterion narrows the search.
 */
package com.fenvetro.tos.data.forex.financing.profile;

import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.OrderManagementSystem;

import java.io.Serializable;

public class FinancingProfileFilter implements Serializable {

    private static final long serialVersionUID = -3266437029568200387L;

    private final String namePattern;
    private final ClearingFirm clearingFirm;
    /**
     * forClearingFirm records whether a clearing-firm criterion was given, independent of whether
     * clearingFirm is null; only the Builder's setClearingFirm turns it on.
     */
    private final boolean forDefaults;
    private final boolean forAccounts;
    private final boolean forClearingFirm;
    private final OrderManagementSystem oms;

    private FinancingProfileFilter(Builder builder) {
        this.namePattern = builder.namePattern;
        this.clearingFirm = builder.clearingFirm;
        this.forDefaults = builder.forDefaults;
        this.forAccounts = builder.forAccounts;
        this.forClearingFirm = builder.forClearingFirm;
        this.oms = builder.oms;
    }

    public String getNamePattern() {
        return namePattern;
    }

    public ClearingFirm getClearingFirm() {
        return clearingFirm;
    }

    public OrderManagementSystem getOms() {
        return oms;
    }

    public boolean isForDefaults() {
        return forDefaults;
    }

    public boolean isForAccounts() {
        return forAccounts;
    }

    public boolean isForClearingFirm() {
        return forClearingFirm;
    }

    /**
     * True only when no criterion is set, and oms is not consulted, so a filter with only setOms
     * still counts as for-all. A filter built with setClearingFirm(null) is not for-all, because
     * that call still sets forClearingFirm.
     */
    public boolean isForAll() {
        return namePattern == null && clearingFirm == null && !forDefaults && !forAccounts && !this.forClearingFirm;
    }

    @Override
    public String toString() {
        return "FinancingProfileFilter{ namePattern='" + namePattern +
            "', clearingFirm='" + clearingFirm +
            "', forDefaults='" + forDefaults +
            "', forAccounts='" + forAccounts +
            "' ', forClearingFirm='" + forClearingFirm +
            "' ', forOms='" + oms +
            "' }";
    }

    public static class Builder {

        private String namePattern;
        private ClearingFirm clearingFirm;
        private boolean forDefaults;
        private boolean forAccounts;
        private boolean forClearingFirm;
        private OrderManagementSystem oms;

        /**
         * oms starts as UNKNOWN and the other fields start as null or false, so a filter built
         * straight away satisfies isForAll.
         */
        public Builder() {
            this.oms = OrderManagementSystem.UNKNOWN;
        }

        public Builder setNamePattern(String namePattern) {
            this.namePattern = namePattern;
            return this;
        }

        /**
         * Sets forClearingFirm to true for any argument, null included, and no setter turns it
         * back off.
         */
        public Builder setClearingFirm(ClearingFirm clearingFirm) {
            this.clearingFirm = clearingFirm;
            this.forClearingFirm = true;
            return this;
        }

        public Builder setForDefaults(boolean forDefaults) {
            this.forDefaults = forDefaults;
            return this;
        }

        public Builder setForAccounts(boolean forAccounts) {
            this.forAccounts = forAccounts;
            return this;
        }

        public Builder setOms(OrderManagementSystem oms) {
            this.oms = oms;
            return this;
        }

        public FinancingProfileFilter build() {
            return new FinancingProfileFilter(this);
        }
    }
}
