/*
 * Records the last on-screen mouse position from every mouse motion event in the application,
 * through a listener added once when the class is initialised. Until the first motion after that,
 * the coordinates stay at 0,0.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

public class GlobalMouseTracker {

    private static int x;
    private static int y;

    static {
        Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
            MouseEvent mouseEvent = (MouseEvent) event;
            x = mouseEvent.getXOnScreen();
            y = mouseEvent.getYOnScreen();
        }, AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    private GlobalMouseTracker() {  }

    /**
     * Converts the stored screen point to the component's coordinates. Returns null when the
     * component is null, is not showing, or does not contain the point.
     */
    public static Point getMousePosition(Component component) {
        if (component != null && component.isShowing()) {
            Point componentCoordinates = component.getLocationOnScreen();
            Point point = new Point(x - componentCoordinates.x, y - componentCoordinates.y);
            if (component.contains(point))
                return point;
        }
        return null;
    }

    public static int getY() {
        return y;
    }

    public static int getX() {
        return x;
    }
}
