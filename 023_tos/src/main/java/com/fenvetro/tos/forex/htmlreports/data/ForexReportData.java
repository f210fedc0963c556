/*
 * Holds the account identity, user, report type and date range shared by the FX report data
 * classes, plus a self-typed builder that subclasses extend. A concrete builder sets the shared
 * fields through chained setters; the date setters also record each date's end-of-day time in
 * milliseconds. build then runs the subclass's fillterOutByTimePeriod hook before buildImpl
 * constructs the report from the builder. One constructor copies explicit arguments and the other
 * reads the builder's fields.
 */
package com.fenvetro.tos.forex.htmlreports.data;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.params.ReportDateParam;

import java.io.Serializable;

/**
 * Common part of all FX reports data
 */
public abstract class ForexReportData implements Serializable {
    private static final long serialVersionUID = -2394671998239862018L;

    private final AccountIdentity accountIdentity;
    private final UserKey user;
    private final ReportDef.Type reportType;
    private final ReportDateParam reportStart;
    private final ReportDateParam reportEnd;

    /**
     * @deprecated Use {@link #ForexReportData(ReportDef.Type, CommonBuilder)}
     */
    @Deprecated
    protected ForexReportData(UserKey user, AccountIdentity accountIdentity, ReportDef.Type reportType, ReportDateParam reportStart, ReportDateParam reportEnd) {
        this.user = user;
        this.reportType = reportType;
        this.accountIdentity = accountIdentity;
        this.reportStart = reportStart;
        this.reportEnd = reportEnd;
    }

    /**
     * Copies the shared fields straight from the builder; the subclass passes its own report type
     * because the builder carries none.
     */
    protected ForexReportData(ReportDef.Type reportType, CommonBuilder builder) {
        this.reportType = reportType;
        this.user = builder.user;
        this.accountIdentity = builder.ai;
        this.reportStart = builder.reportStart;
        this.reportEnd = builder.reportEnd;
    }

    public ReportDef.Type getReportType() {
        return reportType;
    }

    public UserKey getUser() {
        return user;
    }

    public AccountIdentity getAccountIdentity() {
        return accountIdentity;
    }

    public ReportDateParam getReportEnd() {
        return reportEnd;
    }

    public ReportDateParam getReportStart() {
        return reportStart;
    }

    /**
     * T is the concrete builder type, so each setter returns it and chained calls keep access to
     * subclass setters; the unchecked casts hold as long as a subclass declares itself as T.
     */
    public abstract static class CommonBuilder<T extends CommonBuilder<T>> {
        protected UserKey user;
        protected AccountIdentity ai;
        protected ReportDateParam reportStart;
        protected ReportDateParam reportEnd;

        /**
         * Filled by setReportStart and setReportEnd for use by fillterOutByTimePeriod; each stays
         * 0 until its setter runs.
         */
        protected long startMillis;
        protected long endMillis;

        public T setUser(UserKey user) {
            this.user = user;
            //noinspection unchecked
            return (T)this;
        }

        public T setAccountIdentity(AccountIdentity ai) {
            this.ai = ai;
            //noinspection unchecked
            return (T)this;
        }

        /**
         * reportStart must not be null, since its end-of-day time is read here; setReportEnd has
         * the same rule.
         */
        public T setReportStart(ReportDateParam reportStart) {
            this.reportStart = reportStart;
            startMillis = reportStart.getTimeOfEod();
            //noinspection unchecked
            return (T)this;
        }

        public T setReportEnd(ReportDateParam reportEnd) {
            this.reportEnd = reportEnd;
            endMillis = reportEnd.getTimeOfEod();
            //noinspection unchecked
            return (T)this;
        }

        /**
         * Final, so any subclass builder runs its filtering step before buildImpl constructs the
         * report.
         */
        public final ForexReportData build() {
            fillterOutByTimePeriod();
            return buildImpl();
        }

        protected abstract ForexReportData buildImpl();

        protected abstract void fillterOutByTimePeriod();
    }

}
