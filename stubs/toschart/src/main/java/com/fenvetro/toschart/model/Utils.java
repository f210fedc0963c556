// Stand-in for the chart engine (com.fenvetro.toschart): helpers of the chart engine.
package com.fenvetro.toschart.model;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class Utils {
    private Utils() {
    }

    public static boolean isLeftButtonEvent(MouseEvent e) {
        return SwingUtilities.isLeftMouseButton(e);
    }
}
