/*
 * Component listener that runs one shared action whenever the component is resized or moved; show
 * and hide events are ignored, so a visibility change alone does not trigger it.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public class BoundsChangeListener implements ComponentListener {

    private final Runnable action;

    public BoundsChangeListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        action.run();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        action.run();
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }
}
