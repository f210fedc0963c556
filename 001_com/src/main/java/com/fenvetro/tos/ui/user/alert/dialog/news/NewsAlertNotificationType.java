/*
 * Maps the two news notification choices to the alert's repeat flag: EACH repeats and NEXT does
 * not. byRepeat turns the flag back into the choice.
 */
package com.fenvetro.tos.ui.user.alert.dialog.news;

import org.jetbrains.annotations.NotNull;

public enum NewsAlertNotificationType {

    EACH(true),

    NEXT(false);

    private final boolean repeatIfSelected;

    NewsAlertNotificationType(boolean repeatIfSelected) {
        this.repeatIfSelected = repeatIfSelected;
    }

    public boolean repeatIfSelected() {
        return repeatIfSelected;
    }

    public @NotNull
    static NewsAlertNotificationType byRepeat(boolean repeatIfSelected) {
        if (repeatIfSelected) {
            return EACH;
        } else {
            return NEXT;
        }
    }

}
