/*
 * Forwards mouse releases to every split pane that encloses their source, guarding against
 * handling the forwarded copies again.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.gui.util.EventController;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Desktop's global AWTEventListener to dispatch mouse release events to each of
 * the split panes that contain the event's source component.
 */
class DesktopEventListener implements AWTEventListener {
    private final EventController eventController = new EventController();

    private static JSplitPane getSplitPane(Component c) {
        return (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, c);
    }

    public void eventDispatched(AWTEvent event) {
        // busy() is checked so that the events redispatched below, which pass through this global
        // listener again, are not forwarded a second time.
        if (MouseEvent.MOUSE_RELEASED == event.getID() &&
                !eventController.busy())
        {
            MouseEvent me = (MouseEvent)event;
            Object source = me.getSource();
            if (source instanceof Component) {
                eventController.enter();
                Component sourceComponent = (Component)source;
                // Walks outward: each step looks for the next JSplitPane ancestor of the previous
                // pane, so nested panes are all reached, innermost first. Each pane gets the event
                // converted into its own coordinates.
                for (JSplitPane splitPane = getSplitPane(sourceComponent); splitPane != null; splitPane = getSplitPane(splitPane)) {
                    splitPane.dispatchEvent(SwingUtilities.convertMouseEvent(sourceComponent, me, splitPane));
                }
                eventController.leave();
            }
        }
    }
}
