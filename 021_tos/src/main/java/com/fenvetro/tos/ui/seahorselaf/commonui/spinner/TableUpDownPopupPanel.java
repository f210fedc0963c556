/*
 * Shows one set of up/down buttons for a JTable over a cell that is not being edited, and update
 * sets it up for each cell. update records the row and column and copies the gap, buttons panel,
 * border thickness, layout and colors from that cell's spinner UI. The start location and size are
 * passed in by the caller, not read from a buttons panel. A left press starts editing the cell,
 * hides this popup and hands the press to the popup of the editor's spinner, so the value steps
 * and repeats there.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableUI;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellWithSpinner;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class TableUpDownPopupPanel extends UpDownPopupPanel {

    /**
     * row and column are set to -1 when the popup is fully hidden, so isSameCell then fails for
     * every real cell.
     */
    private int row;
    private int column;
    private Point buttonsLocation;
    private Dimension buttonsSize;

    public TableUpDownPopupPanel(JTable table) {
        super(table);
    }

    public void update(SeahorseSpinnerUI spinnerUI, int row, int column) {
        this.row = row;
        this.column = column;
        gap = spinnerUI.gap;
        upDownButtonsPanel = spinnerUI.upDownButtonsPanel;
        outerSpinnerBorder = SeahorseUIUtil.getLineThickness(spinnerUI.getCurrentLaf().getFontSizeResolver());
        // The buttons are removed and added again so that the new layout manager learns them under
        // their UP and DOWN names.
        setLayout(new UpDownLayoutManager(spinnerUI.gap));
        remove(incrementButton);
        remove(decrementButton);
        add(incrementButton, UpDownLayoutManager.Mode.UP.name());
        add(decrementButton, UpDownLayoutManager.Mode.DOWN.name());
        applyButtonsColorScheme(spinnerUI.resolveColorScheme().getButtonColorScheme());
        setBorder(spinnerUI.createUpDownPopupPanelBorder(spinnerUI.resolveColorScheme()));
    }

    public void setStartLocation(Point location) {
        buttonsLocation = location;
    }

    public void setStartSize(Dimension size) {
        buttonsSize = size;
    }

    /**
     * Returns a copy of the buttons location set last, because calculateStartLocation shifts it by
     * the insets in place.
     */
    @Override protected Point getStartLocation() {
        return new Point(buttonsLocation);
    }

    /**
     * A copy is returned because calculateStartSize adds the insets to it in place.
     */
    @Override protected Dimension getStartSize() {
        return new Dimension(buttonsSize);
    }

    @Override public void hidePopup(boolean hard) {
        super.hidePopup(hard);
        // A soft hide in QUICK_IN mode returns early in the base class, so the mode is not HIDDEN
        // and the cell is kept.
        if (mode == Mode.HIDDEN) {
            column = -1;
            row = -1;
        }
    }

    public boolean isSameCell(int row, int column) {
        return this.row == row && this.column == column;
    }

    @Override protected AbstractArrowButtonHandler createHandler() {
        return new TableArrowButtonHandler();
    }

    private class TableArrowButtonHandler extends AbstractArrowButtonHandler {

        /**
         * The last mouseEntered event, which is replayed to the editor's matching button if the
         * press comes from the same button.
         */
        MouseEvent event;

        @Override public void mousePressed(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            JTable table = (JTable) owner;
            table.editCellAt(row, column);
            // Only makes the popup invisible and leaves its mode and cell as they are.
            setVisible(false);

            // Hand the press over to the spinner of the cell editor that has just been started
            if (table.getCellEditor() instanceof TableCellWithSpinner) {
                TableCellWithSpinner editor = (TableCellWithSpinner) table.getCellEditor();
                SpinnerUpDownPopupPanel editorUpDownPanel = editor
                        .getSpinnerUI(table, row, column)
                        .getUpDownPopupPanel();
                // The cast assumes the table's UI is a SeahorseTableUI, and it makes the editor's
                // steps be marked as intermediate changes.
                editorUpDownPanel.setTableUI((SeahorseTableUI) table.getUI());
                AbstractButton tableButton = (AbstractButton) e.getComponent();
                SpinnerUpDownButton.Side tableButtonSide = buttonToSide(tableButton);
                AbstractButton editorButton = editorUpDownPanel.sideToButton(tableButtonSide);
                // The stored enter event is replayed only when it came from the button now being
                // pressed, and it is retargeted to the editor button first.
                if (event != null && event.getSource() == e.getSource()) {
                    event.setSource(editorButton);
                    editorUpDownPanel.getHandler().mouseEntered(event);
                }
                event = null;
                editorButton.getModel().setArmed(tableButton.getModel().isArmed());
                // The pressed state must be copied, because the editor handler stops repeating on
                // its first timer tick if its button's model is not pressed.
                editorButton.getModel().setPressed(tableButton.getModel().isPressed());
                // Retargeting the press makes the editor handler take editorButton as its
                // arrowButton, because getComponent returns the event source.
                e.setSource(editorButton);
                // Quick show sets QUICK_IN, so the editor popup appears at full size at once, with
                // no delay and no animation.
                editorUpDownPanel.triggerQuickShowPopup();
                editorUpDownPanel.getHandler().mousePressed(e);
            }
        }

        @Override public void mouseEntered(MouseEvent e) {
            event = e;
        }
    }
}
