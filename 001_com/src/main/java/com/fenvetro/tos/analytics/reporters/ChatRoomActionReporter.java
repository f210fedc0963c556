/*
 * Reports button actions inside a chat room panel as CHAT events. listen forwards every action
 * except typing to report. fillReport sets a page name from the room kind and id, records the
 * lower-cased action command, and adds a follow-up report for close, send and detach. Detaching
 * also tells the ChatTabChangeReporter in the same descriptor to ignore the next tab change.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.chat.ChatRoomPanel;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.NonNls;

@NonNls
public class ChatRoomActionReporter extends AbstractReporter<ChatRoomPanel, ActionEvent> {

    /**
     * Sentinel tab name that makes an ignore rule match whatever tab is selected.
     */
    private static final String ANY_TAB = "";

    public ChatRoomActionReporter(ContextDescriptor cd) {
        super(cd, AnalyticEvent.CHAT);
    }

    @Override
    void fillReport(AnalyticsReport report, ActionEvent event, ChatRoomPanel chatRoomPanel) {
        String chatId = String.valueOf(chatRoomPanel.getChatId());
        String whereHappened = chatRoomPanel.isPublicChatRoom() ? "chat rooms" : "live support";
        // For example, a public room with id 42 gives tos:chat:chat rooms:42.
        report.setPageName(String.format("tos:chat:%s:%s", whereHappened, chatId));
        String actionName = event.getActionCommand().toLowerCase();
        report.addReportData("chat", "chat room click", chatId, actionName);
        switch (event.getActionCommand()) {
            case "CLOSE":
                AnalyticsReport subReport = report.createSubsequentReport();
                subReport.addReportData("chat", "chat room closed", chatId);
                break;
            case "SEND":
                // Sending with an empty outgoing area drops the whole report, follow-up included.
                if (!chatRoomPanel.isOutgoingAreaEmpty()) {
                    AnalyticsReport subReport2 = report.createSubsequentReport();
                    subReport2.addReportData("chat", "chat message sent", chatId);
                } else {
                    report.setShouldBeIgnored(true);
                }
                break;
            case "WINDOW":
                AnalyticsReport subReport3 = report.createSubsequentReport();
                subReport3.addReportData("chat", "chat room detached", chatId);
                // chat room was detached from ui tab, so there shouldn't be changes to chat tabs for a moment
                ignoreTabsChange(ANY_TAB);
                break;
            // matched events, reported without a subsequent report
            case "TAB":
            case "EXPORT":
            case "END_CHAT":
            case "WATCH":
                break;
            // Commands not listed above produce no report at all.
            default:
                report.setShouldBeIgnored(true);
        }
    }

    @Override
    public void listen(ChatRoomPanel component) {
        component.addActionListener(e -> {
            // Filtered before report is called, so typing never creates a report.
            if (!"TYPING".equals(e.getActionCommand())) {
                report(e);
            }
        });
    }

    // e.g. when chat room was detached from ui tab, so there shouldn't be changes to chat tabs for a moment
    private void ignoreTabsChange(String... tabToIgnore) {
        ChatTabChangeReporter chatTabChangeReporter = ChatTabChangeReporter.KEY.getValue(cd);
        // When no tab change reporter is bound in this descriptor, nothing is ignored.
        if (chatTabChangeReporter == null) {
            return;
        }
        for (String tabName : tabToIgnore) {
            // Each rule is removed after its first match, so it suppresses one tab change report;
            // titles are compared without regard to case.
            chatTabChangeReporter.addIgnoreRule((pane, e) ->
                ANY_TAB.equals(tabName) || tabName.equalsIgnoreCase(pane.getTitleAt(pane.getSelectedIndex())));
        }
    }
}
