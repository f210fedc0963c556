/*
 * Receives the schedule's mode each time a check finds it changed.
 */
package com.fenvetro.tos.ui.user.gadgets.tradertv.futuresnow;

public interface FuturesNowScheduleListener {
    void setMode(Mode mode);
}
