/*
 * Reports which chat tab became selected as a PAGE_NAME event. The constructor binds the instance
 * under KEY in the descriptor so that ChatRoomActionReporter can add ignore rules to it.
 * fillReport maps the selected tab's title, or the chat room shown in that tab, to a page name,
 * and ignores the report when no name results.
 */
package com.fenvetro.tos.analytics.reporters;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.AnalyticsReport;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.chat.ChatRoomPanel;
import com.fenvetro.tos.ui.user.chat.ClientChatTabbedPanel;
import com.fenvetro.tos.ui.user.chat.ClientSupportPanel;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

@NonNls
public class ChatTabChangeReporter extends AbstractReporter<JTabbedPane, ChangeEvent> {
    /**
     * ChatRoomActionReporter looks this up in the descriptor to reach the reporter and add ignore
     * rules.
     */
    public static final PropertyKey<ChatTabChangeReporter> KEY = new PropertyKey<>();

    private static final String[] REPORTED_TAB_TITLES = {
        ClientSupportPanel.LIVE_SUPPORT_TAB_TITLE,
        ClientChatTabbedPanel.SEMINARS_TAB_TITLE,
        ClientChatTabbedPanel.AUDIO_SETTINGS_TAB_TITLE,
        ClientChatTabbedPanel.CHAT_ROOMS_TAB_TITLE
    };

    public ChatTabChangeReporter(ContextDescriptor cd) {
        super(cd, AnalyticEvent.PAGE_NAME);
        cd.bind(KEY);
        KEY.setValue(cd, this);
    }

    @Override
    void fillReport(AnalyticsReport report, ChangeEvent event, JTabbedPane tabbedPane) {
        String tabName = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
        String pageName = null;
        // Fixed tabs map to tos:chat: followed by the lower-cased title.
        if (equalsToAny(tabName, REPORTED_TAB_TITLES)) {
            pageName = "tos:chat:" + tabName.toLowerCase();
        } else if (!StringUtils.equals(tabName, ClientChatTabbedPanel.THINKSTUFF_TAB_TITLE)) {
            Component c = tabbedPane.getSelectedComponent();
            if (c instanceof ChatRoomPanel) {
                ChatRoomPanel chatRoomPanel = (ChatRoomPanel) c;
                String whereHappened = chatRoomPanel.isPublicChatRoom() ? "chat rooms" : "live support";
                // For example, a live support panel with chat id 7 gives tos:chat:live support:7.
                pageName = String.format("tos:chat:%s:%d", whereHappened, chatRoomPanel.getChatId());
            } else {
                log("Selected tab is not recognized and not a chat room panel: %s", tabName);
            }
        }
        // A null page name, from the excluded tab or an unrecognised component, marks the report
        // ignored instead of sending it without a name.
        if (StringUtils.isNotEmpty(pageName)) {
            report.setPageName(pageName);
            report.addReportData("pageName", pageName);
        } else {
            report.setShouldBeIgnored(true);
        }
    }

    @Override
    public void listen(JTabbedPane tabbedPane) {
        // Every selection change is reported unless an ignore rule added by ChatRoomActionReporter
        // matches first.
        tabbedPane.addChangeListener(this::report);
    }
}
