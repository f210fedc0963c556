/*
 * Writes node-table data to an Exporter as a table: a header row built from the exportable
 * columns, then one or more rows per entity. Several column lists can be laid side by side, with
 * entity i of each list filling the same row, and rows can be marked alternately. The exportTable
 * and exportTables variants all funnel into exportInterlacedTables, which brackets exportHeader
 * and exportEntities with beginTable and endTable.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public class EntityExporter {

    //------------------------------------------------------------------------
    // EntityExporter API
    //------------------------------------------------------------------------

    public static boolean isExportable(EntityColumn column, Exporter exporter) {
        if (!(column instanceof TosEntityColumn))
            return false; // do not export non-TOS columns
        // Printing and exporting are filtered separately, so a column may appear in printed output
        // but not in an export, or the reverse.
        return exporter.isPrinting() ? ((TosEntityColumn) column).isPrintable() :
            ((TosEntityColumn) column).isExportable();
    }

    public static <E> List<E> getEntities(NodeTableModel<E> model, EntityFilter<E> filter) {
        List<E> entities = new ArrayList<E>();
        // Steps by each entity's row length, so an entity spanning three model rows is read once,
        // from its first row; a null filter accepts every entity.
        for (int row = 0; row < model.getRowCount(); row += model.getEntityLength(row))
            if (filter == null || filter.accept(model.getEntity(row)))
                entities.add(model.getEntity(row));
        return entities;
    }

    private static void beginTextParagraph(Exporter exporter) {
        exporter.beginParagraph();
        exporter.beginText();
    }

    private static void endTextParagraph(Exporter exporter) {
        exporter.endText();
        exporter.endParagraph();
    }

    private static void exportTextMaybeNewLine(String text, Exporter exporter, boolean newLine) {
        if (newLine)
            exporter.addTextLine(text);
        else
            exporter.addText(text);
    }

    /**
     * Wraps the text in its own paragraph and text block, written with addTextLine.
     */
    public static void exportTextLine(String text, Exporter exporter) {
        beginTextParagraph(exporter);
        exportTextMaybeNewLine(text, exporter, true);
        endTextParagraph(exporter);
    }

    public static void exportTable(@NonNls String caption, TosNodeTable table, Exporter exporter) {
        // Exports every entity of the table's model, with no filter, using the model's current
        // column list.
        exportTable(table.getContextDescriptor(), caption, getEntities(table.getModel(), null),
            table.getModel().getColumnList(), exporter);
    }

    public static void exportTable(ContextDescriptor cd, String caption, List entities, ColumnList column_list,
        Exporter exporter)
    {
        // A single table is exported without row marking; exportInterlacedTable does the same with
        // marking switched on.
        exportInterlacedTables(cd, caption, new List[]{entities}, new ColumnList[]{column_list}, exporter, false);
    }

    public static void exportInterlacedTable(ContextDescriptor cd, String caption, List entities,
        ColumnList column_list, Exporter exporter)
    {
        exportInterlacedTables(cd, caption, new List[]{entities},
            new ColumnList[]{column_list}, exporter, true);
    }

    public static void exportTables(ContextDescriptor cd, String caption, List[] entities, ColumnList[] column_list,
        Exporter exporter)
    {
        exportInterlacedTables(cd, caption, entities, column_list, exporter, false);
    }

    /**
     * entities and columnList are parallel arrays: list k is exported with column list k, and the
     * length of entities is the number of side-by-side tables.
     */
    public static void exportInterlacedTables(ContextDescriptor cd, String caption, List[] entities,
        ColumnList[] columnList, Exporter exporter, boolean interlaced)
    {
        exporter.beginTable(TableStyle.NORMAL, caption);
        final int tableCount = entities.length;

        exportHeader(tableCount, columnList, exporter);
        exportEntities(cd, entities, columnList, exporter, interlaced);
        exporter.endTable();
    }

    public static void exportHeader(int tableCount, ColumnList[] columnList, Exporter exporter) {
        exporter.beginHeader(HeaderStyle.NORMAL);
        // The headers of all tables go into one header row, in table order, skipping the same
        // non-exportable columns that the body skips.
        for (int curTable = 0; curTable < tableCount; curTable++) {
            for (EntityColumn column : columnList[curTable]) {
                if (!isExportable(column, exporter))
                    continue;
                ((TosEntityColumn) column).exportHeader(exporter);
            }
        }
        exporter.endHeader();
    }

    public static void exportEntities(ContextDescriptor cd, List[] entities, ColumnList[] columnList, Exporter exporter,
        boolean interlaced)
    {
        final int tableCount = entities.length;
        // Only the first list sets the row count and each entity's height; every other list must
        // hold at least as many entities, since get(i) is called on each one.
        int n = entities[0].size();
        for (int i = 0; i < n; i++) {
            Object entity = entities[0].get(i);
            int entity_len = 1;
            for (EntityColumn column : columnList[0]) {
                if (!isExportable(column, exporter))
                    continue;
                // The entity's height is the largest row count any exportable column needs, and at
                // least 1.
                entity_len = Math.max(entity_len, column.getEntityLength(entity));
            }
            for (int offset = 0; offset < entity_len; offset++) {
                // Example: an entity 3 rows high writes offsets 0 and 1 as NORMAL_PAGE_UNBREAK and
                // offset 2 as NORMAL.
                RowStyle row_style = offset == entity_len - 1 ?
                    RowStyle.NORMAL : RowStyle.NORMAL_PAGE_UNBREAK;
                // With interlacing, entities at even indexes (the 1st, 3rd, and so on) get the
                // MARKED variant of the style on all their rows.
                if (interlaced && i % 2 == 0) {
                    row_style = row_style == RowStyle.NORMAL ?
                        RowStyle.NORMAL_MARKED : RowStyle.NORMAL_PAGE_UNBREAK_MARKED;
                }
                exporter.beginRow(row_style);
                for (int cur_table = 0; cur_table < tableCount; cur_table++) {
                    // Every table contributes its cells to the same output row, and each column
                    // receives the current offset within the entity.
                    for (int col_index = 0; col_index < columnList[cur_table].size(); col_index++) {
                        entity = entities[cur_table].get(i);
                        ConfiguredEntityColumn<?> column =
                            columnList[cur_table].getConfiguredColumns().get(col_index);
                        if (isExportable(column.column, exporter))
                            ((TosEntityColumn) column.column).export(cd, entity, offset, exporter);
                    }
                }
                exporter.endRow();
            }
        }
    }

    //
    // Interfaces
    //

    public interface Exportable {
        boolean isExportable();
    }

    public interface Printable {
        boolean isPrintable();
    }
}
