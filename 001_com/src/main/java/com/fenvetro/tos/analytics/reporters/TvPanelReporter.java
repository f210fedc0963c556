/*
 * Reports trader TV panel actions as video events on the trader TV gadget page. The constructor
 * binds KEY in the context and stores this instance there, which lets other reporters find it and
 * add ignore rules. fillReport looks up the TvPanelAction for the event's command and lets that
 * action fill the report. An unknown command is logged and the report is ignored.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.gadgets.tradertv.TraderTVPanel;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.NonNls;

@NonNls
public class TvPanelReporter extends AbstractReporter<TraderTVPanel, ActionEvent> {
    /**
     * Other reporters look this instance up through the context with this key;
     * GadgetActionsReporter does so when a video gadget is detached.
     */
    public static final PropertyKey<TvPanelReporter> KEY = new PropertyKey<>();

    public TvPanelReporter(ContextDescriptor cd) {
        super(cd, AnalyticEvent.VIDEO);
        // The key is bound in the context before its value is set to this instance.
        cd.bind(KEY);
        KEY.setValue(cd, this);
    }

    @Override
    void fillReport(AnalyticsReport report, ActionEvent event, TraderTVPanel panel) {
        TvPanelAction action = TvPanelAction.getByEvent(event);
        // A command with no matching action is logged and the report is ignored, so the filler is
        // never called with null.
        if (action == null) {
            log("Event has an unknown command: %s", event.getActionCommand());
            report.setShouldBeIgnored(true);
            return;
        }

        report.setPageName("tos:gadget panel:trader tv");
        // The event is set to VIDEO again on the report, the same event the constructor passes to
        // the superclass.
        report.setEvent(AnalyticEvent.VIDEO);
        action.fillReport(report, panel);
    }

    @Override
    public void listen(TraderTVPanel panel) {
        panel.addActionListener(this::report);
    }
}
