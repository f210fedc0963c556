// Stand-in for the drag and drop switch of the outside embedded browser's Swing view
// (com.teamdev.jxbrowser.view.swing), which no registry serves.
package com.teamdev.jxbrowser.view.swing;

import javax.swing.JComponent;

/**
 * Whether things can be dragged to and from a browser view.
 */
public final class DragAndDrop {

    private final JComponent view;

    DragAndDrop(JComponent view) {
        this.view = view;
    }

    public void disable() {
        view.setTransferHandler(null);
        view.setDropTarget(null);
    }
}
