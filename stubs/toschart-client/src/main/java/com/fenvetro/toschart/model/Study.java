// Stand-in for the chart engine (com.fenvetro.toschart): a study on a chart.
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.core.ThinkscriptBasedIndicator;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;

/**
 * A thinkScript study added to a chart.
 */
public class Study extends ThinkscriptBasedIndicator {
    private static final long serialVersionUID = 1L;

    public Study(ScriptCode scriptCode) {
        super(scriptCode);
    }
}
