/*
 * Carries the criteria for selecting bunching records: account type and kind, a time range in
 * epoch milliseconds, clearing firm, forex and except-futures flags, a flip mode and a record
 * limit. The shorter constructors all delegate to the full one, filling in FlipMode.NONE,
 * Integer.MAX_VALUE as the limit, or both, so every field is assigned. The filter is mutable
 * through setters, and clone returns a field-by-field copy that callers can adjust without
 * changing the original's fields.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingFirm;

import java.io.Serializable;
import java.util.Date;

public class BunchingFilter implements Serializable, Cloneable {
	private static final long serialVersionUID = 3183481624689242590L;
    private AccountType accountType;
    private AccountKind accountKind;

    /**
     * These defaults span the widest range, from the epoch to the largest long, but every
     * constructor overwrites them with the caller's values.
     */
    private long startTime = 0;
    private long endTime = Long.MAX_VALUE;

    private ClearingFirm clearingFirm;
    private boolean forex;
    private boolean exceptFutures;
    private FlipMode flipMode;
    private int recordLimit;

    /**
     * Besides the three modes, the enum holds a broker string and a clearing firm constant that
     * are the same for every mode.
     */
    public enum FlipMode {
        NONE,
        MODE_1,
        MODE_2;
        public static final String BROKER = "ARCA";
        public static final ClearingFirm CLEARING_FIRM = ClearingFirm.TDW;
    }

    public BunchingFilter(AccountType accountType, AccountKind accountKind, long startTime, long endTime,
            ClearingFirm clearingFirm, boolean forex, boolean exceptFutures) {
        // No flipping, and Integer.MAX_VALUE stands for no practical record limit.
        this(accountType, accountKind, startTime, endTime, clearingFirm, forex, exceptFutures, FlipMode.NONE,
                Integer.MAX_VALUE);
    }

    public BunchingFilter(AccountType accountType, AccountKind accountKind, long startTime, long endTime,
            ClearingFirm clearingFirm, boolean forex, boolean exceptFutures, int recordLimit) {
        // Keeps the caller's record limit and disables flipping.
        this(accountType, accountKind, startTime, endTime, clearingFirm, forex, exceptFutures, FlipMode.NONE, recordLimit);
    }

    public BunchingFilter(AccountType accountType, AccountKind accountKind, long startTime, long endTime,
            ClearingFirm clearingFirm, boolean forex, boolean exceptFutures, FlipMode flipMode) {
        // Keeps the caller's flip mode with Integer.MAX_VALUE as the record limit.
        this(accountType, accountKind, startTime, endTime, clearingFirm, forex, exceptFutures, flipMode,
                Integer.MAX_VALUE);
    }

    /**
     * Stores each value as given with no checks, so a start after the end, a null flip mode, or a
     * zero or negative limit is accepted.
     */
    public BunchingFilter(AccountType accountType, AccountKind accountKind, long startTime, long endTime,
            ClearingFirm clearingFirm, boolean forex, boolean exceptFutures, FlipMode flipMode, int recordLimit) {
        this.accountType = accountType;
        this.accountKind = accountKind;
        this.startTime = startTime;
        this.endTime = endTime;
        this.clearingFirm = clearingFirm;
        this.forex = forex;
        this.exceptFutures = exceptFutures;
        this.flipMode = flipMode;
        this.recordLimit = recordLimit;
    }

    public String toString() {
        // Shows only the account type and the time range, formatted by Date in the JVM default
        // time zone.
        return "account_type=" + accountType + "; from " + new Date(startTime) + " till " + new Date(endTime);
    }

    public int getRecordLimit() {
        return recordLimit;
    }

    public void setRecordLimit(int recordLimit) {
        this.recordLimit = recordLimit;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public AccountKind getAccountKind() {
        return accountKind;
    }

    public void setAccountKind(AccountKind accountKind) {
        this.accountKind = accountKind;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public ClearingFirm getClearingFirm() {
        return clearingFirm;
    }

    public void setClearingFirm(ClearingFirm clearingFirm) {
        this.clearingFirm = clearingFirm;
    }

    public boolean isForex() {
        return forex;
    }

    public void setForex(boolean forex) {
        this.forex = forex;
    }

    public boolean isExceptFutures() {
        return exceptFutures;
    }

    public void setExceptFutures(boolean exceptFutures) {
        this.exceptFutures = exceptFutures;
    }

    public FlipMode getFlipMode() {
        return flipMode;
    }

    public void setFlipMode(FlipMode flipMode) {
        this.flipMode = flipMode;
    }

    public BunchingFilter clone() {
        try {
            // Object.clone copies every field shallowly. Because the class implements Cloneable,
            // CloneNotSupportedException is not expected, and the catch wraps it in InternalError.
            return (BunchingFilter) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
