/*
 * Two notification choices for a Rating Change alert, each tied to the repeat flag written into
 * the alert; byRepeat maps the flag back, true to EACH and false to NEXT.
 */
package com.fenvetro.tos.ui.user.alert.dialog.rating;

import org.jetbrains.annotations.NotNull;

/**
 * notification types for  RatingChange alert dialog
 */
public enum  RatingChangeAlertNotificationType {

    EACH(true),
    NEXT(false);

    private final boolean repeatIfSelected; // used as the alert's repeat flag

    RatingChangeAlertNotificationType(boolean repeatIfSelected) {
        this.repeatIfSelected = repeatIfSelected;
    }

    public boolean repeatIfSelected() {
        return repeatIfSelected;
    }

    /**
     * Never returns null, since each boolean maps to one constant.
     */
    @NotNull
    public static RatingChangeAlertNotificationType byRepeat(boolean repeatIfSelected) {
        if (repeatIfSelected) {
            return RatingChangeAlertNotificationType.EACH;
        }
        return RatingChangeAlertNotificationType.NEXT;
    }
}
