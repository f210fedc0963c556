/*
 * Static helpers that turn the contract profile section into export output. They build titles and
 * file names from the symbol and the futures or options mode. They write a futures table from a
 * quote table model, with an optional footer, and write options tables read from drop-downs.
 * Futures export writes a header from each column, then one row per entity. Options export goes
 * through the drop-downs in list order: a collapsed one gives a single text line, an expanded one
 * a titled table of plain text cells.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.contractprofile;

import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.qsheet.OptionsDropDown;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.EntityExporter;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.util.DateFormatter;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public final class ContractProfileExporter {

    /**
     * Pattern given to DateFormatter for the title date, applied in the current time zone for the
     * context.
     */
    private static final String EXPORT_DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Title parts in order: date, symbol, section name and mode text; with the fallback strings
     * this reads like "<date> XYZ: Contract Profile: Futures".
     */
    private static final String EXPORT_TITLE_FORMAT = "%s %s: %s: %s";
    /**
     * File name parts joined by underscores: symbol text, section name, mode text.
     */
    private static final String EXPORT_FILE_NAME_FORMAT = "%s_%s_%s";

    private ContractProfileExporter() {}

    @NotNull
    static String getExportTitleFutures(@NotNull String symbol, long timestamp, @NotNull ContextDescriptor cd) {
        return getExportTitle(ContractProfileSectionPanel.Mode.FUTURES, symbol, timestamp, cd);
    }

    @NotNull
    static String getExportTitleOptions(@NotNull String symbol, long timestamp, @NotNull ContextDescriptor cd) {
        return getExportTitle(ContractProfileSectionPanel.Mode.OPTIONS, symbol, timestamp, cd);
    }

    @NotNull
    static String getExportFileNameFutures(@NotNull String symbol) {
        return getExportFileName(ContractProfileSectionPanel.Mode.FUTURES, symbol);
    }

    @NotNull
    static String getExportFileNameOptions(@NotNull String symbol) {
        return getExportFileName(ContractProfileSectionPanel.Mode.OPTIONS, symbol);
    }

    static void exportFutures(@NotNull Exporter exporter, @NotNull TosNodeTableModel<FullQuoteEntity> model,
        @NotNull List<String> footerLines)
    {
        // The table has an empty title; it is ended before any footer is written.
        exporter.beginTable(TableStyle.NORMAL, "");

        exporter.beginHeader(HeaderStyle.NORMAL);
        // Header cells are written by each column itself, in model column order.
        int cols = model.getColumnCount();
        for (int col = 0; col < cols; col++) {
            TosEntityColumn<FullQuoteEntity> column = model.getEntityColumn(col);
            column.exportHeader(exporter);
        }
        exporter.endHeader();

        ContextDescriptor cd = model.getContextDescriptor();
        int rows = model.getRowCount();
        // One export row per model row, in which every column exports its own cell for that row's
        // entity using the model's context descriptor.
        for (int row = 0; row < rows; row++) {
            exporter.beginRow(RowStyle.NORMAL);
            FullQuoteEntity entity = model.getEntity(row);
            int cols1 = model.getColumnCount();
            for (int col = 0; col < cols1; col++) {
                TosEntityColumn<FullQuoteEntity> column = model.getEntityColumn(col);
                column.export(cd, entity, 0, exporter);
            }
            exporter.endRow();
        }

        exporter.endTable();
        // Footer lines follow the table after one blank line; with no lines, nothing is added, not
        // even the blank line.
        if (!footerLines.isEmpty()) {
            exporter.addEmptyLine();
            footerLines.forEach(line -> EntityExporter.exportTextLine(line, exporter));
        }
    }

    static void exportOptions(@NotNull Exporter exporter, @NotNull List<OptionsDropDown> dropDowns) {
        // Drop-downs are exported one after another in list order, each on its own.
        dropDowns.forEach(dropDown -> exportOption(exporter, dropDown));
    }

    @Nullable
    private static TableModel getTableModel(@NotNull OptionsDropDown dropDown) {
        JComponent content = dropDown.getContent();
        // Only drop-downs whose content is an OptionsSpecificationComponent have an export table;
        // for the others this returns null and the drop-down is skipped.
        if (!(content instanceof OptionsSpecificationComponent)) {
            return null;
        }
        OptionsSpecificationComponent optionsSpecification = (OptionsSpecificationComponent) content;
        return optionsSpecification.getExportTableModel();
    }

    private static void exportOption(@NotNull Exporter exporter, @NotNull OptionsDropDown dropDown) {
        final TableModel model = getTableModel(dropDown);
        // A missing model, or one with no rows, produces no output at all, not even the collapsed
        // text line.
        if (model == null || model.getRowCount() == 0) {
            return;
        }

        // A collapsed drop-down contributes only its export text, as a single line.
        if (!dropDown.isExpanded()) {
            EntityExporter.exportTextLine(dropDown.getExportText(), exporter);
            return;
        }

        // An expanded drop-down is framed by blank lines, and its table is titled with the
        // drop-down's export text.
        exporter.addEmptyLine();

        exporter.beginTable(TableStyle.NORMAL, dropDown.getExportText());

        exportEmptyHeader(exporter, model);
        exportTextTable(exporter, model);

        exporter.endTable();
        exporter.addEmptyLine();
    }

    private static void exportEmptyHeader(@NotNull Exporter exporter, @NotNull TableModel model) {
        // Writes one empty left-aligned column per model column, so the table has column slots but
        // no column titles.
        exporter.beginHeader(HeaderStyle.NORMAL);
        int cols = model.getColumnCount();
        for (int col = 0; col < cols; col++) {
            exporter.addEmptyColumn(ColumnStyle.LEFT, ColumnHint.DEFAULT_HINT);
        }
        exporter.endHeader();
    }

    private static void exportTextTable(@NotNull Exporter exporter, @NotNull TableModel model) {
        int rows = model.getRowCount();
        for (int row = 0; row < rows; row++) {
            exporter.beginRow(RowStyle.NORMAL);
            int cols = model.getColumnCount();
            for (int col = 0; col < cols; col++) {
                // String.valueOf turns a null cell into the text "null", which is written as text;
                // only cells whose string form is empty become empty cells.
                String text = String.valueOf(model.getValueAt(row, col));
                if (text.isEmpty()) {
                    exporter.addEmptyCell(CellStyle.NORMAL);
                } else {
                    exporter.addTextCell(CellStyle.NORMAL, text);
                }
            }
            exporter.endRow();
        }
    }

    @NotNull
    private static String getExportTitle(@NotNull ContractProfileSectionPanel.Mode mode, @NotNull String symbol,
        long timestamp, @NotNull ContextDescriptor cd)
    {
        // A new formatter is built on each call, using the time zone currently set for this
        // context.
        DateFormatter formatter = new DateFormatter(EXPORT_DATE_PATTERN, TimeZoneManager.getCurrentTimeZone(cd));
        String dateText = formatter.format(timestamp);
        return String.format(EXPORT_TITLE_FORMAT, dateText, symbol, ContractProfileSectionPanel.CONTRACT_PROFILE,
                getExportModeText(mode));
    }

    @NotNull
    private static String getExportFileName(@NotNull ContractProfileSectionPanel.Mode mode, @NotNull String symbol) {
        // If SymbolUtil reports a futures symbol, its first character is dropped. Were "ABCD"
        // reported as futures, it would give "BCD" and, with the fallback strings, "BCD_Contract
        // Profile_Options". Other symbols are used as given.
        String symbolText = SymbolUtil.isFuturesSymbol(symbol) ? symbol.substring(1) : symbol;
        return String.format(EXPORT_FILE_NAME_FORMAT, symbolText, ContractProfileSectionPanel.CONTRACT_PROFILE,
                getExportModeText(mode));
    }

    @NotNull
    private static String getExportModeText(@NotNull ContractProfileSectionPanel.Mode mode) {
        // Only FUTURES maps to the futures text; any other mode gets the options text.
        return mode == ContractProfileSectionPanel.Mode.FUTURES ? ContractProfileSectionPanel.FUTURES_BUTTON_TEXT
                : ContractProfileSectionPanel.OPTIONS_BUTTON_TEXT;
    }
}
