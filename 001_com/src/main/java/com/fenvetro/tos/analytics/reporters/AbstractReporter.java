/*
 * Base for reporters that listen to a component, turn each event into an AnalyticsReport and offer
 * it to the AnalyticsService bound to the descriptor. report first checks that reports are stored,
 * then consults one-shot ignore rules and lets the subclass fill the report. offerReport then
 * either holds the report as postponed or sends it, followed by its chain of subsequent reports.
 * reportPostponed releases the held report later.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.analytics.AnalyticsService;
import com.fenvetro.tos.analytics.IgnoreRule;
import com.fenvetro.tos.analytics.Reporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedList;

import org.jetbrains.annotations.NonNls;

/**
 * Base class for reporters, which provides ability to change report for other event from the same view and add  ignore rules,
 * basically it's a generator for events and its data
 */
@NonNls
abstract class AbstractReporter<C, E extends EventObject> implements Reporter<C, E> {

    protected static final Logging log = Logging.getLogging(AbstractReporter.class);

    // some event can be called for one edition of the view,
    // but in practice they shouldn't be considered correct,
    // rules for such cases can be added with these methods.
    private final Collection<IgnoreRule<C, E>> ignoreRules = new LinkedList<>();

    private final AnalyticsService service;
    private final AnalyticEvent analyticEvent;
    protected final ContextDescriptor cd;
    /**
     * Only one report is held at a time; a newer postponed report replaces an older one that was
     * never released.
     */
    private AnalyticsReport postponedReport;

    protected AbstractReporter(ContextDescriptor cd, AnalyticEvent analyticEvent) {
        this.cd = cd;
        this.analyticEvent = analyticEvent;
        service = AnalyticsService.KEY.getValue(cd);
    }

    @Override
    public void addIgnoreRule(IgnoreRule<C, E> rule) {
        ignoreRules.add(rule);
    }

    /**
     * The flags a subclass sets on the report in fillReport, ignored or postponed, decide what
     * offerReport does with it.
     */
    public void report(E event, C component) {
        if (!service.shouldStoreReports()) {
            return;
        }
        if (isMatchingIgnoreRule(event, component)) {
            return;
        }

        AnalyticsReport report = service.createReport();
        report.setReporterName(getClass().getSimpleName());
        report.setEvent(analyticEvent);
        fillReport(report, event, component);

        offerReport(report);
    }

    @Override
    public void report(E event) {
        // Uses the event's source as the component passed to fillReport.
        report(event, (C) event.getSource());
    }

    @Override
    public void reportPostponed() {
        if (postponedReport != null) {
            // The flag is cleared before offering; otherwise offerReport would store the same
            // report as postponed again.
            postponedReport.setShouldBePostponed(false);
            offerReport(postponedReport);
            postponedReport = null;
        }
    }

    private void offerReport(AnalyticsReport report) {
        if (report == null || report.shouldBeIgnored()) {
            return;
        }

        if (report.shouldBePostponed()) {
            postponedReport = report;
            return;
        }

        // A sub-report is offered only if the service accepted its parent, and each level passes
        // through the same ignore and postpone checks.
        if (service.offerReport(report)) {
            offerReport(report.getSubReport());
        }
    }

    abstract void fillReport(AnalyticsReport report, E event, C component);

    /**
     * Rules are tried in the order they were added, and the first match is removed, so each rule
     * suppresses at most one report; for example, the rule added when a chat room is detached
     * swallows only the next tab change.
     */
    private boolean isMatchingIgnoreRule(E event, C component) {
        for (Iterator<IgnoreRule<C, E>> iterator = ignoreRules.iterator(); iterator.hasNext(); ) {
            IgnoreRule<C, E> rule = iterator.next();
            if (rule.isIgnored(component, event)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    protected void log(String message, Object... params) {
        log.info(String.format(message, params));
    }

    protected static boolean equalsToAny(String testString, String... strings) {
        return Arrays.stream(strings).anyMatch(testString::equals);
    }
}
