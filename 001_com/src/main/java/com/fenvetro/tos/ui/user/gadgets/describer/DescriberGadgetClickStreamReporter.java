/*
 * Sends describer-gadget user actions to the analytics service found in the context. Each public
 * method turns one action into a list of strings. report wraps those strings in a report with a
 * fixed reporter name, event and page name, but only when the service wants reports stored.
 * offerReport then submits the report and the chain of sub-reports that follows it.
 */
package com.fenvetro.tos.ui.user.gadgets.describer;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.analytics.AnalyticsService;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
class DescriberGadgetClickStreamReporter {

    private final AnalyticEvent analyticEvent = AnalyticEvent.GENERAL;
    private final AnalyticsService service;

    public DescriberGadgetClickStreamReporter(ContextDescriptor cd) {
        // The service is looked up once, at construction, and kept for the reporter's lifetime.
        this.service = AnalyticsService.KEY.getValue(cd);
    }

    public void onManualUpdate() {
        report("update button activated");
    }

    public void onSymbolSelected(String symbol) {
        report("symbol selector", symbol);
    }

    public void onColorLinkActivated(SymbolProperty symbolGroupKey, String symbol) {
        // Reads the group's enum name, so both symbolGroupKey and its group must be non-null.
        report("color link activated", symbolGroupKey.getGroup().name(), symbol);
    }

    public void onDescriptionPanelExpanded(String symbol, String timeFrame) {
        report("expanded", symbol, timeFrame);
    }

    public void studyHintActivated(String studyName) {
        report("study hint activated", studyName);
    }

    public void externalLinkActivated(String link) {
        report("external link activated", link);
    }

    private void report(@NotNull String... data) {
        // Returns before any report is built when the service is not storing reports.
        if (!service.shouldStoreReports()) {
            return;
        }
        AnalyticsReport report = service.createReport();
        report.setReporterName("DescriberGadget");
        report.setEvent(analyticEvent);
        report.setPageName("sidebar:chart describer gadget");
        report.addReportData(data);
        offerReport(report);
    }

    private void offerReport(AnalyticsReport report) {
        // Ends the recursion at a null sub-report or at one marked to be ignored.
        if (report == null || report.shouldBeIgnored()) {
            return;
        }
        boolean succesfully = service.offerReport(report);
        // A sub-report is offered only after its parent is accepted, and a rejected report ends
        // the chain. For example, a report with two nested sub-reports leads to at most three
        // offers.
        if (succesfully) {
            offerReport(report.getSubReport());
        }
    }

}
