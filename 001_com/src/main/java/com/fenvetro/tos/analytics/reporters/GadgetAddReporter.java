/*
 * Reports gadget switches on the switchable trader interface panel as dock events on the gadget
 * panel page. A switch from a regular selection button is recorded as two reports: a removal on
 * this report and an addition on a subsequent report that it creates. A switch from a bottom menu
 * button is recorded as a single addition. listen installs report as the panel's one gadget switch
 * listener.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tface.SwitchableTraderInterfacePanel;

import org.jetbrains.annotations.NonNls;

@NonNls
public class GadgetAddReporter extends AbstractReporter<SwitchableTraderInterfacePanel, GadgetSwitchEvent> {
    public GadgetAddReporter(ContextDescriptor cd) {
        super(cd, AnalyticEvent.DOCK);
    }

    @Override
    void fillReport(AnalyticsReport report, GadgetSwitchEvent event, SwitchableTraderInterfacePanel panel) {
        report.setPageName("tos:gadget panel");
        // A button that is not a bottom menu button replaced one gadget with another, so both
        // halves are recorded. The added gadget goes on the subsequent report, which keeps the two
        // entries in order.
        if (!event.getButton().isBottomMenuButton()) {
            report.addReportData("dock", "gadget", event.getRemovedGadgetType().getConfigurationName(), "gadget removed");
            AnalyticsReport subReport = report.createSubsequentReport();
            subReport.addReportData("dock", "gadget", event.getAddedGadgetType().getConfigurationName(), "gadget added");
        } else {
            // The menu path records only the added gadget, with its own action label.
            report.addReportData("dock", "gadget", event.getAddedGadgetType().getConfigurationName(), "gadget added from menu");
        }
    }

    @Override
    public void listen(SwitchableTraderInterfacePanel panel) {
        // A setter rather than an add method is used here, so this reporter is installed as the
        // panel's gadget switch listener.
        panel.setGadgetSwitchListener(this::report);
    }
}
