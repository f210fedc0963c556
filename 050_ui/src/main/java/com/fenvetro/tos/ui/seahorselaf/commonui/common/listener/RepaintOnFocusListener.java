package com.fenvetro.tos.ui.seahorselaf.commonui.common.listener;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Repaints a component when it, or a child it is added to, gains or loses focus, so the component
 * can draw its focused look.
 */
public class RepaintOnFocusListener implements FocusListener {
    private final Component component;

    public RepaintOnFocusListener(Component component) {
        this.component = component;
    }

    @Override
    public void focusGained(FocusEvent e) {
        component.repaint();
    }

    @Override
    public void focusLost(FocusEvent e) {
        component.repaint();
    }
}
