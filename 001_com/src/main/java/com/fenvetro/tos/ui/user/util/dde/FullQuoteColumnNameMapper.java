/*
 * Builds a registry of columns keyed by name: full quote columns that pass the export check, plus
 * thinkscript columns whose table column is a ThinkscriptEntityColumn. Both groups are added in
 * the constructor, full quote columns first, and each name added there is reported to an optional
 * listener. Afterwards, lookups, the values view and updateColumn replacements all go through the
 * same concurrent map. updateColumn does not notify the listener.
 */
package com.fenvetro.tos.ui.user.util.dde;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.ConstructibleEntityColumn;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.columns.thinkscript.ThinkscriptEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps column names to exportable {@link FullQuoteColumn} columns and thinkscript columns.
 */
public class FullQuoteColumnNameMapper {

    /**
     * Names excluded from export even when the column itself reports isExportable() as true;
     * consulted only by isColumnExportable.
     */
    private static final Set<String> NOT_EXPORTABLE_COLUMNS = new HashSet<>(Arrays.asList(
        FullQuoteColumn.ORD_WARNING_COLUMN.getName(),
        FullQuoteColumn.POSITION_COLUMN.getName(),
        FullQuoteColumn.POS_WARNING_COLUMN.getName(),
        FullQuoteColumn.THEO_PRICE_COLUMN.getName(),
        FullQuoteColumn.GROUP_1_COLUMN.getName(),
        FullQuoteColumn.GROUP_2_COLUMN.getName(),
        FullQuoteColumn.GROUP_3_COLUMN.getName(),
        FullQuoteColumn.GROUP_4_COLUMN.getName(),
        FullQuoteColumn.GROUP_5_COLUMN.getName(),
        FullQuoteColumn.GROUP_6_COLUMN.getName(),
        FullQuoteColumn.GROUP_7_COLUMN.getName(),
        FullQuoteColumn.GROUP_8_COLUMN.getName(),
        FullQuoteColumn.GROUP_9_COLUMN.getName()));

    /**
     * A later put under the same name replaces the earlier column, so a thinkscript column named
     * like a full quote column overrides it, because thinkscript columns are added second.
     * ConcurrentHashMap rejects null keys, so a column with a null name throws here.
     */
    private final Map<String, TosAbstractEntityColumn<FullQuoteEntity>> columnsByName = new ConcurrentHashMap<>();

    /**
     * May be null, in which case addColumnToMap adds columns without notifying anyone.
     */
    private final NewColumnListener newColumnListener;

    public FullQuoteColumnNameMapper(NewColumnListener newColumnListener) {
        this.newColumnListener = newColumnListener;

        // add all full quote columns
        Map<String, TosEntityColumn<FullQuoteEntity>> fullQuoteColumns = FullQuoteColumn.getColumns();
        // Entries whose value is not a FullQuoteColumn are skipped, as are those failing the
        // export check.
        for (Map.Entry<String, TosEntityColumn<FullQuoteEntity>> entry : fullQuoteColumns.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof FullQuoteColumn) {
                FullQuoteColumn column = (FullQuoteColumn) value;
                if (isColumnExportable(column)) {
                    addColumnToMap(column);
                }
            }
        }

        // add thinkscript columns
        Map<String, TosEntityColumn<FullQuoteEntity>> thinkscriptColumns = ThinkscriptEntityColumn.getThinkscriptColumns();
        // Thinkscript columns get no export check; only constructible entries whose table column
        // is a ThinkscriptEntityColumn are kept.
        for (Map.Entry<String, TosEntityColumn<FullQuoteEntity>> entry : thinkscriptColumns.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof ConstructibleEntityColumn) {
                @SuppressWarnings("unchecked")
                ConstructibleEntityColumn<FullQuoteEntity> constructibleEntityColumn = (ConstructibleEntityColumn<FullQuoteEntity>) value;
                EntityColumn<FullQuoteEntity> columnForTable = constructibleEntityColumn.getColumnForTable();
                if (columnForTable instanceof ThinkscriptEntityColumn) {
                    @SuppressWarnings("unchecked")
                    TosAbstractEntityColumn<FullQuoteEntity> abstractEntityColumn = (TosAbstractEntityColumn<FullQuoteEntity>) columnForTable;
                    addColumnToMap(abstractEntityColumn);
                }
            }
        }
    }

    /**
     * Add column without export checking
     */
    private void addColumnToMap(TosAbstractEntityColumn<FullQuoteEntity> column) {
        String columnName = column.getName();

        // The listener runs before the put, so a listener that queries this mapper for the new
        // name finds only a column added earlier under that name, if any.
        if (newColumnListener != null) {
            newColumnListener.onColumnAdded(columnName);
        }

        columnsByName.put(columnName, column);
    }

    public boolean containsColumn(String columnName) {
        return columnsByName.containsKey(columnName);
    }

    public Collection<TosAbstractEntityColumn<FullQuoteEntity>> getColumns() {
        // A live view of the map's values, so it reflects later updateColumn calls.
        return columnsByName.values();
    }

    public TosAbstractEntityColumn<FullQuoteEntity> getColumn(String columnName) {
        // Returns null for a name that was never added.
        return columnsByName.get(columnName);
    }

    /**
     * This method returns replaced column
     */
    @Nullable
    public TosAbstractEntityColumn<FullQuoteEntity> updateColumn(@NotNull TosAbstractEntityColumn<FullQuoteEntity> column) {
        // Replaces or adds by name without calling the listener; returns the previous column, or
        // null when the name was new.
        return columnsByName.put(column.getName(), column);
    }

    /**
     * Checks that the full quote column is exportable and its name is not in the excluded set
     */
    public static boolean isColumnExportable(FullQuoteColumn column) {
        // Both conditions must hold: THEO_PRICE_COLUMN, for example, is rejected by the name set
        // even if isExportable() returns true.
        return column.isExportable() && !NOT_EXPORTABLE_COLUMNS.contains(column.getName());
    }

    /**
     * Notified when a column is added to the mapper
     */
    public interface NewColumnListener {

        void onColumnAdded(String newColumnName);
    }

}
