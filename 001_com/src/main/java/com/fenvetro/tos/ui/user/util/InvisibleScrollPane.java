/*
 * Wraps a component in a scroll pane whose scroll bars are never shown. Its mouse wheel events are
 * forwarded to the nearest enclosing scroll pane, so nested content does not trap wheel scrolling.
 */
package com.fenvetro.tos.ui.user.util;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * A scroll pane with invisible scroll bars.
 * <p>
 * This scroll pane catches mouse wheel events and provides them to the outer scroll pane.
 */
public class InvisibleScrollPane {

    private InvisibleScrollPane() {
    }

    public static JScrollPane wrap(JComponent content) {
        final JScrollPane scroll = new JScrollPane(content);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // The event is converted into the receiver's coordinates before dispatch; with no outer
        // scroll pane it is dropped.
        scroll.addMouseWheelListener(e -> {
            JScrollPane receiver = findOuterScrollPane(scroll);
            if (receiver != null)
                receiver.dispatchEvent(SwingUtilities.convertMouseEvent(scroll, e, receiver));
        });
        return scroll;
    }

    /**
     * Starts from the parent, so the given pane itself is never returned; returns null past the
     * top of the hierarchy.
     */
    private static JScrollPane findOuterScrollPane(Container component) {
        while (component != null) {
            component = component.getParent();
            if (component instanceof JScrollPane)
                return (JScrollPane) component;
        }
        return null;
    }

}
