package com.fenvetro.tos.ui.user.thinkstuff;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.user.centrals.thinkstuff.ThinkStuffAgent;

/**
 * Shows how many messages of the agent are unread; hidden while there are none.
 */
public class UnreadCountBadge extends CustomLabel {

    public UnreadCountBadge(ThinkStuffAgent agent) {
        setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        agent.setUnreadMessagesCountListener(this::unreadMessagesCountUpdated);
    }

    private void unreadMessagesCountUpdated(int unreadMessagesCount) {
        setText(String.valueOf(unreadMessagesCount));
        setVisible(unreadMessagesCount > 0);
    }
}
