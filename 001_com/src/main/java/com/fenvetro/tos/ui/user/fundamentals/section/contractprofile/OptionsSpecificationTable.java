package com.fenvetro.tos.ui.user.fundamentals.section.contractprofile;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.fundamentals.section.FuturesLabelValueTable;
import com.fenvetro.tos.ui.user.util.LabelValueTableModel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.table.TableColumn;

/**
 * Keeps the label column at a third of the table width on every resize, and lets one row grow to
 * fit a multi-line minimum price fluctuation value.
 */
class OptionsSpecificationTable extends FuturesLabelValueTable implements LAFAware {

    private final int minimumPriceFluctuationRow;
    private final boolean initialized;

    private int minimumPriceFluctuationLineCount = 1;

    public OptionsSpecificationTable(LabelValueTableModel model, int minimumPriceFluctuationRow) {
        super(model);
        this.minimumPriceFluctuationRow = minimumPriceFluctuationRow;
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateLabelColumnWidth();
            }
        });
        updateLabelColumnWidth();
        // Until this assignment runs, initialized reads false, so lookAndFeelUpdated does nothing
        // if it is called while the superclass constructor is still running.
        initialized = true;
    }

    private void updateLabelColumnWidth() {
        TableColumn column = getColumnModel().getColumn(0);
        // The label column takes a third of the table width.
        int width = getWidth() / 3;
        // Max, preferred and min are all set to the same value so the column cannot drift from a
        // third of the width. For example, a 301 px table gives a 100 px label column. The old
        // minimum is dropped first, as the max cannot go below it when the table shrinks.
        column.setMinWidth(0);
        column.setMaxWidth(width);
        column.setPreferredWidth(width);
        column.setMinWidth(width);
    }

    public void setMinimumPriceFluctuationLineCount(int newLineCount) {
        // Skipping an unchanged count avoids a needless row height update.
        if (minimumPriceFluctuationLineCount == newLineCount)
            return;
        minimumPriceFluctuationLineCount = newLineCount;
        updateMinPriceFluctuationRowHeight();
    }

    private void updateMinPriceFluctuationRowHeight() {
        // For example, 3 lines at a 16 px base row height make a 48 px row. This runs again after
        // a look-and-feel change because the base height may change.
        setRowHeight(minimumPriceFluctuationRow,
                minimumPriceFluctuationLineCount * getRowHeight());
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        if (initialized) {
            updateMinPriceFluctuationRowHeight();
        }
    }
} // OptionsSpecificationTable
