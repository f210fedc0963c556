/*
 * Writes tables as comma-separated text using two buffers from PlainTextExporter: each value is
 * built in value_sb, and copyValue moves it into document_sb, quoting it if needed and putting a
 * separator before it unless it starts the line. newLine appends the system line separator and
 * resets that separator flag. The Exporter callbacks drive these two steps: a visible header row
 * is emitted as each column ends, and a data row as each cell ends. writeContentTo encodes
 * document_sb with the exporter's charset.
 */
package com.fenvetro.tos.export.targets;

import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.util.FileExtensionFilter;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NonNls;

/**
 * Extends {@link Exporter} and exports tables to CSV file.
 */
public class CSVExporter extends PlainTextExporter {

    /**
     * Localized marking text with an English fallback, written as the first row when newInstance
     * is asked to mark the document.
     */
    public final static String UNIQUE_MARKING = LocalizerHook.getString_u(
        "clientbase.export.targets.CSVExporter.UniqueMarking",
        "This document was exported from the paperMoney\u00ae platform which provides a simulated trading environment. All data contained herein is for educational and entertainment purposes only. TD Ameritrade its subsidiaries and/or affiliates are not responsible for the accuracy of any of these exported data.");

    /**
     * Used both between values and as one of the characters that force a value to be quoted in
     * copyValue.
     */
    protected char separator = ',';

    private static final String CSV_COMMA_SEPARATED_VALUES = LocalizerHook.getString_u(
        "clientbase.export.targets.CSVExporter.CsvCommaSeparatedValues", "CSV (comma-separated values)");
    @NonNls
    public final static FileExtensionFilter CSV = new FileExtensionFilter(CSV_COMMA_SEPARATED_VALUES, "*.csv");
    protected final static String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * True once a value has been copied on the current line, so the next value gets a separator
     * first; newLine clears it.
     */
    protected boolean needComma = false;

    @Override
    public FileExporter newInstance(String title, boolean isPaperMoney) {
        // A fresh exporter is returned, so the instance this is called on only serves as a
        // factory; the two newLine calls leave a blank line after the marking.
        CSVExporter instance = new CSVExporter();
        if (isPaperMoney) {
            instance.formatText(UNIQUE_MARKING);
            instance.copyValue();
            instance.newLine();
            instance.newLine();
        }
        // A null or empty title adds nothing; otherwise the title becomes a one-value row of its
        // own.
        if (title != null && !title.isEmpty()) {
            instance.formatText(title);
            instance.copyValue();
            instance.newLine();
        }
        return instance;
    }

    // ========== Overrides of FileExporter ==========

    @Override
    protected void writeContentTo(OutputStream os) throws IOException {
        // An empty document writes no bytes at all.
        if (document_sb.length() > 0)
            os.write(document_sb.toString().getBytes(getCharsetName()));
    }

    @Override
    public FileExtensionFilter toExtentionFilter() {
        // Returns the shared filter instead of building one from getExtension and getDescription
        // as FileExporter does.
        return CSV;
    }

    // ========== Overrides of Exporter ==========

    @Override
    public Exporter beginTable(TableStyle style, String title) {
        super.beginTable(style, title);
        // Starts the table on a fresh line and resets needComma, so the first value is not
        // preceded by a separator left over from earlier content.
        newLine();
        if (title != null && !title.isEmpty()) {
            formatText(title);
            copyValue();
            newLine();
        }
        return this;
    }

    @Override
    public Exporter endHeader() {
        // A visible header row ends its line here; the column titles were already copied one by
        // one in endColumn.
        if (header_style != HeaderStyle.INVISIBLE)
            newLine();
        return super.endHeader();
    }

    @Override
    public Exporter endColumn() {
        if (header_style != HeaderStyle.INVISIBLE)
            copyValue();
        return super.endColumn();
    }

    @Override
    public Exporter endRow() {
        // Cells were already copied by endCell, so ending the row only needs the line break.
        newLine();
        return super.endRow();
    }

    @Override
    public Exporter endCell() {
        copyValue();
        return super.endCell();
    }

    @Override
    protected void copyValue() {
        // A separator goes before every value except the first on a line, even when the value is
        // empty, so cells "a", "", "b" give a,,b.
        if (needComma) {
            document_sb.append(separator);
        }
        if (value_sb.length() > 0) {
            String text = value_sb.toString();
            value_sb.setLength(0);
            // Quote the value only if it contains the separator, a line break or a double quote;
            // double quotes inside a quoted value are doubled.
            if (text.indexOf(separator) < 0 && text.indexOf('\n') < 0 && text.indexOf('"') < 0) {
                document_sb.append(text);
            } else {
                // For example, 1,5 becomes "1,5", and He said "hi" becomes "He said ""hi""".
                document_sb.append('"').append(text.replace("\"", "\"\"")).append('"');
            }
        }
        // Set even for an empty value, so the empty field still counts as occupying a position.
        needComma = true;
    }

    @Override
    protected void newLine() {
        // The line ending depends on the system running the export, for example \r\n on Windows.
        document_sb.append(LINE_SEPARATOR);
        needComma = false;
    }

}
