/*
 * The two sides of a Toggle, each with an opposite.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.toggle;

public enum TogglePosition {
    LEFT,
    RIGHT;

    public TogglePosition opposite() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
