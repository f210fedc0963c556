/*
 * Field-less signal that reports the FEATURED_SLIDES category; toString returns a fixed label
 * instead of listing any state.
 */
package com.fenvetro.tos.newsfeed.featured;

import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;

public class FeaturedSlidesUpdatedMessage extends MessageBase {

    private static final long serialVersionUID = -7866871119451439307L;

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.FEATURED_SLIDES;
    }

    @Override
    public String toString() {
        return "FeaturedSlidesUpdatedMSG";
    }

}
