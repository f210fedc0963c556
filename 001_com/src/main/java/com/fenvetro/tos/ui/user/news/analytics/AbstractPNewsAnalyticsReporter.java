/*
 * Sends analytics reports for the personalized news UI to the AnalyticsService held in a context
 * descriptor. Each report's data is the subclass's fixed prefix items followed by the suffix items
 * of one call. Subclasses call only the varargs report, which builds that list with buildData and
 * passes it to the private report. Every report uses the general event, the personalized news page
 * name and the concrete class's simple name as its reporter name.
 */
package com.fenvetro.tos.ui.user.news.analytics;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.analytics.AnalyticsService;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractPNewsAnalyticsReporter implements PNewsAnalyticsReporter {

    private static final Logging log = Logging.getLogging(AbstractPNewsAnalyticsReporter.class);

    private static final AnalyticEvent ANALYTIC_EVENT = AnalyticEvent.GENERAL;
    private static final String PAGE_NAME = "tos:personalized_news";

    protected final String reporterName = getClass().getSimpleName();
    protected final List<String> prefixItems;

    @Nullable
    private final AnalyticsService service;

    protected AbstractPNewsAnalyticsReporter(ContextDescriptor cd, String... prefixItems) {
        this.prefixItems = Arrays.asList(prefixItems);
        // The service is looked up once, here. When it is null, the warning below is the only sign
        // of it, and every later report is skipped.
        service = AnalyticsService.KEY.getValue(cd);
        if (service == null)
            log.warn("AnalyticsService is null in cd: " + cd);
    }

    private void report(List<String> data) {
        // Throwable is caught and logged, so a failing analytics call does not escape into the UI
        // code that triggered the report.
        try {
            if (service != null && service.shouldStoreReports()) {
                AnalyticsReport report = service.createReport();
                report.setEvent(ANALYTIC_EVENT);
                report.setPageName(PAGE_NAME);
                report.setReporterName(reporterName);
                report.addReportData(data);
                service.offerReport(report);
            }
        } catch (Throwable e) {
            log.error("Cannot report data: " + data, e);
        }
    }

    protected void report(String... suffixItems) {
        report(buildData(suffixItems));
    }

    private List<String> buildData(String... suffixItems) {
        // The capacity is exact: for example, a two-item prefix plus the suffix "sort", "Most
        // relevant" gives a list of four.
        List<String> data = new ArrayList<>(prefixItems.size() + suffixItems.length);
        data.addAll(prefixItems);
        data.addAll(Arrays.asList(suffixItems));
        return data;
    }

}
