/*
 * Installs a table header UI whose mouse listener lets header cells be edited in place. createUI
 * builds the UI for the current look-and-feel, and createMouseInputListener swaps in
 * CustomMouseInputHandler. That handler starts editing on a press, then forwards the press and the
 * matching release to the deepest component under the pointer inside the header's editor. The
 * target is kept in dispatchComponent between press and release, and dragging a column ends any
 * edit.
 */
package com.fenvetro.tos.ui.user.toslaf.ui.editableheader;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableHeaderUI;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.tables.TosEditableTableHeader;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

public class TosEditableHeaderUI extends SeahorseTableHeaderUI {

    public TosEditableHeaderUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new TosEditableHeaderUI(laf);
    }

    /**
     * Casts the installed header, so this UI works only on a TosEditableTableHeader; any other
     * header type fails here with ClassCastException.
     */
    protected MouseInputListener createMouseInputListener() {
        return new CustomMouseInputHandler((TosEditableTableHeader) header);
    }

    // Extends the Seahorse header mouse listener to forward mouse events to the header cell editor
    public class CustomMouseInputHandler extends SeahorseTableHeaderMouseInputListener {

        /**
         * Shadows the UI's own header field with the narrowed type, so editAt and the editor
         * accessors need no cast.
         */
        protected TosEditableTableHeader header;
        private Component dispatchComponent;

        public CustomMouseInputHandler(TosEditableTableHeader header) {
            // Qualified superclass constructor call: the inherited listener is an inner class, so
            // it must be bound to this enclosing UI instance.
            TosEditableHeaderUI.this.super();
            this.header = header;
        }

        public void mousePressed(MouseEvent e) {
            super.mousePressed(e);

            // A press that began a column resize is left to the base listener and never starts an
            // edit.
            if (header.getResizingColumn() != null) {
                return;
            }
            if (!header.editAt(e)) {
                return;
            }

            // The target lookup and forwarding run later through Threads.invokeLater, so they read
            // whatever editor component the header holds at that moment rather than at press time.
            Threads.invokeLater(new Runnable() {
                public void run() {
                    // Forward the press to the editor component once editing has started
                    setDispatchComponent(e);
                    dispatchEventToEditor(e);
                }
            });
        }

        public void mouseReleased(MouseEvent e) {
            super.mouseReleased(e);
            // Replays the release to the press target, if one was set, then clears it so a later
            // release outside an edit forwards nothing.
            dispatchEventToEditor(e);
            dispatchComponent = null;
        }

        public void mouseDragged(MouseEvent e) {
            super.mouseDragged(e);
            if (header.getDraggedColumn() != null) {
                // Dragging a column ends the current edit, with a null event.
                header.editingStopped(null);
            }
        }

        protected void setDispatchComponent(MouseEvent e) {
            Component editorComponent = header.getEditorComponent();
            // With no editor component there is no target, and dispatchComponent is left as it
            // was.
            if (editorComponent == null) {
                return;
            }
            Point p = e.getPoint();
            // Converts the press point from header to editor coordinates, then picks the innermost
            // child at that point rather than the editor container itself.
            Point editorPoint = SwingUtilities.convertPoint(header, p, editorComponent);
            dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComponent, editorPoint.x, editorPoint.y);
        }

        protected boolean dispatchEventToEditor(MouseEvent e) {
            if (dispatchComponent == null) {
                return false;
            }
            // The event is rebuilt in the target's coordinate space so the target sees positions
            // relative to itself; returns false when there is no target.
            MouseEvent convertedEvent = SwingUtilities.convertMouseEvent(header, e, dispatchComponent);
            dispatchComponent.dispatchEvent(convertedEvent);
            return true;
        }
    }

}
