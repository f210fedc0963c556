/*
 * Writes an EtfHoldingsTableModel to an Exporter as one table: a header built from the model's
 * column names, then one row per entity in model order. The begin and end calls are nested table,
 * then header, then rows, so any new output must go between the matching pair. Cell values come
 * from each column's own export method.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.fundweighting;

import com.fenvetro.tos.data.etfholding.EtfHolding;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Exporter for {@link EtfHoldingsTable}
 */
@NonNls
public final class EtfHoldingsExporter {

    private EtfHoldingsExporter() {}

    public static void export(@NotNull EtfHoldingsTableModel model, @NotNull Exporter exporter) {
        // begin table
        exporter.beginTable(TableStyle.NORMAL, model.getTopStatusText());
            // begin header
            exporter.beginHeader(HeaderStyle.NORMAL);
                // The header gets this blank column ahead of the model's columns.
                exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT); // leading empty column
                // add all columns from model
                int cols = model.getColumnCount();
                for (int col = 0; col < cols; col++) {
                    String text = model.getColumnName(col);
                    // Only the first column is left-aligned. With three columns, for example, the
                    // styles are LEFT, RIGHT, RIGHT.
                    exporter.addTextColumn(col == 0 ? ColumnStyle.LEFT : ColumnStyle.RIGHT,
                        text, ColumnHint.DEFAULT_HINT);
                }
            // end header
            exporter.endHeader();

            // Read once and shared by every cell export below.
            ContextDescriptor cd = model.getContextDescriptor();
            // With zero rows the output is just the header inside the table.
            int rows = model.getRowCount();
            // for each row
            for (int row = 0; row < rows; row++) {
                // begin row
                exporter.beginRow(RowStyle.NORMAL);
                    EtfHolding entity = model.getEntity(row);
                    // export entities using TosEntityColumn#export
                    int rowColumns = model.getColumnCount();
                    for (int col = 0; col < rowColumns; col++) {
                        TosEntityColumn<EtfHolding> column = model.getEntityColumn(col);
                        // Each column writes its own cell for this entity into the open row.
                        column.export(cd, entity, 0, exporter);
                    }
                // end row
                exporter.endRow();
            }
        // end table
        exporter.endTable();
    }
}
