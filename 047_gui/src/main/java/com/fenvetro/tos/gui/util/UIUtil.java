package com.fenvetro.tos.gui.util;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Helpers for laying out and painting components.
 */
public class UIUtil {

    private UIUtil() {
    }

    /**
     * Lays the component out again and repaints it.
     */
    public static void trueRepaint(Component c) {
        if (c == null)
            return;
        if (c instanceof JComponent) {
            ((JComponent) c).revalidate();
        } else {
            c.invalidate();
            c.validate();
        }
        c.repaint();
    }
}
