/*
 * Reports mouse presses on a chat table as CHAT events, using the row under the cursor. fillReport
 * reads the action context for the press and takes the first ChatStateEntity in its data. It then
 * records either a public chat room, plus a follow-up chat room opened report, or an existing live
 * support session, each with its chat id.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.centrals.chat.ChatStateEntity;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import org.jetbrains.annotations.NonNls;

@NonNls
public class ChatRoomClickReporter extends AbstractReporter<TosNodeTable<?>, MouseEvent> {

    public ChatRoomClickReporter(ContextDescriptor cd) {
        super(cd, AnalyticEvent.CHAT);
    }

    @Override
    void fillReport(AnalyticsReport report, MouseEvent event, TosNodeTable<?> table) {
        ActionContext context = table.getActionContext(event, ActionReason.CURSOR);

        // No context under the cursor means there is nothing to report, so the report is ignored.
        if (context == null) {
            log("Context is null");
            report.setShouldBeIgnored(true);
            return;
        }

        if (!(context.getData() instanceof List)) {
            log("The data in the context is expected to be not null List, but was %s", context.getData() == null ? "null" : context.getData().getClass().getName());
            return;
        }

        List<ChatStateEntity> entities = (List<ChatStateEntity>) context.getData();
        // An empty list adds no page name and no data; only the first entity is used even when the
        // list holds more.
        if (!entities.isEmpty()) {
            ChatState chatState = entities.get(0).getChatState();
            if (chatState.isPublicChat()) {
                report.setPageName("tos:chat:chat rooms");
                report.addReportData("chat", "chat room", String.valueOf(chatState.getChatId()));
                AnalyticsReport subReport = report.createSubsequentReport();
                subReport.addReportData("chat", "chat room opened", String.valueOf(chatState.getChatId()));
            } else {
                report.setPageName("tos:chat:live support");
                report.addReportData("chat", "live support existing session", String.valueOf(chatState.getChatId()));
            }
        }
    }

    @Override
    public void listen(TosNodeTable<?> component) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                report(e);
            }
        });
    }
}
