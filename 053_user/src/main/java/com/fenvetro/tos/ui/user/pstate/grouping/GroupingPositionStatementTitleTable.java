/*
 * A header table for the grouping panel: row selection is off, selection is single, all columns
 * auto-resize, horizontal lines are hidden, and the header columns cannot be moved or resized. Any
 * updateUI call made before the first paint is held back and applied once, at the start of that
 * paint.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntityImpl;
import com.fenvetro.tos.ui.user.pstate.PositionStatementTable;

import java.awt.Graphics;
import javax.swing.ListSelectionModel;

public class GroupingPositionStatementTitleTable extends
    PositionStatementTable<PositionHeaderEntityImpl>
{
    /**
     * Set on the first paint and never cleared, so after that updateUI runs at once.
     */
    private boolean isEverPainted;
    /**
     * Records a pending UI update. Several early updateUI calls collapse into this one flag.
     */
    private boolean updateUiOnFirstPaint;

    GroupingPositionStatementTitleTable(ContextDescriptor cd,
        NodeTableModel<PositionHeaderEntityImpl> tableModel)
    {
        super(cd, ActionGroup.POSITION, tableModel, true);
        setRowSelectionAllowed(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        setShowHorizontalLines(false);
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);
    }

    @Override
    public void paint(Graphics g) {
        isEverPainted = true;
        if (updateUiOnFirstPaint) {
            // apply the UI update that was deferred before the first paint
            updateUiOnFirstPaint = false;
            // Applied before super.paint so that this first paint already uses the updated UI.
            super.updateUI();
        }
        super.paint(g);
    }

    @Override
    public void updateUI() {
        // defer UI updates until the table has been painted once
        if (!isEverPainted) {
            updateUiOnFirstPaint = true;
            return;
        }
        super.updateUI();
    }
}
