// Stand-in for the chart engine (com.fenvetro.toschart): what the thinkScript menu of a chart does.
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.thinkscript.api.ChartSharingService;

public class DefaultScriptActionsPerformer {
    private final ChartContext context;

    public DefaultScriptActionsPerformer(ChartContext context) {
        this.context = context;
    }

    /**
     * Adds the study of the name to the chart.
     */
    public void addStudy(String studyName) {
        context.getCommands().addIndicator(studyName);
    }

    /**
     * Shares the script through the host program.
     */
    public void shareScript(ScriptEssence essence) {
        ChartSharingService sharing = context.getConfigurationProvider().getSharingService();
        if (sharing != null && sharing.isSharingEnabled()) {
            sharing.shareScript(essence);
        }
    }
}
