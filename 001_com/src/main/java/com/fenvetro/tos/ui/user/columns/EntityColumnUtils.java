/*
 * Builds placeholder columns that never show values. One is a resizable empty column with optional
 * width bounds, and the other is a fixed empty column frozen at its current width. The helpers
 * register these placeholders with an ArrowColumn under their names in a map, or return them as a
 * list. Other helpers index columns by name and wrap plain entity columns into a TosColumnList.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;

public class EntityColumnUtils {

    @NonNls
    public static final String EMPTY_COLUMN = "<empty>";
    @NonNls
    public static final String EMPTY_FIXED_COLUMN = "<empty-fixed>";

    public static <T> TosEntityColumn<T> createEmptyColumn() {
        // -1 means "no bound": setupTableColumn skips negative values, so the base setup for that
        // limit stays in place.
        return createEmptyColumn(-1, -1);
    }

    public static <T> TosEntityColumn<T> createEmptyColumn(int minWidth) {
        return createEmptyColumn(minWidth, -1);
    }

    public static <T> TosEntityColumn<T> createEmptyColumn(int minWidth, int maxWidth) {
        // Internal name EMPTY_COLUMN with a localized display name. getValueAt returns null, so
        // every cell is blank.
        return new TosAbstractEntityColumn<T>(null, EMPTY_GUI_NAME, EMPTY_COLUMN, ColumnCategory.BASIC, true, 0, false, null) {
            @Override
            public Object getValueAt(ContextDescriptor cd, T entity, int offset) {
                return null;
            }

            @Override
            public void setupTableColumn(TableColumn column, NodeTable<T> table) {
                // Base setup runs first, so the explicit bounds below override whatever limits it
                // set.
                super.setupTableColumn(column, table);
                if (minWidth >= 0) {
                    column.setMinWidth(minWidth);
                }
                if (maxWidth >= 0) {
                    column.setMaxWidth(maxWidth);
                }
            }
        };
    }

    public static <T> TosEntityColumn<T> createEmptyFixedColumn() {
        return new TosAbstractEntityColumn<T>(null, EMPTY_FIXED_GUI_NAME, EMPTY_FIXED_COLUMN, ColumnCategory.BASIC, true,
                0, false, null)
        {
            @Override
            public Object getValueAt(ContextDescriptor cd, Object entity, int offset) {
                return null;
            }

            @Override
            public void setupTableColumn(TableColumn column, NodeTable<T> table) {
                // Does not call the base setup. It freezes the column at the width it has when set
                // up and turns off resizing.
                column.setMaxWidth(column.getWidth());
                column.setMinWidth(column.getWidth());
                column.setResizable(false);
            }
        };
    }

    private static final String EMPTY_GUI_NAME = LocalizerHook.getString_u("userbase.columns.EntityColumnUtils.EmptyGuiName", "<empty>");
    private static final String EMPTY_FIXED_GUI_NAME = LocalizerHook.getString_u("userbase.columns.EntityColumnUtils.EmptyFixedGuiName", "<empty-fixed>");

    /**
     * Mutates and returns the given map, so the map must be modifiable. Entries already stored
     * under these three keys are replaced with new instances.
     */
    public static <T> Map<String, TosEntityColumn<T>> injectStandard(Map<String, TosEntityColumn<T>> map) {
        map.put(EMPTY_COLUMN, createEmptyColumn());
        map.put(EMPTY_FIXED_COLUMN, createEmptyFixedColumn());
        map.put("<arrow>", new ArrowColumn<>());
        return map;
    }

    public static <T> List<TosEntityColumn<T>> createStandardColumns() {
        // Creates new column instances on every call; Arrays.asList returns a fixed-size list, so
        // add and remove fail.
        return Arrays.asList(createEmptyColumn(), createEmptyFixedColumn(), new ArrowColumn<>());
    }

    public static <T> Collector<TosEntityColumn<T>, ?, Map<String, TosEntityColumn<T>>> toMapCollector() {
        // Keys each column by getName(). Collectors.toMap throws IllegalStateException when two
        // columns share a name.
        return Collectors.toMap(EntityColumn::getName, column -> column);
    }

    public static <T> Map<String, TosEntityColumn<T>> toMap(TosEntityColumn<T>... columns) {
        // The result is unmodifiable, and duplicate column names make this call throw.
        return Collections.unmodifiableMap(Arrays.stream(columns).collect(toMapCollector()));
    }

    private EntityColumnUtils() {}

    public static <E> TosColumnList createColumnList(List<EntityColumn<E>> entityColumns) {
        // Each column is wrapped in a ConfiguredEntityColumn with the same fixed settings (false,
        // false, 0) before the list is built.
        return TosColumnListFactory.createColumnList(entityColumns.stream()
            .map(ec -> new ConfiguredEntityColumn<>(ec, false, false, 0))
            .collect(Collectors.toList()));
    }
}
