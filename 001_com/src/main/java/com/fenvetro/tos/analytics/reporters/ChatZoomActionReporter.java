/*
 * Turns image zoom actions in a chat's incoming message area into chat analytics reports. The
 * action command carries both sizes in the form "old:<old size>:new:<new size>", and fillReport
 * checks that shape and the owning room panel before it uses the two static helpers to cut the
 * sizes out. The room id becomes part of the page name. listen makes the inherited report method
 * the area's action listener.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.chat.ChatRoomPanel;
import com.fenvetro.tos.ui.user.chat.IncomingMessageArea;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class ChatZoomActionReporter extends AbstractReporter<IncomingMessageArea, ActionEvent> {
    public ChatZoomActionReporter(ContextDescriptor cd) {
        super(cd, AnalyticEvent.CHAT);
    }

    @Override
    void fillReport(AnalyticsReport report, ActionEvent event, IncomingMessageArea area) {
        ChatRoomPanel chatRoomPanel = area.getChatRoomPanel();
        String command = event.getActionCommand();
        // Both markers must be present before the helpers run, because a missing ":new:" would
        // make indexOf return -1 and the substring calls would throw or cut the wrong text.
        if (chatRoomPanel == null || command == null || !command.startsWith("old:") || !command.contains(":new:")) {
            log("ChatRoomPanel is null or the command is incorrect, won't report: %s", event.getActionCommand());
            report.setShouldBeIgnored(true);
            return;
        }
        report.setPageName(String.format("tos:chat:chat rooms:%d", chatRoomPanel.getChatId()));
        report.addReportData("chat", "image zoom", extractOldSize(command), extractNewSize(command));
    }

    @NotNull
    public static String extractNewSize(String command) {
        // Takes everything after the first ":new:"; for "old:100%:new:150%" the index is 8, plus 5
        // gives 13, and the result is "150%".
        return command.substring(command.indexOf(":new:") + ":new:".length());
    }

    @NotNull
    public static String extractOldSize(String command) {
        // Takes the text between the "old:" prefix and the first ":new:"; for "old:100%:new:150%"
        // this is substring(4, 8), which gives "100%".
        return command.substring("old:".length(), command.indexOf(":new:"));
    }

    @Override
    public void listen(IncomingMessageArea area) {
        area.addActionListener(this::report);
    }
}
