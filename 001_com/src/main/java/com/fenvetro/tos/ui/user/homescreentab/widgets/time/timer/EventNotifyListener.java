/*
 * Callbacks fired as a countdown's target nears, arrives and passes.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.timer;

public interface EventNotifyListener {
    void notifyEdgeEvent();

    void notifyStartEvent();

    void notifyEndEvent();
}
