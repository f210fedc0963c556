package com.fenvetro.tos.gui.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Tells subclasses when the mouse enters and leaves a component, to show a rollover state.
 */
public abstract class RolloverMouseListener extends MouseAdapter {

    private boolean rollover;

    @Override
    public void mouseEntered(MouseEvent e) {
        rollover = true;
        onMouseEnter(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        rollover = false;
        onMouseExit(e);
    }

    /**
     * @return true while the mouse is over the component
     */
    public boolean isRollover() {
        return rollover;
    }

    protected abstract void onMouseEnter(MouseEvent e);

    protected abstract void onMouseExit(MouseEvent e);
}
