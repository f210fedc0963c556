package com.fenvetro.tos.ui.controls.popup.list;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * Makes a component transparent for the mouse: the events it receives are passed on to the
 * destination component, in the destination's coordinates. Subclasses may handle an event
 * themselves before or instead of passing it on.
 */
public class TransparentMouseListenerAdapter implements MouseListener, MouseMotionListener {

    private final Component source;
    private final Component destination;

    public TransparentMouseListenerAdapter(Component source, Component destination) {
        this.source = source;
        this.destination = destination;
    }

    protected void redispatch(MouseEvent e) {
        if (destination != null)
            destination.dispatchEvent(SwingUtilities.convertMouseEvent(source, e, destination));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        redispatch(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        redispatch(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        redispatch(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        redispatch(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        redispatch(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        redispatch(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        redispatch(e);
    }
}
