/*
 * Wraps one AffectedAudienceData value in a message that reports the NEWS_FEED category. The value
 * is fixed in the constructor, not checked for null, and returned by the getter as the same
 * reference.
 */
package com.fenvetro.tos.newsfeed.messages;

import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.newsfeed.AffectedAudienceData;

public class NewsFeedAffectedSegmentsMessage extends MessageBase {
    private static final long serialVersionUID = 7293996952660185503L;

    private final AffectedAudienceData affectedAudience;

    public NewsFeedAffectedSegmentsMessage(AffectedAudienceData affectedAudience) {
        this.affectedAudience = affectedAudience;
    }

    public AffectedAudienceData getAffectedAudience() {
        return affectedAudience;
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.NEWS_FEED;
    }

    @Override
    public String toString() {
        // The printed form depends on AffectedAudienceData's own toString.
        return "NewsFeedAffectedSegmentsMessage{" +
                "affectedAudience=" + affectedAudience +
                '}';
    }
}
