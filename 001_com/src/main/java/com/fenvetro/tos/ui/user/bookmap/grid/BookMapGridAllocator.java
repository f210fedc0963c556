/*
 * Grid allocator whose cells are BookMapCellPanel instances. Each rearrangement is wrapped in
 * three steps. First, every BookMap cell is told a change is starting. Then the base class
 * performs it, and finally each cell gets its row, column, grid size and maximized flag. Grid size
 * changes after the first layout are reported to analytics. Symbol updates are ignored and the
 * grid menu is hidden.
 */
package com.fenvetro.tos.ui.user.bookmap.grid;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsReporter;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapStatus;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;
import com.fenvetro.tos.ui.user.util.CellPanel;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;

import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class BookMapGridAllocator extends GridPanelAllocator {

    private final Supplier<BookMapStatus> statusProvider;

    /**
     * Grid size after the previous rearrangement; zero until the first one, so the initial layout
     * can be told apart and is not reported.
     */
    private int prevRowCount;
    private int prevColumnCount;

    public BookMapGridAllocator(@NotNull ContextDescriptor cd, @NotNull GadgetType defaultGadgetType,
                                @NotNull String confPrefix, int initialRows, int initialColumns,
                                @NotNull TradeGadgetConfig tradeGadgetConfig,
                                @NotNull Supplier<BookMapStatus> statusProvider) {
        super(cd, defaultGadgetType, confPrefix, initialRows, initialColumns, tradeGadgetConfig);
        this.statusProvider = statusProvider;
    }

    /**
     * Symbol changes in a cell trigger nothing at grid level.
     */
    @Override
    public void symbolUpdated(CellPanel panel) {}

    @Override
    protected CellPanel createCellPanel() {
        // Each cell gets its own child context and a supplier that falls back to ENABLED when no
        // status provider was given.
        return new BookMapCellPanel(new ContextDescriptor(cd), this, tradeGadgetConfig,
            () -> statusProvider != null ? statusProvider.get() : BookMapStatus.ENABLED);
    }

    @Override
    protected void performRearrangement(@NotNull Runnable rearrangement) {
        notifyBeforeRearrangement();
        super.performRearrangement(rearrangement);
        // Cells are stored row by row: index = col + row * columnCount, so with 3 columns the cell
        // at row 1, column 2 has index 5.
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                int index = col + row * columnCount;
                // When there are fewer cells than slots, the rest of the row is skipped; for a 2x2
                // grid with 3 cells, row 1 column 1 (index 3) gets no notification.
                if (index >= cells.size()) {
                    break;
                }
                notifyAfterRearrangement(cells.get(index), row, col, index == maximizedIndex);
            }
        }
        if (rowCount != prevRowCount || columnCount != prevColumnCount) {
            // No report when the previous size is still zero, so only changes after the first
            // layout reach analytics.
            if (prevRowCount != 0 && prevColumnCount != 0) {
                BookMapAnalyticsReporter.lookup(cd).ifPresent(reporter -> reporter.gridConfigured(rowCount,
                    columnCount));
            }
            prevRowCount = rowCount;
            prevColumnCount = columnCount;
        }
    }

    /**
     * Only cells that are BookMapCellPanel instances are told a rearrangement is starting.
     */
    private void notifyBeforeRearrangement() {
        cells.stream()
            .filter(BookMapCellPanel.class::isInstance)
            .map(BookMapCellPanel.class::cast)
            .forEach(BookMapCellPanel::beforeRearrangement);
    }

    private void notifyAfterRearrangement(@NotNull CellPanel cell, int row, int col, boolean maximized) {
        if (cell instanceof BookMapCellPanel) {
            BookMapCellPanel bookMapCell = (BookMapCellPanel) cell;
            bookMapCell.afterRearrangement(new BookMapGridParameters(row, col, rowCount, columnCount, maximized));
        }
    }

    @Override
    protected boolean gridMenuShouldBeShown() {
        return false;
    }

}
