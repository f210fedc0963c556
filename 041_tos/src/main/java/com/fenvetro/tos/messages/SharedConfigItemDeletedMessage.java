/*
 * Announces that a shared config item was deleted. It is addressed to the item's owner and filed
 * under SHARED_CONFIG_ITEMS_DELETE.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.config.SharedConfigItem;

public class SharedConfigItemDeletedMessage extends UserMessageBase {
    private static final long serialVersionUID = 1398987169547617367L;
    private final long sharedConfigItemId;

    public SharedConfigItemDeletedMessage(SharedConfigItem sharedConfigItem) {
        super(sharedConfigItem.getUserId());
        // Only the id is kept, not the item, so receivers get only the identity of the deleted
        // item.
        this.sharedConfigItemId = sharedConfigItem.getId();
    }

    public long getSharedConfigItemId() {
        return sharedConfigItemId;
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.SHARED_CONFIG_ITEMS_DELETE;
    }

    @Override
    public String toString() {
        return "SharedConfigItemDeletedMessage{" +
                "sharedConfigItemId=" + sharedConfigItemId +
                '}';
    }
}
