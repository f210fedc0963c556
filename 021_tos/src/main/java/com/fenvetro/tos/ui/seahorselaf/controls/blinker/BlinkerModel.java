/*
 * Contract for a blink animation: an opacity factor plus an on/off switch.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.blinker;

public interface BlinkerModel {
    float getOpacity();

    boolean isBlinking();

    void setBlinking(boolean enable);
}
