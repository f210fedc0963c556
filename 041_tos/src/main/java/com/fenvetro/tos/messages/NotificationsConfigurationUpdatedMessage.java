/*
 * Tells one user that their notification configuration was updated. The message carries only the
 * user id.
 */
package com.fenvetro.tos.messages;

public class NotificationsConfigurationUpdatedMessage extends UserMessageBase {
    private static final long serialVersionUID = 2307065229734886771L;

    public NotificationsConfigurationUpdatedMessage(int userId) {
        super(userId);
    }

    @Override
    public String toString() {
        return "NotificationsConfigurationUpdatedMessage(U#" + getUserId() + ")";
    }
}
