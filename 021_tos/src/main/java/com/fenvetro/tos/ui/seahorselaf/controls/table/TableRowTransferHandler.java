/*
 * Reorders rows within one JTable by drag and drop. The selected row index travels as the
 * transferable; on drop, the handler converts the drop position into a final index, hands the move
 * to a Reorderable, and then selects the moved row. install() must be called to wire the table for
 * single-selection row drags with insert-style drop locations. A flag raised when a drag export
 * starts and cleared when it ends lets the table ask whether a row drag is underway.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table;

import com.fenvetro.logging.Logging;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.io.IOException;

import javax.activation.DataHandler;
import javax.swing.DefaultListSelectionModel;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableModel;

import org.jetbrains.annotations.NonNls;

public class TableRowTransferHandler extends TransferHandler {
    private static final long serialVersionUID = 687458299558669238L;

    @NonNls
    protected static final DataFlavor DATA_FLAVOR = new DataFlavor(Integer.class, "Row Index");
    @NonNls
    private final Logging log = Logging.getLogging(getClass());

    protected final JTable table;
    protected final Reorderable reorderable;

    /**
     * Raised in exportAsDrag and cleared in exportDone. SeahorseTable reads it to disable row
     * hover during a drag.
     */
    private boolean transferInProgress;


    public TableRowTransferHandler(JTable table, Reorderable reorderable) {
        this.table = table;
        this.reorderable = reorderable;
    }


    public static void reorder(JTable table, Reorderable reorderable, int from, int to) {
        // Moves the data first, then selects the row at its new index, so the selection follows
        // the moved row.
        reorderable.reorder(from, to);
        table.setRowSelectionInterval(to, to);
    }

    /**
     * @see {@link TransferHandler#createTransferable(JComponent)}
     */
    @Override
    protected Transferable createTransferable(JComponent c) {
        // Captures the selected row index when the drag starts; with no selection this is -1,
        // which importData rejects.
        return new DataHandler(table.getSelectedRow(), DATA_FLAVOR.getMimeType());
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport info) {
        // Accepts drops only onto this same table. The cursor is updated on every check to show
        // whether a drop is allowed at the current spot.
        boolean b = info.getComponent() == table && info.isDrop() && info.isDataFlavorSupported(DATA_FLAVOR);
        table.setCursor(b ? DragSource.DefaultMoveDrop : DragSource.DefaultMoveNoDrop);
        return b;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Offers both copy and move, but a drop always reorders and never duplicates.
        return COPY_OR_MOVE;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport info) {
        if (info.isDrop()) {
            JTable target = (JTable) info.getComponent();
            // Restores the drag cursor that canImport set before handling the drop.
            target.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            JTable.DropLocation dl = (JTable.DropLocation) info.getDropLocation();
            int insertPosition = dl.getRow();
            // A drop location with a negative row position is refused.
            if (insertPosition < 0) {
                return false;
            }
            Integer draggedRow;
            try {
                draggedRow = getDraggedRow(info);
            } catch (Exception e) {
                log.error("Table row drag'n'drop failed", e);

                return false;
            }
            // Missing data, or the -1 left by an empty selection, means there is nothing to move.
            if (draggedRow == null || draggedRow == -1) {
                return false;
            }

            // Clamps the position to the row count, so a drop past the last row appends.
            insertPosition = Math.min(insertPosition, table.getModel().getRowCount());
            int newRowIndex = calculateInsertedRowIndex(draggedRow, insertPosition);
            // A row dropped back onto its own slot changes nothing and is reported as not
            // imported.
            if (draggedRow != newRowIndex) {
                reorder(target, reorderable, draggedRow, newRowIndex);
                return true;
            }
        }
        return false;
    }

    protected Integer getDraggedRow(TransferHandler.TransferSupport info) throws IOException, UnsupportedFlavorException {
        return (Integer) info.getTransferable().getTransferData(DATA_FLAVOR);
    }

    /**
     * Converts an insertion gap into the row's final index. Taking the row out shifts later gaps
     * up by one, so moving row 1 to gap 4 yields index 3, while moving row 4 to gap 1 stays at 1.
     * Moving row 2 to gap 3 yields 2, which is a no-op.
     */
    public int calculateInsertedRowIndex(int row, int insertPosition) {
        if (row < insertPosition) {
            insertPosition--;
        }
        return insertPosition;
    }

    @Override
    public void exportAsDrag(JComponent comp, InputEvent e, int action) {
        // Marks the drag as started, so isTransferInProgress reports true until exportDone clears
        // it.
        super.exportAsDrag(comp, e, action);
        transferInProgress = true;
    }

    @Override
    protected void exportDone(JComponent c, Transferable t, int act) {
        // Restores the cursor after a move or a cancelled drag; the flag is cleared whatever the
        // outcome.
        if ((act == MOVE) || (act == NONE)) {
            table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        transferInProgress = false;
    }

    public boolean isTransferInProgress() {
        return transferInProgress;
    }

    public void install() {
        // Insert-row drop mode makes each drop location name a gap between rows, which
        // calculateInsertedRowIndex expects. Single selection matches the one-row transferable.
        table.setDragEnabled(true);
        table.setDropMode(DropMode.INSERT_ROWS);
        table.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        table.setTransferHandler(this);
    }


    /**
     * Performs the actual data move; the handler passes the final index after gap adjustment.
     */
    public static interface Reorderable {
        public void reorder(int from, int to);
    }

    public static class DefaultReorderable implements Reorderable {
        private final DefaultTableModel model;

        public DefaultReorderable(DefaultTableModel model) {
            this.model = model;
        }

        @Override
        public void reorder(int index, int newIndex) {
            // Passing the same start and end to moveRow moves just that one row, so it lands at
            // newIndex.
            model.moveRow(index, index, newIndex);
        }
    }
}
