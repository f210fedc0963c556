/*
 * Reports the opening of a shared configuration dialog as a chat event when the dialog belongs to
 * a chat room. listen reports each time the dialog is shown. fillReport skips dialogs whose chat
 * description is null or the EMPTY description. It uses the room id both in the page name and as
 * the data value.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.view.ViewSharedConfigItemDialog;
import com.fenvetro.tos.ui.user.pad.ChatDescription;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import org.jetbrains.annotations.NonNls;

@NonNls
public class ViewSharedConfigReporter extends AbstractReporter<ViewSharedConfigItemDialog, ComponentEvent> {

    public ViewSharedConfigReporter(ContextDescriptor cd) {
        super(cd, AnalyticEvent.CHAT);
    }

    @Override
    void fillReport(AnalyticsReport report, ComponentEvent event, ViewSharedConfigItemDialog dialog) {
        ChatDescription chatDescription = dialog.getChatDescription();
        // A missing chat description, or the EMPTY one, means there is no room to report, so the
        // report is ignored.
        if (chatDescription == null || chatDescription == ChatDescription.EMPTY) {
            report.setShouldBeIgnored(true);
            return;
        }
        // For room id 42, the page name is "tos:chat:chat rooms:42" and the data value is "42".
        report.setPageName(String.format("tos:chat:chat rooms:%d", chatDescription.getId()));
        report.addReportData("chat", "chat room shared", String.valueOf(chatDescription.getId()));
    }

    @Override
    public void listen(ViewSharedConfigItemDialog dialog) {
        // componentShown runs each time the dialog becomes visible, so every showing produces a
        // report.
        dialog.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                report(e);
            }
        });
    }
}
