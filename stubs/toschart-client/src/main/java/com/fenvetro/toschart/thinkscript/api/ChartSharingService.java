// Stand-in for the chart engine (com.fenvetro.toschart): the sharing of scripts and charts.
package com.fenvetro.toschart.thinkscript.api;

import com.fenvetro.toschart.script.ScriptEssence;

public interface ChartSharingService {
    boolean isSharingEnabled();

    /**
     * Shares the chart the service belongs to.
     */
    void shareChart();

    void shareScript(ScriptEssence essence);
}
