/*
 * Exposes a chart gadget's state through UserStudiesChecker. The checker reports ready once the
 * gadget is initialized, and it lists the user studies in use as the script names of the gadget's
 * user indicators.
 */
package com.torbevel.tos.ui.user.techchart;

import com.fenvetro.tos.ui.sharedconfiguration.UserStudiesChecker;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;

import java.util.Collection;

/**
 * @see UserStudiesChecker
 */
class ChartUserStudiesChecker implements UserStudiesChecker {
    private final ChartGadget chartGadget;

    ChartUserStudiesChecker(ChartGadget chartGadget) {
        this.chartGadget = chartGadget;
    }

    @Override
    public boolean isUserStudiesCheckerReady() {
        // Until this returns true, the gadget's indicator list is read as it stands at that
        // moment.
        return chartGadget.isInitialized();
    }

    @Override
    public Collection<String> getUsedUserStudes() {
        return TosChartUtils.getScriptNames(chartGadget.getUserIndicators());
    }
}
