/*
 * Sends reports with a fixed page name and caller-supplied data to the AnalyticsService bound to
 * the descriptor. Unlike AbstractReporter, it has no ignore rules or postponement. report checks
 * that reports are stored, reportImpl fills the report, and offerReport sends it followed by its
 * chain of subsequent reports.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.analytics.AnalyticsService;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.NonNls;

/**
 * This class provides data initialization and offering report into a data server
 */
@NonNls
public class AnalyticsReporter {

    protected static final Logging log = Logging.getLogging(AnalyticsReporter.class);

    private final String pageName;
    private final AnalyticEvent analyticEvent;
    protected final AnalyticsService service;
    protected final ContextDescriptor cd;

    public AnalyticsReporter(ContextDescriptor cd, AnalyticEvent analyticEvent, @NonNls String pageName) {
        this.analyticEvent = analyticEvent;
        this.pageName = pageName;
        this.cd = cd;
        service = AnalyticsService.KEY.getValue(cd);
    }

    public void report(@NonNls String ... data) {
        if (!service.shouldStoreReports()) {
            return;
        }
        reportImpl(data);
    }

    /**
     * Does not check shouldStoreReports itself, so its callers, report and
     * AnalyticsEventReporter.report, check it first.
     */
    protected void reportImpl(String[] data) {
        AnalyticsReport report = service.createReport();
        report.setReporterName(getClass().getSimpleName());
        report.setEvent(analyticEvent);
        report.setPageName(pageName);
        report.addReportData(data);

        offerReport(report);
    }

    private void offerReport(AnalyticsReport report) {
        if (report == null || report.shouldBeIgnored()) {
            return;
        }

        // A subsequent report is offered only after its parent was accepted, and a null or ignored
        // report ends the chain.
        if (service.offerReport(report)) {
            offerReport(report.getSubReport());
        }
    }
}
