/*
 * Phases of an event, each tied to a background key for colouring; only HAPPENED counts as the
 * event having started.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.timeleftuntil;

import org.jetbrains.annotations.NonNls;

@NonNls
public enum EventState {
    WAITING_TO_HAPPEN("closedBackground"),
    ABOUT_TO_HAPPEN("edgeBackground"),
    HAPPENED("openBackground");

    private final String background;

    EventState(String background) {
        this.background = background;
    }

    public boolean isEvent() {
        return this == HAPPENED;
    }

    public String getDisplayBackground() {
        return background;
    }
}
