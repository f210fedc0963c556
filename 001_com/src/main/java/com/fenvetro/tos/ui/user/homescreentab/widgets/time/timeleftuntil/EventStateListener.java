/*
 * Callbacks to refresh either the displayed event state or the whole event.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.timeleftuntil;

public interface EventStateListener {
    void updateDisplay();

    void updateEvent();
}
