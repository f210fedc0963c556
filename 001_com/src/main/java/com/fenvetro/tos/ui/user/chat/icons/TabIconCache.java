package com.fenvetro.tos.ui.user.chat.icons;

import javax.swing.Icon;

/**
 * Creates each icon on first request and then reuses it. There is no synchronization, so calls
 * must come from one thread.
 */
public class TabIconCache {

    private Icon unreadMessageIcon;
    private Icon openSupportIcon;
    private Icon openSupportUnreadMessageIcon;

    public Icon getUnreadIcon() {
        if (unreadMessageIcon == null) {
            unreadMessageIcon = new UnreadMessageIcon();
        }
        return unreadMessageIcon;
    }

    public Icon getOpenSupportIcon() {
        if (openSupportIcon == null) {
            openSupportIcon = new OpenSupportIcon();
        }
        return openSupportIcon;
    }

    public Icon getOpenSupportUnreadIcon() {
        if (openSupportUnreadMessageIcon == null) {
            openSupportUnreadMessageIcon = new OpenSupportUnreadMessageIcon();
        }
        return openSupportUnreadMessageIcon;
    }

}
