/*
 * Announces that a shared config item was added or updated. It is addressed to the item's owner
 * and filed under SHARED_CONFIG_ITEMS_ADD.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.config.SharedConfigItem;

public class ShareConfigItemUpdatedMessage extends UserMessageBase {
    private static final long serialVersionUID = -6324346101155511494L;
    private final SharedConfigItem sharedConfigItem;

    public ShareConfigItemUpdatedMessage(SharedConfigItem sharedConfigItem) {
        // The user id is read from the item, so a null item throws before anything is stored.
        super(sharedConfigItem.getUserId());
        this.sharedConfigItem = sharedConfigItem;
    }

    public SharedConfigItem getSharedConfigItem() {
        return sharedConfigItem;
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.SHARED_CONFIG_ITEMS_ADD;
    }

    @Override
    public String toString() {
        return "ShareConfigItemUpdatedMessage{" +
                "sharedConfigItem=" + sharedConfigItem +
                '}';
    }
}
