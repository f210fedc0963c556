// Stand-in for the chart engine (com.fenvetro.toschart): the corporate actions settings of a chart.
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.control.ChartEventManager;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixinModel;

/**
 * Which corporate actions a chart shows: all unless the chart's commands hide them.
 */
public class CorporateActionsSettings implements CorporateActionsMixinModel {
    private final ChartContext context;

    public CorporateActionsSettings(ChartContext context) {
        this.context = context;
    }

    @Override
    public boolean isShowSplits() {
        return !isCorporateActionsHidden();
    }

    @Override
    public boolean isShowDividends() {
        return !isCorporateActionsHidden();
    }

    @Override
    public boolean isShowEarnings() {
        return !isCorporateActionsHidden();
    }

    @Override
    public boolean isShowConferenceCalls() {
        return !isCorporateActionsHidden();
    }

    @Override
    public boolean isShowVideos() {
        ChartEventManager commands = context.getCommands();
        return commands == null || !commands.isVideoHidden();
    }

    private boolean isCorporateActionsHidden() {
        ChartEventManager commands = context.getCommands();
        return commands != null && commands.isCorpActionsHidden();
    }
}
