/*
 * Drives a forex report panel for the current account: it keeps one ForexReportState, sends report
 * requests through Request, and tells the registered Listeners whenever the state, the account or
 * a failure changes. A property listener watches the current-account and privacy-mode properties,
 * resets the state when the account really changes, and cancels any running load when privacy mode
 * fires. requestReport moves the state to LOADING and the request callback moves it to READY or
 * back, so a result that arrives after cancelReport or resetState is dropped. The same state backs
 * the Exportable methods, which only work once report data is present.
 */
package com.fenvetro.tos.ui.user.forex.reports;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.forex.htmlreports.ForexReportResponse;
import com.fenvetro.tos.forex.htmlreports.ReportCall;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.data.ForexReportData;
import com.fenvetro.tos.forex.htmlreports.params.ReportDateParam;
import com.fenvetro.tos.forex.htmlreports.params.ReportParamDescriptor;
import com.fenvetro.tos.invoker.beans.ForexReportDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.forex.ForexGuiUtil;
import com.fenvetro.tos.ui.user.forex.reports.export.ForexReportExporter;
import com.fenvetro.tos.ui.user.forex.reports.view.ForexReportViewConstructor;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.util.TimeDef;

import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class ForexReportController implements Exportable {
    @NonNls private static final Logging log = Logging.getLogging(ForexReportController.class);

    /**
     * Shown when the request itself fails, or when the server reports an error type without its
     * own message here.
     */
    private static final String DEFAULT_ERROR_FAILED_REASON =
        LocalizerHook.getString_u("usermonitor.forex.reports.ForexReportController.DefaultErrorFailedReason",
            "Report is inaccessible at the moment");

    private static final String GIVEN_INTERVAL_TOO_WIDE =
        LocalizerHook.getString_u("usermonitor.forex.reports.ForexReportController.GivenIntervalTooWide",
            "Given report is not available for requested time interval");

    private static final String INCORRECT_DATE_INTERVAL =
        LocalizerHook.getString_u("usermonitor.forex.reports.ForexReportController.IncorrectDateInterval",
            "Incorrect date interval");

    /**
     * Format arguments are the report label, then the start and end dates, so the title reads as
     * the label since the start through the end.
     */
    private static final String TITLE = LocalizerHook.getString_u("usermonitor.forex.reports.ForexReportController.Title",
        "%1$s since %2$s through %3$s");

    /**
     * Owned by this controller; a copy built from another controller starts from a copy of that
     * controller's state rather than sharing it.
     */
    private final ForexReportState state;
    /**
     * Kept as the list passed in; every fire method walks it in order and calls each listener on
     * the calling thread.
     */
    private final List<Listener> listeners;
    private final ContextDescriptor cd;

    /**
     * A null summary is never eligible, and virtual accounts are refused even when ForexGuiUtil
     * accepts the identity.
     */
    private boolean isAccountEligible(AccountSummary accountSummary) {
        return accountSummary != null && ForexGuiUtil.isAccountEligible(cd, accountSummary.getIdentity())
            && !accountSummary.isVirtual();
    }

    private boolean isCurrentAccountEligible() {
        AccountSummary accountSummary = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
        return isAccountEligible(accountSummary);
    }

    private boolean isPrivacyMode() {
        return PrivacyModeProperty.KEY.isPrivacy(cd);
    }

    /**
     * When copyFrom is given, the new controller starts with a copy of its report state and
     * account instead of an empty one.
     */
    public ForexReportController(final ContextDescriptor cd, List<Listener> listeners, ForexReportController copyFrom) {
        this.listeners = listeners;
        if (copyFrom == null) {
            state = new ForexReportState();
        } else {
            state = new ForexReportState(copyFrom.state);
        }

        this.cd = cd;

        PropertyListener propertyListener = new PropertyListener() {
            public void propertyFired(PropertyKey<?> key) {
                // Both accounts null still notifies listeners, so the form can show the no-account
                // case; the same account (isReferTo) is ignored so a loaded report survives.
                if (key == CurrentAccountProperty.KEY) {
                    AccountSummary newAccount = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
                    AccountSummary oldAccount = state.getAccountSummary();
                    if (newAccount == null && oldAccount == null) {
                        fireAccountChanged(true);
                        return;
                    }
                    else if (oldAccount != null && newAccount != null &&
                        oldAccount.getAccountKey().isReferTo(newAccount.getAccountKey())) {
                        return;
                    }
                    // Clearing before setting the new account keeps data loaded for the old
                    // account from showing under the new one.
                    state.clear();
                    state.setAccountSummary(newAccount);

                    fireAccountChanged(true);
                } else if (key == PrivacyModeProperty.KEY) {
                    cancelReport();
                    fireAccountChanged(false);
                }
            }
        };

        // Only a fresh controller uses the add-and-fire registration, so its empty state can pick
        // up the current account through the listener; a copy already carries the account from
        // copyFrom.
        if (copyFrom == null) {
            cd.addAndFireListener(CurrentAccountProperty.KEY, propertyListener);
        } else {
            cd.addListener(CurrentAccountProperty.KEY, propertyListener);
        }
        // Privacy-mode changes are watched in both cases, with no initial call.
        cd.addListener( PrivacyModeProperty.KEY, propertyListener);
    }

    public void fireReportChanged() {
        for (Listener listener : listeners)
            listener.reportStateChanged(state);
    }

    public void fireAccountChanged(boolean userAction) {
        for (Listener listener : listeners)
            listener.accountStateChanged(state, userAction, isCurrentAccountEligible(), isPrivacyMode());
    }

    private void fireReportFailed(String reason) {
        for (Listener listener : listeners)
            listener.reportFailed(reason);
    }

    public void requestReport(final ReportCall reportCall) {
        // A second request while one is loading is ignored, not queued.
        if (state.getLoadState() == ReportLoadState.LOADING)
            return;
        ReportDateParam endDateParam = reportCall.getParam(ReportParamDescriptor.END_DATE);
        ReportDateParam startDateParam = reportCall.getParam(ReportParamDescriptor.START_DATE);

        // Rejects an interval whose start is not strictly before its end, or whose start lies in
        // the future; for example, equal start and end end-of-day times fail with the
        // incorrect-interval message and nothing is sent.
        if (startDateParam.getTimeOfEod() >= endDateParam.getTimeOfEod() ||
            startDateParam.getTimeOfEod() > System.currentTimeMillis()) {
            fireReportFailed(INCORRECT_DATE_INTERVAL);
            return;
        }

        // State and call are set and listeners told before the request goes out, so the view shows
        // loading at once.
        state.setState(ReportLoadState.LOADING);
        state.setReportCall(reportCall);

        fireReportChanged();
        new Request(this, cd, ForexReportDescriptor.GET_FOREX_REPORT_DATA, new Object[] {
            state.getAccountSummary().getAccountKey(), reportCall
        }).setListener(new RequestListener() {
            public void requestCompleted(Request request) {
                // cancelReport and resetState move the state off LOADING, which is how a late
                // answer gets discarded here.
                if (state.getLoadState() != ReportLoadState.LOADING)
                    // Report was canceled
                    return;

                if (request.checkError()) {
                    // On failure the state falls back to READY when earlier data is still held,
                    // else EMPTY, so a previous report stays visible.
                    state.setState(state.getReportData() != null ?
                        ReportLoadState.READY : ReportLoadState.EMPTY);
                    log.error("Cannot load forex report due to exception", request.getError());
                    fireReportFailed(DEFAULT_ERROR_FAILED_REASON);
                    return;
                }

                ForexReportResponse response = (ForexReportResponse)request.getResult();
                if (response.hasError()) {
                    state.setState(state.getReportData() != null ?
                        ReportLoadState.READY : ReportLoadState.EMPTY);
                    log.info("Cannot load forex report due to:" + response.getErrorMessage());
                    switch (response.getErrorType()) {
                        case WRONG_INTERVAL:
                            fireReportFailed(GIVEN_INTERVAL_TOO_WIDE);
                            break;
                        // An error of type NONE produces no failure message; listeners get an
                        // account update marked as a user action instead.
                        case NONE:
                            fireAccountChanged(true);
                            break;
                        default:
                            fireReportFailed(DEFAULT_ERROR_FAILED_REASON);
                    }
                    return;
                }

                ForexReportData result = response.getResult();

                state.setReportData(result);
                state.setState(ReportLoadState.READY);
                fireReportChanged();
            }
        }).send();
    }

    /**
     * Has effect only while loading; it does not stop the request, the completion callback just
     * ignores the answer.
     */
    public void cancelReport() {
        if (state.getLoadState() != ReportLoadState.LOADING) return;
        state.setState(state.getReportData() != null ? ReportLoadState.READY : ReportLoadState.EMPTY);
        state.setReportCall(null);
        fireReportChanged();
    }

    /**
     * Unlike cancelReport, this drops any loaded data too and always notifies listeners.
     */
    public void resetState() {
        state.setState(ReportLoadState.EMPTY);
        state.setReportData(null);
        state.setReportCall(null);
        fireReportChanged();
    }

    // -------------------------------- exportable implementation --------------------------------

    public String getTitle() {
        // A non-null type means report data exists, so the getReportData calls below have data to
        // read.
        ReportDef.Type reportDef = getShownReport();
        if (reportDef == null) {
            log.error("Cannot export report, shown one is not found");
            return "";
        } else {
            return String.format(TITLE,
                reportDef.getLabel(),
                ForexReportViewConstructor.REPORT_DATE_FORMAT_WITH_TIMEZONE.format(state.getReportData().getReportStart().getTimeOfEod()),
                ForexReportViewConstructor.REPORT_DATE_FORMAT_WITH_TIMEZONE.format(state.getReportData().getReportEnd().getTimeOfEod()));
        }
    }

    /**
     * Uses the report type's toString in lower case, or an empty suffix when nothing is shown.
     */
    public String getFileNameSuffix() {
        ReportDef.Type reportDef = getShownReport();
        if (reportDef == null) {
            log.error("Cannot export report, shown one is not found");
            return "";
        } else
            return reportDef.toString().toLowerCase();
    }

    /**
     * Falls back to the current time when no report is shown; otherwise it uses the report end
     * date.
     */
    public long getFileTimestamp() {
        ReportDef.Type reportDef = getShownReport();
        if (reportDef == null)
            return System.currentTimeMillis();

        return decodeDateParam(state.getReportData().getReportEnd());
    }

    public void exportTo(Exporter exporter) {
        ReportDef.Type reportDef = getShownReport();
        if (reportDef == null)
            return;
        // The exporter is chosen by report type and fed the report data held in state.
        ForexReportExporter.getTosExporter(reportDef).exportTo(exporter, state.getReportData());
    }

    private ReportDef.Type getShownReport() {
        if (state == null || state.getReportData() == null)
            return null;
        return state.getReportData().getReportType();
    }

    /**
     * Needs a finished load, present data and a known report type, so a report still loading or a
     * failed first load cannot be exported.
     */
    public boolean canExport() {
        return state.getLoadState() == ReportLoadState.READY &&
            state.getReportData() != null && getShownReport() != null;
    }

    /**
     * Builds a time in the server time zone from the parameter's year, month and day strings; the
     * parsed month is passed to Calendar.MONTH unchanged, and a non-numeric part throws
     * NumberFormatException.
     */
    private static long decodeDateParam(ReportDateParam dateParam) {
        Calendar calendar = Calendar.getInstance(TimeDef.SERVER.getTimeZone());
        calendar.set(Calendar.YEAR, Integer.parseInt(dateParam.getYear()));
        calendar.set(Calendar.MONTH, Integer.parseInt(dateParam.getMonth()));
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParam.getDay()));
        return calendar.getTimeInMillis();
    }

    /**
     * Callbacks that the fire methods send to each registered listener in list order.
     */
    interface Listener {
        /**
         * Report state changed, so all listening components have to be updated
         *
         * @param state new state
         */
        void reportStateChanged(ForexReportState state);

        /**
         * Gets a localized message ready to show; the state may have changed back to READY or
         * EMPTY just before this call.
         */
        void reportFailed(String reason);

        /**
         * Account has changed, clear all data - form must reflect new account.
         * @param state new state
         * @param eligible true if report is allowed to be displayed
         */
        void accountStateChanged(ForexReportState state, boolean userAction, boolean eligible, boolean privacyMode);
    }
}
