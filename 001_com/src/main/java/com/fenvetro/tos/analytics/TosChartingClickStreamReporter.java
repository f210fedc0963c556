/*
 * Turns charting click-stream calls into analytics reports. Each call builds a report with the
 * GENERAL event, reporter name, page name and data, unless the service declines to store reports.
 * The report is then offered to the service, and so is its chain of sub-reports.
 */
package com.fenvetro.tos.analytics;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.toschart.ChartingClickStreamReporter;

import org.jetbrains.annotations.NotNull;

public class TosChartingClickStreamReporter implements ChartingClickStreamReporter {

    private final AnalyticsService service;
    private final AnalyticEvent analyticEvent = AnalyticEvent.GENERAL;

    public TosChartingClickStreamReporter(@NotNull ContextDescriptor cd) {
        // Looked up once at construction, so this reporter keeps using that instance for its whole
        // life.
        this.service = AnalyticsService.KEY.getValue(cd);
    }

    @Override
    public void report(@NotNull String reporterName, @NotNull String pageName, @NotNull String... data) {
        // Returns before a report is built at all when the service says reports should not be
        // stored.
        if (!service.shouldStoreReports()) {
            return;
        }

        reportImpl(reporterName, pageName, data);
    }

    protected void reportImpl(String reporterName, String pageName, String[] data) {
        AnalyticsReport report = service.createReport();
        report.setReporterName(reporterName);
        report.setEvent(analyticEvent);
        report.setPageName(pageName);
        report.addReportData(data);
        offerReport(report);
    }

    /**
     * Walks the sub-report chain recursively. A sub-report is offered only after its parent was
     * accepted, so a null, ignored or rejected report ends the chain.
     */
    private void offerReport(AnalyticsReport report) {
        if (report == null || report.shouldBeIgnored()) {
            return;
        }
        if (service.offerReport(report)) {
            offerReport(report.getSubReport());
        }
    }
}
