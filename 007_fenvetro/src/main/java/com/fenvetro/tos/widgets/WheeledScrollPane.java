/*
 * A JScrollPane that hands a mouse wheel event on to its parent container when handling it left
 * the vertical scroll position unchanged. Nested scrollable areas therefore keep scrolling outward
 * once the inner one reaches an edge.
 */
package com.fenvetro.tos.widgets;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class WheeledScrollPane extends JScrollPane {

    public WheeledScrollPane() {
    }

    public WheeledScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
    }

    public WheeledScrollPane(Component view) {
        super(view);
    }

    public WheeledScrollPane(int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
    }

    @Override
    protected void processMouseWheelEvent(MouseWheelEvent e) {
        JScrollBar sb = getVerticalScrollBar();
        // Records the position before the default wheel handling, so a scroll that did nothing can
        // be detected afterwards.
        int old_value = sb == null ? 0 : sb.getValue();
        super.processMouseWheelEvent(e);
        // pass the wheel event on to the parent when this pane could not scroll any further
        if (sb != null && getParent() != null && old_value == sb.getValue())
            getParent().dispatchEvent(e);
    }
}
