/*
 * Lays out the call, strike and put components of an option table side by side, switching layout
 * when the filter hides one side. With both sides shown, a MigLayout gives them 41/18/41 percent
 * of the width; with one side shown, the strike takes 18 percent and that side takes 82. When only
 * calls are shown, the strike column moves to the left of the calls, so rebuildCallsColumns moves
 * the call table's POS_WARNING column from the left edge toward the right.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ui.user.qsheet.optionchain.MixedOCFilter;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

/**
 * Put calls table panel.
 * Consists of specified components placed and layouted
 */
@NonNls
public class TablePanel extends JPanel {
    /**
     * Name of the call-table column whose position rebuildCallsColumns checks and moves.
     */
    private static final String POS_WARNING = "POS_WARNING";
    private final MigLayout both = new MigLayout("gap 0, ins 0", "[41%|18%|41%]");
    private final MigLayout oneSide = new MigLayout("gap 0, ins 0", "[18%|82%]");

    private final JComponent callComponent;
    private final JComponent putComponent;
    private final JComponent strikeComponent;

    TablePanel(JComponent callComponent, JComponent strikeComponent, JComponent putComponent) {
        this.putComponent = putComponent;
        this.callComponent = callComponent;
        this.strikeComponent = strikeComponent;

        // Starts in the three-column layout, in call, strike, put order.
        setLayout(both);
        add(callComponent, "grow");
        add(strikeComponent, "grow");
        add(putComponent, "grow");
    }

    public void setVisible(MixedOCFilter ocFilter) {
        PutCallVisibilityModel model = PutCallVisibilityModel.valueOf(ocFilter);
        boolean isPutShown = model.isPutShown();
        boolean isCallShown = model.isCallShown();

        // Relayout happens before the visibility change so that hidden components are already out
        // of the grid.
        relayoutPanel(isPutShown, isCallShown);

        //put and call components
        putComponent.setVisible(isPutShown);
        callComponent.setVisible(isCallShown);
    }

    private void relayoutPanel(boolean isPutShown, boolean isCallShown) {
        if (isPutShown && isCallShown) {
            // With calls back to the left of the strike, any POS_WARNING column is returned to the
            // call table's left edge.
            rebuildCallsColumns(callComponent, false);
            removeAll();
            setLayout(both);
            add(callComponent, "grow");
            add(strikeComponent, "grow");
            add(putComponent, "grow");
            validate();
            return;
        }

        // Puts only: the call component is dropped from the panel and its columns are left
        // unchanged.
        if (isPutShown) {
            removeAll();
            setLayout(oneSide);
            add(strikeComponent, "grow");
            add(putComponent, "grow");
            validate();
            return;
        }

        //one side strike with calls
        //the two edge columns are moved to the opposite side of the calls table
        rebuildCallsColumns(callComponent, true);
        removeAll();
        setLayout(oneSide);
        add(strikeComponent, "grow");
        add(callComponent, "grow");
        validate();
    }

    private static void rebuildCallsColumns(JComponent callComponent, boolean moveRight) {
        // Only TosNodeTable instances with at least three columns are rearranged.
        if (!(callComponent instanceof TosNodeTable) || ((NodeTable) callComponent).getColumnList().size() <= 2) {
            return;
        }
        int lastColumnIndex = ((NodeTable) callComponent).getColumnList().size() - 1;
        String zeroColumnName = ((NodeTable) callComponent).getColumnList().get(0).getName();
        String prelastColumnName = ((NodeTable) callComponent).getColumnList().get(lastColumnIndex - 1).getName();
        //visual check to prevent doubling
        if (POS_WARNING.equals(zeroColumnName) && !moveRight || POS_WARNING.equals(prelastColumnName) && moveRight) {
            return;
        }
        // Each move takes column 0 to the end, so [P, A, b, c] becomes [A, b, c, P] and then [b,
        // c, P, A], leaving POS_WARNING next to last.
        if (POS_WARNING.equals(zeroColumnName)) {
            ((NodeTable) callComponent).getColumnList().moveColumn(0, lastColumnIndex);
            ((NodeTable) callComponent).getColumnList().moveColumn(0, lastColumnIndex);
        } else {
            ((NodeTable) callComponent).getColumnList().moveColumn(lastColumnIndex, 0);
            ((NodeTable) callComponent).getColumnList().moveColumn(lastColumnIndex, 0);
        }
    }

}
