/*
 * Signals that feature permissions changed. It carries the id of the user who made the update and
 * is filed under permission management.
 */
package com.fenvetro.tos.messages;

public class FeaturePermissionMessage extends MessageBase {
    private static final long serialVersionUID = -2952634880392316584L;

    private int userId;

    public FeaturePermissionMessage(int userId) {
        this.userId = userId;
    }

    /**
     * This returns the id given to the constructor, and the getter name reads that id as the
     * updater.
     */
    public int getUpdaterUserId() {
        return userId;
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.PERMISSION_MANAGEMENT;
    }

    @Override
    public String toString() {
        return "FeaturePermissionMessage(update from U#" + userId + ")";
    }
}
