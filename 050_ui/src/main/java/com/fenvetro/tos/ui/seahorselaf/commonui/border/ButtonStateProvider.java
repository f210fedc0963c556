package com.fenvetro.tos.ui.seahorselaf.commonui.border;

import javax.swing.JComponent;

/**
 * Provides button states information such as hover, pressed, transparency.
 */
public interface ButtonStateProvider<T extends JComponent> {
    /**
     * Each query reads one state of the given component. InnerGlowBorder checks selected, then
     * pressed, then hover.
     */
    boolean isHover(T button);

    boolean isPressed(T button);

    boolean isTransparent(T button);

    boolean isEnabled(T button);

    boolean isSelected(T button);
}
