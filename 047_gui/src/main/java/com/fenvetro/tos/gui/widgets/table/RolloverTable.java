/*
 * Highlights the row under the mouse. One adapter, added as both mouse and motion listener, keeps
 * rolloverRow on the hovered row, or -1 when there is none. Each change repaints the old and new
 * rows. prepareRenderer then blends that row's cell backgrounds with the look and feel's selection
 * background, except when the row is selected.
 */
package com.fenvetro.tos.gui.widgets.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table that highlights the row under the mouse (with the selection colours, lightened).
 */
public class RolloverTable extends JTable {

    /**
     * rowAtPoint also gives -1 below the last row, so moving there clears the highlight too.
     */
    private int rolloverRow = -1;

    public RolloverTable(TableModel model) {
        super(model);
        MouseAdapter tracker = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                setRolloverRow(rowAtPoint(e.getPoint()));
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                setRolloverRow(rowAtPoint(e.getPoint()));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setRolloverRow(-1);
            }
        };
        // Exits come only through the mouse listener and moves only through the motion listener,
        // so the adapter needs both.
        addMouseListener(tracker);
        addMouseMotionListener(tracker);
    }

    /**
     * @return the row under the mouse, or -1
     */
    public int getRolloverRow() {
        return rolloverRow;
    }

    private void setRolloverRow(int row) {
        // Moving within one row then causes no repaint.
        if (row == rolloverRow)
            return;
        int old = rolloverRow;
        rolloverRow = row;
        // The old row is repainted to remove its highlight. repaintRow skips -1, and rows no
        // longer in the model.
        repaintRow(old);
        repaintRow(row);
    }

    private void repaintRow(int row) {
        // The union of the first and last cell rectangles spans the whole row.
        if (row >= 0 && row < getRowCount())
            repaint(getCellRect(row, 0, true).union(getCellRect(row, getColumnCount() - 1, true)));
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (row == rolloverRow && !isRowSelected(row)) {
            Color highlight = UIManager.getColor("Table.selectionBackground");
            // A look and feel without this colour leaves the cell unchanged.
            if (highlight != null && c.getBackground() != null)
                c.setBackground(mix(c.getBackground(), highlight));
        }
        return c;
    }

    /**
     * Averages each channel into an opaque colour: white and (51, 153, 255) give (153, 204, 255).
     */
    private static Color mix(Color a, Color b) {
        return new Color((a.getRed() + b.getRed()) / 2, (a.getGreen() + b.getGreen()) / 2, (a.getBlue() + b.getBlue()) / 2);
    }
}
