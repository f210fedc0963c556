/*
 * Signals that the home screen header images changed; it carries no data, and its category routes
 * it under the home screen header image category.
 */
package com.fenvetro.tos.homescreentab;

import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;

public class HomeScreenHeaderImagesUpdatedMessage extends MessageBase {

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.HOMESCREEN_HEADER_IMAGE;
    }

    @Override
    public String toString() {
        return "HomeScreenHeaderImagesUpdatedMSG";
    }
}
