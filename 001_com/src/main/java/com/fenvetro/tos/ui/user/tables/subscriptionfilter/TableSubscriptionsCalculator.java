package com.fenvetro.tos.ui.user.tables.subscriptionfilter;

import com.fenvetro.logging.Logging;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * TableSubscriptionsCalculator determines the range of subscribed rows in a table
 * based on the current view state of the table
 * and updates this range when the table's view changes, i.e. is scrolled.
 */
public class TableSubscriptionsCalculator {

    private static final Logging log = Logging.getLogging(TableSubscriptionsCalculator.class);
    static final int PAGES_RESERVE = 2; // a couple of pages are reserved for subscription before and after

    // Property must be specified externally through java start parameter -D
    static {
        // Boolean.getBoolean enables debug output only when the system property equals "true",
        // ignoring case.
        log.configureDebugEnabled(Boolean.getBoolean("TableSubscriptionsCalculator.debugLoggingEnabled"));
    }

    private final Table table;
    private int firstSubscriptionRow;
    private int lastSubscriptionRow;

    /**
     * Constructs TableSubscriptionsCalculator based on the specified Table
     * @param table the Table which in fact is JTable which identifies itself as Table
     *              in order to hide implementation details.
     *              <p>
     *              For that purpose JTable must implement all the used Table interface methods.
     */
    public TableSubscriptionsCalculator(final Table table) {
        this.table = table;
    }

    /**
     * Calculates first and last indexes of rows which considered to be subscribed,
     * based on the table view parameters. Returns {@code true} if calculation was performed
     * and indexes of subscribed rows was changed.
     *
     * @return {@code true} if subscribed rows indexes was changed
     */
    public boolean calculate() {
        final int rowCount = table.getRowCount();

        // An empty table keeps the previous range and reports no change.
        if (rowCount == 0)
            return false;

        int rowHeight = table.getRowHeight();
        Rectangle visibleRect = table.getVisibleRect();

        RowRange visibleRows = calcVisibleRows(visibleRect);

        // A partial row counts as a whole one. For example, height 100 with rows of 30 gives 4
        // rows per page.
        final int rowsPerPage = (int)Math.ceil((double)visibleRect.height / rowHeight);
        // 0..0 doubles as "not yet computed". A computed range of only row 0 looks the same, so it
        // is rebuilt on every call.
        boolean isInitialState = firstSubscriptionRow == 0 && lastSubscriptionRow == 0;
        // The range is rebuilt only when a one-page margin around the visible rows leaves it,
        // while rebuilding uses a PAGES_RESERVE-page margin. For example, visible rows 50..59 with
        // 10 rows per page give 30..79. Scrolling to 55..64 keeps that range, but scrolling to
        // 61..70 needs row 80 and triggers a rebuild.
        int rangeFromTop = Math.max(0, visibleRows.getFirst() - rowsPerPage);
        boolean fewToTop = rangeFromTop < firstSubscriptionRow;
        int rangeFromBottom = Math.min(rowCount - 1, visibleRows.getLast() + rowsPerPage);
        boolean fewToBottom = rangeFromBottom > lastSubscriptionRow;

        if (isInitialState || fewToBottom || fewToTop) {
            // Range allocation algorithm: take all possible visible rows
            // and enlarge this range on {@code PAGES_RESERVE} pages at top and bottom
            firstSubscriptionRow = Math.max(visibleRows.getFirst() - PAGES_RESERVE * rowsPerPage, 0);
            // Both ends are clamped to 0..rowCount-1.
            lastSubscriptionRow = Math.min(visibleRows.getLast() + PAGES_RESERVE * rowsPerPage, rowCount - 1);

            log.debug("calculate(firstVisibleRow = " + visibleRows.getFirst()
                    + ", lastVisibleRow = " + visibleRows.getLast()
                    + ", rowsPerPage = " + rowsPerPage
                    + ", first = " + firstSubscriptionRow
                    + ", last = " + lastSubscriptionRow + ")");
            return true;
        }

        return false;
    }

    /**
     * Cancels results of previously calculated subscription range.
     */
    public void reset() {
        // After reset, the next calculate on a non-empty table always rebuilds the range and
        // returns true.
        firstSubscriptionRow = 0;
        lastSubscriptionRow = 0;
        log.debug("reset()");
    }

    /**
     * Returns the lowest row index of subscribed rows range within table
     * @return the index of first subscribed row
     */
    public int getFirstSubscriptionRow() {
        return firstSubscriptionRow;
    }

    /**
     * Returns the highest row index of subscribed rows range within table
     * @return the index of last subscribed row
     */
    public int getLastSubscriptionRow() {
        return lastSubscriptionRow;
    }

    private RowRange calcVisibleRows(final Rectangle visibleRect) {
        final Insets tableInsets = table.getInsets();
        final int tableTopY = tableInsets.top;
        // This is the inclusive bottom pixel of the last row, assuming uniform row height.
        // Clamping to it keeps rowAtPoint on a real row when the viewport extends below the rows.
        final int tableBottomY = tableInsets.top + table.getRowCount() * table.getRowHeight() - 1;
        final int visTopY = Math.max(visibleRect.y, tableTopY);
        // -1 because the rectangle's far edge lies outside it.
        final int visBottomY = Math.min(visibleRect.y + visibleRect.height - 1, tableBottomY);

        Point point = new Point(0, visTopY);
        int firstVisibleRow = table.rowAtPoint(point);
        point.y = visBottomY;
        int lastVisibleRow = table.rowAtPoint(point);
        return new RowRange(firstVisibleRow, lastVisibleRow);
    }

    // convenient data structure for storing row range boundaries
    private static class RowRange {
        private final int first;
        private final int last;

        public RowRange(final int first, final int last) {
            this.first = first;
            this.last = last;
        }

        public int getFirst() {
            return first;
        }

        public int getLast() {
            return last;
        }
    }

    /**
     * Represent methods of table which is used by TableSubscriptionsCalculator,
     * in order to hide implementation details.
     */
    public interface Table {
        int getRowCount();
        int getRowHeight();
        Insets getInsets();
        Rectangle getVisibleRect();
        int rowAtPoint(Point point);
    }
}
