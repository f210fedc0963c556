/*
 * Carries a partial update of an NG OMS account, in which a null field means no change; the object
 * is assembled through the nested Builder. The has*Changes methods split the set fields into
 * groups for the general, securities, forex and futures parts of the account. The requires*
 * methods narrow the futures part further, so a caller can test each group before sending that
 * part. The account key and kind are not tested by any of these methods. The delete flag is a
 * primitive, so false rather than null stands for no request.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.mrp.FuturesMarginProfile;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.FuturesMargining;
import com.fenvetro.tos.enums.OrderManagementSystem;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Update account request in NG OMS. Only the field which require update should be set to non-null value.
 */
public class NgOmsUpdateAccountRequest implements Serializable {
    private static final long serialVersionUID = -3261097271074626825L;

    private final AccountKey accountKey;
    private final AccountKind accountKind;
    private final Double initialDtbp;
    private final Double currentDtbp;
    private final Integer dayTradeFactor;
    private final Integer totalDayTradesCount;
    private final Long securitiesCommissionScheduleId;
    private final Long forexCommissionScheduleId;
    private final Long financingProfileId;
    private final Long futureCommissionScheduleId;
    private final String futuresAccountNumber;
    private final Double futuresBalance;
    private final Double futuresCash;
    private final Double futuresLimit;
    private final Integer futuresVolumeMtd;
    private final Integer futuresContractsLevel;
    private final FuturesMargining futuresMargining;
    /**
     * May hold FuturesMarginProfile.EMPTY_PROFILE, which requiresFuturesMarginProfileUpdate treats
     * the same as null.
     */
    private final FuturesMarginProfile futuresMarginProfile;
    /**
     * Primitive, so it defaults to false; a true value on its own makes hasFuturesAccountChanges
     * true.
     */
    private final boolean deleteFuturesAccount;
    /**
     * Holds the unmodifiable view made by the builder's setter, or null when memberships were not
     * set.
     */
    private final Collection<NgOmsExchangeMembershipData> futuresExchangeMemberships;
    private final Boolean monitored;
    private final OrderManagementSystem oms;
    private final Boolean autoPositionEffect;

    /**
     * Copies each builder value by reference; the membership collection is the same view that the
     * builder holds.
     */
    public NgOmsUpdateAccountRequest(Builder builder) {
        accountKey = builder.accountKey;
        accountKind = builder.accountKind;
        initialDtbp = builder.initialDtbp;
        currentDtbp = builder.currentDtbp;
        dayTradeFactor = builder.dayTradeFactor;
        totalDayTradesCount = builder.totalDayTradesCount;
        securitiesCommissionScheduleId = builder.securitiesCommissionScheduleId;
        forexCommissionScheduleId = builder.forexCommissionScheduleId;
        futureCommissionScheduleId = builder.futureCommissionScheduleId;
        financingProfileId = builder.financingProfileId;
        futuresAccountNumber = builder.futuresAccountNumber;
        futuresBalance = builder.futuresBalance;
        futuresCash = builder.futuresCash;
        futuresLimit = builder.futuresLimit;
        futuresMargining = builder.futuresMargining;
        futuresMarginProfile = builder.futuresMarginProfile;
        deleteFuturesAccount = builder.deleteFuturesAccount;
        futuresVolumeMtd = builder.futuresVolumeMtd;
        futuresContractsLevel = builder.futuresContractsLevel;
        futuresExchangeMemberships = builder.futuresExchangeMemberships;
        monitored = builder.monitored;
        oms = builder.oms;
        autoPositionEffect = builder.autoPositionEffect;
    }

    /**
     * Returns account unique identifier.
     */
    public AccountKey getAccountKey() {
        return accountKey;
    }

    /**
     * Returns kind of the account.
     */
    public AccountKind getAccountKind() {
        return accountKind;
    }

    /**
     * Returns initial day trading buying power.
     */
    public Double getInitialDtbp() {
        return initialDtbp;
    }

    /**
     * Returns current day trading buying power.
     */
    public Double getCurrentDtbp() {
        return currentDtbp;
    }

    /**
     * Returns day trade factor.
     */
    public Integer getDayTradeFactor() {
        return dayTradeFactor;
    }

    /**
     * Returns total day trades count.
     */
    public Integer getTotalDayTradesCount() {
        return totalDayTradesCount;
    }

    /**
     * Returns securities commission schedule identifier.
     */
    public Long getSecuritiesCommissionScheduleId() {
        return securitiesCommissionScheduleId;
    }

    /**
     * Returns forex commission schedule identifier.
     */
    public Long getForexCommissionScheduleId() {
        return forexCommissionScheduleId;
    }

    /**
     * Returns future commission schedule identifier.
     */
    public Long getFutureCommissionScheduleId() {
        return futureCommissionScheduleId;
    }

    /**
     * Returns financing profile identifier.
     */
    public Long getFinancingProfileId() {
        return financingProfileId;
    }

    /**
     * Returns futures account number.
     */
    public String getFuturesAccountNumber() {
        return futuresAccountNumber;
    }

    /**
     * Returns futures balance.
     */
    public Double getFuturesBalance() {
        return futuresBalance;
    }

    /**
     * Returns futures cash.
     */
    public Double getFuturesCash() {
        return futuresCash;
    }

    /**
     * Returns futures limit.
     */
    public Double getFuturesLimit() {
        return futuresLimit;
    }

    /**
     * Returns futures month-to-date volume.
     */
    public Integer getFuturesVolumeMTD() {
        return futuresVolumeMtd;
    }

    /**
     * Returns futures contracts level.
     */
    public Integer getFuturesContractsLevel() {
        return futuresContractsLevel;
    }

    /**
     * Returns futures margining type for an account.
     */
    public FuturesMargining getFuturesMargining() {
        return futuresMargining;
    }

    /**
     * Returns futures margin profile for an account.
     */
    public FuturesMarginProfile getFuturesMarginProfile() {
        return futuresMarginProfile;
    }

    /**
     * Returns true if futures account must be deleted, false - otherwise.
     */
    public boolean isDeleteFuturesAccount() {
        return deleteFuturesAccount;
    }

    /**
     * Returns futures exchange memberships for an account.
     */
    public Collection<NgOmsExchangeMembershipData> getFuturesExchangeMemberships() {
        // Wraps the stored collection again; when no memberships were set the field is null and
        // the wrap throws NullPointerException, so requiresFuturesExchangeMembershipUpdate tells
        // whether this getter can be called.
        return Collections.unmodifiableCollection(futuresExchangeMemberships);
    }

    /**
     * Returns true if account monitoring is enabled, false - otherwise.
     */
    public Boolean isMonitored() {
        return monitored;
    }

    /**
     * Returns account order management system.
     */
    public OrderManagementSystem getOms() {
        return oms;
    }

    /**
     * Returns the auto position effect flag for the account.
     */
    public Boolean isAutoPositionEffect() {
        return autoPositionEffect;
    }

    public boolean hasAccountChanges() {
        // Only the monitoring flag, the order management system and the auto position effect flag
        // count here; an explicit false still counts, because only null means unchanged.
        return monitored != null || oms != null || autoPositionEffect != null;
    }

    public boolean hasSecuritiesAccountChanges() {
        // A single non-null value among the five day-trading and commission fields is enough.
        return initialDtbp != null || currentDtbp != null || dayTradeFactor != null || totalDayTradesCount != null ||
            securitiesCommissionScheduleId != null;
    }

    public boolean hasForexAccountChanges() {
        // The financing profile and the forex commission schedule are the only forex fields
        // tested.
        return financingProfileId != null || forexCommissionScheduleId != null;
    }

    public boolean hasFuturesAccountChanges() {
        // Combines the account number, the delete flag and three narrower checks; the margin
        // profile is left out and is tested only by requiresFuturesMarginProfileUpdate. Example:
        // with only futures cash set, requiresFuturesCashUpdate is true, so
        // requiresFuturesAccountUpdate and this method are true, while
        // requiresFuturesCurrencyBalanceUpdate stays false.
        return futuresAccountNumber != null || deleteFuturesAccount || requiresFuturesAccountUpdate() ||
            requiresFuturesCurrencyBalanceUpdate() || requiresFuturesExchangeMembershipUpdate();
    }

    public boolean requiresFuturesAccountUpdate() {
        // Futures cash is grouped with the account-level fields here, while futures balance is
        // tested on its own by requiresFuturesCurrencyBalanceUpdate.
        return futuresLimit != null || futuresMargining != null || futuresVolumeMtd != null ||
            futuresContractsLevel != null || futureCommissionScheduleId != null || requiresFuturesCashUpdate();
    }

    public boolean requiresFuturesMarginProfileUpdate() {
        // EMPTY_PROFILE is compared by identity, so only that exact instance is treated as no
        // update.
        return futuresMarginProfile != null && futuresMarginProfile != FuturesMarginProfile.EMPTY_PROFILE;
    }

    public boolean requiresFuturesCurrencyBalanceUpdate() {
        // Futures balance is tested apart from futures cash and does not affect
        // requiresFuturesAccountUpdate.
        return futuresBalance != null;
    }

    public boolean requiresFuturesCashUpdate() {
        // Also feeds requiresFuturesAccountUpdate, so setting cash alone marks the futures account
        // for update.
        return futuresCash != null;
    }

    public boolean requiresFuturesExchangeMembershipUpdate() {
        // An empty collection still counts as an update, since only null is treated as absent.
        return futuresExchangeMemberships != null;
    }

    /**
     * Starts with every field null except deleteFuturesAccount, which starts false; build runs no
     * checks, so a request with nothing set is allowed and every has* method returns false for it.
     */
    public static class Builder {
        private AccountKey accountKey;
        private AccountKind accountKind;
        private Double initialDtbp;
        private Double currentDtbp;
        private Integer dayTradeFactor;
        private Integer totalDayTradesCount;
        private Long securitiesCommissionScheduleId;
        private Long forexCommissionScheduleId;
        private Long financingProfileId;
        private String futuresAccountNumber;
        private Double futuresBalance;
        private Double futuresCash;
        private Double futuresLimit;
        private FuturesMargining futuresMargining;
        private FuturesMarginProfile futuresMarginProfile;
        private boolean deleteFuturesAccount;
        private Integer futuresVolumeMtd;
        private Integer futuresContractsLevel;
        private Long futureCommissionScheduleId;
        private Collection<NgOmsExchangeMembershipData> futuresExchangeMemberships;
        private Boolean monitored;
        private OrderManagementSystem oms;
        private Boolean autoPositionEffect;

        public Builder() {
        }

        public Builder setAccountKey(AccountKey accountKey) {
            this.accountKey = accountKey;
            return this;
        }

        public Builder setAccountKind(AccountKind accountKind) {
            this.accountKind = accountKind;
            return this;
        }

        public Builder setInitialDtbp(Double initialDtbp) {
            this.initialDtbp = initialDtbp;
            return this;
        }

        public Builder setCurrentDtbp(Double currentDtbp) {
            this.currentDtbp = currentDtbp;
            return this;
        }

        public Builder setDayTradeFactor(Integer dayTradeFactor) {
            this.dayTradeFactor = dayTradeFactor;
            return this;
        }

        public Builder setTotalDayTradesCount(Integer totalDayTradesCount) {
            this.totalDayTradesCount = totalDayTradesCount;
            return this;
        }

        public Builder setSecuritiesCommissionScheduleId(Long securitiesCommissionScheduleId) {
            this.securitiesCommissionScheduleId = securitiesCommissionScheduleId;
            return this;
        }

        public Builder setForexCommissionScheduleId(Long forexCommissionScheduleId) {
            this.forexCommissionScheduleId = forexCommissionScheduleId;
            return this;
        }

        public Builder setFinancingProfileId(Long financingProfileId) {
            this.financingProfileId = financingProfileId;
            return this;
        }

        public Builder setFuturesAccountNumber(String futuresAccountNumber) {
            this.futuresAccountNumber = futuresAccountNumber;
            return this;
        }

        public Builder setFuturesBalance(Double futuresBalance) {
            this.futuresBalance = futuresBalance;
            return this;
        }

        public Builder setFuturesCash(Double futuresCash) {
            this.futuresCash = futuresCash;
            return this;
        }

        public Builder setFuturesLimit(Double futuresLimit) {
            this.futuresLimit = futuresLimit;
            return this;
        }

        public Builder setFuturesMargining(FuturesMargining futuresMargining) {
            this.futuresMargining = futuresMargining;
            return this;
        }

        public Builder setFutureMarginProfile(FuturesMarginProfile futuresMarginProfile) {
            this.futuresMarginProfile = futuresMarginProfile;
            return this;
        }

        /**
         * The Boolean is unboxed into the primitive field, so passing null throws
         * NullPointerException.
         */
        public Builder setDeleteFuturesAccount(Boolean deleteFuturesAccount) {
            this.deleteFuturesAccount = deleteFuturesAccount;
            return this;
        }

        public Builder setFuturesVolumeMTD(Integer futuresVolumeMtd) {
            this.futuresVolumeMtd = futuresVolumeMtd;
            return this;
        }

        public Builder setFuturesContractsLevel(Integer futuresContractsLevel) {
            this.futuresContractsLevel = futuresContractsLevel;
            return this;
        }

        public Builder setFutureCommissionScheduleId(Long futureCommissionScheduleId) {
            this.futureCommissionScheduleId = futureCommissionScheduleId;
            return this;
        }

        public Builder setFuturesExchangeMemberships(List<NgOmsExchangeMembershipData> futuresExchangeMemberships) {
            // Stores an unmodifiable view of the given list rather than a copy, so later changes
            // to the caller's list show through; a null list throws NullPointerException here.
            this.futuresExchangeMemberships = Collections.unmodifiableCollection(futuresExchangeMemberships);
            return this;
        }

        public Builder setMonitored(Boolean monitored) {
            this.monitored = monitored;
            return this;
        }

        public Builder setOms(OrderManagementSystem oms) {
            this.oms = oms;
            return this;
        }

        public Builder setAutoPositionEffect(Boolean autoPositionEffect) {
            this.autoPositionEffect = autoPositionEffect;
            return this;
        }

        public NgOmsUpdateAccountRequest build() {
            // Field values are read once at this call, so later setter calls do not change a
            // request that has already been built.
            return new NgOmsUpdateAccountRequest(this);
        }
    }
}
