/*
 * Kinds of user notification. Only ALERTS, ORDER_FILLS and ROLLING_STRATEGY_EVENTS are marked
 * configurable; the rest get false from the no-argument constructor.
 */
package com.fenvetro.tos.data.notifications;

public enum UserNotificationType {
    SYSTEM_LOGIN,
    ALERTS(true),
    ORDER_FILLS(true),
    ANNOUNCEMENT,
    ROLLING_STRATEGY_EVENTS(true),
    CHAT_MESSAGE_EVENTS,
    ACCOUNT_UPDATES,
    OPTION_EXPIRATIONS
    ;

  private boolean configurable;

  /**
     * Whether the notification type can be configured by the user.
     */
    public boolean isConfigurable() {
        return configurable;
    }

    private UserNotificationType() {
        this.configurable = false;
    }

    private UserNotificationType(boolean configurable) {
        this.configurable = configurable;
    }
}
