package com.fenvetro.tos.ui.user.centrals;

/**
 * Is told when the time and sales of its agent's symbol change; the agent's current data then
 * holds them.
 */
public interface TimeSalesListener {
    void timeSalesUpdated();
}
