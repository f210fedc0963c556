/*
 * Callback that LineSwitchButton calls with the new state each time its state is set.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import java.util.EventListener;

public interface LineControlListener extends EventListener {

    void stateChanged(LineControlState newState);

}
