/*
 * Reports presses on the on-air panel as chat events on the chat rooms page. Only the listen, stop
 * and refresh commands are recorded, and each is stored in lower case. Every other command marks
 * the report as ignored. listen makes report the panel's action listener.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.chat.TosOnAirPanel;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.NonNls;

@NonNls
public class OnAirPanelActionReporter extends AbstractReporter<TosOnAirPanel, ActionEvent> {
    public OnAirPanelActionReporter(ContextDescriptor cd) {
        super(cd, AnalyticEvent.CHAT);
    }

    @Override
    void fillReport(AnalyticsReport report, ActionEvent event, TosOnAirPanel component) {
        report.setPageName("tos:chat:chat rooms");
        // Only these three exact commands are recorded, lowercased; "Listen TOS" becomes "listen
        // tos". Every other command is ignored.
        if (equalsToAny(event.getActionCommand(), "Listen TOS", "Stop", "Refresh")) {
            report.addReportData("chat", "chat rooms", event.getActionCommand().toLowerCase());
        } else {
            report.setShouldBeIgnored(true);
        }
    }

    @Override
    public void listen(TosOnAirPanel component) {
        component.addActionListener(this::report);
    }
}
