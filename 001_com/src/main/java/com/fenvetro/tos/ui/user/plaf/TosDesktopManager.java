package com.fenvetro.tos.ui.user.plaf;

import java.beans.PropertyVetoException;

import javax.swing.DefaultDesktopManager;
import javax.swing.JDesktopPane;

public class TosDesktopManager extends DefaultDesktopManager {
    private static final long serialVersionUID = 1767601654004796022L;


    /**
     * Detach frame: removes it from its desktop pane and remembers that pane in the frame's desktop holder.
     */
    public void detachFrame(DetachableInternalFrame frame) {
        // The parent must be read before remove(), because a removed component no longer reports a
        // parent.
        JDesktopPane parent = (JDesktopPane) frame.getParent();
        parent.remove(frame);

        frame.getDesktopHolder().setDesktopPane(parent);

        // Removal alone does not redraw the pane, so the rectangle the frame occupied is repainted
        // explicitly.
        parent.repaint(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight());

        try {
            // A vetoed selection is ignored, and the frame keeps its previous selection state.
            frame.setSelected(true);
        } catch (PropertyVetoException e) {
            // do nothing
        }
    }

    /**
     * Attach frame: adds it back to the desktop pane remembered in its desktop holder.
     */
    public void attachFrame(DetachableInternalFrame frame) {
        // This relies on the pane stored by detachFrame.
        JDesktopPane desktopPane = frame.getDesktopHolder().getDesktopPane();

        try {
            // Deselecting first ensures that the setSelected(true) after add() is a real state
            // change, not a no-op on an already selected frame.
            frame.setSelected(false);
        } catch (PropertyVetoException e) {
            // do nothing
        }

        desktopPane.add(frame);

        try {
            frame.setSelected(true);
        } catch (PropertyVetoException e) {
            // do nothing
        }
    }

}
