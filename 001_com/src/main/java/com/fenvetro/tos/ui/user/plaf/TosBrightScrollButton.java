/*
 * Forwards direction, width and the free-standing flag unchanged to TosDarkScrollButton, adding no
 * behavior of its own.
 */
package com.fenvetro.tos.ui.user.plaf;

public class TosBrightScrollButton extends TosDarkScrollButton {
    public TosBrightScrollButton(int direction, int width, boolean free_standing) {
        super(direction, width, free_standing);
    }
}
