/*
 * Base for filters bounded by a time range, a record limit and an account. Each optional value
 * uses UNDEFINED (-1) or null to mean "not set". The setters map null or non-positive input to
 * that marker, so the isXSet checks reflect the value alone.
 */
package com.fenvetro.tos.data.filters;

import com.fenvetro.tos.data.AccountKey;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract filter for all Time related filters.
 * Bound on time
 */
public abstract class AbstractTimeAccountFilter implements Serializable {

    private static final long serialVersionUID = 96670849061385062L;

    public static final int DEFAULT_RECORDS = 100; // default number of records to be fetched for time bound filter

    public static final int UNDEFINED = -1; // undefined (not set) value

    private long fromTime = UNDEFINED;
    private long toTime = UNDEFINED;
    private int maxRecords = DEFAULT_RECORDS;
    private AccountKey key;

    protected AbstractTimeAccountFilter() {
    }

    /**
     * Copy constructor; the account key reference is shared with the source filter, not copied.
     */
    protected AbstractTimeAccountFilter(AbstractTimeAccountFilter filter) {
        this.fromTime = filter.fromTime;
        this.toTime = filter.toTime;
        this.maxRecords = filter.maxRecords;
        this.key = filter.key;
    }

    public long getFromTime() {
        return fromTime;
    }

    public void setFromTime(Date fromTime) {
        // A null Date becomes UNDEFINED, and the long overload keeps it as UNDEFINED.
        setFromTime(fromTime != null ? fromTime.getTime() : UNDEFINED);
    }

    public void setFromTime(long fromTime) {
        // Zero or negative values become UNDEFINED, so a time of 0 (the epoch) counts as unset.
        this.fromTime = fromTime > 0 ? fromTime : UNDEFINED;
    }

    public boolean isFromTimeSet() {
        return fromTime != UNDEFINED;
    }

    public long getToTime() {
        return toTime;
    }

    public void setToTime(Date toTime) {
        setToTime(toTime != null ? toTime.getTime() : UNDEFINED);
    }

    public void setToTime(long toTime) {
        this.toTime = toTime > 0 ? toTime : UNDEFINED;
    }

    public boolean isToTimeSet() {
        return toTime != UNDEFINED;
    }

    public int getMaxRecords() {
        return maxRecords;
    }

    public void setMaxRecords(Integer maxRecords) {
        // Starts at DEFAULT_RECORDS (100). Passing null or 0 clears it to UNDEFINED rather than
        // restoring 100.
        this.maxRecords = maxRecords != null && maxRecords > 0 ? maxRecords : UNDEFINED;
    }

    public boolean isMaxRecordsSet() {
        return maxRecords != UNDEFINED;
    }

    public AccountKey getAccountKey() {
        return key;
    }

    public void setAccountKey(AccountKey key) {
        this.key = key;
    }

    public boolean isAccountKeySet() {
        return key != null;
    }
}
