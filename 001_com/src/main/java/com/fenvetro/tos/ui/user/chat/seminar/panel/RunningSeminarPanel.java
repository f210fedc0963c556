/*
 * Shows a seminar that is in progress, replacing the date text with the time left and offering a
 * Join chat button. Remaining time is recomputed from the system clock on each call to
 * getDateText. The button looks up the seminar's chat state through ChatCentral for the panel's
 * context descriptor and runs the chat SHOW action on it.
 */
package com.fenvetro.tos.ui.user.chat.seminar.panel;

import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.chat.ChatCentral;
import com.fenvetro.tos.ui.user.chat.actions.ChatActionItem;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;

/**
 * Panel for running seminar.
 */
class RunningSeminarPanel extends SeminarPanel {
    RunningSeminarPanel(ContextDescriptor cd, SeminarInfo seminarInfo) {
        super(cd, seminarInfo);
    }

    @Override
    protected String getDateText() {
        // Whole minutes left until the end time, truncated toward zero. For example, 45.5 minutes
        // left gives 45 and "45 minutes remains", and exactly 60 still takes the middle branch.
        // Five or fewer give the less-than-5 text; that includes a negative count once the end
        // time has passed.
        int mins = (int)((seminar.getEndTime() - System.currentTimeMillis()) / 1000 / 60);
        if (mins > 60) {
            return MORE_THAN_1_HOUR_REMAINS;
        } else if (mins > 5) {
            return String.format(X_MINUTES_REMAINS, mins);
        } else {
            return LESS_THAN_5_MINUTES_REMAINS;
        }
    }

    @Override
    protected AbstractButton createButton() {
        AbstractButton btnJoin = (AbstractButton) UIName.set(new JButton(JOIN_CHAT), "RunningSeminarPanel.1");
        btnJoin.setMargin(new Insets(1, 1, 1, 1));
        btnJoin.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // activate chat
                ChatCentral cc = ChatCentral.lookup(cd);
                // If there is no ChatCentral for this context, or it has no state for the
                // seminar's chat id, the click does nothing.
                ChatState cs = cc == null ? null : cc.getChatState(seminar.getChatId());
                if (cs != null)
                    ActionRegistry.executeAction(cd, ChatActionItem.SHOW, cs);
            }
        });
        return btnJoin;
    }

    // ========== Localization ==========

    public static final String JOIN_CHAT = LocalizerHook.getString_u(
        "userbase.chat.seminar.panel.RunningSeminarPanel.JoinChat", "Join chat");
    public static final String MORE_THAN_1_HOUR_REMAINS = LocalizerHook.getString_u(
        "userbase.chat.seminar.panel.RunningSeminarPanel.MoreThan1HourRemains", "more than 1 hour remains");
    public static final String X_MINUTES_REMAINS = LocalizerHook.getString_u(
        "userbase.chat.seminar.panel.RunningSeminarPanel.xMinutesRemains", "%d minutes remains");
    public static final String LESS_THAN_5_MINUTES_REMAINS = LocalizerHook.getString_u(
        "userbase.chat.seminar.panel.RunningSeminarPanel.LessThan5MinutesRemains", "less than 5 minutes remains");
}
