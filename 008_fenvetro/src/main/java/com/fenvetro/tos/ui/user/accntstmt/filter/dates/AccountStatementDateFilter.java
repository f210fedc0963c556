package com.fenvetro.tos.ui.user.accntstmt.filter.dates;

import com.fenvetro.tos.util.TosTimeUtil;

import java.util.Date;

import org.jetbrains.annotations.NonNls;

/**
 * Represents filter for from/to date range in Account Statements.
 */
public class AccountStatementDateFilter {
    /**
     * Default is one day back from today with no fixed start date, so isLive() returns true for
     * it.
     */
    public static final AccountStatementDateFilter DEFAULT = new AccountStatementDateFilter(1, null);

    /**
     * Type of the date filter.
     */
    @NonNls
    public enum Type {
        DAYS_FROM("DAYS_FROM"),
        DATES("DATES");

        private final String id;

        Type(String id) {
            this.id = id;
        }

        /**
         * Returns internal representation of this filter type.
         * @return internal representation of this filter type.
         */
        public String getId() {
            return id;
        }
    }

    // ==================== private instance fields ====================

    private final Type type;
    /**
     * For DATES this is null, and getDays() returns null. For DAYS_FROM dateTo is null and
     * dateFrom may be null.
     */
    private final Integer days;
    private final Date dateFrom;
    private final Date dateTo;

    // ==================== constructor ====================

    /**
     * Creates a filter that represents a range from the given date to ... a number of days back.
     * @param days number of days back
     * @param dateFrom day from which to start loading or {@code null} value indicating today.
     */
    public AccountStatementDateFilter(int days, Date dateFrom) {
        this.type = Type.DAYS_FROM;
        this.days = days;
        this.dateFrom = TosTimeUtil.dateCopy(dateFrom);
        this.dateTo = null;
    }

    /**
     * Creates a filter that represents a range from-to given dates.
     * @param dateFrom date from which to start loading.
     * @param dateTo date to which to end loading.
     */
    public AccountStatementDateFilter(Date dateFrom, Date dateTo) {
        this.type = Type.DATES;
        this.days = null;
        this.dateFrom = TosTimeUtil.dateCopy(dateFrom);
        this.dateTo = TosTimeUtil.dateCopy(dateTo);
    }


    // ==================== public methods ====================

    /**
     * Returns a type of this filter.
     * @return type of this filter.
     */
    public Type getType() {
        return type;
    }

    /**
     * Return number of days indicating the lower bound of the period loading.
     * @return number of days indicating the lower bound of the period loading.
     */
    public Integer getDays() {
        return days;
    }

    /**
     * Returns date indicating the lower bound of the period loading. May return {@code null} if
     * this date is equal to today.
     * @return date indicating the lower bound of the period loading.
     */
    public Date getDateFrom() {
        return TosTimeUtil.dateCopy(dateFrom);
    }

    /**
     * Return date indicating the upper bound of the period loading.
     * @return date indicating the upper bound of the period loading.
     */
    public Date getDateTo() {
        return TosTimeUtil.dateCopy(dateTo);
    }

    /**
     * Indicates whether this filter corresponds to a "live" mode.
     * @return {@code true} if this filter corresponds to a "live" mode.
     */
    public boolean isLive() {
        // Live means the range is counted back from today, not from a fixed dateFrom. It moves
        // with the current day. A DATES filter is never live.
        return this.type == Type.DAYS_FROM && this.dateFrom == null;
    }

    @Override
    @NonNls
    public String toString() {
        return "AccountStatementDateFilter{" +
                "type=" + type +
                ", days=" + days +
                ", dateFrom=" + dateFrom +
                ", dateTo=" + dateTo +
                '}';
    }

}
