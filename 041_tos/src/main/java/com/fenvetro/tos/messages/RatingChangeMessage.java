/*
 * Carries a rating change as an alert data management message.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.alerts.RatingChange;

public class RatingChangeMessage extends MessageBase {
    private static final long serialVersionUID = 4599654099014270349L;

    private final RatingChange ratingChange;

    public RatingChangeMessage(RatingChange ratingChange) {
        this.ratingChange = ratingChange;
    }

    public RatingChange getRatingChange() {
        return ratingChange;
    }

    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.ALERT_DATA_MANAGEMENT;
    }

    @Override
    public String toString() {
        return "RatingChangeMSG(" + ratingChange + ")";
    }
}
