/*
 * Mutable record of one analytics event, filled through setters, printable for logs, and
 * convertible into authenticated or anonymous clickstream reports that carry the version constant.
 * createSubsequentReport copies identity, page, event, timing and flags into a new report and
 * links it as this report's subReport.
 */
package com.fenvetro.tos.analytics;

import com.fenvetro.tos.analytics.clickstream.json.AnonymousClickstreamReport;
import com.fenvetro.tos.analytics.clickstream.json.AuthenticatedClickstreamReport;

import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class AnalyticsReport {
    private static final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss z";

    public static final String CLICKSTREAM_REPORT_VERSION = "1.0.0";

    private boolean shouldBeIgnored;
    private boolean shouldBePostponed;

    private String reporterName;
    private AnalyticsReport subReport;

    private String userIdentifier;
    private String accountIdentifier;

    private String channel;
    private String pageName;

    /**
     * Defaults to AnalyticEvent.EMPTY, which toString compares by identity to leave out the event
     * line.
     */
    private AnalyticEvent event = AnalyticEvent.EMPTY;

    /**
     * Read as epoch milliseconds by toString's FastDateFormat; it stays zero when never set.
     */
    private long timestamp;
    private final List<String> reportData = new ArrayList<String>(4);
    private boolean isPapermoney;

    /**
     * Adds items to the report data.
     */
    public void addReportData(String... dataItems) {
        // Arrays.asList wraps the varargs; calling with no arguments adds nothing, and items keep
        // their order.
        addReportData(Arrays.asList(dataItems));
    }

    /**
     * Adds items to the report data.
     */
    public void addReportData(@NotNull List<String> dataItems) {
        // Duplicates and null elements are kept; passing a null list throws NullPointerException
        // from addAll.
        reportData.addAll(dataItems);
    }

    public void setChannel(String channelName) {
        this.channel = channelName;
    }

    public void setUserIdentifier(String username) {
        userIdentifier = username;
    }

    public void setAccountIdentifier(String account) {
        this.accountIdentifier = account;
    }

    public void setPageName(String screen) {
        this.pageName = screen;
    }

    public AnalyticEvent getEvent() {
        return event;
    }

    public void setEvent(AnalyticEvent analyticEvent) {
        this.event = analyticEvent;
    }

    public void setPapermoney(boolean papermoney) {
        isPapermoney = papermoney;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean shouldBeIgnored() {
        return shouldBeIgnored;
    }

    public void setShouldBeIgnored(boolean shouldBeIgnored) {
        this.shouldBeIgnored = shouldBeIgnored;
    }

    public boolean shouldBePostponed() {
        return shouldBePostponed;
    }

    public void setShouldBePostponed(boolean shouldBePostponed) {
        this.shouldBePostponed = shouldBePostponed;
    }

    public void setReporterName(String reporterName) {
        this.reporterName = reporterName;
    }

    public AnalyticsReport getSubReport() {
        return subReport;
    }

    public void setSubReport(AnalyticsReport subReport) {
        this.subReport = subReport;
    }

    /**
     * <p/>
     * Creates {@code report} based on this one.
     *
     * @return dependent report
     */
    public AnalyticsReport createSubsequentReport() {
        // The new report has no channel, no data, papermoney false and no subReport of its own;
        // the event is shared by reference.
        AnalyticsReport subReport = new AnalyticsReport();
        subReport.setTimestamp(timestamp);
        subReport.setReporterName(reporterName);
        subReport.setPageName(pageName);
        subReport.setEvent(event);
        subReport.setUserIdentifier(userIdentifier);
        subReport.setAccountIdentifier(accountIdentifier);
        subReport.setShouldBePostponed(shouldBePostponed);
        subReport.setShouldBeIgnored(shouldBeIgnored);
        // Calling this twice replaces the earlier link, so only the latest sub report stays
        // reachable from this one.
        setSubReport(subReport);
        return subReport;
    }

    @Override
    public String toString() {
        @NonNls
        StringBuilder sb = new StringBuilder("AnalyticReport {");
        sb.append(String.format("%n"));
        append(sb, "reporter", reporterName);
        append(sb, "userIdentifier", userIdentifier);
        append(sb, "accountIdentifier", accountIdentifier);
        append(sb, "channel", channel);
        append(sb, "pageName", pageName);
        // Identity check: an event that equals EMPTY but is a different instance is still printed.
        if (event != AnalyticEvent.EMPTY) {
            append(sb, "event", event);
        }
        // An empty list prints as [] and isPapermoney as false, so these two lines always appear;
        // for example, data [a, b] prints as data = '[a, b]'.
        append(sb, "data", reportData);
        append(sb, "isPapermoney", isPapermoney);
        // getInstance returns a cached, thread-safe formatter; a long passed through Format is
        // read as epoch milliseconds, so an unset timestamp of 0 prints the epoch in the default
        // time zone.
        Format dateFormat = FastDateFormat.getInstance(DATE_PATTERN);
        sb.append("    time = '").append(dateFormat.format(timestamp)).append(String.format("'%n"));
        sb.append("}");
        return sb.toString();
    }

    private static void append(StringBuilder sb, String description, Object value) {
        // Skips nulls and values whose string form is empty, so an empty-string field leaves no
        // line; whitespace-only strings still print.
        if (value != null && StringUtils.isNotEmpty(String.valueOf(value))) {
            sb.append("    ").append(description).append(" = '").append(value).append(String.format("'%n"));
        }
    }

    /**
     * @return an authenticated clickstream report.
     */
    public AuthenticatedClickstreamReport asAuthenticatedClickstreamReport() {
        // Passes fields by position, with account before user in the last two slots; event.getCode
        // supplies the event code.
        return new AuthenticatedClickstreamReport(
                CLICKSTREAM_REPORT_VERSION, channel, event.getCode(), pageName, reportData,
                isPapermoney, timestamp, accountIdentifier, userIdentifier);
    }

    /**
     * @return an anonymous clickstream report.
     */
    public AnonymousClickstreamReport asAnonymousClickstreamReport() {
        return new AnonymousClickstreamReport(
                CLICKSTREAM_REPORT_VERSION, channel, event.getCode(), pageName, reportData,
                isPapermoney, timestamp);
    }


}
