/*
 * Wraps the table's base mouse listener, forwarding each event to it and adding hover tracking and
 * selection rules on top. Positions from enter, exit, move and drag go to the table UI's
 * mouseMoved, and clicks and presses are dropped while the table is disabled. Right-button presses
 * and drags change the selection, and left presses get macOS Ctrl-click handling. A global AWT
 * listener, registered in the constructor and removed by dispose, clears hover state when the
 * pointer leaves one of this table's combo popups to a point outside the table.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.table;

import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboPopup;
import com.fenvetro.tos.ui.seahorselaf.util.ShowingOnlyAWTEventListeners;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.CellEditor;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

public class SeahorseTableMouseInputListener implements MouseInputListener {

    private final JTable table;
    private final SeahorseTableUI ui;
    private final MouseInputListener baseMouseListener;

    private final PopupExitListener popupExitListener = new PopupExitListener();

    public SeahorseTableMouseInputListener(JTable table, SeahorseTableUI ui, MouseInputListener baseMouseListener) {
        this.table = table;
        this.ui = ui;
        this.baseMouseListener = baseMouseListener;
        ShowingOnlyAWTEventListeners.getInstance().addListener(table, popupExitListener, AWTEvent.MOUSE_EVENT_MASK);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!table.isEnabled()) {
            return;
        }

        baseMouseListener.mouseClicked(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!table.isEnabled()) {
            return;
        }

        // The helper must snapshot the selection before the base listener handles the press and
        // apply its rules after, so this order has to stay.
        TableSelectionMacHelper macHelper = new TableSelectionMacHelper(table, e);
        baseMouseListener.mousePressed(e);
        macHelper.postProcessSelection();

        Point p = e.getPoint();

        int row = table.rowAtPoint(p);
        int column = table.columnAtPoint(p);

        // A press off the cells, where rowAtPoint or columnAtPoint gives -1, gets no right-click
        // handling.
        if (SeahorseTableMouseHandler.isUndefined(row) || SeahorseTableMouseHandler.isUndefined(column)) {
            return;
        }

        // Right-click selects the cell only when it is not already selected, so a right-click
        // inside an existing selection keeps it; Shift extends except in single-selection mode.
        if (SwingUtilities.isRightMouseButton(e)) {
            if (!table.isCellSelected(row, column)) {
                table.changeSelection(row, column, e.isControlDown(),
                                e.isShiftDown() && table.getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION);
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        baseMouseListener.mouseReleased(e);

    }

    @Override
    public void mouseEntered(MouseEvent e) {
        baseMouseListener.mouseEntered(e);
        ui.mouseMoved(e.getPoint());
    }

    @Override
    public void mouseExited(MouseEvent e) {
        baseMouseListener.mouseExited(e);
        if (table.contains(e.getPoint())) {
            // Pointer is still over the table, so keep the hover state
            ui.mouseMoved(e.getPoint());
        } else {
            ui.mouseMoved(null);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        baseMouseListener.mouseDragged(e);

        ui.mouseMoved(e.getPoint());
        CellEditor editor = table.getCellEditor();

        // A right-button drag extends the selection from the anchor to the cell under the pointer,
        // unless an active editor refuses the event.
        if (SwingUtilities.isRightMouseButton(e) &&
                (editor == null || editor.shouldSelectCell(e)))
        {
            Point p = e.getPoint();

            int row = table.rowAtPoint(p);
            int column = table.columnAtPoint(p);

            if (SeahorseTableMouseHandler.isUndefined(row) || SeahorseTableMouseHandler.isUndefined(column)) {
                return;
            }

            table.changeSelection(row, column, false, true);
        }

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        baseMouseListener.mouseMoved(e);
        ui.mouseMoved(e.getPoint());
    }

    /**
     * Needed when the listener is discarded, because the constructor registered the popup listener
     * with a shared instance.
     */
    public void dispose() {
        ShowingOnlyAWTEventListeners.getInstance().removeListener(table, popupExitListener);
    }

    private class PopupExitListener implements AWTEventListener {

        @Override
        public void eventDispatched(AWTEvent event) {
            if (!(event instanceof MouseEvent)) {
                return;
            }

            MouseEvent mouseEvent = (MouseEvent) event;
            // Only exit events matter; they mark the pointer leaving a popup or its list.
            if (mouseEvent.getID() != MouseEvent.MOUSE_EXITED) {
                return;
            }

            Object source = mouseEvent.getSource();
            if (!(source instanceof Component)) {
                return;
            }

            Component component = (Component) source;
            // The event point is in the source's own coordinates, so this checks that the pointer
            // really left its bounds.
            if (!component.contains(mouseEvent.getPoint())) {
                if (source instanceof SeahorseComboPopup) {
                    SeahorseComboPopup comboPopup = (SeahorseComboPopup) source;
                    mouseExitedPopup(comboPopup, mouseEvent.getPoint());
                }
                else if (source instanceof JList) {
                    JList<?> list = (JList<?>) source;
                    SeahorseComboPopup popupAncestor = (SeahorseComboPopup) SwingUtilities.getAncestorOfClass(SeahorseComboPopup.class, list);
                    if (popupAncestor != null) {
                        mouseExitedPopup(popupAncestor,
                                SwingUtilities.convertPoint(list, mouseEvent.getPoint(), popupAncestor));
                    }
                }
            }
        }

        /**
         * Acts only for combo boxes placed inside this table, and clears hover when the exit
         * point, in table coordinates, lies outside the table.
         */
        private void mouseExitedPopup(SeahorseComboPopup comboPopup, Point mouse) {
            JComboBox<?> comboBox = comboPopup.getComboBox();
            Container tableAncestor = SwingUtilities.getAncestorOfClass(JTable.class, comboBox);
            if (tableAncestor != null && tableAncestor == table) {
                Point relativeToTable = SwingUtilities.convertPoint(comboPopup, mouse, table);
                if (!table.contains(relativeToTable)) {
                    ui.mouseMoved(null);
                }
            }
        }
    }
}
