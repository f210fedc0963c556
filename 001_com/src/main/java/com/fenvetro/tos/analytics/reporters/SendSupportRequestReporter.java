/*
 * Reports a sent live support request as a chat event. The report names the support department
 * taken from the request panel's chat channel. listen passes only the "CREATE" command on to
 * report. Each report also adds an ignore rule to the chat tab change reporter in the context, so
 * that the tab change which follows on the live support tab can be matched by that rule.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.chat.ClientSupportPanel;
import com.fenvetro.tos.ui.user.chat.RequestPanel;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.NonNls;

@NonNls
public class SendSupportRequestReporter extends AbstractReporter<RequestPanel, ActionEvent> {
    public SendSupportRequestReporter(ContextDescriptor cd) {
        super(cd, AnalyticEvent.CHAT);
    }

    @Override
    void fillReport(AnalyticsReport report, ActionEvent event, RequestPanel component) {
        // The channel's display name is lowercased before it is stored, for example "Trade Desk"
        // becomes "trade desk".
        String supportDepartment = component.getChatChannel().getDisplayName();
        report.setPageName("tos:chat:live support");
        report.addReportData("chat", "live suppport request sent", supportDepartment.toLowerCase());

        ChatTabChangeReporter chatTabChangeReporter = ChatTabChangeReporter.KEY.getValue(cd);
        if (chatTabChangeReporter != null) {
            // The rule is true when the currently selected tab's title equals the live support tab
            // title. It is added only if a chat tab change reporter is bound in this context.
            chatTabChangeReporter.addIgnoreRule((panel, e) ->
                ClientSupportPanel.LIVE_SUPPORT_TAB_TITLE.equals(panel.getTitleAt(panel.getSelectedIndex()))
            );
        }
    }

    @Override
    public void listen(RequestPanel component) {
        component.addActionListener(e -> {
            // Every other command on the request panel is dropped before report is called.
            if ("CREATE".equals(e.getActionCommand())) {
                report(e);
            }
        });
    }
}
