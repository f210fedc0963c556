package com.fenvetro.tos.ui.seahorselaf.commonui.table;

import com.fenvetro.util.OsType;
import com.fenvetro.util.OsTypeProvider;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

/**
 * Emulates macOS Ctrl-click row selection rules on a `JTable`.
 */
public class TableSelectionMacHelper {

    private final JTable table;
    private final MouseEvent mouseEvent;

    /**
     * Null unless the press is a plain Ctrl+left-click on a cell in a macOS multiple-interval
     * table; then post-processing does nothing.
     */
    @Nullable
    private final int[] selectedRowsBeforeClick;
    private final int clickedRow;

    /**
     * Snapshot of relevant `JTable` state to emulate native behavior.
     * Must be created BEFORE the table handles the mouse press.
     */
    public TableSelectionMacHelper(JTable table, MouseEvent e) {
        this.table = table;
        this.mouseEvent = e;
        Point p = e.getPoint();
        this.clickedRow = table.rowAtPoint(p);
        boolean isMacCtrlClick = isMacOS() && e.isControlDown() && !e.isMetaDown() &&
                SwingUtilities.isLeftMouseButton(e) &&
                clickedRow > -1 &&
                table.columnAtPoint(p) > -1 &&
                table.getSelectionModel()
                        .getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
        this.selectedRowsBeforeClick = isMacCtrlClick ? table.getSelectedRows() : null;
    }

    /**
     * Call this method AFTER `JTable` processes `MouseEvent`.
     */
    public void postProcessSelection() {
        if (selectedRowsBeforeClick == null) // -> select/deselect listening is not required
            return;

        // *** JTable processed MouseEvent in the regular way
        // *** We have selectedRowsBeforeClick

        // Apply MacOS selection rules
        for (int row : selectedRowsBeforeClick) {
            // Every row selected before the click stays selected, and the clicked row, if it was
            // selected, is toggled off unless Shift is held. With rows {2,5} selected,
            // Ctrl-clicking row 5 leaves {2}.
            if (row != clickedRow) {
                table.addRowSelectionInterval(row, row);
            } else if (!mouseEvent.isShiftDown()) {
                table.removeRowSelectionInterval(row, row);
            }
        }
    }

    private static boolean isMacOS() {
        return OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC;
    }

}
