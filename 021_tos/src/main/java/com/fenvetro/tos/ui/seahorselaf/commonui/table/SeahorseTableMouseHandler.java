/*
 * Tracks which table cell is under the pointer and keeps the hover repaint and a floating up/down
 * spinner popup in step with it. Each update enters through mouseMoved, which first repaints
 * whatever changed from the old hovered cell and then records the new one. The recorded cell then
 * drives editor cancelling and popup placement. Hovered and last-spinner-editing coordinates are
 * shared state that uses -1 for "none", so the repaint step must read the old values before they
 * are overwritten.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.table;

import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.TableUpDownPopupPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellWithSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TwoStageCellEditor;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nullable;

public class SeahorseTableMouseHandler {
    private final JTable table;
    private final SeahorseTableUI tableUI;
    private final TableUpDownPopupPanel upDownPanel;

    private int hoveredRow = -1;
    private int hoveredColumn = -1;
    /**
     * Cell whose spinner editor was active at the last update; a popup later opened for this same
     * cell uses the quick show instead of the normal one.
     */
    private int lastEditingRowWithSpinner = -1;
    private int lastEditingColumnWithSpinner = -1;

    private final HoverDelayMeter hoverDelayMeter;

    public SeahorseTableMouseHandler(JTable table, SeahorseTableUI tableUI, TableUpDownPopupPanel upDownPanel, HoverDelayMeter hoverDelayMeter) {
        this.table = table;
        this.tableUI = tableUI;
        this.upDownPanel = upDownPanel;
        this.hoverDelayMeter = hoverDelayMeter;
    }

    public int getHoveredRow() {
        return hoveredRow;
    }

    public int getHoveredColumn() {
        return hoveredColumn;
    }

    /**
     * Null means the pointer left and clears both coordinates. A row change repaints only the row,
     * because the full-width strip already covers the old and new cells. The column is compared
     * only while the row stays the same and is valid.
     */
    public void mouseMoved(@Nullable Point newPosition) {
        if (newPosition == null) {
            repaintHoveredRow(-1);
            repaintHoveredColumn(-1);
        } else {
            int newHoveredRow = table.rowAtPoint(newPosition);
            if (newHoveredRow != hoveredRow) {
                repaintHoveredRow(newHoveredRow);
            } else if (isInside(newHoveredRow)) {
                int newHoveredColumn = table.columnAtPoint(newPosition);
                if (newHoveredColumn != hoveredColumn) {
                    repaintHoveredColumn(newHoveredColumn);
                }
            }
        }
        updateMousePosition(newPosition);
    }

    /**
     * Unions the column-0 rectangles of the old and new rows and widens the result to the table
     * width. When one row is -1, Math.max picks the defined one: moving from row 2 to -1 repaints
     * only row 2.
     */
    public void repaintHoveredRow(int newHoveredRow) {
        Rectangle dirty;
        if (!isUndefined(hoveredRow) && !isUndefined(newHoveredRow)) {
            dirty = tableUI.getCellRect(hoveredRow, 0, false).union(tableUI.getCellRect(newHoveredRow, 0, false));
        } else {
            dirty = tableUI.getCellRect(Math.max(hoveredRow, newHoveredRow), 0, false);
        }
        dirty.width = table.getWidth();
        hoverDelayMeter.repaintHover();
        table.repaint(dirty);
    }

    /**
     * Uses the current hoveredRow because it only runs when the row is unchanged; Math.max again
     * picks the single defined column when the other is -1.
     */
    private void repaintHoveredColumn(int newHoveredColumn) {
        Rectangle dirty;
        if (!isUndefined(hoveredColumn) && !isUndefined(newHoveredColumn)) {
            dirty = tableUI.getCellRect(hoveredRow, hoveredColumn, false).union(tableUI.getCellRect(hoveredRow, newHoveredColumn, false));
        } else {
            dirty = tableUI.getCellRect(hoveredRow, Math.max(newHoveredColumn, hoveredColumn), false);
        }
        hoverDelayMeter.repaintHover();
        table.repaint(dirty);
    }

    /**
     * Runs after the repaint calls, since they compare against the previous cell stored here.
     */
    private void updateMousePosition(Point newPosition) {
        if (newPosition == null) {
            hoveredRow = -1;
            hoveredColumn = -1;
        } else {
            hoveredRow = table.rowAtPoint(newPosition);
            hoveredColumn = table.columnAtPoint(newPosition);
        }

        // A popup still showing for another cell is out of date, so the whole table is repainted.
        if (upDownPanel.isShowing() && !upDownPanel.isSameCell(hoveredRow, hoveredColumn))
            table.repaint();

        // While a spinner editor is active, its cell is remembered and the table-level popup gives
        // way to the editor's own spinner popup, shown quickly.
        if (table.getCellEditor() instanceof TableCellWithSpinner) {
            lastEditingRowWithSpinner = table.getEditingRow();
            lastEditingColumnWithSpinner = table.getEditingColumn();
            if (upDownPanel.isShowing()) {
                hideUpDownPanel();
                TableCellWithSpinner editor = (TableCellWithSpinner) table.getCellEditor();
                SeahorseSpinnerUI spinnerUI = editor.getSpinnerUI(table, table.getEditingRow(), table.getEditingColumn());
                spinnerUI.getUpDownPopupPanel()
                        .triggerQuickShowPopup();
            }
        } else {
            lastEditingRowWithSpinner = -1;
            lastEditingColumnWithSpinner = -1;
        }

        updateHoverState();
    }

    private void updateHoverState() {
        // A two-stage editor with no text input in progress is cancelled once the pointer is over
        // a different cell inside the table.
        if (isMouseInsideTable() && !isMouseOverEditedCell() && table.isEditing() && isPseudoEditor()) {
            table.getCellEditor()
                    .cancelCellEditing();
        }

        // Off the table the popup is hidden and the remembered spinner cell is cleared, so coming
        // back to that cell later gets the normal show.
        if (hoveredRow == -1 || hoveredColumn == -1) {
            hideUpDownPanel();
            lastEditingColumnWithSpinner = -1;
            lastEditingRowWithSpinner = -1;
            return;
        }

        updateHoveredCell();
    }

    private void updateHoveredCell() {
        // Any real edit, meaning an editor other than an idle two-stage one, leaves the popup
        // alone.
        if (table.isEditing() && !isPseudoEditor()) {
            return;
        }

        Rectangle cellRect = tableUI.getCellRect(hoveredRow, hoveredColumn);
        TableCellRenderer renderer = table.getCellRenderer(hoveredRow, hoveredColumn);

        if (renderer instanceof TableCellWithSpinner) {
            Component c = table.prepareRenderer(renderer, hoveredRow, hoveredColumn);
            updateUpDownPanel(renderer, cellRect, c);
        } else {
            hideUpDownPanel();
        }
    }

    /**
     * For the cell the popup already serves, only its position is refreshed; for a new cell the
     * popup is hidden, rebound to the new spinner UI, placed and sized like the renderer's buttons
     * panel, then shown. A null spinner UI leaves it hidden.
     */
    private void updateUpDownPanel(TableCellRenderer renderer, Rectangle cellRect, Component c) {
        SeahorseSpinnerUI ui = ((TableCellWithSpinner) renderer).getSpinnerUI(table, hoveredRow, hoveredColumn);
        if (upDownPanel.isSameCell(hoveredRow, hoveredColumn)) {
            if (ui != null) {
                upDownPanel.setStartLocation(calculateUpDownPanelLocation(ui.getUpDownButtonsPanel(), cellRect, c));
                upDownPanel.adjustLocation();
            }
        } else {
            upDownPanel.hidePopup(true);
            if (ui != null) {
                JPanel upDownButtonsPanel = ui.getUpDownButtonsPanel();
                upDownPanel.update(ui, hoveredRow, hoveredColumn);
                upDownPanel.setStartLocation(calculateUpDownPanelLocation(upDownButtonsPanel, cellRect, c));
                upDownPanel.setStartSize(upDownButtonsPanel.getSize());
                if (upDownPanel.isSameCell(lastEditingRowWithSpinner, lastEditingColumnWithSpinner)) {
                    upDownPanel.triggerQuickShowPopup();
                } else {
                    upDownPanel.triggerShowPopup();
                }
            }
        }
        upDownPanel.doLayout();
    }

    /**
     * Maps the buttons panel position into the prepared renderer component, offsets it by the cell
     * origin to reach table coordinates, then converts it to root pane coordinates for the popup.
     */
    private Point calculateUpDownPanelLocation(JPanel upDownButtonsPanel, Rectangle cellRect, Component c) {
        Point startLocation = SwingUtilities.convertPoint(upDownButtonsPanel, upDownButtonsPanel.getLocation(), c);
        startLocation.translate(cellRect.x, cellRect.y);
        startLocation = SwingUtilities.convertPoint(table, startLocation, table.getRootPane());
        return startLocation;
    }

    private void hideUpDownPanel() {
        upDownPanel.hidePopup(true);
        upDownPanel.doLayout();
    }

    /**
     * True only for a TwoStageCellEditor not yet taking text input; any other editor, or none, is
     * not a pseudo editor.
     */
    private boolean isPseudoEditor() {
        TableCellEditor editor = table.getCellEditor();
        return editor instanceof TwoStageCellEditor && !((TwoStageCellEditor) editor).isTextInputInProgress();
    }

    private boolean isMouseInsideTable() {
        return isInside(hoveredColumn) && isInside(hoveredRow);
    }

    private boolean isMouseOverEditedCell() {
        return table.isEditing() && table.getEditingColumn() == hoveredColumn && table.getEditingRow() == hoveredRow;
    }

    public static boolean isInside(int num) {
        return num >= 0;
    }

    public static boolean isUndefined(int num) {
        return num < 0;
    }

}
