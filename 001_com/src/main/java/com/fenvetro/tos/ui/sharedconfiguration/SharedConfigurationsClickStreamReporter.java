/*
 * Sends click-stream analytics for the shared items screens as reports on the tos:navigation page.
 * Static helpers build a throwaway reporter per event and pass a path of strings through the
 * private report method: the reporter name, Shared Items, the published or received section, the
 * action, the line's type GUI name and its link. Instance methods instead pass shorter paths to
 * the AnalyticsReporter built in the constructor. The private path does no work unless the
 * analytics service wants reports; when it does, it hands the report and its chain of sub-reports
 * to the service.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.analytics.AnalyticsService;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class SharedConfigurationsClickStreamReporter {
    /**
     * Used both as the reporter name on each report and as the first element of every path the
     * static helpers send.
     */
    private static final String REPORTER_NAME = "Tools";
    private static final String PAGE_NAME = "tos:navigation";

    /**
     * Same text as REPORTER_NAME. The filter, period and rename paths lead with it directly.
     */
    private static final String TOOLS = "Tools";
    private static final String SHARED_ITEMS = "Shared Items";
    private static final String PUBLISHED_ITEMS = "Published items";
    private static final String RECEIVED_ITEMS = "Received items";
    private static final String OPEN_SHARED_ITEM_WINDOW = "Open Shared Item window";
    private static final String SHARE_ITEM_WINDOW = "Share Item window";
    private static final String SHARE_ITEM_PREVIEW_WINDOW = "Share Item Preview window";
    private static final String UPDATE = "Update";
    private static final String COPY_LINK = "Copy link";
    private static final String EXPAND_LINEAGE = "Expand lineage";
    private static final String REMOVE_ITEM_VERSION = "Remove item version";
    private static final String REMOVE_ALL_VERSIONS = "Remove all versions";
    private static final String AFTER_I_PRESS_SHARE = "Open Shared Items after I press Share";
    private static final String REPLACE_EXISTING_SHARED_ITEM = "Replace existing shared item";
    private static final String IMPORT_AS_NEW_SHARED_ITEM = "Import as new shared item";
    private static final String UPDATE_EXISTING_SHARED_ITEM = "Update existing shared item";
    private static final String SAVE_AS_NEW_SHARED_ITEM = "Save as new shared item";
    private static final String ADD_NOTE = "Add note";
    private static final String CHANGE_FILTER = "Change filter";
    private static final String TYPE = "Type";
    private static final String PERIOD = "Period";
    private static final String RENAME = "Rename";



    /**
     * Every report built by the private report method carries this GENERAL event.
     */
    private final AnalyticEvent analyticEvent = AnalyticEvent.GENERAL;
    private final AnalyticsService service;
    private final AnalyticsReporter reporter;

    /**
     * Both the service and the AnalyticsReporter come from the context descriptor, so each static
     * helper call looks them up again for its own instance.
     */
    public SharedConfigurationsClickStreamReporter(ContextDescriptor cd) {
        service = AnalyticsService.KEY.getValue(cd);
        reporter = new AnalyticsReporter(cd, AnalyticEvent.GENERAL, PAGE_NAME);
    }

    /**
     * Overloads that take a SharedConfigLineageLine report the published section, and those that
     * take a SharedConfigReceivedLineageLine report the received section. Example path: Tools,
     * Shared Items, Published items, Copy link, then the line's type GUI name and link.
     */
    public static void reportCopyLink(ContextDescriptor cd, SharedConfigLineageLine line) {
        SharedConfigurationsClickStreamReporter reporter = new SharedConfigurationsClickStreamReporter(cd);
        reporter.report(REPORTER_NAME, SHARED_ITEMS, PUBLISHED_ITEMS, COPY_LINK, line.getType().getGuiName(), line.getLink());
    }

    public static void reportExpandLine(ContextDescriptor cd, SharedConfigLineageLine line) {
        SharedConfigurationsClickStreamReporter reporter = new SharedConfigurationsClickStreamReporter(cd);
        reporter.report(REPORTER_NAME, SHARED_ITEMS, PUBLISHED_ITEMS, EXPAND_LINEAGE, line.getType().getGuiName(), line.getLink());
    }

    public static void reportRemovedLine(ContextDescriptor cd, SharedConfigLineageLine line) {
        SharedConfigurationsClickStreamReporter reporter = new SharedConfigurationsClickStreamReporter(cd);
        reporter.report(REPORTER_NAME, SHARED_ITEMS, PUBLISHED_ITEMS, REMOVE_ITEM_VERSION, line.getType().getGuiName(), line.getLink());
    }

    public static void reportRemovedAllLines(ContextDescriptor cd, SharedConfigLineageLine line) {
        SharedConfigurationsClickStreamReporter reporter = new SharedConfigurationsClickStreamReporter(cd);
        reporter.report(REPORTER_NAME, SHARED_ITEMS, PUBLISHED_ITEMS, REMOVE_ALL_VERSIONS, line.getType().getGuiName(), line.getLink());
    }

    public static void reportRemovedLine(ContextDescriptor cd, SharedConfigReceivedLineageLine line) {
        SharedConfigurationsClickStreamReporter reporter = new SharedConfigurationsClickStreamReporter(cd);
        reporter.report(REPORTER_NAME, SHARED_ITEMS, RECEIVED_ITEMS, REMOVE_ITEM_VERSION, line.getType().getGuiName(), line.getLink());
    }

    public static void reportRemovedAllLines(ContextDescriptor cd, SharedConfigReceivedLineageLine line) {
        SharedConfigurationsClickStreamReporter reporter = new SharedConfigurationsClickStreamReporter(cd);
        reporter.report(REPORTER_NAME, SHARED_ITEMS, RECEIVED_ITEMS, REMOVE_ALL_VERSIONS, line.getType().getGuiName(), line.getLink());
    }

    public static void reportCopyLink(ContextDescriptor cd, SharedConfigReceivedLineageLine line) {
        SharedConfigurationsClickStreamReporter reporter = new SharedConfigurationsClickStreamReporter(cd);
        reporter.report(REPORTER_NAME, SHARED_ITEMS, RECEIVED_ITEMS, COPY_LINK, line.getType().getGuiName(), line.getLink());
    }

    public static void reportExpandLine(ContextDescriptor cd, SharedConfigReceivedLineageLine line) {
        SharedConfigurationsClickStreamReporter reporter = new SharedConfigurationsClickStreamReporter(cd);
        reporter.report(REPORTER_NAME, SHARED_ITEMS, RECEIVED_ITEMS, EXPAND_LINEAGE, line.getType().getGuiName(), line.getLink());
    }

    /**
     * Showing the latest version of a received item is recorded as the Update action in the
     * received section.
     */
    public static void reportShowLatestReceivedItem(ContextDescriptor cd, SharedConfigReceivedLineageLine line) {
        SharedConfigurationsClickStreamReporter reporter = new SharedConfigurationsClickStreamReporter(cd);
        reporter.report(REPORTER_NAME, SHARED_ITEMS, RECEIVED_ITEMS, UPDATE, line.getType().getGuiName(), line.getLink());
    }

    /**
     * Instance methods go through the AnalyticsReporter field, not the private report method. This
     * one sends only the window name and the option text.
     */
    public void openSharedItemsAfterIPressShare() {
        reporter.report(OPEN_SHARED_ITEM_WINDOW, AFTER_I_PRESS_SHARE);
    }

    public void openSharedItemsReplace(String type, String link) {
        reporter.report(OPEN_SHARED_ITEM_WINDOW, REPLACE_EXISTING_SHARED_ITEM, type, link);
    }

    public void openSharedItemsNew(String type, String link) {
        reporter.report(OPEN_SHARED_ITEM_WINDOW, IMPORT_AS_NEW_SHARED_ITEM, type, link);
    }

    public void sharedItemUpdate(String type, String link) {
        reporter.report(SHARE_ITEM_WINDOW, UPDATE_EXISTING_SHARED_ITEM, type, link);
    }

    public void sharedItemNew(String type, String link) {
        reporter.report(SHARE_ITEM_WINDOW, SAVE_AS_NEW_SHARED_ITEM, type, link);
    }

    public void previewWindowNote(String type, String link) {
        reporter.report(SHARE_ITEM_PREVIEW_WINDOW, ADD_NOTE, type, link);
    }

    public void shareItemWindowNote(String type, String link) {
        reporter.report(SHARE_ITEM_WINDOW, ADD_NOTE, type, link);
    }

    /**
     * Here type names the section, so the path reads Tools, Shared Items, type, Change filter,
     * Type and then the selected items. periodChange swaps Type for Period.
     */
    public void filterChange(String type, String selectedItems) {
        reporter.report(TOOLS, SHARED_ITEMS, type, CHANGE_FILTER, TYPE, selectedItems);
    }

    public void periodChange(String type, String selectedPeriod) {
        reporter.report(TOOLS, SHARED_ITEMS, type, CHANGE_FILTER, PERIOD, selectedPeriod);
    }

    public void receivedItemRename(String type, String link) {
        reporter.report(TOOLS, SHARED_ITEMS, RECEIVED_ITEMS, RENAME, type, link);
    }

    /**
     * Returns at once when the service is not storing reports, before any report is created.
     * Otherwise each call gets a fresh report from the service, sets the fixed reporter name,
     * event and page, and adds the given strings as data.
     */
    private void report(@NotNull String... data) {
        if (!service.shouldStoreReports())
            return;
        AnalyticsReport report = service.createReport();
        report.setReporterName(REPORTER_NAME);
        report.setEvent(analyticEvent);
        report.setPageName(PAGE_NAME);
        report.addReportData(data);
        offerReport(report);
    }

    /**
     * Walks the sub-report chain recursively. A null or ignored report stops the walk, and a
     * sub-report is offered only when the service accepted its parent. For a parent with
     * sub-report A, which has sub-report B, a refused A means B is never offered.
     */
    private void offerReport(AnalyticsReport report) {
        if (report == null || report.shouldBeIgnored())
            return;
        boolean isParentSent = service.offerReport(report);
        if (isParentSent)
            offerReport(report.getSubReport());
    }
}
