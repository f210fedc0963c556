package com.fenvetro.suit.ui;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Moves an undecorated window while the user drags the component it listens to. Add it as both
 * mouse listener and mouse motion listener.
 */
public class DragListener extends MouseAdapter {
    private final Window window;
    private Point pressPoint;

    public DragListener(Window window) {
        this.window = window;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        pressPoint = e.getLocationOnScreen();
        Point location = window.getLocation();
        pressPoint.translate(-location.x, -location.y);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        pressPoint = null;
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (pressPoint != null) {
            Point screen = e.getLocationOnScreen();
            window.setLocation(screen.x - pressPoint.x, screen.y - pressPoint.y);
        }
    }
}
