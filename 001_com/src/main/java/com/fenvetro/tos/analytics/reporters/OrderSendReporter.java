/*
 * Builds trade detail analytics reports for sent orders. There are two entry points: a full order
 * node, or just its origin path. Both look up the analytics service in the context and return
 * early when it is absent or not storing reports. They then create a report, set the reporter
 * name, event and page name from the path's context, and add a positional data array. Finally they
 * offer the report and log whether it was accepted. The two arrays differ only in length and in
 * whether a tax lot column is present.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.analytics.AnalyticsService;
import com.fenvetro.tos.analytics.order.OrderOriginPath;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class OrderSendReporter {
    private static final Logging log = Logging.getLogging(OrderSendReporter.class);
    private static final String DEFAULT_TAXLOT_METHOD_NAME = "default";
    /**
     * The service is fetched from this context on each call rather than cached, so a service bound
     * later is still picked up.
     */
    private final ContextDescriptor cd;

    public OrderSendReporter(@NotNull ContextDescriptor cd) {
        this.cd = cd;
    }

    public void report(@NotNull OrderDataNode order) {
        publishReport(order);
    }

    private void publishReport(OrderDataNode order) {
        AnalyticsService service = AnalyticsService.KEY.getValue(cd);
        // With no service, or one that is not storing reports, nothing is built or offered.
        if (service == null || !service.shouldStoreReports()) {
            return;
        }

        OrderOriginPath path = order.getOrderOriginPath();
        AnalyticsReport report = service.createReport();
        updateReportDetails(report, path);

        String[] reportData = buildReportData(order);
        report.addReportData(reportData);

        boolean reported = service.offerReport(report);
        log.debug("The order is " + (reported ? "reported" : "not reported"));
    }

    /**
     * Changes the given report in place and returns it; the callers here ignore the return value.
     */
    private AnalyticsReport updateReportDetails(AnalyticsReport report, OrderOriginPath path) {
        report.setReporterName(getClass().getSimpleName());
        report.setEvent(AnalyticEvent.TRADE_DETAILS_EVENT);
        report.setPageName(path.getContext());
        return report;
    }

    /**
     * The path-only variant reports without an order node, so its data has no tax lot column.
     */
    public void report(OrderOriginPath path) {
        AnalyticsService service = AnalyticsService.KEY.getValue(cd);
        if (service == null || !service.shouldStoreReports()) {
            return;
        }

        AnalyticsReport report = service.createReport();
        updateReportDetails(report, path);

        String[] reportData = buildReportData(path.getFrom());
        report.addReportData(reportData);

        boolean reported = service.offerReport(report);
        log.debug("The order is " + (reported ? "reported" : "not reported"));
    }

    /**
     * The data is positional: slots 0 to 12 are empty strings and slot 13 holds the origin, giving
     * 14 entries in all.
     */
    private static String[] buildReportData(String from) {
        String[] reportData = new String[14];
        Arrays.fill(reportData, 0, 13, "");
        reportData[13] = from;
        return reportData;
    }

    /**
     * Fills slots 0 to 13 with empty strings, then overwrites slot 13 with the origin and sets
     * slot 14 to the tax lot method, giving 15 entries with the same column order as the path-only
     * array plus one.
     */
    private static String[] buildReportData(OrderDataNode order) {
        String[] reportData = new String[15];
        Arrays.fill(reportData, 0, 14, "");
        reportData[13] = order.getOrderOriginPath().getFrom();
        reportData[14] = getTaxLotMethod(order);
        return reportData;
    }

    /**
     * For legs whose methods are "", "FIFO" and "LIFO", the result is "fifo". With no legs, or
     * with every method blank, the result is "default".
     */
    private static String getTaxLotMethod(OrderDataNode order) {
        String taxLotMethod = DEFAULT_TAXLOT_METHOD_NAME;
        for (OrderLeg orderLeg : order.getLegs()) {
            // the first leg with a non-blank tax lot method wins
            if (!StringUtils.isBlank(orderLeg.getTaxLotMethodName())) {
                taxLotMethod = orderLeg.getTaxLotMethodName();
                break;
            }
        }
        return taxLotMethod.toLowerCase();
    }
}
