/*
 * A popup menu that, on every layout pass, sizes itself to its preferred size. While it is visible
 * it also resizes its parent container, and resizes its window when that window is not the
 * invoker's. After the normal layout runs, the parent is sized again on a later event-dispatch
 * pass.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.popupmenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class AutoResizePopupMenu extends JPopupMenu {

    @Override
    public void doLayout() {
        final Dimension newSize = getPreferredSize();

        // Only a visible popup resizes itself and its window; a hidden one just lays out its
        // children.
        if (isVisible()) {
            setSize(newSize);
            if (getParent() != null) {
                getParent().setSize(newSize);
            }

            final Component invoker = getInvoker();
            final Window invokingWindow = invoker != null ? SwingUtilities.getWindowAncestor(getInvoker()) : null;
            final Window popupWindow = SwingUtilities.getWindowAncestor(this);

            // When both windows are the same, the popup sits inside the invoker's window, and that
            // window must keep its own size; only a separate popup window gets the new size.
            if (invokingWindow != popupWindow && popupWindow != null) {
                popupWindow.setSize(newSize);
            }
        }

        super.doLayout();

        if (getParent() != null) {
            // The parent is read again inside the task because the popup may have been removed by
            // the time it runs.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Container parent = getParent();
                    if (parent != null) {
                        parent.setSize(newSize);
                    }
                }
            });
        }
    }

}
