/*
 * Reports removing and detaching gadgets from the trader interface panel as dock analytics events.
 * listen drops the drop-down expand and collapse commands before they reach report. fillReport
 * sorts the remaining commands: it records "DeleteGadget" and "DetachGadget" under the active
 * gadget's configuration name, and it marks any other command as ignored. Detaching a live video
 * gadget also sets up the TV panel reporter bound in the shared context, so this class depends on
 * that reporter being registered under its key.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.tface.TraderInterfacePanel;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.NonNls;

@NonNls
public class GadgetActionsReporter extends AbstractReporter<TraderInterfacePanel, ActionEvent> {
    public GadgetActionsReporter(ContextDescriptor cd) {
        super(cd, AnalyticEvent.DOCK);
    }

    /**
     * Both handled commands share this overload; the gadget name comes from the panel's active
     * gadget type at the time of the event.
     */
    private static void fillReport(AnalyticsReport report, TraderInterfacePanel panel, String action) {
        report.setPageName("tos:gadget panel");
        report.addReportData("dock", "gadget", panel.getActiveGadgetType().getConfigurationName(), action);
    }

    @Override
    void fillReport(AnalyticsReport report, ActionEvent event, TraderInterfacePanel panel) {
        switch (event.getActionCommand()) {
            case "DeleteGadget":
                fillReport(report, panel, "gadget removed");
                break;
            case "DetachGadget":
                fillReport(report, panel, "gadget detached");
                // For a detached live video gadget, an ignore rule that matches the PLAY command
                // is added to the context's TvPanelReporter, if there is one. A null lookup just
                // skips this step.
                if (panel.getActiveGadgetType() == GadgetType.LIVE_VIDEO) {
                    TvPanelReporter tvPanelReporter = TvPanelReporter.KEY.getValue(cd);
                    if (tvPanelReporter != null) {
                        tvPanelReporter.addIgnoreRule((c, e) -> TvPanelAction.getByEvent(e) == TvPanelAction.PLAY);
                    }
                }
                break;
            // Any command other than the two above is kept out of the report.
            default:
                report.setShouldBeIgnored(true);
        }
    }

    @Override
    public void listen(TraderInterfacePanel panel) {
        panel.addActionListener(e -> {
            // Expanding or collapsing the drop-down never reaches report, so these commands
            // produce nothing on this path.
            if (
                !"DropDownPanel.Expanded".equals(e.getActionCommand()) &&
                !"DropDownPanel.Collapsed".equals(e.getActionCommand())
            ) {
                report(e);
            }
        });
    }
}
