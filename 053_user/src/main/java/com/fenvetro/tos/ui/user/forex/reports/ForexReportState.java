/*
 * Holds the state of one Forex report: the account summary, the load state, the last report call
 * and the loaded data. A new state starts EMPTY; clear returns it to that with every reference
 * dropped, and the copy constructor duplicates a state for another holder.
 */
package com.fenvetro.tos.ui.user.forex.reports;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.forex.htmlreports.ReportCall;
import com.fenvetro.tos.forex.htmlreports.data.ForexReportData;

/**
 * State of Forex report.
 */
public class ForexReportState {
    private AccountSummary accountSummary;
    private ReportLoadState state;
    private ReportCall reportCall;
    private ForexReportData reportData;

    // ==================== public methods ====================

    public ForexReportState() {
        state = ReportLoadState.EMPTY;
    }

    /**
     * Copies field references only, so both states point to the same account summary, call and
     * data objects.
     */
    public ForexReportState(ForexReportState copyFrom) {
        this.accountSummary = copyFrom.accountSummary;
        this.state = copyFrom.state;
        this.reportCall = copyFrom.reportCall;
        this.reportData = copyFrom.reportData;
    }

    public AccountSummary getAccountSummary() {
        return accountSummary;
    }

    public void setAccountSummary(AccountSummary accountSummary) {
        this.accountSummary = accountSummary;
    }

    public ReportLoadState getLoadState() {
        return state;
    }

    public void setState(ReportLoadState state) {
        this.state = state;
    }

    public void setReportCall(ReportCall reportCall) {
        this.reportCall = reportCall;
    }

    public ForexReportData getReportData() {
        return reportData;
    }

    public void setReportData(ForexReportData reportData) {
        this.reportData = reportData;
    }

    /**
     * Drops all references and returns to EMPTY, matching a freshly built state.
     */
    public void clear() {
        accountSummary = null;
        state = ReportLoadState.EMPTY;
        reportCall = null;
        reportData = null;
    }
}
