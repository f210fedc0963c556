/*
 * Wraps a shared config item in a user message, keyed by the item's user id through the base
 * constructor and tagged with the SHARED_CONFIG_ITEMS_ADD category.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.config.SharedConfigItem;

public class ShareConfigItemAddedMessage extends UserMessageBase {

    private static final long serialVersionUID = -3666385222261677106L;

    private final SharedConfigItem sharedConfigItem;

    public ShareConfigItemAddedMessage(SharedConfigItem sharedConfigItem) {
        // A null item fails here with a NullPointerException before any field is set.
        super(sharedConfigItem.getUserId());
        this.sharedConfigItem = sharedConfigItem;
    }

    public SharedConfigItem getSharedConfigItem() {
        return sharedConfigItem;
    }

    /**
     * Returns a fixed category, whatever the item holds.
     */
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.SHARED_CONFIG_ITEMS_ADD;
    }

    @Override
    public String toString() {
        return "ShareConfigItemAddedMessage{" +
            "sharedConfigItem=" + sharedConfigItem +
            '}';
    }
}
