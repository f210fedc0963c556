package com.fenvetro.tos.ui.user.ieditor;

// receives the time selected in a TimePanel
public interface TimePanelListener {
    /**
     * Gets epoch milliseconds of the chosen date and time, or 0 when none.
     */
    void onTimeValue(long value);
}
