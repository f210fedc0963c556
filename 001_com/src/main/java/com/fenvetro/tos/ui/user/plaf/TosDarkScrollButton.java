package com.fenvetro.tos.ui.user.plaf;

import javax.swing.plaf.metal.MetalScrollButton;

/**
 * The arrow button of the TOS scroll bars, painted in the colours of the current Metal theme.
 */
public class TosDarkScrollButton extends MetalScrollButton {
    public TosDarkScrollButton(int direction, int width, boolean free_standing) {
        super(direction, width, free_standing);
    }
}
