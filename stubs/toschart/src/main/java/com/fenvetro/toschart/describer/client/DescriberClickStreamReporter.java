// Stand-in for the chart engine (com.fenvetro.toschart): reports what the user does in a
// description.
package com.fenvetro.toschart.describer.client;

import com.fenvetro.toschart.ChartingClickStreamReporter;

/**
 * Reports each action to the click-stream reporter under the describer's name.
 */
public class DescriberClickStreamReporter {
    private static final String REPORTER_NAME = "Describer";
    private static final String PAGE_NAME = "Chart";

    private final ChartingClickStreamReporter reporter;

    public DescriberClickStreamReporter(ChartingClickStreamReporter reporter) {
        this.reporter = reporter;
    }

    /**
     * The user opened the reference of a study named in a description.
     */
    public void studyHintActivated(String studyName) {
        reporter.report(REPORTER_NAME, PAGE_NAME, "StudyHint", studyName);
    }

    /**
     * The user followed a link to an outside page.
     */
    public void externalLinkActivated(String link) {
        reporter.report(REPORTER_NAME, PAGE_NAME, "ExternalLink", link);
    }
}
