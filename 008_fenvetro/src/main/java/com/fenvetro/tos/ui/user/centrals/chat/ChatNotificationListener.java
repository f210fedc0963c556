package com.fenvetro.tos.ui.user.centrals.chat;

public interface ChatNotificationListener {
    /**
     * Returning false makes the central mark the unread chat as browsed.
     */
    boolean unreadStateChanged(boolean unread);

    default void chatTakenNotificationChanged(boolean notificationOn) {}
}
