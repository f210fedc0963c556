// Stand-in for the chart engine (com.fenvetro.toschart): the click-stream reporting of the thinkScript editor.
package com.fenvetro.toschart.ide;

import com.fenvetro.toschart.ChartingClickStreamReporter;

public class ThinkScriptIdeClickStreamReporter {
    private final String reporterName;
    private final String pageName;
    private final ChartingClickStreamReporter clickStreamReporter;

    public ThinkScriptIdeClickStreamReporter(String reporterName, String pageName,
                                             ChartingClickStreamReporter clickStreamReporter) {
        this.reporterName = reporterName;
        this.pageName = pageName;
        this.clickStreamReporter = clickStreamReporter;
    }

    /**
     * Reports a click in the editor by its path.
     */
    public void reportClick(String[] path) {
        clickStreamReporter.report(reporterName, pageName, path);
    }
}
