/*
 * Records horizontal cell spans for each row and answers, for any cell, how many columns it covers
 * and which column holds its visible content. Spans are grouped by row, so a lookup scans only the
 * spans of that row. A span that overlaps an existing span in the same row is rejected when added.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SpanConfig {
    /**
     * Maps a row index to the spans in that row; a row gets an entry only once a span is added for
     * it.
     */
    private final Map<Integer, Collection<Span>> spansByRow = new HashMap<>();

    public void add(Span span) {
        // Creates the row's list on first use. The overlap check throws before the add, so a
        // rejected span is never stored.
        Collection<Span> spans = spansByRow.get(span.getRow());
        if (spans == null) {
            spansByRow.put(span.getRow(), spans = new ArrayList<>());
        }
        for (Span existingSpan : spans) {
            if (existingSpan.intersects(span)) {
                throw new IllegalArgumentException("Intersecting Spans");
            }
        }
        spans.add(span);
    }

    /**
     * @return span width or {@code 1} if there is no span at this place
     */
    public int getSpanWidth(int row, int column) {
        // Only the first cell of a span reports its width. For a span over columns 2..4, (row, 2)
        // gives 3, while (row, 3) and (row, 4) give 1.
        Collection<Span> spans = spansByRow.get(row);
        if (spans == null) {
            return 1;
        }
        for (Span span : spans) {
            if (span.isFirstCell(row, column)) {
                return span.getWidth();
            }
        }
        return 1;
    }

    /**
     * @return cell column if there is no span at this place, the first column of the span otherwise
     */
    public int getVisibleCellColumn(int row, int column) {
        // Any cell inside a span maps to the span's first column. For a span over columns 2..4,
        // column 3 returns 2, and column 5 returns 5.
        Collection<Span> spans = spansByRow.get(row);
        if (spans == null) {
            return column;
        }
        for (Span span : spans) {
            if (span.contains(row, column)) {
                return span.getFirstColumn();
            }
        }
        return column;
    }

    /**
     * A run of columns firstColumn..lastColumn, both inclusive, within a single row. lastColumn
     * may change later, but it is never allowed below firstColumn.
     */
    public static class Span {
        private final int row;
        private final int firstColumn;
        private int lastColumn;

        public Span(int row, int firstColumn, int lastColumn) {
            if (lastColumn < firstColumn) {
                throw new IllegalArgumentException("lastColumn is less than firstColumn");
            }
            this.row = row;
            this.firstColumn = firstColumn;
            this.lastColumn = lastColumn;
        }

        public void setLastColumn(int lastColumn) {
            if (lastColumn < firstColumn) {
                throw new IllegalArgumentException("lastColumn is less than firstColumn");
            }
            this.lastColumn = lastColumn;
        }

        int getRow() {
            return row;
        }

        int getFirstColumn() {
            return firstColumn;
        }

        int getLastColumn() {
            return lastColumn;
        }

        /**
         * Counts columns inclusively: columns 2..4 give 3, and a one-cell span gives 1.
         */
        int getWidth() {
            return lastColumn - firstColumn + 1;
        }

        boolean contains(int row, int column) {
            return row == this.row && firstColumn <= column && column <= lastColumn;
        }

        boolean isFirstCell(int row, int column) {
            return this.row == row && firstColumn == column;
        }

        /**
         * Tests the endpoints of each span against the other, which also catches one span
         * enclosing the other. For example, 2..6 contains the start of 3..4, and 2..4 overlaps
         * 4..7 at column 4. Spans in different rows never intersect, because contains compares the
         * row.
         */
        boolean intersects(Span other) {
            return contains(other.row, other.firstColumn) ||
                contains(other.row, other.lastColumn) ||
                other.contains(row, firstColumn) ||
                other.contains(row, lastColumn);
        }
    }
}
