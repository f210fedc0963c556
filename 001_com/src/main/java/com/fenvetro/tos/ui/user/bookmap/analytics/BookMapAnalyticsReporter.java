/*
 * Turns BookMap user actions into analytics reports. A reporter is built for a context descriptor,
 * and the constructor registers it under a property key so other code can find it with lookup.
 * Each public event method builds a list of string fields, and reportWithDefaultPrefix puts the
 * "general" and "bookmap" prefix in front of them. The combined list goes to report, which sends
 * it through the context's analytics service only when that service stores reports. Any failure
 * while reporting is logged and not rethrown to the caller.
 */
package com.fenvetro.tos.ui.user.bookmap.analytics;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.analytics.AnalyticsService;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.bookmap.memory.BookMapMemorySettings;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapAnalyticsHistoricalData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class BookMapAnalyticsReporter {
    private static final Logging log = Logging.getLogging(BookMapAnalyticsReporter.class);

    /**
     * The constructor fills this key, and lookup returns an empty Optional when the descriptor
     * holds no reporter under it.
     */
    private static final PropertyKey<BookMapAnalyticsReporter> KEY = new PropertyKey<>(BookMapAnalyticsReporter.class, false);

    private static final String LOG_ENABLED_PROPERTY_NAME = "BookMapAnalyticsReporter.Log.Enabled";
    /**
     * This is read once, when the class loads, from a JVM system property, and it is true only
     * when that property is set to "true".
     */
    private static final boolean LOG_ENABLED = Boolean.getBoolean(LOG_ENABLED_PROPERTY_NAME);

    private static final String PAGE_NAME = "tos:bookmap";

    private static final String GENERAL_FIELD = "general";
    private static final String BOOK_MAP_FIELD = "bookmap";
    private static final String OPEN_TAB_FIELD = "open tab";
    private static final String OPEN_DEMO_FIELD = "open demo";
    private static final String OPEN_HELP_FIELD = "open help";
    private static final String LANDING_FIELD = "landing";
    private static final String TOP_BAR_FIELD = "top bar";
    private static final String UPDATE_MEMORY_FIELD = "update memory";
    private static final String CLOSE_FIELD = "close";
    private static final String SUBSCRIBE_FIELD = "subscribe";
    private static final String BANNER_FIELD = "banner";
    private static final String SELECTOR_FIELD = "selector";
    private static final String UNSUBSCRIBE_FIELD = "unsubscribe";
    private static final String DETACH_FIELD = "detach";
    private static final String GRID_FIELD = "grid";
    private static final String LIMIT_EXCEEDED_FIELD = "limit exceeded";
    private static final String LOW_MEMORY_FIELD = "low memory";
    private static final String ENHANCE_BOOKMAP = "enhance bookmap";
    private static final String GPU_FIELD = "GPU";
    private static final String ON_FIELD = "ON";
    private static final String OFF_FIELD = "OFF";
    private static final String SAME_SYMBOL_FIELD = "same symbol";
    private static final String HISTORY = "history";
    private static final String INTERNAL = "internal";

    /**
     * Every report starts with these two fields, so tabOpened sends [general, bookmap, open tab].
     */
    private static final List<String> DEFAULT_PREFIX = Arrays.asList(GENERAL_FIELD, BOOK_MAP_FIELD);

    private final AnalyticsService service;

    /**
     * The analytics service is taken from the descriptor before this reporter is stored into it,
     * so a reporter exists for that context as soon as it is constructed.
     */
    public BookMapAnalyticsReporter(@NotNull ContextDescriptor cd) {
        this.service = AnalyticsService.KEY.getValue(cd);
        cd.bind(KEY);
        KEY.setValue(cd, this);
    }

    @NotNull
    public static Optional<BookMapAnalyticsReporter> lookup(@NotNull ContextDescriptor cd) {
        return Optional.ofNullable(KEY.getValue(cd));
    }

    public void tabOpened() {
        reportWithDefaultPrefix(OPEN_TAB_FIELD);
    }

    public void demoSymbolOpened(@NotNull String symbol) {
        reportWithDefaultPrefix(OPEN_DEMO_FIELD, symbol);
    }

    public void helpOnLandingOpened() {
        reportWithDefaultPrefix(OPEN_HELP_FIELD, LANDING_FIELD);
    }

    public void helpOnTopBarOpened() {
        reportWithDefaultPrefix(OPEN_HELP_FIELD, TOP_BAR_FIELD);
    }

    public void memorySettingsOnLandingOpened(@NotNull BookMapMemorySettings settings) {
        memorySettingsOnLandingOpened(settings.getRecommended(), settings.getAcceptable());
    }

    /**
     * With recommended 4096 and acceptable 2048, the report is [general, bookmap, update memory,
     * landing, 4096, 2048].
     */
    public void memorySettingsOnLandingOpened(int recommended, int acceptable) {
        reportWithDefaultPrefix(UPDATE_MEMORY_FIELD, LANDING_FIELD, Integer.toString(recommended), Integer.toString(acceptable));
    }

    public void memorySettingsOnTopBarOpened(@NotNull BookMapMemorySettings settings) {
        memorySettingsOnTopBarOpened(settings.getRecommended(), settings.getAcceptable());
    }

    public void memorySettingsOnTopBarOpened(int recommended, int acceptable) {
        reportWithDefaultPrefix(UPDATE_MEMORY_FIELD, TOP_BAR_FIELD, Integer.toString(recommended), Integer.toString(acceptable));
    }

    public void memorySettingsClosed() {
        reportWithDefaultPrefix(UPDATE_MEMORY_FIELD, CLOSE_FIELD);
    }

    public void subscribeDialogOnBannerOpened() {
        reportWithDefaultPrefix(SUBSCRIBE_FIELD, BANNER_FIELD);
    }

    public void subscribeDialogFromSelectorOpened(@NotNull String symbol) {
        reportWithDefaultPrefix(SUBSCRIBE_FIELD, SELECTOR_FIELD, symbol);
    }

    public void subscribeDialogClosed() {
        reportWithDefaultPrefix(SUBSCRIBE_FIELD, CLOSE_FIELD);
    }

    public void subscribeButtonPressed() {
        reportWithDefaultPrefix(SUBSCRIBE_FIELD, SUBSCRIBE_FIELD);
    }

    public void unsubscribeDialogOpened() {
        reportWithDefaultPrefix(UNSUBSCRIBE_FIELD);
    }

    public void tabDetached() {
        reportWithDefaultPrefix(DETACH_FIELD);
    }

    public void gridConfigured(int rows, int columns) {
        // The grid size goes out as one field, so 2 rows and 3 columns give "2x3".
        reportWithDefaultPrefix(GRID_FIELD, rows + "x" + columns);
    }

    public void limitExceeded() {
        reportWithDefaultPrefix(LIMIT_EXCEEDED_FIELD);
    }

    public void lowMemoryDialogShown(int current, int suggested) {
        reportWithDefaultPrefix(LOW_MEMORY_FIELD, Integer.toString(current), Integer.toString(suggested));
    }

    public void lowMemoryBookMapDialogShown(int current, int suggested) {
        reportWithDefaultPrefix(LOW_MEMORY_FIELD, ENHANCE_BOOKMAP, Integer.toString(current), Integer.toString(suggested));
    }

    public void gpuAccelerationChanged(boolean isEnabled) {
        reportWithDefaultPrefix(GPU_FIELD, isEnabled ? ON_FIELD : OFF_FIELD);
    }

    public void sameSymbolOpened(@NotNull String symbol, int count) {
        reportWithDefaultPrefix(SAME_SYMBOL_FIELD, symbol, Integer.toString(count));
    }

    public void additionalHistoryRequested(@NotNull String symbol, @NotNull Duration days) {
        // Duration.toString gives ISO-8601 text, so a duration of five days goes out as "PT120H"
        // and not as a count of days.
        reportWithDefaultPrefix(HISTORY, symbol, days.toString());
    }

    public void generalEventFired(@NotNull String event) {
        // The raw event is always reported first. If the event also parses as historical data, a
        // second "history" report follows, so one call can send two reports.
        reportWithDefaultPrefix(INTERNAL, event);
        BookMapAnalyticsHistoricalData.parse(event)
                .ifPresent(it -> additionalHistoryRequested(it.getSymbol(), it.getWidth()));
    }

    /* Internal implementation */

    protected void report(@NotNull List<String> reportData) {
        // Catching Throwable keeps analytics failures from reaching UI callers, and the data that
        // failed is logged with the error.
        try {
            // When the service does not store reports nothing is sent, and a warning is logged
            // only if logging is enabled.
            if (service.shouldStoreReports()) {
                AnalyticsReport report = service.createReport();
                // The runtime class's simple name is used, so a subclass reports under its own
                // name.
                report.setReporterName(getClass().getSimpleName());
                report.setEvent(AnalyticEvent.GENERAL);
                report.setPageName(PAGE_NAME);
                report.addReportData(reportData);
                // The result of offerReport only changes the log message, and a refused report is
                // not retried.
                boolean offered = service.offerReport(report);
                if (LOG_ENABLED) {
                    log.info((offered ? "Report sent: " : "Cannot send report: ") + reportData);
                }
            } else if (LOG_ENABLED) {
                log.warn("Service should not store reports: " + reportData);
            }
        } catch (Throwable t) {
            log.error("Cannot report data: " + reportData, t);
        }
    }

    /* Private implementation */

    private void reportWithDefaultPrefix(@NotNull String one) {
        // The single-field overload and the varargs overload both end in the List overload.
        reportWithDefaultPrefix(Collections.singletonList(one));
    }

    private void reportWithDefaultPrefix(@NotNull String... data) {
        // Arrays.asList wraps the varargs array as a fixed-size list, which is only read from here
        // on.
        reportWithDefaultPrefix(Arrays.asList(data));
    }

    private void reportWithDefaultPrefix(@NotNull List<String> data) {
        // A new list sized for the prefix plus the data is built, so the shared DEFAULT_PREFIX
        // list is never changed.
        List<String> result = new ArrayList<>(DEFAULT_PREFIX.size() + data.size());
        result.addAll(DEFAULT_PREFIX);
        result.addAll(data);
        report(result);
    }
}
