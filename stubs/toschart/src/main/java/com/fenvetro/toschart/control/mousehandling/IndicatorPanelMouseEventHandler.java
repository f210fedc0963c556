// Stand-in for the chart engine (com.fenvetro.toschart): the mouse handling of the chart areas.
package com.fenvetro.toschart.control.mousehandling;

import java.awt.Component;

public class IndicatorPanelMouseEventHandler {
    private static volatile Component hoveredComponent;

    private IndicatorPanelMouseEventHandler() {
    }

    /**
     * Remembers the chart area the mouse is over.
     */
    public static void hover(Component component) {
        hoveredComponent = component;
    }

    public static Component getHoveredComponent() {
        return hoveredComponent;
    }

    /**
     * Lets go of the chart area the mouse was over, so a closed chart is not kept.
     */
    public static void release() {
        hoveredComponent = null;
    }
}
